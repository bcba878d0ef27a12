package net.brisavia.android.mtg;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProviderPro;

/**
 * Offers to move the free build's data into this build through the importer URIs of
 * MtgTrackerContentProviderPro. Decks and players get new ids here, and the rows that point at
 * them (deck cards, deck links, games) are written with the new ids. The free build's wishlist
 * rows become cards of the Wishlist (list 0) and the Collection (list 1).
 */
public class ImportDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final ContentResolver mResolver;

    public ImportDialog(Context context) {
        super(context);
        mResolver = context.getContentResolver();
        setTitle(context.getText(R.string.migrate));
        setMessage(context.getText(R.string.migrate_message));
        setButton(BUTTON_POSITIVE, context.getText(R.string.yes), this);
        setButton(BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Map<String, Map<String, String>> ids = new HashMap<>();
        Map<String, String> decks = copy(MtgTrackerContentProviderPro.DecksImporter.getContentUri(),
                MtgTrackerContentProvider.Decks.getContentUri(), ids, "_id", "name", "type", "colors", "notes");
        Map<String, String> players = copy(MtgTrackerContentProviderPro.PlayersImporter.getContentUri(),
                MtgTrackerContentProvider.Players.getContentUri(), ids, "_id", "name", "dci");
        ids.put("deck_id", decks);
        ids.put("deck", decks);
        ids.put("opponent_deck", decks);
        ids.put("player_id", players);
        ids.put("opponent_id", players);
        copy(MtgTrackerContentProviderPro.DeckCardsImporter.getContentUri(), MtgTrackerContentProvider.DeckCards.getContentUri(),
                ids, "_id", "deck_id", "card_name", "card_id", "amount", "sb_amount", "card_type", "card_type_line",
                "card_cost", "card_cmc_int", "valid_in_format");
        copy(MtgTrackerContentProviderPro.DecksPlayerImporter.getContentUri(), MtgTrackerContentProvider.DecksPlayer.getContentUri(),
                ids, "decksplayer._id", "player_id", "deck_id");
        copy(MtgTrackerContentProviderPro.GamesImporter.getContentUri(), MtgTrackerContentProvider.Games.getContentUri(),
                ids, "games._id", "date", "deck", "opponent_deck", "event", "win", "player_id", "opponent_id");
        importWishlist();
        Toast.makeText(getContext(), R.string.migrate_done, Toast.LENGTH_LONG).show();
    }

    /**
     * Inserts each source row into the target with the given columns; the first column is the
     * source row id, which is not copied. Columns named in ids are rewritten to the new ids.
     * Returns the new id of each source row id.
     */
    private Map<String, String> copy(Uri from, Uri to, Map<String, Map<String, String>> ids, String... columns) {
        Map<String, String> newIds = new HashMap<>();
        Cursor cursor = mResolver.query(from, columns, null, null, null);
        while (cursor.moveToNext()) {
            ContentValues values = new ContentValues();
            for (int i = 1; i < columns.length; i++) {
                String value = cursor.getString(i);
                Map<String, String> columnIds = ids.get(columns[i]);
                String newValue = columnIds == null ? null : columnIds.get(value);
                values.put(columns[i], newValue != null ? newValue : value);
            }
            newIds.put(cursor.getString(0), mResolver.insert(to, values).getLastPathSegment());
        }
        cursor.close();
        return newIds;
    }

    private void importWishlist() {
        Cursor cursor = mResolver.query(MtgTrackerContentProviderPro.WishlistImporter.getContentUri(),
                new String[]{"card_id", "card_name", "wish", "own"}, null, null, null);
        while (cursor.moveToNext()) {
            for (int list = 0; list < 2; list++) {
                int amount = cursor.getInt(2 + list);
                if (amount > 0) {
                    ContentValues values = new ContentValues();
                    values.put("list_id", list);
                    values.put("card_id", cursor.getString(0));
                    values.put("card_name", cursor.getString(1));
                    values.put("amount", amount);
                    mResolver.insert(MtgTrackerContentProvider.CardsCardList.getContentUri(), values);
                }
            }
        }
        cursor.close();
    }
}
