/*
 * Runs the battlefield zone of the play simulator: a card list whose quick-action menu adds tap
 * and untap, and whose item clicks open the card detail screen. The menu shows one of tap or
 * untap, chosen from the tapped state PlaySimulatorDao holds for that row's card, and then passes
 * the menu to the base class. Choosing tap or untap writes the new state for the selected card
 * through the same DAO. A click turns the row position into a card position, opens the card
 * activity over a BattlefieldCardList that wraps the current adapter, and records the clicked id
 * as the selected card.
 */
package net.brisavia.android.mtg.deck.play;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.dao.PlaySimulatorDao;
import net.brisavia.android.mtg.search.shared.CardList;

public class BattlefieldFragment extends PlaySimulatorBaseFragment {

    /**
     * The battlefield menu is inflated before super runs, so the base class works on a menu that
     * already holds these items.
     */
    @Override
    protected void onCreateQuickActionMenu(PopupMenu menu, int position) {
        menu.inflate(R.menu.list_item_play_simulator_battlefield);
        if (isCardTapped(position)) {
            menu.getMenu().findItem(R.id.quick_action_tap).setVisible(false);
            menu.getMenu().findItem(R.id.quick_action_untap).setVisible(true);
        }
        else {
            menu.getMenu().findItem(R.id.quick_action_tap).setVisible(true);
            menu.getMenu().findItem(R.id.quick_action_untap).setVisible(false);
        }
        super.onCreateQuickActionMenu(menu, position);
    }

    /**
     * The tapped state comes from the DAO for the card at this row, not from the row's view.
     */
    private boolean isCardTapped(int position) {
        long id = getCardIdAtPosition(position);
        return PlaySimulatorDao.isTapped(id);
    }

    /**
     * Tap and untap act on getSelectedCardId(), not on the position argument; any other item is
     * handled by the base class.
     */
    @Override
    protected void onQuickActionSelected(MenuItem item, int position) {
        int id = item.getItemId();
        if (id == R.id.quick_action_tap) {
            tapCurrentCard();
        } else if (id == R.id.quick_action_untap) {
            untapCurrentCard();
        } else {
            super.onQuickActionSelected(item, position);
        }
    }

    private void untapCurrentCard() {
        PlaySimulatorDao.setTapped(getSelectedCardId(), false);
    }

    private void tapCurrentCard() {
        PlaySimulatorDao.setTapped(getSelectedCardId(), true);
    }

    @Override
    protected int getFragmentResId() {
        return R.layout.fragment_play_battlefield;
    }

    public static Fragment newInstance() {
        return new BattlefieldFragment();
    }

    @Override
    protected PlayLocation getPlayLocation() {
        return PlayLocation.Battlefield;
    }

    @Override
    protected void recreateAdapter() {
        setAdapter(new PlayBattlefieldAdapter(getActivity(), this));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        PlayBattlefieldAdapter battlefieldAdapter = (PlayBattlefieldAdapter) getAdapter();
        // The card activity indexes cards through BattlefieldCardList, so the row position is
        // converted with getRealCardPosition first.
        int realPosition = battlefieldAdapter.getRealCardPosition(position);
        getMtgActivity().openCardActivity(new BattlefieldCardList(battlefieldAdapter),
                realPosition);
        setSelectedCard(id);
    }

    /**
     * Presents the battlefield adapter's cards as a CardList by reading named columns at card
     * positions, the same positions getRealCardPosition returns.
     */
    public class BattlefieldCardList implements CardList {

        private PlayBattlefieldAdapter mBattlefieldAdapter;

        public BattlefieldCardList(PlayBattlefieldAdapter battlefieldAdapter) {
            mBattlefieldAdapter = battlefieldAdapter;
        }

        @Override
        public int getCount() {
            return mBattlefieldAdapter.getCardListCount();
        }

        /**
         * Returns -1 when the cardId column is missing or not numeric, because Long.parseLong
         * throws on either. For example, "42" gives 42, while null gives -1.
         */
        @Override
        public long getCardId(int position) {
            long id = -1;
            try {
                id = Long.parseLong(mBattlefieldAdapter.getColumnByCardPosition("cardId", position));
            }
            catch (Exception e) {
                // Missing or non-numeric id: keep -1
            }
            return id;
        }

        @Override
        public String getCardName(int position) {
            return mBattlefieldAdapter.getColumnByCardPosition("cardName", position);
        }

        /**
         * No set is reported for any position.
         */
        @Override
        public String getCardSet(int position) {
            return null;
        }
    }
}
