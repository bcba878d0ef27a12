/*
 * Adds six holder classes giving fixed content URIs for decks, players, games, deck cards, decks
 * per player and the wishlist, all under one authority written into each string. Each
 * getContentUri parses a new Uri on every call, and none is cached.
 */
package net.brisavia.android.mtg.sql;

import android.net.Uri;

public class MtgTrackerContentProviderPro extends MtgTrackerContentProvider {
	/**
	 * Convenience class for Importer
	 *
	 */
	public static final class DecksImporter {
		/**
		 * Private so the holder is never instantiated; only its static method is used.
		 */
		private DecksImporter() {
		}

		public static Uri getContentUri() {
			return Uri.parse("content://net.brisavia.android.mtgtracker/decks");
		}
	}
	/**
	 * Convenience class for Importer
	 *
	 */
	public static final class PlayersImporter {
		private PlayersImporter() {
		}

		public static Uri getContentUri() {
			return Uri.parse("content://net.brisavia.android.mtgtracker/players");
		}
	}
	/**
	 * Convenience class for Importer
	 *
	 */
	public static final class GamesImporter {
		private GamesImporter() {
		}

		public static Uri getContentUri() {
			return Uri.parse("content://net.brisavia.android.mtgtracker/games");
		}
	}
	/**
	 * Convenience class for Importer
	 *
	 */
	public static final class DeckCardsImporter {
		private DeckCardsImporter() {
		}

		public static Uri getContentUri() {
			return Uri.parse("content://net.brisavia.android.mtgtracker/deckcards");
		}
	}
	/**
	 * Convenience class for Importer
	 *
	 */
	public static final class DecksPlayerImporter {
		private DecksPlayerImporter() {
		}

		public static Uri getContentUri() {
			// Same authority as the other holders; only the final path segment differs.
			return Uri.parse("content://net.brisavia.android.mtgtracker/decksplayer");
		}
	}
	/**
	 * Convenience class for Importer
	 *
	 */
	public static final class WishlistImporter {
		private WishlistImporter() {
		}

		public static Uri getContentUri() {
			return Uri.parse("content://net.brisavia.android.mtgtracker/wishlist");
		}
	}
	
	
}
