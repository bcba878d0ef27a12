/*
 * Builds up a trade through the trade screen's menu and long-press actions, then reads both sides
 * back as "count name, " text. Cards on my side and theirs are stored apart, and the same card on
 * the same side merges into one row until a printing is chosen. The test also edits and removes
 * rows, and clearing after confirmation empties the trades table.
 */
package net.brisavia.android.mtg.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    /** Adds cards to my side and their side through the trade's card dialog. */
    static void add(Activity trade, String name, int mine, int theirs) {
        // The menu opens the card dialog, and confirmCardDialog fills in the name and the amount
        // for each side.
        shadowOf(trade).clickMenuItem(R.id.menu_add_to_trade);
        Screens.confirmCardDialog(name, mine, theirs);
    }

    static void press(ListView side, int row, String action) {
        View item = side.getAdapter().getView(row, null, side);
        // The long-press is called on the listener directly, with an id of 0.
        side.getOnItemLongClickListener().onItemLongClick(side, item, row, 0);
        Screens.choose(action);
    }

    @Test
    public void bothSidesTakeCardsThatMergeSplitByPrintingAndAreEditedRemovedAndCleared() {
        Activity trade = Screens.openTile(2);
        ListView mine = trade.findViewById(R.id.myCards);
        ListView theirs = trade.findViewById(R.id.theirCards);
        add(trade, "Llanowar Elves", 2, 0);
        add(trade, "Shock", 0, 3);
        add(trade, "Llanowar Elves", 1, 1);
        // The second Llanowar Elves add merges with the first on my side, 2 plus 1 giving 3.
        assertEquals("3 Llanowar Elves, ", Screens.cardRows(mine, "trade_out"));
        assertEquals("1 Llanowar Elves, 3 Shock, ", Screens.cardRows(theirs, "trade_in"));

        // their copy moves to the M19 printing; mine stays on the row without a set
        press(theirs, 0, "Choose printing");
        // Picks the first printing offered, which the next rows show as M19.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("3 Llanowar Elves, ", Screens.cardRows(mine, "trade_out"));
        assertEquals("1 Llanowar Elves [M19], 3 Shock, ", Screens.cardRows(theirs, "trade_in"));

        press(theirs, 1, "Edit");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.card_amount2)).setText("1");
        edit.findViewById(R.id.ok).performClick();
        assertEquals("1 Llanowar Elves [M19], 1 Shock, ", Screens.cardRows(theirs, "trade_in"));

        // Shock is added to my side only, so removing their Shock row leaves my 2 copies.
        add(trade, "Shock", 2, 0);
        press(theirs, 1, "Remove");
        assertEquals("3 Llanowar Elves, 2 Shock, ", Screens.cardRows(mine, "trade_out"));
        assertEquals("1 Llanowar Elves [M19], ", Screens.cardRows(theirs, "trade_in"));

        shadowOf(trade).clickMenuItem(R.id.menu_clear_trade);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        // Clearing removes every trade row, not only the shown ones, and both lists come back
        // empty.
        assertEquals(0, Screens.count(MtgTrackerContentProvider.Trades.getContentUri(), null));
        assertEquals("", Screens.cardRows(mine, "trade_out") + Screens.cardRows(theirs, "trade_in"));
    }
}
