/*
 * Holds each player's poison value, taken from getPoison, at the same index as that player in the
 * list, so values can be looked up by position.
 */
package net.brisavia.android.mtg.game;

import java.util.List;

public class PlayersPoison extends PlayersTrackedValue {

    public PlayersPoison(List<Player> mPlayers) {
        playersValues = new TrackableValue[mPlayers.size()];
        for (int i = 0; i < mPlayers.size(); i++) {
            playersValues[i] = mPlayers.get(i).getPoison();
        }
    }
}
