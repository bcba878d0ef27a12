/*
 * Drives a two-tab panel that switches between a general-damage list and a history view, and keeps
 * one GeneralTracker per player as the list's row data. The SimpleAdapter reads mTrackers
 * directly, so rows are refreshed by notifying the adapter after trackers change. setupPlayers
 * must run first, because game lifecycle calls (new game, save, restore, rename, lethal check)
 * loop over whatever trackers it built.
 */
package net.brisavia.android.mtg.game;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class EdhHandler implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView mTextTabGenerals;
	private TextView mTextTabHistory;

	private View mTabGenerals;
	private View mTabHistory;
	private int mColorPrimary;
	private int mColorForeGround;
	private int mColorBackGround;

	private List<GeneralTracker> mTrackers = new ArrayList<GeneralTracker>();
	private SimpleAdapter mGeneralsAdapter;

	
	public EdhHandler(View layout) {
		// Built before the null check so notifyDataSetChanged works even on a layout without the
		// tabs; each row shows a tracker's NAME and DAMAGE values.
		mGeneralsAdapter = new SimpleAdapter(layout.getContext(), mTrackers, R.layout.single_general_line, new String[] {GeneralTracker.NAME, GeneralTracker.DAMAGE}, new int[] {R.id.edh_player_name, R.id.edh_general_damage});
		mTabGenerals = layout.findViewById(R.id.general_damage_list);
		mTabHistory = layout.findViewById(R.id.poison_and_history_layout);

		// Without the generals list the tabs, colors and click listeners stay unset, but tracker
		// bookkeeping still works.
		if (mTabGenerals == null) {
			return;
		}
		

		mTextTabGenerals = (TextView) layout.findViewById(R.id.edh_tab_generals);
		mTextTabHistory = (TextView) layout.findViewById(R.id.edh_tab_history);

		Context c = layout.getContext();
		TypedValue tv = new TypedValue();

		mColorPrimary = MtgBaseActivity.getPrimaryColor(c);
		// The one TypedValue is reused: each resolve fills its resourceId, which is read right
		// away as a color.
		c.getTheme().resolveAttribute(android.R.attr.colorBackground, tv, true);
		mColorBackGround = c.getResources().getColor(tv.resourceId);
		c.getTheme().resolveAttribute(android.R.attr.colorForeground, tv, true);
		mColorForeGround = c.getResources().getColor(tv.resourceId);

		mTextTabGenerals.setOnClickListener(this);
		mTextTabHistory.setOnClickListener(this);

		// The generals tab starts active.
		showHide(mTabGenerals, mTabHistory);
		colorTabs(mTextTabGenerals, mTextTabHistory);

		ListView l = (ListView) layout.findViewById(R.id.general_damage_list);
		l.setAdapter(mGeneralsAdapter);
		l.setOnItemClickListener(this);
	}

	/**
	 * Every entry in players, including player itself, gets a tracker in which player is the
	 * damage receiver; clearing first keeps repeated calls from stacking rows. The adapter is not
	 * notified here.
	 */
	public void setupPlayers(List<Player> players, Player player) {
		mTrackers.clear();
		for (int i = 0; i < players.size(); i++) {
			GeneralTracker tracker = new GeneralTracker(player, players.get(i));
			mTrackers.add(tracker);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row position indexes mTrackers directly because the adapter is backed by the same list.
		mTrackers.get(position).onClick(parent.getContext());
	}

	
	@Override
	public void onClick(View v)
	{

		if (v.getId() == R.id.edh_tab_generals) {
			showHide(mTabGenerals, mTabHistory);
			colorTabs(mTextTabGenerals, mTextTabHistory);
		}
		else if (v.getId() == R.id.edh_tab_history) {
			showHide(mTabHistory, mTabGenerals);
			colorTabs(mTextTabHistory, mTextTabGenerals);
		}

	}

	
	/**
	 * tab1 gets the active look (background color, primary text) and tab2 the inverted look.
	 */
	private void colorTabs(TextView tab1, TextView tab2) {
		tab1.setBackgroundColor(mColorBackGround);
		tab1.setTextColor(mColorPrimary);
		tab2.setBackgroundColor(mColorForeGround);
		tab2.setTextColor(mColorBackGround);
	}

	
	private void showHide(View v1, View v2) {
		v1.setVisibility(View.VISIBLE);
		v2.setVisibility(View.GONE);
	}

	
	public void notifyDataSetChanged() {
		mGeneralsAdapter.notifyDataSetChanged();
	}
	
	public void startNewGame() {
		for (int i = 0; i < mTrackers.size(); i++) {
			mTrackers.get(i).startNewGame();
		}
		mGeneralsAdapter.notifyDataSetChanged();
	}

	/**
	 * Leaves refreshing the list to notifyDataSetChanged.
	 */
	public void restoreStatus(SharedPreferences prefs) {
		for (int i = 0; i < mTrackers.size(); i++) {
			mTrackers.get(i).restoreStatus(prefs);
		}
	}

	public void saveStatus(SharedPreferences.Editor editor) {
		for (int i = 0; i < mTrackers.size(); i++) {
			mTrackers.get(i).saveStatus(editor);
		}
	}

	public void onPlayerNameChanged(List<Player> players) {
		for (int i = 0; i < mTrackers.size(); i++) {
			// Pairs trackers and players by index, so players must follow the order given to
			// setupPlayers and have at least as many entries as there are trackers.
			mTrackers.get(i).onPlayerNameChanged(players.get(i));
		}
		mGeneralsAdapter.notifyDataSetChanged();
	}

	public boolean checkForLethalDamage() {
		for (int i = 0; i < mTrackers.size(); i++) {
			// Returns as soon as any tracker reports lethal damage.
			if (mTrackers.get(i).checkForLethalDamage()) {
				return true;
			}
		}
		return false;
	}
}
