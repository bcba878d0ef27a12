/*
 * Sets up the app process when it starts: it opens a Toothpick scope that supplies OkHttpClient
 * instances and initializes both content providers. It also starts the analytics tracker with four
 * custom dimensions, stores the base context in a static field and removes images reported as
 * offensive. The dependency scope is installed before anything else in onCreate runs. The tracker
 * session is stopped again in onTerminate.
 */
package net.brisavia.android.mtg;

import android.content.Context;
import android.content.pm.PackageManager;

import javax.inject.Provider;

import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.sql.MtgContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.utils.GoogleAnalyticsTracker;
import net.brisavia.android.mtg.utils.MtgBaseBaseActivity;
import net.brisavia.android.mtg.utils.TrackerWrapper;

import okhttp3.OkHttpClient;

import toothpick.Scope;
import toothpick.Toothpick;

public class Application extends android.app.Application {

    /**
     * Flag to enable/disable swipe animations when viewing cards in card details fragment.
     */
    public static final boolean ENABLE_CARD_SWIPE_ANIMATED_TRANSITIONS = false;

    /**
     * Holds the base context for static access. It stays null until onCreate has finished the
     * provider and tracker setup.
     */
    public static Context sContext = null;

    @Override
    public void onCreate() {
        super.onCreate();

        setupInjectionModule();

        MtgContentProvider.init(this);
        MtgTrackerContentProvider.init(this);

        // Initialize the tracker as early as possible
        GoogleAnalyticsTracker.init(this, 60.0);
        // Fetched only after init, so the singleton exists with the 60.0 setting.
        TrackerWrapper tracker = GoogleAnalyticsTracker.getInstance();

        // Add Dimensions
        try {
            // If the package lookup throws, it does so before any setCustomVar call, so none of
            // the four dimensions get set.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Slots 1 to 4 each get one dimension, all with scope value 1.
            tracker.setCustomVar(1, "Package", getPackageName(), 1);
            tracker.setCustomVar(2, "Version", versionName, 1);
            tracker.setCustomVar(3, "Theme", Config.getTheme(getApplicationContext()), 1);
            tracker.setCustomVar(4, "ExtendedDeckView", String.valueOf(Config.useExtendedDeckView(getApplicationContext())), 1);
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        // Stores the base context rather than the application context used by the calls around it.
        sContext = getBaseContext();

        // Remove images that were reported offensive
        CardUtils.removeOffensiveImages(getApplicationContext());
    }

    private void setupInjectionModule() {
        // Toothpick DI container
        Scope scope = Toothpick.openScope(getApplicationContext());
        toothpick.config.Module appModule = new toothpick.config.Module();
        // Each call to get builds a new client, so nothing here shares one OkHttpClient between
        // injections.
        appModule.bind(OkHttpClient.class).toProviderInstance(new Provider<OkHttpClient>() {
            @Override
            public OkHttpClient get() {
                return new OkHttpClient();
            }
        });
        scope.installModules(appModule);
    }

    public void validateLicense(MtgBaseBaseActivity activity) {
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Ends the analytics session opened by the tracker in onCreate.
        GoogleAnalyticsTracker.getInstance().stopSession();
    }
}
