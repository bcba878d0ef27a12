package net.brisavia.android.mtg.game.dialogs;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.R;

/**
 * Deck spinner of PlayerSelectionDialog: a "no deck" row with id 0, then the decks of the given
 * cursor (which it closes). Its items are deck names and its item ids the deck _id.
 */
public class DeckAdapter extends SimpleCursorAdapter {

    public DeckAdapter(Context context, Cursor decks) {
        super(context, android.R.layout.simple_spinner_item, withNoDeck(context, decks),
                new String[]{"name"}, new int[]{android.R.id.text1}, 0);
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    private static Cursor withNoDeck(Context context, Cursor decks) {
        MatrixCursor rows = new MatrixCursor(new String[]{"_id", "name"});
        rows.addRow(new Object[]{0, context.getString(R.string.no_deck)});
        int idColumn = decks.getColumnIndex("_id");
        int nameColumn = decks.getColumnIndex("name");
        while (decks.moveToNext()) {
            rows.addRow(new Object[]{decks.getLong(idColumn), decks.getString(nameColumn)});
        }
        decks.close();
        return rows;
    }

    @Override
    public String getItem(int position) {
        Cursor cursor = getCursor();
        cursor.moveToPosition(position);
        return cursor.getString(1);
    }
}
