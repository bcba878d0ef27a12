/*
 * Shows a grid of six dashboard tiles, each an icon with a label, and opens the matching screen
 * when one is tapped. Two parallel arrays, indexed by the item constants, hold the drawable and
 * string ids. onResume fills them and refreshes the grid. The inner adapter reads both arrays to
 * build each cell, and onItemClick maps the tapped position back through the same constants. A
 * "migrate" menu entry is added only in the pro build when the free build is also installed.
 */
package net.brisavia.android.mtg;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class DashboardFragment extends MtgBaseFragment implements AdapterView.OnItemClickListener {

    /**
     * These constants are both array indexes and grid positions, so they must stay unique and
     * within 0 to NUM_DASHBOARD_ITEMS - 1.
     */
    private static final int DASHBOARD_ITEM_LIFE_COUNTER = 0;
    private static final int DASHBOARD_ITEM_DECKS = 1;
    private static final int DASHBOARD_ITEM_TRADE = 2;
    private static final int DASHBOARD_ITEM_WISHLIST = 3;
    private static final int DASHBOARD_ITEM_SETTINGS = 4;
    private static final int DASHBOARD_ITEM_SEARCH = 5;

    /**
     * Sets the size of both arrays and, through their length, the adapter's count.
     */
    private static final int NUM_DASHBOARD_ITEMS = 6;

    private GridView mGridview;

    /**
     * Parallel to mStringIds. Entries are null until onResume runs, and getView unboxes them, so
     * they must be filled before the grid draws a cell.
     */
    Integer[] mThumbIds = new Integer[NUM_DASHBOARD_ITEMS];
    Integer[] mStringIds = new Integer[NUM_DASHBOARD_ITEMS];

    @Override
    protected int getFragmentResId() {
        return R.layout.dashboard_fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        mGridview = (GridView)findViewById(R.id.gridview);
        // The adapter's constructor reads getActivity(), so it can only be built once the fragment
        // is attached, as it is here.
        mGridview.setAdapter(new ImageAdapter());
        mGridview.setOnItemClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        MTGTrackerActivity activity = (MTGTrackerActivity) getActivity();
        // Returns without adding items if the fragment has been detached.
        if (activity == null) {
            return;
        }

        // Both conditions must hold, for example in a pro install while the free package is still
        // present.
        if (activity.mIsProVersion && activity.isFreeVersionInstalled()) {
            menu.add(0, R.id.menu_import, 0, getText(R.string.migrate)).setIcon(R.drawable.ic_menu_import);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assignments go by constant, not by order. Trade (2) is shown before the wishlist/card
        // lists tile (3) even though it is written later.
        mThumbIds[DASHBOARD_ITEM_LIFE_COUNTER] = R.drawable.dashboard_life;
        mStringIds[DASHBOARD_ITEM_LIFE_COUNTER] = R.string.life_tab;
        mThumbIds[DASHBOARD_ITEM_DECKS] = R.drawable.dashboard_decks;
        mStringIds[DASHBOARD_ITEM_DECKS] = R.string.decks_tab;
        mThumbIds[DASHBOARD_ITEM_WISHLIST] = R.drawable.dashboard_wishlist;
        mStringIds[DASHBOARD_ITEM_WISHLIST] = R.string.menu_card_lists;
        mThumbIds[DASHBOARD_ITEM_TRADE] = R.drawable.dashboard_trade;
        mStringIds[DASHBOARD_ITEM_TRADE] = R.string.menu_trade;
        mThumbIds[DASHBOARD_ITEM_SETTINGS] = R.drawable.dashboard_settings;
        mStringIds[DASHBOARD_ITEM_SETTINGS] = R.string.menu_settings;
        mThumbIds[DASHBOARD_ITEM_SEARCH] = R.drawable.dashboard_search;
        mStringIds[DASHBOARD_ITEM_SEARCH] = R.string.menu_search;

        ((BaseAdapter) mGridview.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The position equals the item constant, so tapping the third cell (position 2) opens
        // trade. Any other position does nothing.
        switch (position) {
            case DASHBOARD_ITEM_LIFE_COUNTER:
                getMtgActivity().openLifeCounter();
                break;
            case DASHBOARD_ITEM_DECKS:
                getMtgActivity().openDecks();
                break;
            case DASHBOARD_ITEM_WISHLIST:
                getMtgActivity().openCardLists();
                break;
            case DASHBOARD_ITEM_TRADE:
                getMtgActivity().openTrade();
                break;
            case DASHBOARD_ITEM_SEARCH:
                // Passes null to open the search screen without a preset argument.
                getMtgActivity().openSearchActivity(null);
                break;
            case DASHBOARD_ITEM_SETTINGS:
                getMtgActivity().openSettings();
                break;
        }
    }

    /**
     * An inner class so it can read the fragment's two arrays directly.
     */
    public class ImageAdapter extends BaseAdapter {

        private LayoutInflater mInflater;

        public ImageAdapter() {
            mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // Always six, the fixed array length, even before onResume fills the entries.
            return mThumbIds.length;
        }

        public Object getItem(int position) {
            // Returns the drawable id, not a view or a label.
            return mThumbIds[position];
        }

        public long getItemId(int position) {
            return position;
        }

        // inflate or reuse a dashboard item view for each item referenced by the Adapter
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // Reuses recycled cells. The ViewHolder stored in the tag avoids a new findViewById
            // lookup on each bind.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.dashboard_item, null);

                // Creates a ViewHolder and store references to the two children views
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.dashboard_image);
                holder.text = (TextView) convertView.findViewById(R.id.dashboard_text);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Both fields are set on every call, because a recycled cell may still show another
            // item.
            holder.image.setImageResource(mThumbIds[position]);
            holder.text.setText(mStringIds[position]);

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public TextView text;
        }

    }
}
