package net.brisavia.android.mtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.widget.GridView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private MTGTrackerActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MTGTrackerActivity activity = Robolectric.buildActivity(MTGTrackerActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Sets up the activity that the intent names, the way the system would start it. */
    private static Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void launcherShowsTheDashboard() {
        MTGTrackerActivity activity = start();

        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(6, grid.getAdapter().getCount());
        assertNotNull(activity.findViewById(R.id.toolbar));
        assertNotNull(activity.findViewById(R.id.drawerMenu));
    }

    @Test
    public void everyTileAndDrawerItemOpensItsScreen() throws Exception {
        MTGTrackerActivity activity = start();
        GridView grid = activity.findViewById(R.id.gridview);
        for (int tile = 0; tile < grid.getAdapter().getCount(); tile++) {
            shadowOf(activity).clearNextStartedActivities();
            grid.performItemClick(grid.getChildAt(tile), tile, tile);
            open(shadowOf(activity).getNextStartedActivity());
        }

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        int[] items = {R.id.drawerSearch, R.id.drawerLife, R.id.drawerDecks, R.id.drawerStats, R.id.drawerProfiles,
                R.id.drawerCardLists, R.id.drawerTrade, R.id.drawerFormats, R.id.drawerSettings, R.id.drawerUnlock,
                R.id.drawerFeedback};
        for (int item : items) {
            shadowOf(activity).clearNextStartedActivities();
            drawer.openDrawer(Gravity.LEFT, false);
            activity.findViewById(item).performClick();
            // the click starts the closing slide; it ends here at once
            drawer.closeDrawer(Gravity.LEFT, false);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (item == R.id.drawerFeedback) {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
            } else {
                open(next);
            }
        }
    }
}
