/*
 * Builds the sectioned card list of one deck. Each section is a SectionAdapter over a DAO cursor
 * for one card group (special zone, lands, creatures, spells or the finer extended-view types,
 * schemes, planes, phenomena, sideboard), headed by a SectionSeparator. The constructor first
 * counts which sections exist, sizes the adapters and separators arrays, then fills them in index
 * order with the sideboard last. processCardTypeAtPosition fills one slot and adds its copies to
 * mMainDeckCount. getView maps a flat list position to a separator or a card row by walking the
 * sections, and getCount, getViewTypeCount and getItemViewType add one footer row after everything
 * else.
 */
package net.brisavia.android.mtg.deck;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.brisavia.android.mtg.Config;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.DecksDao;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.SortMode;
import net.brisavia.android.mtg.utils.ISectionAdapter;
import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.MtgMultiCursorAdapter;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;
import net.brisavia.android.mtg.utils.QuickActionViewListener;
import net.brisavia.android.mtg.utils.SectionAdapter;

public class DeckCardsAdapter extends MtgMultiCursorAdapter {
	/**
	 * Each entry pairs with the TO view at the same index, so valid_in_format is bound to both the
	 * name view and the type view.
	 */
	private static final String[] FROM1 = new String[] {
			"card_name", "amount", "valid_in_format",
			"valid_in_format" };
	/**
	 * Same mapping as FROM1 except that the amount view reads sb_amount; used only for the
	 * sideboard section.
	 */
	private static final String[] FROM2 = new String[] {
			"card_name", "sb_amount",
			"valid_in_format", "valid_in_format" };
	private static final int[] TO = new int[] { R.id.card_name,
			R.id.card_amount, R.id.card_name, R.id.card_type };
	private Context mContext;
	private int mColorPrimary;
	/**
	 * Sum of the amount column over the special section and every main-deck type section;
	 * sideboard copies are never added.
	 */
	private int mMainDeckCount;
    private QuickActionViewListener mListener;
    
