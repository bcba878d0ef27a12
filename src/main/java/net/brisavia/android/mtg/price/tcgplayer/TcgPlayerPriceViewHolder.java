package net.brisavia.android.mtg.price.tcgplayer;

import android.view.View;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.price.Price;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

/**
 * Fills the four price text views from a TcgPlayerPrice. Clicks open the given address in the
 * browser.
 */
public class TcgPlayerPriceViewHolder implements PriceView.PriceViewHolder {

    public TextView price_low;

    public TextView price_high;

    public TextView price_foil;

    public TextView price_avg;

    public TcgPlayerPriceViewHolder(View rootView) {
        price_high = rootView.findViewById(R.id.price_high);
        price_low = rootView.findViewById(R.id.price_low);
        price_avg = rootView.findViewById(R.id.price_avg);
        price_foil = rootView.findViewById(R.id.price_foil);
    }

    @Override
    public void setPriceViews(Price price) {
        // A price of any other type is ignored, so the views keep whatever text they had.
        if (price instanceof TcgPlayerPrice) {
            TcgPlayerPrice pp = (TcgPlayerPrice) price;
            price_avg.setText(String.format(getString(R.string.price_avg_format),
                    pp.avgPrice));
            price_low.setText(String.format(getString(R.string.price_low_format),
                    pp.lowPrice));
            price_high.setText(String.format(getString(R.string.price_high_format),
                    pp.hiPrice));
            // A foil price of exactly zero is shown as unknown rather than as a formatted amount.
            if (pp.foilPrice == 0.0f) {
                price_foil.setText(R.string.price_foil_unknown);
            } else {
                price_foil.setText(String.format(getString(R.string.price_foil_format),
                        pp.foilPrice));
            }
        }
    }

    /**
     * Strings are resolved through the avg view's context, so price_avg must be bound before any
     * text is set.
     */
    private String getString(int stringId) {
        return price_avg.getContext().getString(stringId);
    }

    @Override
    public void displayLoadingPrices() {
        price_low.setText(getString(R.string.loading_price));
        price_high.setText(getString(R.string.loading_price));
        price_foil.setText(getString(R.string.loading_price));
        price_avg.setText(getString(R.string.loading_price));
    }

    @Override
    public void reactToClick(MtgBaseFragment context, String url) {
        context.openInBrowser(url);
    }
}
