/*
 * Holds an in-memory game simulation for one deck in static state shared by every caller: a list
 * of card maps per PlayLocation, plus the deck's unshuffled order. populateLibrary expands the
 * deck's rows from the tracker provider into one map per copy, adds cost, type and cmc from the
 * cards provider, and shuffles; resetGame empties all piles first. The other methods move maps
 * between piles by _id or position, filter the battlefield by type code and keep tap state inside
 * the maps. Some changes are announced by broadcasting each location's notification action; only
 * resetGame, populateLibrary and drawCard are synchronized.
 */
package net.brisavia.android.mtg.dao;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.brisavia.android.mtg.deck.play.PlayLocation;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public final class PlaySimulatorDao {
    
    /**
     * shuffleLibrary calls Collections.shuffle on the library this many times in a row.
     */
    private static final int NUMBER_OF_SHUFFLES = 4;
    
    /**
     * Every copy built by the last populateLibrary, in query order. moveHandToLibrary refills the
     * library from it, and it holds the same map objects as the piles.
     */
    private static List<HashMap<String, String>> sInitialDeck = new ArrayList<HashMap<String,String>>();
    
    /**
     * The static block fills one list per PlayLocation, so get on any enum value returns a list.
     * Each card map holds cardId, cardName, cardCost, cmc, cardType, cardTypeInt and _id, plus
     * tapped once it is set.
     */
    private static Map<PlayLocation, ArrayList<HashMap<String, String>>> sCards = new HashMap<PlayLocation, ArrayList<HashMap<String, String>>>();
    
    static {
    	for ( PlayLocation playLocation : PlayLocation.values() ) {
    		sCards.put(playLocation, new ArrayList<HashMap<String,String>>());
    	}
    }
    
    private PlaySimulatorDao() { }
    
    /**
     * Clean all values in screen and broadcast changes
     * @param context
     */
    public static void cleanAll(final Context context) {
    	for (PlayLocation location : PlayLocation.values() ) {
    		ArrayList<HashMap<String, String>> list = sCards.get(location);
    		if (list != null) {
				list.clear();
			}
    	}
    	// Every location's action is broadcast, including piles that were already empty.
    	broadcastChanges(context);
    }
    
    private static void broadcastChanges(final Context context) {
    	for (PlayLocation location : PlayLocation.values() ) {
    		Intent intent = new Intent();
			intent.setAction( location.getNotificationAction() );
			context.sendBroadcast(intent);
		}		
    }
    
    /**
     * Empties every pile, rebuilds and shuffles the library, then broadcasts all locations.
     * populateLibrary already shuffles, so the library is shuffled twice and its action is
     * broadcast more than once.
     */
    public synchronized static void resetGame(final Context context, final Long deckId) {
    	// Clean up
		for (PlayLocation location : PlayLocation.values() ) {
    		ArrayList<HashMap<String, String>> list = sCards.get(location);
    		if (list != null) {
				list.clear();
			}
    	}
		
		populateLibrary(context, deckId);
		shuffleLibrary(context);
		broadcastChanges(context);
    }

        
    public static List<HashMap<String, String>> getLibrary() {
    	return sCards.get(PlayLocation.Library);
    }
    
    public synchronized static void populateLibrary(final Context context, final long deckId) {
    	final ContentResolver cr = context.getContentResolver();
    	//Clean up
		sCards.get(PlayLocation.Library).clear();
		sInitialDeck.clear();
    	// Only deck rows with a positive amount are returned; each row carries card_id, card_name
    	// and amount.
    	Cursor cursor = cr.query(MtgTrackerContentProvider.DeckCards.getContentUri(), null, 
				"deck_id = " + deckId + " AND amount > 0 ", null, null);
		int cardIdCol = cursor.getColumnIndex("card_id");
		int cardNameCol = cursor.getColumnIndex("card_name");
		int amountCol = cursor.getColumnIndex("amount");
		final String[] allCardInfoPlay = { "cost", "type", "cmc" };
		// The counter is shared across all rows, so each copy gets its own _id. For example, 4
		// copies of a first card and 2 of a second get 0 to 3 and 4 to 5.
		int id = 0;
    	while (cursor.moveToNext()) {
    		int cardId = cursor.getInt(cardIdCol);
    		String cardName = cursor.getString(cardNameCol);
    		int amount = cursor.getInt(amountCol);
    		String cardCost = "";
    		String cardType = "";
    		String cmc = "";
    		// These defaults stay when cardId is not positive or no card row is found: empty cost,
    		// type and cmc, and the spell type code.
    		String cardTypeInt = String.valueOf( MtgTrackerContentProvider.DeckCards.CARDTYPE_SPELL );
    		if ( cardId > 0) {
    			Cursor allCardInfoCursor = cr.query(
    					MtgContentProvider.Cards.getContentUri(), 
    					allCardInfoPlay, 
    					"_id = ?", 
    					new String[] {String.valueOf(cardId)}, null);
    			if ( allCardInfoCursor.moveToFirst() ) {
    				cardCost = allCardInfoCursor.getString(0);
    				cardType = allCardInfoCursor.getString(1);    			
    				cmc = allCardInfoCursor.getString(2);
    				cardTypeInt = String.valueOf( CardUtils.getCardType( cardType ) );
    			}
    			allCardInfoCursor.close();
    		}    		
    		
    		// One map per copy; copies of a card differ only in _id.
    		for (int i = 0; i < amount; i++) {
    			HashMap<String, String> map = new HashMap<String, String>();
        			map.put("cardId", String.valueOf( cardId ) );
        			map.put("cardName", cardName );
        			map.put("cardCost", cardCost);
        			map.put("cmc", cmc);
        			map.put("cardType", cardType);
        			map.put("cardTypeInt", cardTypeInt);
        			map.put("_id", String.valueOf(id));
        			sInitialDeck.add( map );        			
    			id++;
    		}    				
    	}
    	cursor.close();
    	sCards.get(PlayLocation.Library).addAll( sInitialDeck );
    	shuffleLibrary(context);
    }
    
    /**
     * Removes the first card in from whose _id matches and inserts it into to at position.
     * Position must be between 0 and the target list's size, or add throws. With no match, both
     * lists stay unchanged.
     */
    public static void moveCard(final ContentResolver cr, final long _id, final PlayLocation from, final PlayLocation to, final int position) {
		String id = String.valueOf(_id);
		HashMap<String, String> remCard = null;
		ArrayList<HashMap<String, String>> fromList = sCards.get(from); 
		for (int i = 0; i < fromList.size(); i++) {
			HashMap<String, String> item = fromList.get(i);
			if (item.get("_id").equals(id)) {
				remCard = fromList.remove(i);
				break;
			}
		}
		if (remCard != null) {
			sCards.get(to).add(position, remCard);
		}
	}

    public static int getCount(ContentResolver cr, PlayLocation location) {
		return sCards.get(location).size();
	}
	
	public static long getCardId(final PlayLocation playLocation, final int position) {
		return Long.parseLong(getCardField(playLocation, position, "cardId"));
	}
	
	public static String getCardName(final PlayLocation playLocation, final int position) {
		return getCardField(playLocation, position, "cardName");
	}
	
	private static String getCardField(final PlayLocation playLocation, final int position, final String columnName) {
		return sCards.get(playLocation).get(position).get(columnName);
	}
    
	/**
	 * Shuffles the live library list in place and broadcasts only the library's action.
	 */
	public static void shuffleLibrary(final Context context) {
		for (int i = 0; i < NUMBER_OF_SHUFFLES; i++) {
			Collections.shuffle( sCards.get(PlayLocation.Library) );
		}
		Intent intent = new Intent();
		intent.setAction( PlayLocation.Library.getNotificationAction() );
		context.sendBroadcast(intent);
	}
	
    /**
     * Takes the top card (index 0 of the library) and appends it to the end of the hand. An empty
     * library returns false with nothing moved; no broadcast is sent either way.
     */
    public synchronized static boolean drawCard(final ContentResolver cr) {
		if ( getLibrary().isEmpty() ) {
			return false;
		}
		//Move from library to hand
		final HashMap<String, String> removedCard = getLibrary().remove(0);
		sCards.get(PlayLocation.Hand).add( removedCard );
		
		return true;
	}
	
	 /**
	  * Empties hand and library, then refills the library with the whole deck in unshuffled query
	  * order. Other piles are left as they are, and nothing is broadcast.
	  */
	 public static void moveHandToLibrary(final Context context) {
    	sCards.get(PlayLocation.Hand).clear();
    	getLibrary().clear();
    	getLibrary().addAll( sInitialDeck );
    }
    
    public static List<HashMap<String, String>> getBattlefieldLandsList() {
    	return getBattlefieldList(MtgTrackerContentProvider.DeckCards.CARDTYPE_LAND);
    }
    
    public static List<HashMap<String, String>> getBattlefieldCreaturesList() {
    	return getBattlefieldList(MtgTrackerContentProvider.DeckCards.CARDTYPE_CREATURE);
    }
    
    /**
     * Keeps battlefield cards whose cardTypeInt is neither the land nor the creature code. They go
     * into a new list, sorted by name, that shares the card maps.
     */
    public static List<HashMap<String, String>> getBattlefieldOtherList() {
    	final List<HashMap<String, String>> list = sCards.get(PlayLocation.Battlefield);
    	final List<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
    	final String landTypeInt = String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_LAND);
    	final String creatureTypeInt = String.valueOf(MtgTrackerContentProvider.DeckCards.CARDTYPE_CREATURE);
    	for (HashMap<String, String> hashMap : list) {
			if (!hashMap.get("cardTypeInt").equals(landTypeInt) && !hashMap.get("cardTypeInt").equals(creatureTypeInt)) {
				retList.add(hashMap);
			}
		}
    	Collections.sort(retList, new CardNameComparator());
		return retList;
    }
    
    /**
     * Keeps battlefield cards whose cardTypeInt string equals the given type code, sorted by
     * cardName.
     */
    private static List<HashMap<String, String>> getBattlefieldList(final int type) {
    	final List<HashMap<String, String>> list = sCards.get(PlayLocation.Battlefield);
    	final List<HashMap<String, String>> retList = new ArrayList<HashMap<String, String>>();
    	final String typeInt = String.valueOf(type);
    	for (HashMap<String, String> hashMap : list) {
			if (hashMap.get("cardTypeInt").equals(typeInt)) {
				retList.add(hashMap);
			}
		}
    	Collections.sort(retList, new CardNameComparator());
		return retList;    	
    }
    
    /**
     * Returns the live pile, so changes made through it change the game state.
     */
    public static List<HashMap<String, String>> getList(final PlayLocation playLocation) {
		return sCards.get(playLocation);
	}
    
    /**
     * Only battlefield cards are searched, and the first one with a matching _id is changed; an
     * unknown id changes nothing.
     */
    public static void setTapped(final long id, final boolean isTapped) 
    {
    	final String cardId = String.valueOf(id);
    	final List<HashMap<String,String>> list = sCards.get(PlayLocation.Battlefield);
    	for (int i = 0; i < list.size(); i++) {
			final HashMap<String, String> map = list.get(i);
			if ( map.get("_id").equals( cardId ) ) {
				map.put("tapped", String.valueOf(isTapped));
				break;
			}
		}
    }
    
    public static boolean isTapped(final long id) {
    	final String cardId = String.valueOf(id);
    	final List<HashMap<String,String>> list = sCards.get(PlayLocation.Battlefield);
    	for (int i = 0; i < list.size(); i++) {
			final HashMap<String, String> map = list.get(i);
			if ( map.get("_id").equals( cardId ) ) {
				// A card never tapped has no tapped entry, and Boolean.valueOf(null) is false.
				return Boolean.valueOf( map.get("tapped") );				
			}
		}
    	return false;
    }
    
    public static void untapAllCards() {
    	final ArrayList<HashMap<String,String>> list = sCards.get(PlayLocation.Battlefield);
    	final String unTappedValue = String.valueOf(false);
    	for (int i = 0; i < list.size(); i++) {
    		list.get(i).put("tapped", unTappedValue);
		}
    }
	
    /**
     * Uses String.compareTo on cardName, which is case-sensitive; every compared map needs a
     * non-null cardName.
     */
    public static class CardNameComparator implements Comparator<Map<String,String>> {
    	@Override
    	public int compare(Map<String, String> m1, Map<String, String> m2) {
    		return m1.get("cardName").compareTo( m2.get("cardName") );
    	}
    }
}
