/*
 * Shows one format: a tab listing its legal sets, a tab listing its banned cards, and an optional
 * link to its special rules. The format id comes from the fragment arguments, defaulting to
 * vintage. That id selects which rows are queried from the content provider. The sets cursor is
 * read into a list and closed right away. The banned cursor stays open because its adapter and the
 * card list built on each click read it later. The last chosen tab is saved to preferences on
 * every change and restored on resume.
 */
package net.brisavia.android.mtg.format;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.deck.FormatUtils;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class FormatDetailsFragment extends MtgBaseFragment implements AdapterView.OnItemClickListener {

	private Cursor mCursor;
	private CardDetailsCursorAdapter mAdapter;

	public final static String ARGUMENT_FORMAT_INT = "format.name.argument.int";

	/**
	 * Preference key under which the selected tab position survives across visits to any format.
	 */
	private final static String FORMATS_LAST_TAB = "format.last.tab.position.int";

	private int mFormatId;

	public static FormatDetailsFragment newInstance(Bundle extras) {
		FormatDetailsFragment frag = new FormatDetailsFragment();
		frag.setArguments(extras);
		return frag;
	}

	@Override
	public String getTitle() {
		// Read here as well as in onViewCreated because the title can be requested before the view
		// is built.
		mFormatId = getArguments().getInt(ARGUMENT_FORMAT_INT, MtgTrackerContentProvider.Decks.FORMAT_VINTAGE);
		return getString(FormatUtils.getFormatLocalizedString(mFormatId));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		addTab(R.id.segmentedSets, R.id.formatSets);
		addTab(R.id.segmentedBanned, R.id.formatBanned);

		mFormatId = getArguments().getInt(ARGUMENT_FORMAT_INT, MtgTrackerContentProvider.Decks.FORMAT_VINTAGE);
		String formatStr = FormatUtils.getFormatString(mFormatId);

		// Sets
		ListView setList = (ListView) findViewById(R.id.formatSets);
		Cursor setCursor = getContentResolver().query(MtgContentProvider.SetsFormat.getContentUri(), null,
				"format = ?", new String[] { formatStr }, "set_name ASC");
		if (setCursor.getCount() == 0) {
			// No sets listed for this format: fall back to all tournament-valid sets
			setCursor.close();
			setCursor = getContentResolver().query(MtgContentProvider.Sets.getContentUri(), null,
					"tournamentValid != 0", null, "set_name ASC");
		}
		// Only sets with an image directory survive the conversion, so a format can end up with an
		// empty set list even when the query returned rows.
		List<SetInfo> setsArray = createSetsInfoFromCursor(setCursor);
		setCursor.close();
		SimpleSetsAdapter setsAdapter = new SimpleSetsAdapter(getActivity(), setsArray);
		setList.setAdapter(setsAdapter);

		// Banned list
		ListView banned = (ListView) findViewById(R.id.formatBannedList);
		// Kept in a field, not closed, because the adapter and onItemClick both read this cursor
		// after this method returns.
		mCursor = getContentResolver().query(MtgContentProvider.BannedFormat.getContentUri(), null, "format = ?",
				new String[] { formatStr }, "name ASC");
		// An empty result hides the list and shows the empty message instead, and no adapter is
		// created, so mAdapter stays null.
		if (mCursor.getCount() == 0) {
			banned.setVisibility(View.GONE);
			findViewById(R.id.bannedEmpty).setVisibility(View.VISIBLE);
		} else {
			banned.setVisibility(View.VISIBLE);
			findViewById(R.id.bannedEmpty).setVisibility(View.GONE);
			// A null listener is passed, so these rows get no quick-action callbacks.
			mAdapter = new CardDetailsCursorAdapter(null, getContext(), mCursor);
			banned.setAdapter(mAdapter);
			banned.setOnItemClickListener(this);
		}

		// A card name passed in the arguments is preselected, but only if the banned list has an
		// adapter.
		String card = getArguments().getString(FormatDetailsActivity.CARD_NAME);
		if (card != null && card.length() > 0 && mAdapter != null) {
			mAdapter.setSelectedColumnAndValue("name", card);
		}

		View viewRules = view.findViewById(R.id.format_view_rules);
		// The rules button only appears for formats with special rules, and opens that format's
		// website in a browser.
		if (FormatUtils.hasSpecialRules(mFormatId)) {
			viewRules.setVisibility(View.VISIBLE);
			viewRules.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					openInBrowser(FormatUtils.getFormatWebsite(mFormatId));
				}
			});
		} else {
			viewRules.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
		// With no saved value, the first tab (sets) is opened.
		int segment = prefs.getInt(FORMATS_LAST_TAB, 0);
		openTabByPosition(segment);
	}

	private List<SetInfo> createSetsInfoFromCursor(Cursor setCursor) {
		// Rewinding to before the first row makes the loop start from the first row even if the
		// cursor was read already.
		setCursor.moveToPosition(-1);
		List<SetInfo> retList = new ArrayList<SetInfo>();
		SetInfo set;
		String url;
		while (setCursor.moveToNext()) {
			url = setCursor.getString(setCursor.getColumnIndex("imageDir"));
			// Rows with a null or empty imageDir are skipped.
			if (url != null && url.length() > 0) {
				set = SetInfo.fromCursor(setCursor);
				retList.add(set);
			}
		}

		return retList;
	}

	@Override
	public void onTabChanged(int index) {
		super.onTabChanged(index);
		SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
		// The position is read back from the tab state rather than taken from index.
		int segment = getSelectedTabPosition();
		prefs.putInt(FORMATS_LAST_TAB, segment);
		prefs.commit();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each click wraps the same open cursor, so the card screen reads names and ids straight
		// from the banned rows.
		openCardActivity(new FormatCardList(mCursor), position);
	}

	public void setItemSelected(String cardName) {
		// Does nothing when the format has no banned cards, since no adapter exists then.
		if (mAdapter != null) {
			mAdapter.setSelectedColumnAndValue("name", cardName);
			mAdapter.notifyDataSetChanged();
		}
	}

	public int getCurrentFormat() {
		return mFormatId;
	}

	@Override
	protected int getFragmentResId() {
		return R.layout.format_details_fragment;
	}
}