	public DeckCardsAdapter(Context context, QuickActionViewListener listener, long deckId, int type, SortMode sortMode) {
        // Passes 0 when FormatUtils reports a special section for this deck type and 1 otherwise;
        // every later loop over sections starts at mInitialSection.
        super(FormatUtils.hasSpecialSection(type) ? 0 : 1);
        mContext = context;
        mColorPrimary = MtgBaseActivity.getPrimaryColor(mContext);
        
        // Total number of separators
        mNumSections = 5;
        
        // The base count of 5 covers special, lands, creatures, spells and sideboard. The extended
        // view replaces spells with instants, sorceries, enchantments, artifacts and
        // planeswalkers, giving 9, or 10 when an Others section is needed.
        boolean extendedView = Config.useExtendedDeckView(mContext);
        if (extendedView) {
        	// The Others section depends on if there are any items at all
        	Cursor othersCursor = DecksDao.getOthersCursor(context, deckId, sortMode);
        	mNumSections =  othersCursor.getCount() > 0 ? 10 : 9;
        	othersCursor.close();
        }
        
        // Schemes, planes and phenomena each add a section only when their cursor has rows. For
        // example, an extended view with Others and one plane gives 11 sections, with planes at
        // index 9 and the sideboard at 10.
        Cursor schemesCursor = DecksDao.getSchemesCursor(mContext, deckId, sortMode);
        if (schemesCursor.getCount() > 0)
            mNumSections++;
        
        Cursor planesCursor = DecksDao.getPlanesCursor(mContext, deckId, sortMode);
        if (planesCursor.getCount() > 0)
            mNumSections++;
        
        Cursor phenomenonCursor = DecksDao.getPhenomenonCursor(mContext, deckId, sortMode);
        if (phenomenonCursor.getCount() > 0)
            mNumSections++;
		
		// Both arrays are indexed by section number, and every index gets a separator, including a
		// section that mInitialSection skips.
		adapters = new SectionAdapter[mNumSections];
		separators = new SectionSeparator[mNumSections];
		
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		for (int i = 0; i < mNumSections; i++) {
			separators[i] = new SectionSeparator(inflater, i);
		}
		
		Cursor specialCursor = DeckUtils.getSpecialCardsCursor(context, deckId);
        Cursor sideboardCursor = DecksDao.getSideboardCursor(context, deckId, sortMode);
        
        // This column index is reused when counting every main-deck type cursor, so those cursors
        // must place amount at the same index.
        int amountColumn = specialCursor.getColumnIndex("amount");
        mMainDeckCount = 0;
        
        String title = context.getString(R.string.special_zone);
        // Only the special section's copies seed mMainDeckCount, and its separator title, unlike
        // the others, carries no count.
        if (specialCursor.getCount() > 0) {
        	specialCursor.moveToFirst();
        	do {
        		mMainDeckCount += specialCursor.getInt(amountColumn);
        	} while (specialCursor.moveToNext());
        }
        
        separators[0].setText(title);
        
        int sbAmountColumn = sideboardCursor.getColumnIndex("sb_amount");
        int mySideboardSize = countCursor(sideboardCursor, sbAmountColumn);
        
        mListener = listener;
        
        adapters[0] = new SectionAdapter(context, specialCursor,
                R.layout.deck_card_list_item, FROM1, TO, "card_id");
        
        // pos tracks the next free index after the fixed type sections, so the optional schemes,
        // planes and phenomena slots move down when earlier optional sections are absent.
        int pos = 1;
        
        processCardTypeAtPosition(context, DecksDao.getLandsCursor(context, deckId, sortMode), R.string.lands, 1, amountColumn);
        processCardTypeAtPosition(context, DecksDao.getCreaturesCursor(context, deckId, sortMode), R.string.creatures, 2, amountColumn);
        
        if (!extendedView) {
        	processCardTypeAtPosition(context, DecksDao.getSpellsCursor(context, deckId, sortMode), R.string.spells, 3, amountColumn);
        	pos = 4;
        } else {
        	processCardTypeAtPosition(context, DecksDao.getInstantsCursor(context, deckId, sortMode), R.string.instants, 3, amountColumn);
        	processCardTypeAtPosition(context, DecksDao.getSorceriesCursor(context, deckId, sortMode), R.string.sorceries, 4, amountColumn);
        	processCardTypeAtPosition(context, DecksDao.getEnchantmentsCursor(context, deckId, sortMode), R.string.enchantments, 5, amountColumn);
        	processCardTypeAtPosition(context, DecksDao.getArtifactsCursor(context, deckId, sortMode), R.string.artifacts, 6, amountColumn);
        	processCardTypeAtPosition(context, DecksDao.getPlaneswalkersCursor(context, deckId, sortMode), R.string.planeswalkers, 7, amountColumn);
        	// Others is queried again because the cursor used for the section tally was already
        	// closed; when it is empty it gets no slot and pos stays at 8.
        	Cursor othersCursor = DecksDao.getOthersCursor(context, deckId, sortMode);
        	if (othersCursor.getCount() > 0) {
        		processCardTypeAtPosition(context, othersCursor, R.string.other, 8, amountColumn);
        		pos = 9;
        	} else {
        		othersCursor.close();
        		pos = 8;
        	}
        }

        if (schemesCursor.getCount() > 0) {
            // The schemes cursor used for the count goes straight to the section adapter, whereas
            // planes and phenomena below close their counting cursor and query a fresh one.
            processCardTypeAtPosition(mContext, schemesCursor, R.string.schemes, pos, amountColumn);
            pos++;
        }
        
        if (planesCursor.getCount() > 0) {
            Cursor cursor = DecksDao.getPlanesCursor(mContext, deckId, sortMode);
            processCardTypeAtPosition(mContext, cursor, R.string.planes, pos, amountColumn);
            pos++;
        }
        planesCursor.close();
        
        if (phenomenonCursor.getCount() > 0) {
            Cursor cursor = DecksDao.getPhenomenonCursor(mContext, deckId, sortMode);
            processCardTypeAtPosition(mContext, cursor, R.string.phenomenom, pos, amountColumn);
        }
        phenomenonCursor.close();
        
        // The sideboard takes the last slot, whatever optional sections come before it.
        adapters[mNumSections - 1] = new SectionAdapter(context, sideboardCursor,
                R.layout.deck_card_list_item, FROM2, TO, "card_id");
        
        // Registers this adapter as an observer of each shown section.
        for (int i = mInitialSection; i < mNumSections; i++) {
        	adapters[i].registerDataSetObserver(DeckCardsAdapter.this);
        }
        
        // Set the view binder
        for (int i = 0; i < adapters.length; i++)
        	adapters[i].setViewBinder(new DeckCardViewBinder(context));

        // The title carries the sb_amount total; for example, 15 sideboard copies give the
        // sideboard string followed by (15).
        title = context.getString(R.string.sideboard) + " ("
                + mySideboardSize + ")";
        
        separators[mNumSections-1].setText(title);
    }

	@Override
	public final void notifyDataSetChanged() {
		for (int i = mInitialSection; i < mNumSections; i++) {
			adapters[i].notifyDataSetChanged();
		}
	}

