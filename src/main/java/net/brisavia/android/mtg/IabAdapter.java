/*
 * Lists every InAppPurchase value as a row in enum order. Each row shows a lock or unlock icon,
 * the feature name and, while the item is unpurchased, its price. Purchase state and price are
 * asked from the IabHelperFactory singleton each time a row is bound, so the list reflects the
 * current state whenever rows are rebuilt.
 */
package net.brisavia.android.mtg;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.android.mtg.utils.iab.IabHelperFactory;
import net.brisavia.android.mtg.utils.InAppPurchase;

public class IabAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public IabAdapter(Context ctx) {
        mInflater = LayoutInflater.from(ctx);
    }

    @Override
    public int getCount() {
        // The count is the number of enum constants, and row positions follow their declaration
        // order.
        return InAppPurchase.values().length;
    }

    @Override
    public InAppPurchase getItem(int position) {
        return InAppPurchase.values()[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            // Inflates only when no recycled row is given. Otherwise the old row is rebound.
            rowView = mInflater.inflate(R.layout.list_item_iab, null);
        }

        String iabCode = getItem(position).getIabCode();

        ImageView statusImg = rowView.findViewById(R.id.iabStatus);
        // Queried on each bind, so it is not cached across rows.
        boolean value = IabHelperFactory.getInstance().isItemPurchased(iabCode, rowView.getContext());
        statusImg.setImageResource(value ? R.drawable.unlock_green : R.drawable.lock_yellow);

        TextView iabText = rowView.findViewById(R.id.iabText);
        iabText.setText(getItem(position).getStringResId());

        TextView iabPrice = rowView.findViewById(R.id.iabPrice);
        if (value) {
            // INVISIBLE keeps the price's space in the layout, so purchased and unpurchased rows
            // line up.
            iabPrice.setVisibility(View.INVISIBLE);
        } else {
            iabPrice.setVisibility(View.VISIBLE);
            iabPrice.setText(IabHelperFactory.getInstance()
                    .getItemPrice(getItem(position).getIabCode(), rowView.getContext()));
        }

        return rowView;
    }
}
