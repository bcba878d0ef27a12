/*
 * Lists every deck sorted by name, with a checkbox in each row that shows and toggles whether the
 * deck is linked to one player. For each row, the view binder queries the DecksPlayer table to set
 * the checkbox. A click on a checkbox goes through a listener for that position to
 * onDeckStatusChanged, which inserts or deletes the link row and then rebinds the list. The filter
 * provider runs the deck query again with a LIKE match on the name.
 */
package net.brisavia.android.mtg.profiles;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FilterQueryProvider;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class DecksPlayerAdapter extends SimpleCursorAdapter {

    /**
     * Kept as a string because it is used directly as a selection argument and as a content value.
     */
    private String mPlayerId;
    /**
     * One listener per list position. The list grows as needed and is reused for recycled rows, so
     * a listener never has to be created twice for the same position.
     */
    private List<View.OnClickListener> mClickListeners;

    public DecksPlayerAdapter(final Context context, String playerId) {
        // _id is bound to the checkbox so the binder receives the deck id for its lookup. The flag
        // registers a content observer on the cursor.
        super(context, R.layout.simple_checklist_list_item,
                context.getContentResolver().query(MtgTrackerContentProvider.Decks.getContentUri(),
                        null, null, null, "name ASC"),
                new String[]{"name", "_id"},
                new int[]{R.id.deckName, R.id.deckSelected}, FLAG_REGISTER_CONTENT_OBSERVER);

        // Sets the context field inherited from the cursor adapter, which the filter query and the
        // binder use.
        mContext = context;
        mPlayerId = playerId;
        mClickListeners = new ArrayList<>();

        setViewBinder(new PlayerDecksViewBinder());

        setFilterQueryProvider(new FilterQueryProvider() {
            public Cursor runQuery(CharSequence constraint) {
                // The constraint is wrapped in %, so it matches names that contain it anywhere.
                // For example, "elf" matches "Big Elf Deck".
                return mContext.getContentResolver().query(MtgTrackerContentProvider.Decks.getContentUri(),
                        null, "name LIKE ?", new String[]{"%" + constraint + "%"}, "name ASC");
            }
        });

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View rowView = super.getView(position, convertView, parent);

        /** Adding missing click listeners */
        int mapSize = mClickListeners.size();
        // Fills the gap up to this position. For example, with 3 listeners and position 5 it adds
        // listeners 3, 4 and 5, so get(position) below always succeeds.
        for (int i = mapSize; i <= position; i++) {
            mClickListeners.add(new DeckUserClickListener(i));
        }

        View deckSelected = rowView.findViewById(R.id.deckSelected);
        // A focusable checkbox would take the row's clicks, and the list's item click opening the
        // deck would stop working.
        deckSelected.setFocusable(false);
        deckSelected.setOnClickListener(mClickListeners.get(position));

        return rowView;
    }

    public void onDeckStatusChanged(int position, boolean isChecked) {

        // Uses the adapter's current cursor, which is the filtered one after a filter, so the
        // position refers to the list as it is shown now.
        getCursor().moveToPosition(position);
        long deckId = getCursor().getLong(getCursor().getColumnIndex("_id"));

        if (isChecked) {
            ContentValues values = new ContentValues();
            values.put("player_id", mPlayerId);
            values.put("deck_id", deckId);
            mContext.getContentResolver().insert(MtgTrackerContentProvider.DecksPlayer.getContentUri(), values);
        } else {
            mContext.getContentResolver().delete(MtgTrackerContentProvider.DecksPlayer.getContentUri(),
                    "player_id = ? AND deck_id = ?",
                    new String[]{mPlayerId, String.valueOf(deckId)});
        }

        // Rebinds the rows so that each checkbox is set again from the DecksPlayer table.
        notifyDataSetChanged();
    }

    /**
     * Bound to a list position, not a deck id. The deck is read from the cursor only when the
     * click happens.
     */
    public class DeckUserClickListener implements View.OnClickListener {

        private int mPosition;

        public DeckUserClickListener(int position) {
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // The checkbox has already toggled when onClick runs, so isChecked is the state the
            // user just chose.
            onDeckStatusChanged(mPosition, ((CheckBox) v).isChecked());
        }
    }

    public class PlayerDecksViewBinder implements SimpleCursorAdapter.ViewBinder {

        @Override
        public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

            int viewId = view.getId();

            if (viewId == R.id.deckSelected) {
                // One query for every bound row, run on the thread that binds the views.
                Cursor decksCursor = mContext.getContentResolver().query(
                        MtgTrackerContentProvider.DecksPlayer.getContentUri(), null,
                        "deck_id = ? AND player_id = ?",
                        new String[]{cursor.getString(columnIndex), mPlayerId},
                        null);
                boolean decksFound = false;
                if (decksCursor.getCount() > 0) {
                    decksFound = true;
                }
                decksCursor.close();

                ((CheckBox) view).setChecked(decksFound);

                return true;
            } else if (view.getId() == R.id.deckName) {
                String name = cursor.getString(columnIndex);
                // A null or blank deck name shows the "unnamed deck" string instead.
                if (name == null || name.trim().length() == 0) name = view.getContext().getString(R.string.unnamed_deck);
                ((TextView)view).setText(name);
                return true;
            }

            // Any other view falls back to the adapter's default binding.
            return false;
        }
    }
}
