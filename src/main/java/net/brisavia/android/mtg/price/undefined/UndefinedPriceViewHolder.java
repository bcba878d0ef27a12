/*
 * Price holder used while no price engine is chosen. It shows no prices, and a click opens a
 * dialog where the user picks TCGPlayer or CardShark. A pick stores that engine, calls
 * PriceView.recreateAllViews and posts a PRICE_ENGINE_CHANGED event on the default EventBus.
 */
package net.brisavia.android.mtg.price.undefined;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.price.Price;
import net.brisavia.android.mtg.price.PriceApiFactory;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

import org.greenrobot.eventbus.EventBus;

public class UndefinedPriceViewHolder implements PriceView.PriceViewHolder {

    /**
     * These positions must match the order of the items array built in
     * showPriceProviderSelectionDialog.
     */
    private static final int TCGPLAYER_POS = 0;
    private static final int CARDSHARK_POS = 1;

    public UndefinedPriceViewHolder(View rootView) {
    }

    @Override
    public void setPriceViews(Price price) {

    }

    @Override
    public void displayLoadingPrices() {

    }

    @Override
    public void reactToClick(MtgBaseFragment fragment, String url) {
        showPriceProviderSelectionDialog(fragment);
    }

    /**
     * Static so it can be called without a holder instance; it needs the fragment both for the
     * strings and for the dialog's context.
     */
    public static void showPriceProviderSelectionDialog(final MtgBaseFragment fragment) {

        // A null fragment returns without showing a dialog.
        if (fragment == null) return;

        CharSequence[] items = {
                fragment.getString(R.string.price_tcgplayer),
                fragment.getString(R.string.price_cardshark),
        };

        AlertDialog dialog = new AlertDialog.Builder(fragment.getContext())
                .setTitle(R.string.setting_price_engine)
                .setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int item) {
                        // Only positions 0 and 1 exist. Closing the dialog without picking an item
                        // does not call onClick, so the stored engine stays as it was.
                        switch (item) {
                            case TCGPLAYER_POS:
                                PriceApiFactory.PriceEngine.setCurrentPriceEngine(fragment.getContext(),
                                        PriceApiFactory.PriceEngine.TCGPlayer);
                                break;
                            case CARDSHARK_POS:
                                PriceApiFactory.PriceEngine.setCurrentPriceEngine(fragment.getContext(),
                                        PriceApiFactory.PriceEngine.CardShark);
                        }
                        // Runs after the engine is stored, whichever item was picked.
                        PriceView.recreateAllViews();
                        EventBus.getDefault().post(new MtgBaseBaseActivity.Event(MtgBaseBaseActivity.PRICE_ENGINE_CHANGED));
                    }
                })
                .create();
        dialog.show();
    }
}
