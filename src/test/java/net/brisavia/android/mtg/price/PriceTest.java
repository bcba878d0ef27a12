/*
 * Drives the card, deck, list, trade and settings screens under Robolectric to check how prices
 * are fetched, shown, cached and cleared, and how card images and set symbols are stored. A
 * CardDataServer built from the stubs/standin folder is started before each test and stopped after
 * it. Its requests() counter, read before and after an action, shows whether that action fetched
 * anything. Tests pick the engine with PriceApiFactory.PriceEngine.setCurrentPriceEngine before
 * they open a screen. Prices arrive asynchronously, so every read of price text follows a
 * Screens.waitUntil on that text.
 */
package net.brisavia.android.mtg.price;

import static net.brisavia.android.mtg.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.Screens;
import net.brisavia.android.mtg.Settings;
import net.brisavia.android.mtg.search.CardActivity;
import net.brisavia.android.mtg.search.card.CardSetFormatActivity;
import net.brisavia.android.mtg.search.card.tasks.DownloadImageTask;
import net.brisavia.android.mtg.search.card.CardViewTest;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.CardDataServer;

@RunWith(RobolectricTestRunner.class)
public class PriceTest {

    private CardDataServer server;

    @Before
    public void startServer() throws Exception {
        server = new CardDataServer(new File("stubs/standin")).useAsProxy();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void engineIsPickedOnTheUndefinedPriceViewAndPricesShow() {
        CardActivity card = CardViewTest.openCard("Lightning Bolt");
        View price = card.findViewById(R.id.card_price);
        // This test sets no engine beforehand, so the price line is clicked to open the picker
        // dialog. Choosing its first item fetches the prices, and the wait holds until the average
        // text starts with Avg.
        price.findViewById(R.id.prices_line).performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(picker).clickOnItem(0);
        Screens.waitUntil(() -> text(price, R.id.price_avg).startsWith("Avg"));
        assertEquals("Avg: $2.25", text(price, R.id.price_avg));
        assertEquals("Foil: $12.00", text(price, R.id.price_foil));
    }

    @Test
    public void eachPrintingHasItsImageAndSetSymbolCachedOnStorage() {
        CardActivity card = CardViewTest.openCard("Llanowar Elves");
        // Choosing the image segment starts the downloads. The wait needs both the loading view
        // gone and the set symbol visible, so the image and symbol files are written before they
        // are checked.
        card.findViewById(R.id.segmented_card_image).performClick();
        Screens.waitUntil(() -> card.findViewById(R.id.card_loading).getVisibility() == View.GONE
                && card.findViewById(R.id.card_image_set_image).getVisibility() == View.VISIBLE);
        assertEquals("Core Set 2019", text(card.getWindow().getDecorView(), R.id.card_image_set_name));
        // the folders are fixed when the task classes load, so they are read from there
        File images = new File(DownloadImageTask.SDCARD_IMAGE_BASE_DIR);
        assertTrue(new File(images, "M19/Llanowar Elves.jpg").isFile());
        // Set symbols are stored in a setimages folder beside the image folder, not inside it.
        assertTrue(new File(images.getParentFile(), "setimages/M19_C.png").isFile());

        // The right arrow moves to the next printing, which is fetched and stored under its own
        // set folder.
        card.findViewById(R.id.arrow_right).performClick();
        Screens.waitUntil(() -> card.findViewById(R.id.card_loading).getVisibility() == View.GONE);
        assertEquals("Magic 2010", text(card.getWindow().getDecorView(), R.id.card_image_set_name));
        assertTrue(new File(images, "M10/Llanowar Elves.jpg").isFile());

        // Going back to the first printing must not add to the request count, because its image
        // and symbol are read from the files saved above.
        int requests = server.requests();
        card.findViewById(R.id.arrow_left).performClick();
        Screens.waitUntil(() -> card.findViewById(R.id.card_loading).getVisibility() == View.GONE);
        assertEquals(requests, server.requests());
    }

    @Test
    public void tcgPlayerPricesAreCachedReadBackAndFlaggedWhenOld() {
        Context app = RuntimeEnvironment.getApplication();
        // The engine is set to PriceEngine.TCGPlayer before the card opens, so the price loads
        // without any picker step.
        PriceApiFactory.PriceEngine.setCurrentPriceEngine(app, PriceApiFactory.PriceEngine.TCGPlayer);
        View price = CardViewTest.openCard("Lightning Bolt").findViewById(R.id.card_price);
        Screens.waitUntil(() -> text(price, R.id.price_avg).startsWith("Avg"));
        // After the first load, exactly one cached row is expected for card 1 in set 1.
        assertEquals(1, Screens.count(MtgTrackerContentProvider.TcgPlayerPrices.getContentUri(), "card_id = 1 AND set_id = 1"));

        int requests = server.requests();
        // Setting priceDisplay to LowAvgHigh makes the next view show the low, average and high
        // lines. That second open is answered from the cache: the request count is unchanged and
        // the error line stays hidden.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("priceDisplay", "LowAvgHigh").commit();
        View cached = CardViewTest.openCard("Lightning Bolt").findViewById(R.id.card_price);
        assertEquals("Avg: $2.25", text(cached, R.id.price_avg));
        assertEquals("Low: $1.50", text(cached, R.id.price_low));
        assertEquals(View.VISIBLE, cached.findViewById(R.id.price_high).getVisibility());
        assertEquals(View.GONE, cached.findViewById(R.id.price_error).getVisibility());
        assertEquals(requests, server.requests());

        // older than the 3 caching days, and the refresh fails: the old price stays, with a warning
        ContentValues old = new ContentValues();
        // Four days back is past the three-day window. The update has no selection, so it ages
        // every cached row.
        old.put("timestamp", System.currentTimeMillis() - 4 * CardPrice.MILISECONDS_FOR_1_DAY);
        app.getContentResolver().update(MtgTrackerContentProvider.TcgPlayerPrices.getContentUri(), old, null, null);
        // Stopping the server here is what makes the refresh on the next open fail.
        server.stop();
        View stale = CardViewTest.openCard("Lightning Bolt").findViewById(R.id.card_price);
        assertEquals("Avg: $2.25", text(stale, R.id.price_avg));
        assertEquals("This price may be out of date", text(stale, R.id.price_error));
    }

    @Test
    public void cardSharkPricesPerPrintingAndMissingPrices() {
        Context app = RuntimeEnvironment.getApplication();
        PriceApiFactory.PriceEngine.setCurrentPriceEngine(app, PriceApiFactory.PriceEngine.CardShark);
        CardActivity card = CardViewTest.openCard("Llanowar Elves");
        CardSetFormatActivity sets = (CardSetFormatActivity) Screens.openFrom(card,
                () -> card.findViewById(R.id.open_sets_legal).performClick());
        ListView list = sets.findViewById(R.id.sets_list);
        // The rows held as m19 and m10 are built directly from the adapter at positions 14 and 15.
        // The test waits only on the m10 row before it reads both rows.
        View m19 = list.getAdapter().getView(14, null, list);
        View m10 = list.getAdapter().getView(15, null, list);
        Screens.waitUntil(() -> text(m10, R.id.price_normal).startsWith("Normal: $"));
        assertEquals("Normal: $0.20", text(m19, R.id.price_normal));
        assertEquals("Normal: $0.25", text(m10, R.id.price_normal));
        assertEquals("Foil: $1.50", text(m10, R.id.price_foil));
        // the details tab asks without a set (the card has two printings), the rows with their set
        assertEquals(3, Screens.count(MtgTrackerContentProvider.CardSharkPrices.getContentUri(), "card_id = 9"));

        // Cancel has no price on the server, so its view shows the error line instead of prices.
        View missing = CardViewTest.openCard("Cancel").findViewById(R.id.card_price);
        Screens.waitUntil(() -> missing.findViewById(R.id.price_error).getVisibility() == View.VISIBLE);
        assertEquals("Price not available", text(missing, R.id.price_error));
    }

    @Test
    public void deckListAndTradeValuesAddUpTheirCards() {
        PriceApiFactory.PriceEngine.setCurrentPriceEngine(RuntimeEnvironment.getApplication(), PriceApiFactory.PriceEngine.TCGPlayer);
        long deck = Screens.insert(MtgTrackerContentProvider.Decks.getContentUri(), "name", "Burn", "type", 0);
        Uri deckCards = MtgTrackerContentProvider.DeckCards.getContentUri();
        // The deck holds 4 Lightning Bolt, 2 Shock, 1 Cancel and 20 Mountain, with Mountain stored
        // under a different card_type from the others.
        Screens.insert(deckCards, "deck_id", deck, "card_name", "Lightning Bolt", "card_id", 1, "card_type", 4, "amount", 4, "sb_amount", 0);
        Screens.insert(deckCards, "deck_id", deck, "card_name", "Shock", "card_id", 2, "card_type", 4, "amount", 2, "sb_amount", 0);
        Screens.insert(deckCards, "deck_id", deck, "card_name", "Cancel", "card_id", 19, "card_type", 4, "amount", 1, "sb_amount", 0);
        Screens.insert(deckCards, "deck_id", deck, "card_name", "Mountain", "card_id", 38, "card_type", 1, "amount", 20, "sb_amount", 0);
        Activity decks = Screens.openTile(1);
        ListView deckList = decks.findViewById(R.id.deck_list);
        Activity deckView = Screens.openFrom(decks, () -> deckList.performItemClick(deckList.getChildAt(0), 0, deck));
        View deckPrice = deckView.findViewById(R.id.deck_price);
        Screens.waitUntil(() -> text(deckPrice, R.id.price_avg).startsWith("Avg: $"));
        // At the $2.25 average, the 4 Bolts give 9.00. The remaining 0.30 equals two Shocks at the
        // 0.15 each implied by the trade total below, so on that price the twenty Mountains add
        // nothing.
        assertEquals("Avg: $9.30", text(deckPrice, R.id.price_avg));
        // Only Cancel is counted among the cards without a price.
        assertEquals("1 cards without a price (tap to see them)", text(deckPrice, R.id.price_error));

        Uri listCards = MtgTrackerContentProvider.CardsCardList.getContentUri();
        // These list rows carry set names, so each card is priced for that printing.
        Screens.insert(listCards, "list_id", 1, "card_name", "Llanowar Elves", "card_id", 9, "amount", 3, "set_name", "M19");
        Screens.insert(listCards, "list_id", 1, "card_name", "Lightning Bolt", "card_id", 1, "amount", 1, "set_name", "M10");
        Activity lists = Screens.openTile(3);
        ListView listList = lists.findViewById(R.id.card_lists_list);
        Activity collection = Screens.openFrom(lists, () -> listList.performItemClick(listList.getChildAt(1), 1, 1));
        View tapToCalculate = collection.findViewById(R.id.listPriceTapToCalculate);
        View listPrice = collection.findViewById(R.id.listPriceView);
        // a set symbol that arrives reloads the list, which stops the calculation and offers it again
        Screens.waitUntil(() -> {
            // Tapping again each time the prompt comes back keeps restarting the calculation until
            // an average is shown.
            if (tapToCalculate.getVisibility() == View.VISIBLE) {
                tapToCalculate.performClick();
            }
            return text(listPrice, R.id.price_avg).startsWith("Avg: $");
        });
        // One Bolt at 2.25 plus three Llanowar Elves: 2.85 − 2.25 = 0.60, which is 0.20 per Elves.
        assertEquals("Avg: $2.85", text(listPrice, R.id.price_avg));

        Uri trades = MtgTrackerContentProvider.Trades.getContentUri();
        // My side sums the trade_out rows and their side sums the trade_in rows. Two Bolts give 2
        // × 2.25 = 4.50, and three Shocks give 0.45 at 0.15 each.
        Screens.insert(trades, "card_name", "Lightning Bolt", "card_id", 1, "set_name", "M10", "trade_out", 2, "trade_in", 0);
        Screens.insert(trades, "card_name", "Shock", "card_id", 2, "set_name", "M19", "trade_out", 0, "trade_in", 3);
        Activity trade = Screens.openTile(2);
        View mine = trade.findViewById(R.id.myCardsPrice);
        View theirs = trade.findViewById(R.id.theirCardsPrice);
        Screens.waitUntil(() -> text(theirs, R.id.price_avg).startsWith("Avg: $") && text(mine, R.id.price_avg).startsWith("Avg: $"));
        assertEquals("Avg: $4.50", text(mine, R.id.price_avg));
        assertEquals("Avg: $0.45", text(theirs, R.id.price_avg));
    }

    @Test
    public void settingsClearThePriceCache() {
        PriceApiFactory.PriceEngine.setCurrentPriceEngine(RuntimeEnvironment.getApplication(), PriceApiFactory.PriceEngine.TCGPlayer);
        // A price is loaded first, so the cache holds a row to clear.
        View price = CardViewTest.openCard("Lightning Bolt").findViewById(R.id.card_price);
        Screens.waitUntil(() -> text(price, R.id.price_avg).startsWith("Avg"));
        Settings settings = (Settings) Screens.openTile(4);
        // The preference click asks for confirmation. The positive answer empties every row of the
        // TcgPlayerPrices table.
        settings.onPreferenceClick(settings.findPreference("priceCacheClean"));
        Screens.answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Screens.count(MtgTrackerContentProvider.TcgPlayerPrices.getContentUri(), null));
    }
}
