/*
 * Names the five zones a simulated card can be in, and maps each zone to its change-action
 * constant on PlaySimulationActivity.
 */
package net.brisavia.android.mtg.deck.play;

/**
 * Define the different locations for cards
 */
public enum PlayLocation {
	Library, Hand, Battlefield, Graveyard, Exiled;

	public String getNotificationAction() {
		switch (this) {
		case Library:
			return PlaySimulationActivity.ACTION_LIBRARY_CHANGED;
		case Hand:
			return PlaySimulationActivity.ACTION_HAND_CHANGED;
		case Battlefield:
			return PlaySimulationActivity.ACTION_BATTLEFIELD_CHANGED;
		case Graveyard:
			return PlaySimulationActivity.ACTION_GRAVEYARD_CHANGED;
		case Exiled:
			return PlaySimulationActivity.ACTION_EXILED_CHANGED;
		}
		// Every constant returns inside the switch, and this line only satisfies the compiler.
		return null;
	}
}
