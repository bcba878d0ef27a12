/*
 * Computes one player's game statistics off the main thread and returns them to a listener on the
 * main thread. It runs four aggregate queries on the Games table. Rows where the player is
 * player_id give the count and sum(win), then the count of draws (win = 2). The same two queries
 * then run for rows where the player is opponent_id. Each result is put into one Stats object.
 */
package net.brisavia.android.mtg.profiles;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.stats.Stats;

public class LoadProfileGamesStatsTask extends AsyncTask<Long, Void, Stats> {

    private LoadProfileGamesStatsListener mListener;
    private Context mContext;

    public LoadProfileGamesStatsTask(LoadProfileGamesStatsListener listener, Context context) {
        mListener = listener;
        mContext = context;
    }

    @Override
    protected Stats doInBackground(Long... playerIds) {

        // Only the first id is used; calling execute with no id throws here.
        long playerId = playerIds[0];

        Cursor cursor = mContext.getContentResolver().query(MtgTrackerContentProvider.Games.getContentUri(),
                new String[] {"count(*)", "sum(win)"},
                "player_id = ?",
                new String[] { String.valueOf(playerId) },
                null);

        // Starts as an empty Stats, so a query that returns no row leaves its part unset.
        Stats result = new Stats("", "");

        if (cursor.moveToFirst()) {
            // A draw row has win = 2 and so adds 2 to sum(win). The next query counts those rows
            // separately for adjustDrawsPlayer1.
            result.setValuesAsPlayer1(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();

        cursor = mContext.getContentResolver().query(MtgTrackerContentProvider.Games.getContentUri(),
                new String[] {"count(*)"},
                "player_id = ? AND win = 2",
                new String[] { String.valueOf(playerId) },
                null);
        if (cursor.moveToFirst()) {
            result.adjustDrawsPlayer1(cursor.getInt(0));
        }
        cursor.close();


        cursor = mContext.getContentResolver().query(MtgTrackerContentProvider.Games.getContentUri(),
                new String[] {"count(*)", "sum(win)"},
                "opponent_id = ?",
                new String[] { String.valueOf(playerId) },
                null);

        if (cursor.moveToFirst()) {
            // The same totals, taken from games where this player is recorded as the opponent.
            result.setValuesAsPlayer2(cursor.getInt(0), cursor.getInt(1));
        }
        cursor.close();

        cursor = mContext.getContentResolver().query(MtgTrackerContentProvider.Games.getContentUri(),
                new String[] {"count(*)"},
                "opponent_id = ? AND win = 2",
                new String[] { String.valueOf(playerId) },
                null);
        if (cursor.moveToFirst()) {
            result.adjustDrawsPlayer2(cursor.getInt(0));
        }
        cursor.close();


        return result;
    }

    @Override
    protected void onPostExecute(Stats result) {
        super.onPostExecute(result);
        // onPostExecute runs on the main thread, so the listener can update views directly.
        mListener.onStatsRetrievalCompleted(result);
    }

    public interface LoadProfileGamesStatsListener {
        void onStatsRetrievalCompleted(Stats stats);
    }
}
