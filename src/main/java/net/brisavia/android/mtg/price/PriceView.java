/*
 * A FrameLayout that shows either one card's price or a card list's total, using the layout of the
 * current price engine. Attached instances sit in a static list, so recreateAllViews can rebuild
 * them after a preference change and rebind the last single card. Single-card binding shows the
 * stored price at once and starts a PriceTask when that price is old, or when it is absent and a
 * network is connected. The task reports back through onCardPriceRetrieved. Taps on the error line
 * list missing cards, taps on the prices line go to the engine holder, and a long press opens
 * provider selection.
 */
package net.brisavia.android.mtg.price;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.price.cardshark.CardSharkPriceViewHolder;
import net.brisavia.android.mtg.price.tcgplayer.TcgPlayerPriceViewHolder;
import net.brisavia.android.mtg.price.undefined.UndefinedPriceViewHolder;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.search.card.tasks.ExecutorTools;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class PriceView extends FrameLayout implements PriceTask.CardPriceListener, View.OnClickListener, View.OnLongClickListener {

    private String mCardName;
    private SetInfo mSetInfo;
    /**
     * A non-null card name marks single-card mode: list binding clears it, and recreatePriceViews
     * rebinds only when it is set.
     */
    private String mCardId;

    private String mUrl;
    private MtgBaseFragment mParent;
    private View mPricesLine;
    private TextView mPriceError;

    /**
     * Read by onClick to list missing cards; binding a single card afterwards does not clear it.
     */
    private CardListPrice<? extends CardPrice> mCardsListInfo;
    private PriceViewHolder mPriceHolder;
    // The last lookup started; a rebind cancels it so its late result is not shown.
    private PriceTask mPriceTask;

    /**
     * Holds only attached views, added on attach and removed on detach, so recreateAllViews skips
     * detached ones.
     */
    private static List<PriceView> sListViews = new ArrayList<>();

    private static void registerView(PriceView priceView) {
        sListViews.add(priceView);
    }

    private static void unregisterView(PriceView priceView) {
        sListViews.remove(priceView);
    }

    /**
     * Rebuilds each attached view for the current engine and display preferences; it touches
     * views, so it belongs on the main thread.
     */
    public static void recreateAllViews() {
        for (PriceView priceView : sListViews) {
            priceView.recreatePriceViews();
        }
    }

    public PriceView(Context context) {
        this(context, null);
    }

    public PriceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Builds the layout at once so the error and prices views exist before any binding;
        // mCardName is still null, so nothing is bound here.
        recreatePriceViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerView(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterView(this);
    }

    /**
     * Each engine layout must contain price_error and prices_line, because both are looked up and
     * mPricesLine is used without a null check.
     */
    private void recreatePriceViews() {
        // Clears the previous engine's layout so a rebuild does not stack a second one.
        removeAllViews();

        PriceApiFactory.PriceEngine priceEngine = PriceApiFactory.PriceEngine.getCurrentPriceEngine(getContext());
        switch (priceEngine) {
            case UNDEFINED:
                // Inflated with no parent and then added, so the root's layout parameters are
                // dropped and FrameLayout defaults apply.
                View priceUndefined = LayoutInflater.from(getContext()).inflate(R.layout.price_undefined, null);
                mPriceHolder = new UndefinedPriceViewHolder(priceUndefined);
                addView(priceUndefined);
                break;
            case TCGPlayer:
                View priceTcgplayer = LayoutInflater.from(getContext()).inflate(R.layout.price_tcgplayer, null);
                // NormalFoil shows the foil field and hides high and low; LowAvgHigh does the
                // opposite.
                if (PriceDisplay.getPreferredPriceDisplay(getContext()) == PriceDisplay.NormalFoil) {
                    priceTcgplayer.findViewById(R.id.price_high).setVisibility(GONE);
                    priceTcgplayer.findViewById(R.id.price_low).setVisibility(GONE);
                    priceTcgplayer.findViewById(R.id.price_foil).setVisibility(VISIBLE);
                } else {
                    priceTcgplayer.findViewById(R.id.price_high).setVisibility(VISIBLE);
                    priceTcgplayer.findViewById(R.id.price_low).setVisibility(VISIBLE);
                    priceTcgplayer.findViewById(R.id.price_foil).setVisibility(GONE);
                }
                mPriceHolder = new TcgPlayerPriceViewHolder(priceTcgplayer);
                addView(priceTcgplayer);
                break;
            case CardShark:
                View priceCardShark = LayoutInflater.from(getContext()).inflate(R.layout.price_cardshark, null);
                mPriceHolder = new CardSharkPriceViewHolder(priceCardShark);
                addView(priceCardShark);
                break;
        }

        mPriceError = (TextView) findViewById(R.id.price_error);
        mPricesLine = findViewById(R.id.prices_line);
        mPricesLine.setOnClickListener(this);
        mPricesLine.setOnLongClickListener(this);

        // Only a single card is rebound; a list shown earlier is not set on the new layout.
        if (mCardName != null) {
            setPriceViews(mSetInfo, mCardName, mCardId, mParent);
        }
    }

    /**
     * Cancels any pending card lookup and leaves single-card mode before showing the totals. A
     * null list shows the loading error and keeps the earlier list and link.
     */
    public void setPriceViews(CardListPrice<? extends CardPrice> cardsListInfo, MtgBaseFragment parent) {
        mParent = parent;
        if (mPriceTask != null) {
            mPriceTask.cancel(false);
        }
        mCardName = null;
        setPriceToViews(cardsListInfo);
        if (cardsListInfo != null) {
            if (cardsListInfo.getMissingCardsCount() > 0) {
                // For example, 2 missing cards put 2 into the error_cards_missing text, and
                // tapping that text lists their names.
                mPriceError.setText(String.format(getContext().getString(R.string.error_cards_missing), cardsListInfo.getMissingCardsCount()));
                mPriceError.setVisibility(VISIBLE);
                mPriceError.setOnClickListener(this);
            }
            mCardsListInfo = cardsListInfo;
            // No link is kept for a list, so a tap on the prices line passes null to the holder.
            mUrl = null;
        }
    }

    public void setPriceViews(SetInfo setInfo, String cardName, String cardId, MtgBaseFragment parent) {
        mCardName = cardName;
        mSetInfo = setInfo;
        mCardId = cardId;
        mParent = parent;
        if (mPriceTask != null) {
            mPriceTask.cancel(false);
        }

        // The stored price is read by card id, while the fetch uses the full name from CardUtils.
        String cardFullName = CardUtils.getCardFullNameByName(getContext(), cardName);
        PriceApi<? extends CardPrice> priceApi = PriceApiFactory.getInstance(getContext());
        CardPrice cardPrice = priceApi.getCardPriceFromLocalDb(cardId, mSetInfo);

        ConnectivityManager connectivityManager = (ConnectivityManager)getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (cardPrice != null) {
            mUrl = cardPrice.getUrl();
            mPricesLine.setVisibility(VISIBLE);
            setPriceToViews(cardPrice);
            // The old price stays on screen while the refresh runs; this branch starts the refresh
            // without checking connectivity.
            if (cardPrice.isOld()) {
                mPriceTask = new PriceTask(getContext(), cardFullName, mSetInfo, this);
                ExecutorTools.execute(mPriceTask, (Void[]) null);
            }
        } else {
            mUrl = null;
            // With nothing stored, a fetch starts only when a network is connected; otherwise the
            // loading error shows at once.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                displayLoading();
                mPriceTask = new PriceTask(getContext(), cardFullName, mSetInfo, this);
                ExecutorTools.execute(mPriceTask, (Void[]) null);
            } else {
                displayErrorLoading();
            }
        }
    }

    protected void displayErrorLoading() {
        mPricesLine.setVisibility(GONE);
        mPriceError.setVisibility(VISIBLE);
        mPriceError.setText(R.string.error_loading_price);
    }

    public void displayLoading() {
        mPricesLine.setVisibility(VISIBLE);
        mPriceError.setVisibility(GONE);
        mPriceHolder.displayLoadingPrices();
    }

    @Override
    public void onCardPriceRetrieved(CardPrice cardPrice, SetInfo cardSet) {
        // A result is accepted only when its set matches the set currently shown, because the view
        // may have been rebound while the task ran. A null set matches only a null set. A rebind
        // also cancels the earlier task, so another card's late result does not arrive here.
        if ((mSetInfo == null && cardSet == null) || (mSetInfo != null && mSetInfo.compareTo(cardSet) == 0)) {
            // A null result shows the loading error and hides any price shown before.
            if (cardPrice != null) {
                mUrl = cardPrice.getUrl();
                setPriceToViews(cardPrice);
            } else {
                displayErrorLoading();
            }
        }
    }

    /**
     * Accepts a single price or a list total; an old price is still shown, with the old-price
     * notice visible.
     */
    private void setPriceToViews(Price priceObj) {
        if (priceObj == null) {
            displayErrorLoading();
            return;
        }
        if (priceObj.isOld()) {
            mPriceError.setVisibility(VISIBLE);
            mPriceError.setText(R.string.error_price_old);
        } else {
            mPriceError.setVisibility(GONE);
        }
        mPricesLine.setVisibility(VISIBLE);
        mPriceHolder.setPriceViews(priceObj);
    }

    @Override
    public void onClick(View v) {
        // price_error gets this listener only from list binding, which also sets mCardsListInfo.
        if (v.getId() == R.id.price_error) {
            CharSequence[] items = new CharSequence[mCardsListInfo.getMissingCardsCount()];

            for (int i = 0; i < mCardsListInfo.getMissingCardsCount(); i++) {
                items[i] = mCardsListInfo.getMissingCard(i);
            }

            // No item listener is set, so the dialog only lists the names.
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getContext().getString(R.string.cards))
                    .setItems(items, null);
            AlertDialog dialog = builder.create();
            dialog.show();
        } else if (v.getId() == R.id.prices_line) {
            // Ignored until a parent fragment has been bound.
            if (mParent != null) mPriceHolder.reactToClick(mParent, mUrl);
        }
    }

    public String getUrl() {
        return mUrl;
    }

    @Override
    public boolean onLongClick(View v) {
        // Always consumes the long press, so no normal click follows it.
        UndefinedPriceViewHolder.showPriceProviderSelectionDialog(mParent);
        return true;
    }

    /**
     * Binds an engine's inflated layout: the loading state, the prices, and the prices-line tap
     * with the current link.
     */
    public interface PriceViewHolder {
        void displayLoadingPrices();
        void reactToClick(MtgBaseFragment parent, String url);
        void setPriceViews(Price price);
    }
}