	/**
	 * Counts the section's copies and adds them to mMainDeckCount. It titles the separator with
	 * name and count (24 lands give the lands string plus (24)) and stores a new SectionAdapter at
	 * the given index.
	 */
	protected void processCardTypeAtPosition(Context context, Cursor cursor,
			int stringId, int position, int amountColumn) {
		int mySize = countCursor(cursor, amountColumn);
        String title = context.getString(stringId) + " ("
                + mySize + ")";
        mMainDeckCount += mySize;
        
        separators[position].setText(title);

        adapters[position] = new SectionAdapter(context, cursor,
                R.layout.deck_card_list_item, FROM1, TO, "card_id");
	}

	/**
	 * Sums the given column over all rows by absolute positioning, leaving the cursor on its last
	 * row; an empty cursor yields 0.
	 */
	private int countCursor(Cursor cursor, int amountColumn) {
		int res = 0;
		
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			res += cursor.getInt(amountColumn);
		}
		
		return res;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// The last position is the footer, served from the recycled view if there is one,
		// otherwise from a freshly inflated deck-end layout.
		if (getItemViewType(position) == getViewTypeCount()-1) {
			// We return a fixed footer
			if (convertView != null)
				return convertView;
			
			LayoutInflater li = LayoutInflater.from(mContext);
			return li.inflate(R.layout.list_item_deck_end, parent, false);
		}
		// Each section contributes one separator row followed by its card rows. With
		// mInitialSection 1 and three lands, position 0 is the lands separator and positions 1 to
		// 3 are lands cards. Position 4 reaches the creatures separator after subtracting 1 and
		// then 3.
		int remainingPosition = position;
        int i = mInitialSection;
        while (i < mNumSections) {
            if (remainingPosition == 0) {
                return separators[i].getView(convertView);
            }
            
            remainingPosition--;
            
            int size = adapters[i].getCount();
            if (remainingPosition < size) {
            	View v = adapters[i].getView(remainingPosition, convertView, parent);
            	
                // With quick actions on, the listener is attached keyed by the flat position;
                // otherwise the selector is hidden.
                if (mQuickAction)
                    QuickActionCursorAdapter.wrapQuickActionListener(position, v, mListener);
                else 
                    v.findViewById(R.id.quick_action_selector).setVisibility(View.GONE);
                
                long cardId = adapters[i].getCardId(remainingPosition);
                
        		TextView cardCostView = (TextView) v.findViewById(R.id.card_cost);
        		TextView cardTypeView = (TextView) v.findViewById(R.id.card_type);
        		
                // A positive card id means a known card, so cost and type line are shown.
                // Otherwise the cost is hidden and the type view shows the unknown-card text in
                // grey.
                if (cardId > 0) {
                    String cardCost = adapters[i].getColumnAtPosition("card_cost", remainingPosition);
                    String cardType = adapters[i].getColumnAtPosition("card_type_line", remainingPosition);

                    cardCostView.setVisibility(View.VISIBLE);
                    cardTypeView.setVisibility(View.VISIBLE);
                    
                    cardCostView.setText(CardUtils.processCost(mContext, cardCost));
                    cardTypeView.setText(cardType);
                    cardTypeView.setTextColor(mColorPrimary);
                } else {
                	cardCostView.setVisibility(View.INVISIBLE);
                	cardTypeView.setText(R.string.card_unknown);
                	cardTypeView.setTextColor(0xff888888);
                }
                
                return v;
            }
            
            remainingPosition -= size;
            i++;
        }
        
        // Reached only for a position beyond every section.
        return null;
    }
	
	/**
	 * Counts one row per section from mInitialSection, sideboard included, plus the rows of each
	 * shown section before the sideboard; unlike getMaindeckTotalCards it counts list rows, not
	 * copies.
	 */
	public int getMainDeckCount() {
		int res = adapters.length - mInitialSection;
		
		for (int i = mInitialSection; i < mNumSections-1; i++)
			res += adapters[i].getCount();
		
		return res;
	}
    
	public int getMaindeckTotalCards() {
		return mMainDeckCount;
	}

	/**
	 * Marks rows whose card_name equals name as selected.
	 */
	public void setItemSelected(String name) {
		super.setSelectedColumnAndValue("card_name", name);
	}
	
	/**
	 * An extra footer has been inserted
	 */
	@Override
	public int getCount() {
		return super.getCount() + 1;
	}
	
	/**
	 * An extra footer type has been inserted
	 */
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}
	
	/**
	 * The footer view is handled
	 */
	@Override
	public final int getItemViewType(int position) {
		// The footer gets the extra view type added by getViewTypeCount, which is what getView
		// checks for.
		if (position == getCount()-1)
			return getViewTypeCount()-1;
		
		return super.getItemViewType(position);
	}
}
