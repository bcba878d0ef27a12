/*
 * Base for the playtest pages, each listing the cards in the one PlayLocation its subclass
 * returns. After its view is created, a page registers a receiver for its location's notification
 * action and rebuilds its list adapter on each broadcast; the receiver is removed in
 * onDestroyView. A long press opens a quick-action menu whose move entries call
 * PlaySimulatorDao.moveCard. Each move then refreshes this list and the activity's titles and
 * broadcasts to the destination page. A tap opens the card viewer and marks the card as selected.
 */
package net.brisavia.android.mtg.deck.play;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.PopupMenu;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.PlaySimulatorDao;
import net.brisavia.android.mtg.search.SortMode;
import net.brisavia.android.mtg.search.shared.CardList;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;
import net.brisavia.android.mtg.utils.MtgCustomAdapter;
import net.brisavia.android.mtg.utils.QuickActionCursorAdapter;

public abstract class PlaySimulatorBaseFragment extends MtgBaseFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Replaced by a new adapter on every refresh instead of being requeried.
     */
    private MtgCustomAdapter mAdapter;    
    
    private BroadcastReceiver mReceiver;
    
    /**
     * Card id taken when the quick-action menu is built and used when an entry is chosen, so the
     * action applies to the long-pressed card by id, not by row position.
     */
    private long mCardId;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                recreateAdapter();
            }
        };
        // Registered here and unregistered in onDestroyView, so the receiver lives exactly as long
        // as the view.
        IntentFilter filter = new IntentFilter(getPlayLocation().getNotificationAction());
        getActivity().registerReceiver(mReceiver, filter);
        recreateAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(mReceiver);
    }

    protected void recreateAdapter() {
        // Sort order is null unless a subclass overrides getSortOrder.
        setAdapter(new CardPlayListAdapter(this, getContext(), getPlayLocation(), getSortOrder()));
    }

    protected final void setAdapter(MtgCustomAdapter adapter) {
        mAdapter = adapter;
        // Needs a ListView with id list in the layout; listeners are set again because each call
        // installs a new adapter.
        ListView listView = (ListView)findViewById(R.id.list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onCreateQuickActionMenu(PopupMenu popupMenu, int positionClicked) {
        mCardId = getCardIdAtPosition(positionClicked);
        PlayLocation location = getPlayLocation();
        popupMenu.inflate(R.menu.list_item_play_simulator);
        // Hides the move to the page's own location. The library page gets separate top and bottom
        // entries, and other pages get the single move-to-library entry, which asks for top or
        // bottom.
        if (location.equals(PlayLocation.Hand)) {
            popupMenu.getMenu().findItem(R.id.quick_action_move_to_hand).setVisible(false);
        }
        if (location.equals(PlayLocation.Battlefield)) {
            popupMenu.getMenu().findItem(R.id.quick_action_move_to_battlefield).setVisible(false);
        }
        if (location.equals(PlayLocation.Graveyard)) {
            popupMenu.getMenu().findItem(R.id.quick_action_move_to_graveyard).setVisible(false);
        }
        if (location.equals(PlayLocation.Exiled)) {
            popupMenu.getMenu().findItem(R.id.quick_action_move_to_exiled).setVisible(false);
        }
        if (location.equals(PlayLocation.Library)) {
            popupMenu.getMenu().findItem(R.id.quick_action_move_to_library).setVisible(false);
            popupMenu.getMenu().findItem(R.id.quick_action_move_to_library_bottom).setVisible(true);
            popupMenu.getMenu().findItem(R.id.quick_action_move_to_library_top).setVisible(true);
        } else {
            popupMenu.getMenu().findItem(R.id.quick_action_move_to_library_bottom).setVisible(false);
            popupMenu.getMenu().findItem(R.id.quick_action_move_to_library_top).setVisible(false);
        }
    }

    protected long getCardIdAtPosition(int position) {
        return mAdapter.getItemId(position);
    }

    protected long getSelectedCardId() {
        return mCardId;
    }

    @Override
    protected void onQuickActionSelected(MenuItem item, int positionClicked) {
        switch (item.getItemId()) {
        case R.id.quick_action_move_to_hand:
            moveCardAndNotify(getSelectedCardId(), PlayLocation.Hand);
            break;
        case R.id.quick_action_move_to_battlefield:
            moveCardAndNotify(getSelectedCardId(), PlayLocation.Battlefield);
            break;
        case R.id.quick_action_move_to_graveyard:
            moveCardAndNotify(getSelectedCardId(), PlayLocation.Graveyard);
            break;
        case R.id.quick_action_move_to_library:
            // Choice 0 is top and choice 1 is bottom, which is what moveToLibrary expects.
            final String[] items = new String[] {
                    getString(R.string.move_to_library_top), getString(R.string.move_to_library_bottom)
            };
            new AlertDialog.Builder(getContext()).setItems(items, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    moveToLibrary(which);
                }
            }).create().show();
            break;
        case R.id.quick_action_move_to_library_bottom:
            // Here the card is already on the library page, so bottom is size - 1: with 40 cards
            // it goes to 39. moveToLibrary, used from other pages, passes size, which is 40.
            int pos = PlaySimulatorDao.getLibrary().size() - 1;
            moveCardAndNotify(mCardId, PlayLocation.Library, pos);
            break;
        case R.id.quick_action_move_to_library_top:
            moveToLibrary(0);
            break;
        case R.id.quick_action_move_to_exiled:
            moveCardAndNotify(getSelectedCardId(), PlayLocation.Exiled);
            break;
        default:
            break;
        }
        
    }

    protected void moveToLibrary(int item) {
        // Top is position 0; any other choice becomes the library size, the slot after the last
        // card.
        int pos = (item == 0) ? 0 : PlaySimulatorDao.getLibrary().size();
        moveCardAndNotify(mCardId, PlayLocation.Library, pos);        
    }

    @Override
    protected void onQuickActionDismissed() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The PlayCardList is built with the same location and sort order as the list adapter, so
        // the clicked position points to the same card.
        getMtgActivity().openCardActivity(getCardList(), position);
        setSelectedCard(id);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        QuickActionCursorAdapter.onItemLongClick(view);
        onQuickActionClicked(view, position);
        // Returning true consumes the long press, so onItemClick does not also fire.
        return true;
    }

    private CardList getCardList() {
        return new PlayCardList(getPlayLocation(), getSortOrder());
    }
    
    private void moveCardAndNotify(long cardId, PlayLocation destination) {
        // Position defaults to 0 for destinations other than the library.
        moveCardAndNotify(cardId, destination, 0);
    }
    
    private void moveCardAndNotify(long cardId, PlayLocation destination, int position) {
        // The source is this page's location. The page's own receiver only hears its own action,
        // so the list is rebuilt directly. The cast requires the host to be
        // PlaySimulationActivity. A move within the library broadcasts to this same page too, so
        // it is rebuilt a second time.
        PlaySimulatorDao.moveCard(getContentResolver(), cardId, getPlayLocation(), destination, position);
        recreateAdapter();
        ((PlaySimulationActivity)getMtgActivity()).updateTitles();
        Intent intent = new Intent();
        intent.setAction(destination.getNotificationAction());
        getActivity().sendBroadcast(intent);
    }
    
    protected void onDeckIsReady() {
        // Nothing for now.
    }
    
    protected abstract PlayLocation getPlayLocation();

    protected SortMode getSortOrder() {
        return null;
    }

    @Override
    public void onEventArrived(String event, Bundle bundle) {
        if (event.equals(PlaySimulationActivity.DECK_READY)) {
            onDeckIsReady();
        }
        // The superclass still gets every event, DECK_READY included.
        super.onEventArrived(event, bundle);
    }

    protected MtgCustomAdapter getAdapter() {
        return mAdapter;
    }

    protected final void setSelectedCard(long _id) {
        MtgBaseBaseActivity activity = getMtgActivity();
        // Highlighting only happens when the activity has a detail fragment; otherwise the tap
        // just opens the card.
        if (activity.hasDetailFragment()) {
            getAdapter().setSelectedColumnAndValue(BaseColumns._ID, String.valueOf(_id));
            getAdapter().notifyDataSetChanged();
        }
    }

}
