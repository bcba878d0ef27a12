/*
 * Lists the cards of the simulated library, copied from PlaySimulatorDao, as rows that stay face
 * down until the whole library is shown or a single card is tapped to reveal it. setFilter
 * rebuilds the list by card name, and getRealPosition maps a filtered row back to its index in the
 * unfiltered library so callers act on the right card. Each row is bound by a CardViewHandler,
 * which reads the adapter's show flag, reveal set and selected column and value, and forwards
 * quick-action taps to the owning LibraryFragment.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.PlaySimulatorDao;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.utils.MtgCustomAdapter;

public class LibraryAdapter extends BaseAdapter implements MtgCustomAdapter {

	private LayoutInflater mLayoutInflater;
	private boolean mShowCards;
	private ArrayList<HashMap<String, String>> mLibrary;
	/**
	 * Ids of cards revealed one by one. Because the field is static, every adapter instance shares
	 * it, and it outlives adapter recreation until setShowCards clears it.
	 */
	private static HashSet<Long> sCardsToReveal = new HashSet<Long>();
	private String mSelectedColumn;
	private String mSelectedValue;
	private LibraryFragment mParent;

	public LibraryAdapter(LibraryFragment parent, Context c) {
		mParent = parent;
		mLayoutInflater = LayoutInflater.from(c);
		mShowCards = false;
		List<HashMap<String, String>> library = PlaySimulatorDao.getLibrary();
		mLibrary = new ArrayList<HashMap<String, String>>();
		// The DAO's list is copied into a new list, so setFilter can replace mLibrary without
		// touching the DAO's list.
		mLibrary.addAll(library);
	}

	public int getCount() {
		return mLibrary.size();
	}

	public HashMap<String, String> getItem(int position) {
		return mLibrary.get(position);
	}

	public long getItemId(int position) {
		// Row ids are the "_id" column parsed as a long, which is also the key stored in the
		// reveal set.
		return Long.parseLong(getItem(position).get("_id"));
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		CardViewHandler holder = null;
		View v = convertView;
		if (v == null) {
			v = mLayoutInflater.inflate(R.layout.card_list_item, null);
			holder = new CardViewHandler(v);
			v.setTag(holder);
		} else {
			holder = (CardViewHandler) v.getTag();
		}

		holder.populate(getItem(position), position);

		return v;
	}

	public void setSelectedColumnAndValue(String column, String value) {
		mSelectedColumn = column;
		mSelectedValue = value;
	}

	public boolean getShowCards() {
		return mShowCards;
	}

	public void setShowCards(boolean flag) {
		mShowCards = flag;
		// Switching modes in either direction clears per-card reveals, so hiding the library again
		// turns every card face down.
		sCardsToReveal.clear();
		notifyDataSetChanged();
	}

	public void toggleRevealCard(int position) {
		long id = getItemId(position);
		if (sCardsToReveal.contains(id))
			sCardsToReveal.remove(id);
		else
			sCardsToReveal.add(id);
		notifyDataSetChanged();
	}

	public synchronized void setFilter(String filter) {
		// Matching is a case-insensitive substring test on cardName: "Bolt" becomes "bolt" and
		// keeps "Lightning Bolt", and an empty filter matches every card, which restores the full
		// list.
		filter = filter.toLowerCase();

		List<HashMap<String, String>> full = PlaySimulatorDao.getLibrary();
		// Each call starts from the DAO's current library, so successive filters do not narrow one
		// another.
		mLibrary = new ArrayList<HashMap<String, String>>();

		for (int i = 0; i < full.size(); i++)
			if (full.get(i).get("cardName")
					.toLowerCase().contains(filter))
				mLibrary.add(full.get(i));

		notifyDataSetChanged();
	}

	/**
	 * Looks up the row's "_id" in the full library. If the filtered list holds one card that sits
	 * at index 5 of the library, position 0 maps to 5. An id that is not found gives 0.
	 */
	public int getRealPosition(int position) {
		String id = getItem(position).get("_id");
		List<HashMap<String, String>> full = PlaySimulatorDao.getLibrary();
		for (int i = 0; i < full.size(); i++)
			if (full.get(i).get("_id").equals(id))
				return i;
		return 0;
	}

	public class CardViewHandler implements View.OnTouchListener {

		private View mRoot;
		private TextView mCardName, mCardCost, mCardType;
		private ImageView mQuickAction;
		private int mPosition;

		public CardViewHandler(View root) {
			mRoot = root;
			mCardName = (TextView) root.findViewById(R.id.card_name);
			mCardType = (TextView) root.findViewById(R.id.card_type);
			mCardCost = (TextView) root.findViewById(R.id.card_cost);
			mQuickAction = (ImageView) root
					.findViewById(R.id.quick_action_selector);

			((ImageView) root.findViewById(R.id.quick_action_selector))
					.setImageResource(R.drawable.ic_menu_quickaction);
			root.findViewById(R.id.quick_action_selector).setVisibility(
					View.VISIBLE);
			root.findViewById(R.id.quick_action_selector)
					.setOnTouchListener(this);
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only the finger lift triggers the action, and returning true consumes every touch
			// event on the icon.
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mQuickAction
						.setImageResource(R.drawable.ic_menu_quickaction_active);
				mParent.onQuickActionClicked((View) v.getParent(), mPosition);
			}
			return true;
		}

		public void populate(HashMap<String, String> card, int position) {
			// Resets the icon that onTouch may have made active, because this row view is recycled
			// for other positions.
			mQuickAction.setImageResource(R.drawable.ic_menu_quickaction);
			long id = Long.parseLong(card.get("_id"));
			// Only face-up cards can be highlighted. Face-down rows get a fixed grey tint and the
			// reveal prompt.
			if (mShowCards || sCardsToReveal.contains(id)) {
				if (mSelectedValue != null
						&& card.get(mSelectedColumn).equals(mSelectedValue))
					mRoot.setBackgroundColor(Color.argb(50, 100, 100, 0));
				else
					mRoot.setBackgroundColor(0);
				mCardName.setText(card.get("cardName"));
				mCardType.setText(card.get("cardType"));
				mCardCost.setText(CardUtils.processCost(
						mParent.getActivity(), card.get("cardCost")));
			} else {
				mRoot.setBackgroundColor(Color.argb(50, 50, 50, 50));
				mCardName.setText(R.string.tap_to_reveal);
				mCardType.setText("");
				mCardCost.setText("");
			}
			// Stored so that onTouch reports the position this recycled row currently shows.
			mPosition = position;
		}
	}
}
