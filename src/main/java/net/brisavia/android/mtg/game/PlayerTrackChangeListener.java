package net.brisavia.android.mtg.game;

/**
 * Callbacks about players' tracked values, with each player identified by position.
 */
public interface PlayerTrackChangeListener {
    void onLifeWillChange(int playerPosition, int value);

    void onPlayerIsPoisoned(int position);

    void onLifeHasChanged(int playerPosition, int finalValue, boolean displayPopupsWhenDecreased);

    void onGameHasChanged();
}
