/*
 * Returns a player's current value or history string from an array that subclasses fill.
 * playerPosition must be a valid index into that array.
 */
package net.brisavia.android.mtg.game;

public class PlayersTrackedValue {
    protected TrackableValue[] playersValues;

    public int getHistoricValue(int playerPosition) {
        return playersValues[playerPosition].getValue();
    }

    public String getHistoricString(int playerPosition) {
        return playersValues[playerPosition].getHistoryString();
    }
}
