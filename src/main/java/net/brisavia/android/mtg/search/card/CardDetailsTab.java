/*
 * Shows one card's details inside the card fragment. CardFragment calls setCurrentCursor with a
 * row already positioned, and this tab copies the fields it needs. onViewSelected later writes
 * them into the views, sets up the price display and registers this tab as click listener for
 * three buttons. onClick turns those taps into browser or activity calls on the fragment, and
 * updatePriceEngineCaption refreshes the price button text after the engine setting changes.
 */
package net.brisavia.android.mtg.search.card;

import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.CardsDao;
import net.brisavia.android.mtg.price.PriceApiFactory;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.search.CardUtils;

public class CardDetailsTab extends CardGenericTab {

    public static final String MAGICCARDS_SEARCH_STRING = "http://magiccards.info/query.php?cardname=%s";

    /**
     * Formatted with the card's multiverse id, which CardsDao supplies when the Gatherer button is
     * tapped.
     */
    public static final String GATHERER_SEARCH_UPDATED_STRING = "http://gatherer.wizards.com/Pages/Card/Details.aspx?multiverseid=%s";

    private String mType;

    private String mRulesText;

    private String mCost;

    private String mPow;

    private String mCardId;

    private String mCardName;

    private String mSetsString;

    private PriceView mPriceView;

    public CardDetailsTab(CardFragment fragment, int id, int layoutResId, ViewGroup root) {
        super(fragment, id, layoutResId, root);
    }

    /**
     * Reads the cursor's current row, so the caller must already have moved onto the card. The
     * cursor is not kept, so it can be closed afterwards.
     */
    public void setCurrentCursor(Cursor resultCursor, String cardName, String cardId, String setsString) {
        mCardName = cardName;
        mSetsString = setsString;
        mType = resultCursor.getString(resultCursor.getColumnIndex("type"));

        mRulesText = resultCursor.getString(resultCursor.getColumnIndex("text"));

        mCost = resultCursor.getString(resultCursor.getColumnIndex("cost"));

        mPow = resultCursor.getString(resultCursor.getColumnIndex("pow_tgh"));
        mCardId = cardId;
    }

    @Override
    protected void onViewSelected(View rootView) {

        // The cost row is handled before the name check, so it is updated even when no card name
        // was loaded.
        if (mCost != null && mCost.length() != 0) {
            findViewById(R.id.card_cost_row).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.card_cost)).setText(CardUtils.processCost(getContext(), mCost));
        } else {
            findViewById(R.id.card_cost_row).setVisibility(View.GONE);
        }

        // Without a card name the remaining views are left untouched.
        if (mCardName == null) {
            return;
        }

        ((TextView) findViewById(R.id.card_name)).setText(mCardName);

        displayPowThgOrLoyalty(mType, mPow);

        ((TextView) findViewById(R.id.card_type)).setText(mType);

        ((TextView) findViewById(R.id.card_text)).setText(CardUtils.convertRulesText(getContext(), mRulesText));

        ((TextView) findViewById(R.id.card_set)).setText(mSetsString);

        Button openInPriceEngineButton = ((Button) findViewById(R.id.open_external_engine));
        openInPriceEngineButton.setOnClickListener(this);
        openInPriceEngineButton.setText(PriceApiFactory.PriceEngine.getCurrentPriceEngine(getContext()).getButtonTextResId());

        findViewById(R.id.open_wizards).setOnClickListener(this);

        findViewById(R.id.open_sets_legal).setOnClickListener(this);

        mPriceView = (PriceView) findViewById(R.id.card_price);

        // The price view receives a set only when the card has exactly one set; with none or
        // several it gets null.
        ArrayList<SetInfo> sets = CardUtils.getCardSets(getContext(), mCardId);

        if (sets.size() == 1) {
            mPriceView.setPriceViews(sets.get(0), mCardName, mCardId, mFragment);
        } else {
            mPriceView.setPriceViews(null, mCardName, mCardId, mFragment);
        }
    }

    private void displayPowThgOrLoyalty(String type, String pow) {
        // The pow_tgh value is shown as loyalty when the type contains "Planeswalker" and as
        // power/toughness otherwise. Exactly one of the two rows is visible, or neither when the
        // value is empty. type must be non-null here.
        if (pow != null && pow.length() != 0) {
            if (type.contains("Planeswalker")) {
                findViewById(R.id.card_pow_row).setVisibility(View.GONE);
                findViewById(R.id.card_loyalty_row).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.card_loyalty)).setText(pow);
            } else {
                findViewById(R.id.card_loyalty_row).setVisibility(View.GONE);
                findViewById(R.id.card_pow_row).setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.card_pow)).setText(pow);
            }
        } else {
            findViewById(R.id.card_pow_row).setVisibility(View.GONE);
            findViewById(R.id.card_loyalty_row).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        // A null view goes to the base handler without its id being read.
        if (v == null) {
            super.onClick(v);
            return;
        }

        if (v.getId() == R.id.open_wizards) {
            String mvid = CardsDao.getMultiverseIdByCardId(getContext(), mCardId);
            mFragment.openInBrowser(String.format(GATHERER_SEARCH_UPDATED_STRING, mvid));
        }

        if (v.getId() == R.id.open_sets_legal) {
            mFragment.openSetsLegal();
        }

        // Only this last check has an else, so taps on the Gatherer and sets buttons also reach
        // super.onClick after their own action.
        if (v.getId() == R.id.open_external_engine) {
            mFragment.openInBrowser(mPriceView.getUrl());
        } else {
            super.onClick(v);
        }
    }

    public void updatePriceEngineCaption() {
        Button openInPriceEngineButton = ((Button) findViewById(R.id.open_external_engine));
        // Skips the update when the button is not found in the current view.
        if (openInPriceEngineButton != null) {
            openInPriceEngineButton.setText(PriceApiFactory.PriceEngine.getCurrentPriceEngine(getContext()).getButtonTextResId());
        }
    }
}
