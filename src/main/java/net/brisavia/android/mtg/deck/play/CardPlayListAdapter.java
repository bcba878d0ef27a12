/*
 * Backs the play-zone lists with the adapter's own copy of card rows (string maps). Those rows are
 * either loaded from PlaySimulatorDao for a location and sorted with CardComparator, or supplied
 * by the caller and left unsorted. Each row view is recycled through a CardViewHandler. The
 * handler highlights rows that match the selected column and value, shows a tapped marker, and
 * passes quick-action touches to the parent fragment along with the row position. toggle collapses
 * the list by reporting zero rows while the card data stays in place.
 */
package net.brisavia.android.mtg.deck.play;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.PlaySimulatorDao;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.SortMode;
import net.brisavia.android.mtg.utils.ISectionAdapter;
import net.brisavia.android.mtg.utils.MtgCustomAdapter;

public class CardPlayListAdapter extends BaseAdapter implements MtgCustomAdapter, ISectionAdapter {

    /**
     * Fragment that receives quick-action touches from the rows; it is set only by the first
     * constructor.
     */
    private PlaySimulatorBaseFragment mParent;
    private LayoutInflater mLayoutInflater;
    private ArrayList<HashMap<String, String>> mCards;
    /**
     * A row is highlighted when its value in mSelectedColumn equals mSelectedValue; a null
     * mSelectedValue turns highlighting off.
     */
    private String mSelectedColumn;
    private String mSelectedValue;
    /**
     * When this is false, getCount reports 0, so the list shows nothing while mCards keeps every
     * card.
     */
    private boolean mExpanded = true;

    public CardPlayListAdapter(PlaySimulatorBaseFragment parent, Context context, PlayLocation playLocation, SortMode sortMode) {
        mParent = parent;
        mLayoutInflater = LayoutInflater.from(context);
        List<HashMap<String, String>> cards = PlaySimulatorDao.getList(playLocation);
        // Sorting works on this new list, so the list returned by the DAO keeps its own order.
        mCards = new ArrayList<HashMap<String, String>>();
        mCards.addAll(cards);
        Collections.sort(mCards, new CardComparator(sortMode));
    }

    /**
     * Shows the given cards in the given order, with no sorting and no parent fragment.
     */
    public CardPlayListAdapter(Context context, List<HashMap<String, String>> cards) {
        mLayoutInflater = LayoutInflater.from(context);
        mCards = new ArrayList<HashMap<String, String>>();
        mCards.addAll(cards);
    }

    @Override
    public int getCount() {
        return mExpanded ? mCards.size() : 0;
    }

    @Override
    public HashMap<String, String> getItem(int position) {
        return mCards.get(position);
    }

    @Override
    public void setSelectedColumnAndValue(String column, String value) {
        mSelectedColumn = column;
        mSelectedValue = value;
    }

    @Override
    public String getColumnAtPosition(String column, int position) {
        return mCards.get(position).get(column);
    }

    /**
     * Invalidating makes the list call getCount again, which switches between the full card count
     * and zero.
     */
    @Override
    public void toggle() {
        mExpanded = !mExpanded;
        notifyDataSetInvalidated();
    }

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setViewBinder(SimpleCursorAdapter.ViewBinder binder) {
        // Do nothing- does not use the binder
    }

    /**
     * The row id is the "_id" column, which differs from cardId. A missing or non-numeric value
     * throws NumberFormatException.
     */
    @Override
    public long getItemId(int position) {
        return Long.parseLong(getItem(position).get("_id"));
    }

    /**
     * A missing or non-numeric cardId throws here, with no -1 fallback.
     */
    @Override
    public long getCardId(int position) {
        String cardId = getColumnAtPosition("cardId", position);
        return Long.parseLong(cardId);
    }

    /**
     * The handler is stored in the view's tag. populate rebinds every field, including the
     * position, because a recycled view still holds the last row it showed.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CardViewHandler handler;

        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.card_list_item, null);
            handler = new CardViewHandler(convertView);
            convertView.setTag(handler);
        }
        else {
            handler = (CardViewHandler) convertView.getTag();
        }
        handler.populate(getItem(position), position);

        return convertView;
    }

    /**
     * Holds one row's views and the position that row currently shows, and listens for touches on
     * the row's quick-action icon.
     */
    public class CardViewHandler implements View.OnTouchListener {

        private View mRoot;
        private TextView mCardName;
        private TextView mCardCost;
        private TextView mCardType;
        private View mTapped;
        private ImageView mQuickAction;
        /**
         * Updated by every populate, so a touch reports the row that is currently bound.
         */
        private int mPosition;

        public CardViewHandler(View root) {
            mRoot = root;
            mCardName = (TextView) root.findViewById(R.id.card_name);
            mCardType = (TextView) root.findViewById(R.id.card_type);
            mCardCost = (TextView) root.findViewById(R.id.card_cost);
            mQuickAction = (ImageView) root.findViewById(R.id.quick_action_selector);
            mTapped = root.findViewById(R.id.card_tapped);
            ((ImageView)root.findViewById(R.id.quick_action_selector)).setImageResource(R.drawable.ic_menu_quickaction);
            root.findViewById(R.id.quick_action_selector).setVisibility(View.VISIBLE);
            root.findViewById(R.id.quick_action_selector).setOnTouchListener(this);
        }

        /**
         * Every touch is consumed. Only ACTION_UP sets the icon to active and notifies the parent,
         * passing the icon's parent view as the row.
         */
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mQuickAction.setImageResource(R.drawable.ic_menu_quickaction_active);
                mParent.onQuickActionClicked((View)view.getParent(), mPosition);
            }
            return true;
        }

        public void populate(HashMap<String, String> card, int position) {
            mPosition = position;
            // Resets the icon because a recycled row may still show the active image from an
            // earlier tap.
            mQuickAction.setImageResource(R.drawable.ic_menu_quickaction);
            // Once a value is set, each card must contain mSelectedColumn; a null value there
            // would make equals throw.
            if (mSelectedValue != null && card.get(mSelectedColumn).equals(mSelectedValue)) {
                mRoot.setBackgroundColor(Color.argb(50, 100, 100, 0));
            }
            else {
                mRoot.setBackgroundColor(Color.TRANSPARENT);

            }
            // Boolean.valueOf is true only for "true" in any case, so null or any other text hides
            // the marker.
            if (Boolean.valueOf(card.get("tapped"))) {
                mTapped.setVisibility(View.VISIBLE);
            }
            else {
                mTapped.setVisibility(View.GONE);
            }
            mCardName.setText(card.get("cardName"));
            mCardType.setText(card.get("cardType"));
            mCardCost.setText(CardUtils.processCost(mCardCost.getContext(), card.get("cardCost")));
        }
    }
}
