package net.brisavia.android.mtg;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.drawerlayout.widget.DrawerLayout;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: starts screens the way the system does and waits for the app's worker threads.
 */
public final class Screens {

    private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new WeakHashMap<>();

    private Screens() {
    }

    /** Takes an opened screen through pause and resume, as when the user leaves it and comes back. */
    public static void pauseAndResume(Activity activity) {
        CONTROLLERS.get(activity).pause().stop().restart().start().resume();
        ShadowLooper.idleMainLooper();
    }

    /** Destroys the opened screen and makes it anew from its saved state, as a rotation does. */
    public static Activity recreate(Activity activity) {
        ActivityController<? extends Activity> controller = CONTROLLERS.remove(activity).recreate();
        CONTROLLERS.put(controller.get(), controller);
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    /** Hands the opened screen a new intent, as a start that brings it back to the front does. */
    public static void newIntent(Activity activity, Intent intent) {
        CONTROLLERS.get(activity).newIntent(intent);
        ShadowLooper.idleMainLooper();
    }

    /** The launcher activity, started from the manifest's launcher intent. */
    public static MTGTrackerActivity start() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (MTGTrackerActivity) open(launch);
    }

    /** The screen of a dashboard tile: 0 life, 1 decks, 2 trade, 3 card lists, 4 settings, 5 search. */
    public static Activity openTile(int tile) {
        MTGTrackerActivity dashboard = start();
        GridView grid = dashboard.findViewById(R.id.gridview);
        return openFrom(dashboard, () -> grid.performItemClick(grid.getChildAt(tile), tile, tile));
    }

    /** The screen of a drawer item of the dashboard. */
    public static Activity openDrawerItem(int item) {
        MTGTrackerActivity dashboard = start();
        DrawerLayout drawer = dashboard.findViewById(R.id.drawer_layout);
        return openFrom(dashboard, () -> {
            drawer.openDrawer(Gravity.LEFT, false);
            dashboard.findViewById(item).performClick();
            drawer.closeDrawer(Gravity.LEFT, false);
        });
    }

    /** Sets up the activity that the intent names. */
    public static Activity open(Intent intent) {
        assertNotNull("no screen was started", intent);
        try {
            Class<? extends Activity> screen =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, intent).setup();
            CONTROLLERS.put(controller.get(), controller);
            ShadowLooper.idleMainLooper();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the action, then opens the screen it started. */
    public static Activity openFrom(Activity from, Runnable action) {
        shadowOf(from).clearNextStartedActivities();
        action.run();
        ShadowLooper.idleMainLooper();
        return open(shadowOf(from).getNextStartedActivity());
    }

    /** Lets the main looper and the app's worker threads run until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /** Picks the item with this title from the popup menu shown last, such as a row's quick actions. */
    public static void choose(String title) {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                items.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no menu item " + title);
    }

    /** Clicks the item with this text in the list of the latest dialog. */
    public static void pick(String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListAdapter items = dialog.getListView().getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (text.equals(items.getItem(i).toString())) {
                shadowOf(dialog).clickOnItem(i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no item " + text);
    }

    /** Presses a button (AlertDialog.BUTTON_POSITIVE, ...) of the dialog shown last. */
    public static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The text of a TextView inside the view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Fills the card dialog shown last (name and both amounts) and confirms it. */
    public static void confirmCardDialog(String name, int amount1, int amount2) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.card_name)).setText(name);
        ((TextView) dialog.findViewById(R.id.card_amount1)).setText(String.valueOf(amount1));
        ((TextView) dialog.findViewById(R.id.card_amount2)).setText(String.valueOf(amount2));
        dialog.findViewById(R.id.ok).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** The card rows of a list as "amount name [set], ", the amount read from the given column. */
    public static String cardRows(ListView list, String amount) {
        Cursor rows = ((CursorAdapter) list.getAdapter()).getCursor();
        StringBuilder text = new StringBuilder();
        for (rows.moveToFirst(); !rows.isAfterLast(); rows.moveToNext()) {
            String set = rows.getString(rows.getColumnIndex("set_name"));
            text.append(rows.getString(rows.getColumnIndex(amount))).append(' ')
                    .append(rows.getString(rows.getColumnIndex("card_name")))
                    .append(set == null || set.isEmpty() ? "" : " [" + set + "]").append(", ");
        }
        return text.toString();
    }

    /** Mounts the storage and writes a file into the app's folder there. */
    public static File writeToStorage(String name, String content) throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "mtgtracker");
        dir.mkdirs();
        File file = new File(dir, name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    /** Number of rows of the app's table that match. */
    public static int count(Uri table, String where, String... args) {
        Cursor rows = RuntimeEnvironment.getApplication().getContentResolver().query(table, null, where, args, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    /** Inserts a row of column, value pairs into the app's table and returns its id. */
    public static long insert(Uri table, Object... columnsAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < columnsAndValues.length; i += 2) {
            values.put((String) columnsAndValues[i], String.valueOf(columnsAndValues[i + 1]));
        }
        return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(table, values));
    }
}
