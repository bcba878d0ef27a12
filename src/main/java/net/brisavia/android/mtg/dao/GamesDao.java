package net.brisavia.android.mtg.dao;

import android.content.ContentResolver;
import android.database.Cursor;

import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public final class GamesDao {
    private GamesDao() {

    }

    /**
     * True only with 11 or more games and when the most recent game by date has win equal to 1. No
     * games gives false.
     */
    public static boolean checkGamesForRateUs(final ContentResolver contentResolver) {
        // Retrieve the latest game. We want to make sure that only the user
        // with more than 10 games get this
        Cursor statsCursor = contentResolver.query(MtgTrackerContentProvider.Games.getContentUri(), null, null, null, "date DESC");
        int numberGames = statsCursor.getCount();
        int latestWin = 0;
        if (statsCursor.moveToFirst()) {
            // Get the result of the latest game
            latestWin = statsCursor.getInt(statsCursor.getColumnIndex("win"));
        }
        statsCursor.close();
        return numberGames > 10 && latestWin == 1;
    }
}
