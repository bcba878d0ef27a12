/*
 * Shows a TCGPlayer price in four text views looked up once from the row's root view.
 * setPriceViews fills the average, low and high prices through format strings, and shows a fixed
 * "unknown" text for the foil price when it is zero. displayLoadingPrices puts the loading text in
 * all four views. A click opens the given URL in the browser through the fragment.
 */
package net.brisavia.android.mtg.price.tcgplayer;

import android.view.View;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.price.Price;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class TcgPlayerPriceViewHolder implements PriceView.PriceViewHolder {

    private TextView mPriceLow;

    private TextView mPriceHigh;

    private TextView mPriceFoil;

    private TextView mPriceAvg;

    public TcgPlayerPriceViewHolder(View rootView) {
        mPriceHigh = rootView.findViewById(R.id.price_high);
        mPriceLow = rootView.findViewById(R.id.price_low);
        mPriceAvg = rootView.findViewById(R.id.price_avg);
        mPriceFoil = rootView.findViewById(R.id.price_foil);
    }

    @Override
    public void setPriceViews(Price price) {
        // Any other Price type is ignored, so the views keep whatever text they had before.
        if (price instanceof TcgPlayerPrice) {
            TcgPlayerPrice tcgPlayerPrice = (TcgPlayerPrice) price;
            mPriceAvg.setText(String.format(getString(R.string.price_avg_format),
                    tcgPlayerPrice.avgPrice));
            mPriceLow.setText(String.format(getString(R.string.price_low_format),
                    tcgPlayerPrice.lowPrice));
            mPriceHigh.setText(String.format(getString(R.string.price_high_format),
                    tcgPlayerPrice.hiPrice));
            // A foil price of exactly 0.0 means no foil price is known, so the fixed text is shown
            // instead of a formatted "0.00".
            if (tcgPlayerPrice.foilPrice == 0.0f) {
                mPriceFoil.setText(R.string.price_foil_unknown);
            } else {
                mPriceFoil.setText(String.format(getString(R.string.price_foil_format),
                        tcgPlayerPrice.foilPrice));
            }
        }
    }

    /**
     * Strings are resolved through the avg view's context, so mPriceAvg must be bound before any
     * text is set.
     */
    private String getString(int stringId) {
        return mPriceAvg.getContext().getString(stringId);
    }

    @Override
    public void displayLoadingPrices() {
        mPriceLow.setText(getString(R.string.loading_price));
        mPriceHigh.setText(getString(R.string.loading_price));
        mPriceFoil.setText(getString(R.string.loading_price));
        mPriceAvg.setText(getString(R.string.loading_price));
    }

    /**
     * Unlike the undefined holder, a click here leaves the engine as it is and only opens the
     * card's URL.
     */
    @Override
    public void reactToClick(MtgBaseFragment fragment, String url) {
        fragment.openInBrowser(url);
    }
}
