/*
 * Drives the format screens through Robolectric. It opens the format list from the drawer, taps
 * rows to reach the details screen and reads the sets and banned lists row by row from their
 * adapters. The test then follows a banned card into the card screen and the rules button into a
 * browser intent. Every screen change goes through Screens.openFrom, whose result is cast to the
 * expected activity.
 */
package net.brisavia.android.mtg.format;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.deck.FormatUtils;
import net.brisavia.android.mtg.search.CardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatsTest {

    /**
     * Collects one TextView's text from every row the list's adapter can build.
     */
    static List<String> texts(ListView list, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null as the convert view makes the adapter inflate each row fresh, so rows
            // that are off screen are read too.
            texts.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        }
        return texts;
    }

    static FormatDetailsActivity openFormat(FormatListActivity formats, int row) {
        ListView list = formats.findViewById(R.id.formatslist);
        // The click passes the row as both position and id. The lambda runs inside
        // Screens.openFrom, and its result is cast to the details activity.
        return (FormatDetailsActivity) Screens.openFrom(formats, () -> list.performItemClick(null, row, row));
    }

    @Test
    public void formatsListTheirSetsAndBannedCardsAndLinkTheirRules() {
        FormatListActivity formats = (FormatListActivity) Screens.openDrawerItem(R.id.drawerFormats);
        // The list is expected to hold exactly 12 formats.
        assertEquals(12, ((ListView) formats.findViewById(R.id.formatslist)).getAdapter().getCount());

        FormatDetailsActivity modern = openFormat(formats, 4);
        // The expected order is alphabetical by set name.
        assertEquals(Arrays.asList("Core Set 2019", "Innistrad", "Magic 2010", "New Phyrexia", "Shadowmoor", "Zendikar"),
                texts(modern.findViewById(R.id.formatSets), R.id.set_name));
        // The segmented control switches the details screen from its sets to its banned cards. The
        // banned list is only read after this click.
        modern.findViewById(R.id.segmentedBanned).performClick();
        ListView banned = modern.findViewById(R.id.formatBannedList);
        assertEquals(Arrays.asList("Gitaxian Probe", "Mental Misstep", "Punishing Fire"), texts(banned, R.id.card_name));
        // This format has no rules link, so the button is hidden.
        assertEquals(View.GONE, modern.findViewById(R.id.format_view_rules).getVisibility());
        // Row 2 of the banned list is the third name asserted above, and the card screen must show
        // that same name.
        CardActivity card = (CardActivity) Screens.openFrom(modern, () -> banned.performItemClick(null, 2, 2));
        assertEquals("Punishing Fire", ((TextView) card.findViewById(R.id.card_name)).getText().toString());

        // List row 7 is paired with website index 6 below, so the expected URL uses an index one
        // less than the row.
        FormatDetailsActivity commander = openFormat(formats, 7);
        // The empty-state view shows because this format lists no banned cards.
        assertEquals(View.VISIBLE, commander.findViewById(R.id.bannedEmpty).getVisibility());
        commander.findViewById(R.id.format_view_rules).performClick();
        // Robolectric records the started intent instead of opening a browser, so its action and
        // URL can be checked.
        Intent rules = shadowOf(commander).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rules.getAction());
        assertEquals(FormatUtils.getFormatWebsite(6), rules.getDataString());
    }
}
