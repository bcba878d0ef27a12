/*
 * Callbacks for a player's life and poison changes, identified by player position, plus a callback
 * when the whole game changes.
 */
package net.brisavia.android.mtg.game;

public interface PlayerTrackChangeListener {
    void onLifeWillChange(int playerPosition, int previousValue);

    void onPlayerIsPoisoned(int playerPosition);

    void onLifeHasChanged(int playerPosition, int change, boolean forced);

    void onGameHasChanged();
}
