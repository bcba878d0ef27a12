package net.brisavia.android.mtg.trade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TradeTest {

    /** Adds cards to my side and their side through the trade's card dialog. */
    static void add(Activity trade, String name, int mine, int theirs) {
        shadowOf(trade).clickMenuItem(R.id.menu_add_to_trade);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.card_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.card_amount1)).setText(String.valueOf(mine));
        ((TextView) dialog.findViewById(R.id.card_amount2)).setText(String.valueOf(theirs));
        dialog.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** One side's rows as "amount name [set]". */
    static String rows(ListView side, String amount) {
        Cursor rows = ((CursorAdapter) side.getAdapter()).getCursor();
        StringBuilder text = new StringBuilder();
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            String set = rows.getString(rows.getColumnIndex("set_name"));
            text.append(rows.getString(rows.getColumnIndex(amount))).append(' ')
                    .append(rows.getString(rows.getColumnIndex("card_name")))
                    .append(set == null || set.isEmpty() ? "" : " [" + set + "]").append(", ");
        }
        return text.toString();
    }

    static void press(ListView side, int row, String action) {
        View item = side.getAdapter().getView(row, null, side);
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
        assertEquals("3 Llanowar Elves, ", rows(mine, "trade_out"));
        assertEquals("1 Llanowar Elves, 3 Shock, ", rows(theirs, "trade_in"));

        // their copy moves to the M19 printing; mine stays on the row without a set
        press(theirs, 0, "Choose printing");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("3 Llanowar Elves, ", rows(mine, "trade_out"));
        assertEquals("1 Llanowar Elves [M19], 3 Shock, ", rows(theirs, "trade_in"));

        press(theirs, 1, "Edit");
        Dialog edit = ShadowDialog.getLatestDialog();
        ((TextView) edit.findViewById(R.id.card_amount2)).setText("1");
        edit.findViewById(R.id.ok).performClick();
        assertEquals("1 Llanowar Elves [M19], 1 Shock, ", rows(theirs, "trade_in"));

        add(trade, "Shock", 2, 0);
        press(theirs, 1, "Remove");
        assertEquals("3 Llanowar Elves, 2 Shock, ", rows(mine, "trade_out"));
        assertEquals("1 Llanowar Elves [M19], ", rows(theirs, "trade_in"));

        shadowOf(trade).clickMenuItem(R.id.menu_clear_trade);
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Screens.count(MtgTrackerContentProvider.Trades.getContentUri(), null));
        assertEquals("", rows(mine, "trade_out") + rows(theirs, "trade_in"));
    }
}
