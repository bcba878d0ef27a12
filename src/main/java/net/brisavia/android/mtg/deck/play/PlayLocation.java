package net.brisavia.android.mtg.deck.play;

/**
 * Define the different locations for cards
 */
public enum PlayLocation {
	Library, Hand, Battlefield, Graveyard, Exiled;

	/**
	 * One distinct broadcast action per location. null is reached only by a constant with no case
	 * here.
	 */
	public String getNotificationAction() {
		switch (this) {
		case Library:
			return "net.brisavia.mtg.action.library.changed";
		case Hand:
			return "net.brisavia.mtg.action.hand.changed";
		case Battlefield:
			return "net.brisavia.mtg.action.battlefield.changed";
		case Graveyard:
			return "net.brisavia.mtg.action.graveyard.changed";
		case Exiled:
			return "net.brisavia.mtg.action.exiled.changed";
		}
		return null;
	}
}
