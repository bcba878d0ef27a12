/*
 * Checks the dashboard that the launcher opens and that every way off it leads somewhere. All
 * steps act on the one activity returned by Screens.start, so the grid and the drawer keep their
 * state from one click to the next. The tile loop reads the tile count from the grid's adapter, so
 * it covers whatever number of tiles the first test has just pinned at six.
 */
package net.brisavia.android.mtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.GridView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsTheDashboard() {
        MTGTrackerActivity activity = Screens.start();

        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(6, grid.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.drawerMenu));
    }

    @Test
    public void everyTileAndDrawerItemOpensItsScreen() {
        MTGTrackerActivity activity = Screens.start();
        GridView grid = activity.findViewById(R.id.gridview);
        for (int tile = 0; tile < grid.getAdapter().getCount(); tile++) {
            // The loop index is copied into an effectively final local so the lambda can capture
            // it; the same number is passed as view, position and id.
            int position = tile;
            Screens.openFrom(activity, () -> grid.performItemClick(grid.getChildAt(position), position, position));
        }

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        int[] items = {R.id.drawerSearch, R.id.drawerLife, R.id.drawerDecks, R.id.drawerStats, R.id.drawerProfiles,
                R.id.drawerCardLists, R.id.drawerTrade, R.id.drawerFormats, R.id.drawerSettings, R.id.drawerUnlock,
                R.id.drawerFeedback};
        for (int item : items) {
            // Clearing the queue first means getNextStartedActivity below returns only the intent
            // started by this item's click, not one left over from the last item.
            shadowOf(activity).clearNextStartedActivities();
            drawer.openDrawer(Gravity.LEFT, false);
            activity.findViewById(item).performClick();
            // the click starts the closing slide; it ends here at once
            drawer.closeDrawer(Gravity.LEFT, false);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only the feedback item is checked by its intent action; every other item's intent is
            // opened as a screen through Screens.open.
            if (item == R.id.drawerFeedback) {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
            } else {
                Screens.open(next);
            }
        }

        // a later close without a pick opens nothing
        shadowOf(activity).clearNextStartedActivities();
        drawer.openDrawer(Gravity.LEFT, false);
        drawer.closeDrawer(Gravity.LEFT, false);
        // The queue was cleared just before, so null here shows that opening and closing the
        // drawer started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
