/*
 * Shows the user's card lists in a ListView through a QuickActionCursorAdapter, which
 * reloadAdapter rebuilds from a fresh cursor when the view is created, when an
 * ACTION_CARDLISTS_CHANGED broadcast arrives, after a delete and after a list is created. A tap
 * opens that list. A long press opens a popup menu to delete (after a confirmation dialog), save
 * or share the list through CardListsDao. New lists come from the floating button, or in onResume
 * from the activity intent's data, whose last path segment becomes the list name. Creating and
 * importing share one gate: while lists are locked and two or more exist, the in-app purchase is
 * shown instead.
 */
package net.brisavia.android.mtg.cardlists;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.cursoradapter.widget.SimpleCursorAdapter;


import net.brisavia.android.mtg.IABWrapper;
import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.CardListsDao;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;
import net.brisavia.android.mtg.utils.QuickActionViewListener;
import net.brisavia.android.mtg.utils.InAppPurchase;
import net.brisavia.filebrowser.FileBrowserActivity;
import net.brisavia.filebrowser.FileBrowserFragment;

public class CardListsListFragment extends MtgBaseFragment implements 
		QuickActionViewListener,
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		View.OnClickListener {

	/**
	 * Free-tier limit checked with >= against the current count, so with lists locked 1 existing
	 * list still allows a new one and 2 brings up the purchase prompt.
	 */
	private static final int MAX_NUM_CARD_LISTS_FREE = 2;
    /**
     * Intent extra read in onResume. When it is absent it counts as true, so an intent carrying
     * data creates one list and then has this flag set to false.
     */
    public static final String SHOULD_CREATE_LIST = "net.brisavia.android.mtg.shouldCreateList.boolean";
	private QuickActionCursorAdapter mAdapter;
	private BroadcastReceiver mReceiver;
	/**
	 * -1 means no pending selection. setSelectedItem stores an id here when no adapter exists yet,
	 * and reloadAdapter applies it.
	 */
	private long mSelectedInitialItem = -1;
	
	public static CardListsListFragment newInstance() {
		return new CardListsListFragment();
	}
	
	@Override
	public String getTitle() {
		return getString(R.string.menu_card_lists);
	}
	
	@Override
	protected int getFragmentResId() {
		return R.layout.fragment_card_lists_list;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView list = (ListView) findViewById(R.id.card_lists_list);
		// reloadAdapter looks up the ListView itself, so it needs the views inflated by
		// super.onViewCreated.
		reloadAdapter();
		list.setOnItemClickListener(this);
		list.setOnItemLongClickListener(this);
		setHasOptionsMenu(true);
		
		mReceiver = new BroadcastReceiver() {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				reloadAdapter();
			}
		};
		IntentFilter intentFilter = new IntentFilter(MtgBaseBaseActivity.ACTION_CARDLISTS_CHANGED);
		getActivity().registerReceiver(mReceiver, intentFilter);

		findViewById(R.id.fab).setOnClickListener(this);
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Matches the registerReceiver call in onViewCreated, so each view creation registers
		// exactly one receiver and removes it here.
		getActivity().unregisterReceiver(mReceiver);
	}
    
    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
    	// The adapter helper marks the pressed row, then the quick-action popup opens for it;
    	// returning true consumes the press, so no item click follows.
    	QuickActionCursorAdapter.onItemLongClick(view);
		onQuickActionClicked(view, position);
		return true;
    }
    
    @Override
    public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
    	// id is the row's _id from the card lists cursor, which is the list id to open.
    	getMtgActivity().openCardList(id);
    }

	@Override
	protected void onCreateQuickActionMenu(PopupMenu popupMenu, int position) {
		popupMenu.inflate(R.menu.list_item_card_list_list);
	}

	@Override
	protected void onQuickActionSelected(MenuItem item, int position) {
		// The position maps to a list id through the current adapter's cursor.
		final long elementId = mAdapter.getItemId(position);
		int itemId = item.getItemId();
		if (itemId == R.id.menu_deck_delete) {
			askForDeleteConfirmation(elementId);
		} else if (itemId == R.id.menu_deck_save) {
			CardListsDao.saveCardList(getContext(), elementId);
		} else if (itemId == R.id.menu_deck_share) {
			CardListsDao.shareCardList(getContext(), elementId);
		}
	}

	private void askForDeleteConfirmation(final long elementId) {
		new AlertDialog.Builder(getContext())
			.setTitle(R.string.delete_list_confirm_title)
			.setMessage(R.string.delete_list_confirm_text)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The adapter is reloaded right here, so the deleted row leaves the screen as
					// soon as the user confirms.
					CardListsDao.deleteCardList(getContentResolver(), elementId);
					reloadAdapter();
				}
			})
			.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//ignore
				}
			})
			.show();
	}

	@Override
	protected void onQuickActionDismissed() {
		// Makes the list redraw its rows once the popup closes.
		mAdapter.notifyDataSetInvalidated();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.card_lists_list, menu);
	}

    @Override
    public void onResume() {
        super.onResume();
        // Runs only when the activity was started with data and this list has not yet been created
        // from it.
        if (getActivity().getIntent().getDataString() != null && getActivity().getIntent().getBooleanExtra(SHOULD_CREATE_LIST, true)) {
            createNewCardListAndOpenIt(getActivity().getIntent().getData().getLastPathSegment());
            // The data stays for the opened list to import; the list is not created again.
            getActivity().getIntent().putExtra(SHOULD_CREATE_LIST, false);
        }
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_import_list) {
			// Import uses the same free-limit check. The file browser gets this activity's class
			// name under its callback key.
			if (!areCardListsUnlocked() && CardListsDao.getNumCardLists(getContentResolver()) >= MAX_NUM_CARD_LISTS_FREE) {
				IABWrapper.showInAppPurchaseOfItem(getMtgActivity(), InAppPurchase.UnlimitedCardLists);
			} else {
				Intent intent = new Intent(getContext(), FileBrowserActivity.class);
				intent.putExtra(FileBrowserFragment.CALLBACK_ACTIVITY_CLASS, CardListsListActivity.class.getName());
				startActivity(intent);
			}
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}
	
	private void createNewCardListAndOpenIt(String name) {
		if (!areCardListsUnlocked() && CardListsDao.getNumCardLists(getContentResolver()) >= MAX_NUM_CARD_LISTS_FREE) {
			IABWrapper.showInAppPurchaseOfItem(getMtgActivity(), InAppPurchase.UnlimitedCardLists);
		} else {
			// The adapter is reloaded before the list opens, so the new row is already shown here.
			long listId = CardListsDao.createNewList(getContentResolver(), name);
			reloadAdapter();
			getMtgActivity().openCardList(listId, false);
		}
	}

	private void reloadAdapter() {
		// Each reload runs a new query. The "name" column is bound to the card_list_name view
		// through CardListsViewBinder.
		Cursor c = CardListsDao.getAllCardListsCursor(getContentResolver());
		ListView list = (ListView) findViewById(R.id.card_lists_list);
		String[] col_names = new String[] {
				"name"
		};
		int[] views = new int[] {
				R.id.card_list_name
		};
		// changeCursor(null) detaches the old cursor, so the new adapter can take over the
		// ListView.
		if (mAdapter != null) {
			// The previous adapter's cursor is closed.
			mAdapter.changeCursor(null);
		}
		mAdapter = new QuickActionCursorAdapter(this, getContext(), R.layout.card_lists_list_item, c, col_names, views);
		mAdapter.setViewBinder(new CardListsViewBinder());
		if (mSelectedInitialItem != -1) {
			mAdapter.setSelectedId(mSelectedInitialItem);
		}
		list.setAdapter(mAdapter);
	}

	/**
	 * With an adapter present, the selection applies at once and the rows are redrawn. Otherwise
	 * it waits in mSelectedInitialItem.
	 */
	public void setSelectedItem(long id) {
		if (mAdapter != null) {
			mAdapter.setSelectedId(id);
			mAdapter.notifyDataSetChanged();
		} else {
			mSelectedInitialItem = id;
		}
	}

	/**
	 * Handles only the name view. Returning false for any other view lets SimpleCursorAdapter bind
	 * it in its default way.
	 */
	public class CardListsViewBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View vw, Cursor cursor, int columnIndex) {
			boolean result = false;
			if (vw.getId() == R.id.card_list_name) {
				int id_col = cursor.getColumnIndex("_id");
				long dbId = cursor.getLong(id_col);
				TextView name_view = (TextView) vw;
				// Built-in lists: id 1 is the collection, id 0 the wishlist
				if (dbId == MtgTrackerContentProvider.CardLists.CARDLIST_COLLECTION) {
					name_view.setText(R.string.collection);
				} else if (dbId == MtgTrackerContentProvider.CardLists.CARDLIST_WISHLIST) {
					name_view.setText(R.string.wishlist);
				} else {
					String name = cursor.getString(columnIndex);
					// A null or empty name shows the unnamed-deck string. The floating button
					// creates lists named "", so new lists show it until they are renamed.
					if (name == null || name.length() == 0) {
						name_view.setText(R.string.unnamed_deck);
					} else {
						name_view.setText(name);
					}
				}
				result = true;
			}
			return result;
		}
		
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.fab) {
			createNewCardListAndOpenIt("");
		}
	}
}
