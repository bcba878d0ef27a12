/*
 * Robolectric tests of three dashboard extras: the unlock screen, the rate prompt and the
 * free-build import. Each test builds its data with Screens.insert and opens screens through
 * Screens, so the main looper is idled after each step, then checks toasts, dialogs or table rows.
 * The import test registers FreeBuildProvider as the free build's provider, so ImportDialog reads
 * from its in-memory tables and writes into the app's own provider.
 */
package net.brisavia.android.mtg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;
import net.brisavia.android.mtg.sql.MtgTrackerContentProviderPro;
import net.brisavia.android.mtg.utils.InAppPurchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawerExtrasTest {

    @Test
    public void everyFeatureShowsLockedAndTheBillingStandInSellsNothing() {
        UnlockFeaturesActivity unlock = (UnlockFeaturesActivity) Screens.openDrawerItem(R.id.drawerUnlock);
        ListView items = unlock.findViewById(R.id.iabList);
        // One row per InAppPurchase constant, in declaration order, since the loop below indexes
        // both by i.
        assertEquals(InAppPurchase.values().length, items.getAdapter().getCount());
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            View row = items.getAdapter().getView(i, null, items);
            assertEquals(unlock.getString(InAppPurchase.values()[i].getStringResId()),
                    ((TextView) row.findViewById(R.id.iabText)).getText().toString());
            assertEquals(R.drawable.lock_yellow,
                    shadowOf(((ImageView) row.findViewById(R.id.iabStatus)).getDrawable()).getCreatedFromResId());
            assertEquals(View.VISIBLE, row.findViewById(R.id.iabPrice).getVisibility());
        }
        // Clicking the first row must only show a toast; the lock icon checked next shows that
        // nothing was unlocked.
        items.performItemClick(null, 0, 0);
        assertEquals("In-app purchases are not available", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.lock_yellow, shadowOf(((ImageView) items.getAdapter().getView(0, null, items)
                .findViewById(R.id.iabStatus)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theRateUsPromptComesAfterDecksAndAWinAndStopsAfterNoThanks() throws Exception {
        Uri decks = MtgTrackerContentProvider.Decks.getContentUri();
        for (String deck : new String[]{"Burn", "Elves", "Control"}) {
            Screens.insert(decks, "name", deck);
        }
        long me = Screens.insert(MtgTrackerContentProvider.Players.getContentUri(), "name", "Me");
        long ann = Screens.insert(MtgTrackerContentProvider.Players.getContentUri(), "name", "Ann");
        // date % 2 makes odd dates wins: dates 1 to 11 give six wins and five losses, and date 11,
        // the latest, is a win.
        for (int date = 1; date <= 11; date++) {
            Screens.insert(MtgTrackerContentProvider.Games.getContentUri(), "player_id", me, "opponent_id", ann,
                    "date", date, "win", date % 2); // the last game is a win
        }
        MTGTrackerActivity dashboard = Screens.start();
        // Six pause and resume cycles count as six visits to the dashboard.
        for (int visit = 0; visit < 6; visit++) {
            Screens.pauseAndResume(dashboard);
        }
        Thread.sleep(400); // the prompt comes 200 ms after a visit
        Screens.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Rate the app".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
        // The negative button is the "no thanks" answer; the dialog count taken next must not grow
        // after one more visit.
        Screens.answer(AlertDialog.BUTTON_NEGATIVE);

        int shown = ShadowDialog.getShownDialogs().size();
        Screens.pauseAndResume(dashboard);
        Thread.sleep(400);
        // The sleep lets the delayed prompt become due, and idling the looper then runs it if it
        // was posted.
        ShadowLooper.idleMainLooper();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theImportCopiesTheFreeBuildsDecksPlayersGamesAndLists() {
        // The test relies on the importer URIs using this authority, so their queries and inserts
        // reach FreeBuildProvider's tables.
        Robolectric.setupContentProvider(FreeBuildProvider.class, "net.brisavia.android.mtgtracker");
        long burn = Screens.insert(MtgTrackerContentProviderPro.DecksImporter.getContentUri(), "name", "Burn", "type", "2");
        long ann = Screens.insert(MtgTrackerContentProviderPro.PlayersImporter.getContentUri(), "name", "Ann");
        Screens.insert(MtgTrackerContentProviderPro.DeckCardsImporter.getContentUri(),
                "deck_id", String.valueOf(burn), "card_name", "Lightning Bolt", "card_id", "1", "amount", "4", "sb_amount", "0");
        Screens.insert(MtgTrackerContentProviderPro.DecksPlayerImporter.getContentUri(),
                "player_id", String.valueOf(ann), "deck_id", String.valueOf(burn));
        Screens.insert(MtgTrackerContentProviderPro.GamesImporter.getContentUri(),
                "player_id", String.valueOf(ann), "opponent_id", String.valueOf(ann), "deck", String.valueOf(burn), "win", "1", "date", "1");
        Screens.insert(MtgTrackerContentProviderPro.WishlistImporter.getContentUri(),
                "card_id", "2", "card_name", "Shock", "wish", "2", "own", "1");
        // A deck already in the app's table makes Burn's new id differ from its free-build id of
        // 1, so the checks below tell a remapped reference from a copied one.
        Screens.insert(MtgTrackerContentProvider.Decks.getContentUri(), "name", "Already here");

        MTGTrackerActivity dashboard = Screens.start();
        shadowOf(dashboard).clickMenuItem(R.id.menu_import);
        // ImportDialog.onClick does the whole copy before its toast, so the rows can be counted
        // right after.
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Data imported", ShadowToast.getTextOfLatestToast());

        // Burn is inserted after "Already here", so the test takes the deck count as Burn's new
        // id.
        String deck = String.valueOf(Screens.count(MtgTrackerContentProvider.Decks.getContentUri(), null));
        assertEquals(1, Screens.count(MtgTrackerContentProvider.Decks.getContentUri(), "_id = ? AND name = 'Burn' AND type = 2", deck));
        assertEquals(1, Screens.count(MtgTrackerContentProvider.DeckCards.getContentUri(), "deck_id = ? AND amount = 4", deck));
        assertEquals(1, Screens.count(MtgTrackerContentProvider.Games.getContentUri(), "deck = ? AND win = 1", deck));
        // The condition names decks.name, so this URI's query must join the decks table.
        assertEquals(1, Screens.count(MtgTrackerContentProvider.DecksPlayer.getContentUri(), "deck_id = ? AND decks.name = 'Burn'", deck));
        // wish 2 becomes two copies in list 0, and own 1 becomes one copy in list 1.
        assertEquals(1, Screens.count(MtgTrackerContentProvider.CardsCardList.getContentUri(), "list_id = 0 AND card_name = 'Shock' AND amount = 2"));
        assertEquals(1, Screens.count(MtgTrackerContentProvider.CardsCardList.getContentUri(), "list_id = 1 AND card_name = 'Shock' AND amount = 1"));
    }
}
