/*
 * Feeds a list of SetInfo printings to a list view, one row per set. Each row is inflated from
 * set_list_item and handed to a CardSetViewHolder, which fills it with the set plus the card's id
 * and name. Screen metrics and the theme background color are read once from the fragment's
 * activity in the constructor, so the fragment must already be attached.
 */
package net.brisavia.android.mtg.search.card;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class SetsAdapter extends BaseAdapter {
    
	private List<SetInfo> mSetsArray;
    private LayoutInflater mInflater;
    private MtgBaseFragment mFragment;
    private DisplayMetrics mMetrics;
    private String mCardName;
    private String mCardId;
    private int mBgColor;

    public SetsAdapter(final MtgBaseFragment fragment, final List<SetInfo> setsArray, final String cardId, final String cardName) {
    	mSetsArray = setsArray;
    	Activity activity = fragment.getActivity();
    	mFragment = fragment;
    	mCardName = cardName;
    	mCardId = cardId;
    	mMetrics = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
    	mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	TypedValue typed = new TypedValue();
    	Theme theme = activity.getTheme();
    	// colorBackground resolves to a resource id, which the next lines turn into the actual
    	// color; passing true follows theme references through to that resource.
    	theme.resolveAttribute(android.R.attr.colorBackground, typed, true);
    	int themeColorId = typed.resourceId;
    	mBgColor = activity.getResources().getColor(themeColorId);
    }
    
    @Override
    public int getCount() {
        return mSetsArray.size();
    }

    @Override
    public SetInfo getItem(final int position) {
        return mSetsArray.get(position);
    }

    @Override
    public long getItemId(final int position) {
        // Row ids are just positions, so they change if the list is reordered.
        return position;
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        return getSetView(convertView, getItem(position));
    }

    private View getSetView(final View convertView, final SetInfo set) {
        CardSetViewHolder holder;
        View view = convertView;
        // A new row gets a holder stored as its view tag and the background color, both set once;
        // a recycled row reuses its tag, so every row must be created here to carry a holder.
        if (view == null) {
            view = mInflater.inflate(R.layout.set_list_item, null);
            holder = new CardSetViewHolder(view, mMetrics);
            view.setTag(holder);
            view.setBackgroundColor(mBgColor);
        } else {
            holder = (CardSetViewHolder) view.getTag();
        }
        // Runs for new and recycled rows alike, overwriting whatever set a recycled row showed
        // before.
        holder.populateSet(set, mFragment, mCardName, mCardId);
        return view;
    }

}
