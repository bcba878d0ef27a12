/*
 * Shows the battlefield as one list of three sections (lands, creatures and other cards), each
 * headed by a separator titled with its card count. The constructor pulls each group from
 * PlaySimulatorDao, wraps it in a CardPlayListAdapter, and registers this adapter as an observer
 * of each section adapter. getView then maps a flat list position onto either a separator or a row
 * of the right section, and attaches the quick-action listener to card rows.
 */
package net.brisavia.android.mtg.deck.play;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.PlaySimulatorDao;
import net.brisavia.android.mtg.utils.ISectionAdapter;
import net.brisavia.android.mtg.utils.MtgCustomAdapter;
import net.brisavia.android.mtg.utils.MtgMultiCursorAdapter;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;
import net.brisavia.android.mtg.utils.QuickActionViewListener;

public class PlayBattlefieldAdapter extends MtgMultiCursorAdapter implements
		MtgCustomAdapter {

	static final String[] from = new String[] { "cardName", "cardType",
			"cardCost" };
	static final int[] to = new int[] { R.id.card_name, R.id.card_type,
			R.id.card_cost };

	private QuickActionViewListener mListener;

	public PlayBattlefieldAdapter(Activity context,
			QuickActionViewListener listener) {
		super(0);
		mNumSections = 3;
		adapters = new ISectionAdapter[mNumSections];
		separators = new SectionSeparator[mNumSections];

		List<HashMap<String, String>> lands = PlaySimulatorDao
				.getBattlefieldLandsList();

		List<HashMap<String, String>> creatures = PlaySimulatorDao
				.getBattlefieldCreaturesList();

		List<HashMap<String, String>> others = PlaySimulatorDao
				.getBattlefieldOtherList();

		LayoutInflater layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Build the SectionSeparators for each set of data.
		for (int i = 0; i < mNumSections; i++)
			separators[i] = new SectionSeparator(layoutInflater, i);
		/*
		 * Process each card type
		 */
		mListener = listener;
		// Section indices are fixed as 0 for lands, 1 for creatures and 2 for others, matching the
		// separators built above.
		processCardTypeAtPosition(context, lands, R.string.lands, 0);
		processCardTypeAtPosition(context, creatures, R.string.creatures, 1);
		processCardTypeAtPosition(context, others, R.string.other, 2);

		for (int i = mInitialSection; i < mNumSections; i++)
			adapters[i].registerDataSetObserver(this);

		setEnableQuickActions(true);
	}

	protected void processCardTypeAtPosition(Context context,
			List<HashMap<String, String>> data, int stringId, int position) {
		/*
		 * Set the section title with its card count
		 */
		int count = data.size();
		// The count is fixed when the section is built. For example, three lands give the lands
		// string followed by " (3)".
		String title = context.getString(stringId) + " (" + count + ")";
		separators[position].setText(title);
		adapters[position] = new CardPlayListAdapter(context, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup container) {

		View view = null;
		int internalPosition = position;
		// Each section takes its card count plus one flat position for its separator. With 2 lands
		// and 1 creature, position 3 is the creatures separator. For position 4, section 0 leaves
		// 4 - 3 = 1, and section 1 then returns its row 0.
		for (int section = 0; section < mNumSections; section++) {

			/* Return the separator if that's what is asked for */
			if (internalPosition == 0)
				return separators[section].getView(convertView);

			if (internalPosition - 1 < adapters[section].getCount()) {
				view = adapters[section].getView(internalPosition - 1,
						convertView, container);
				break;
			}

			/*
			 * Not the right section, need to reduce the count by the number of
			 * entries in the section and reduce by one for the separator
			 * entries
			 */
			internalPosition -= (adapters[section].getCount() + 1);
		}
		// Separators return early and never get the listener. Card rows are wrapped with the flat
		// position, not the position within their section.
		if (view != null && mQuickAction)
			QuickActionCursorAdapter
					.wrapQuickActionListener(position, view, mListener);

		return view;
	}
}
