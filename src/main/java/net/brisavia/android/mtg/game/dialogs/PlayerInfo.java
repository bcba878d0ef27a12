/*
 * Holds one row of the players table reached through the content provider. getById and fromCursor
 * fill it from a query, the setters change name and DCI number in memory, and saveData writes
 * those two columns back to the row with the same _id.
 */
package net.brisavia.android.mtg.game.dialogs;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class PlayerInfo {

    private String mPlayerName = "";
    /**
     * -1 and an empty name remain when getById finds no row.
     */
    private long mPlayerId = -1;
    private String mDciNumber;

    public static PlayerInfo getById (String playerId, Context context) {

        PlayerInfo playerInfo = new PlayerInfo();
        ContentResolver resolver = context.getContentResolver();
        final String selection = "_id = ?";
        final String[] args = {playerId};
        Cursor cursor = resolver.query(MtgTrackerContentProvider.Players.getContentUri(), null, selection, args, null);

        // Only the first matching row is read.
        if (cursor.moveToFirst()) {
            playerInfo = PlayerInfo.fromCursor(cursor);
        }
        cursor.close();

        return playerInfo;
    }

    public static PlayerInfo fromCursor (Cursor cursor) {
        PlayerInfo playerInfo = new PlayerInfo();
        // Reads the cursor's current row, so the caller must have moved it onto one; columns are
        // found by name.
        playerInfo.mPlayerName = cursor.getString(cursor.getColumnIndex("name"));
        playerInfo.mPlayerId = cursor.getLong(cursor.getColumnIndex("_id"));
        playerInfo.mDciNumber = cursor.getString(cursor.getColumnIndex("dci"));

        return playerInfo;
    }

    @Override
    public String toString() {
        // Returns the name, so anything that shows this object as text shows the player's name.
        return getPlayerName();
    }


    public String getPlayerName() {
        return mPlayerName;
    }

    public void setPlayerName(String playerName) {
        mPlayerName = playerName;
    }

    public long getPlayerId() {
        return mPlayerId;
    }

    public String getDci() {
        return mDciNumber;
    }

    public void setDci(String dci) {
        mDciNumber = dci;
    }

    public void saveData(Context context) {

        ContentValues values = getContentValues();
        ContentResolver resolver = context.getContentResolver();
        // Only name and dci are written; the id is the row's key and is not changed.
        resolver.update(MtgTrackerContentProvider.Players.getContentUri(), values, "_id = ?", new String[]{String.valueOf(mPlayerId)});

    }

    private ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("name", mPlayerName);
        values.put("dci", mDciNumber);
        return values;
    }

    public boolean hasDci() {
        // False for both null and an empty string.
        return mDciNumber != null && mDciNumber.length() > 0;
    }
}
