/*
 * Lists the in-app purchase items in a ListView and starts the billing flow for a tapped item that
 * has not been bought yet. Row positions index straight into InAppPurchase.values(), so each row
 * is taken to be the enum constant at the same index.
 */
package net.brisavia.android.mtg;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import net.brisavia.android.mtg.utils.MtgBaseFragment;
import net.brisavia.android.mtg.utils.iab.IabHelperFactory;
import net.brisavia.android.mtg.utils.InAppPurchase;

public class UnlockFeaturesFragment extends MtgBaseFragment implements AdapterView.OnItemClickListener {

    public static UnlockFeaturesFragment newInstance() {
        return new UnlockFeaturesFragment();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView iabList = (ListView) findViewById(R.id.iabList);
        iabList.setOnItemClickListener(this);
        iabList.setAdapter(new IabAdapter(getContext()));

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        InAppPurchase ip = InAppPurchase.values()[position];

        // Tapping an item already bought does nothing; only unbought items open billing, keyed by
        // the item's IAB code.
        if (!IabHelperFactory.getInstance().isItemPurchased(ip.getIabCode(), getContext())) {
            getMtgActivity().openInAppBillingForItem(ip.getIabCode());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The listener and a fresh adapter are set again on every resume, so the rows are rebuilt
        // each time the fragment comes back to the foreground.
        ListView iabList = (ListView) findViewById(R.id.iabList);
        iabList.setOnItemClickListener(this);
        iabList.setAdapter(new IabAdapter(getContext()));
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.fragment_unlock_features;
    }
}
