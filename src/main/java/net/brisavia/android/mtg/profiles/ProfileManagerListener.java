/*
 * Callbacks a host activity provides for opening, creating, renaming and deleting player profiles;
 * ProfileDetailsFragment casts its activity to this type.
 */
package net.brisavia.android.mtg.profiles;

public interface ProfileManagerListener {

    void openProfileById(long playerId);

    void onProfileNameChanged(long playerId);

    void onProfileDeleted(long playerId);

    void createNewProfile();
}
