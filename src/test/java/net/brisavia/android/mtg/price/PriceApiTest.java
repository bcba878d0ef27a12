/*
 * Checks the two price XML handlers and the two price API clients. One test sends literal XML
 * through a namespace-aware SAX reader into each handler, then reads the fields that handler
 * filled. The other builds a CardDataServer from the stubs/standin folder with useAsProxy and
 * calls getPrice on TcgPlayerApi and CardSharkApi with card names that need cleaning. The server
 * is stopped in a finally block, so a failed assertion does not leave it running.
 */
package net.brisavia.android.mtg.price;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.SAXParserFactory;

import net.brisavia.android.mtg.price.cardshark.CardSharkApi;
import net.brisavia.android.mtg.price.cardshark.CardSharkPriceXMLHandler;
import net.brisavia.android.mtg.price.tcgplayer.TcgPlayerApi;
import net.brisavia.android.mtg.price.tcgplayer.TcgPlayerCardPriceXMLHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

import standin.CardDataServer;

@RunWith(RobolectricTestRunner.class)
public class PriceApiTest {

    /**
     * Builds a fresh namespace-aware SAX reader on every call and pushes the whole string through
     * the given handler, so each handler sees exactly one document; parse errors come back as
     * exceptions.
     */
    private static void parse(String xml, DefaultHandler handler) throws Exception {
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true);
        XMLReader reader = factory.newSAXParser().getXMLReader();
        reader.setContentHandler(handler);
        reader.parse(new InputSource(new StringReader(xml)));
    }

    @Test
    public void handlersReadThePricesOfTheLastProduct() throws Exception {
        TcgPlayerCardPriceXMLHandler tcg = new TcgPlayerCardPriceXMLHandler();
        // There are two product elements, and every asserted value comes from the second one (id
        // 7), so the first one's avgprice of 9 is not kept. The avgprice text " 2 " reads as 2, so
        // spaces around a number are accepted.
        parse("<products><product><id>1</id><avgprice>9</avgprice></product><product><id>7</id>"
                + "<hiprice>3.5</hiprice><lowprice>1.25</lowprice><avgprice> 2 </avgprice><foilavgprice>8</foilavgprice>"
                + "<link>http://store.example/7</link></product></products>", tcg);
        assertEquals("7", tcg.info.tcgPlayerId);
        assertEquals(1.25f, tcg.info.lowPrice, 0);
        assertEquals(2f, tcg.info.avgPrice, 0);
        assertEquals(3.5f, tcg.info.hiPrice, 0);
        assertEquals(8f, tcg.info.foilPrice, 0);
        assertEquals("http://store.example/7", tcg.info.getUrl());

        CardSharkPriceXMLHandler cardShark = new CardSharkPriceXMLHandler();
        parse("<response><price>0.45</price><foilprice>1.5</foilprice><url>http://shark.example/a</url></response>", cardShark);
        assertEquals(0.45f, cardShark.info.price, 0);
        assertEquals(1.5f, cardShark.info.foilprice, 0);
        assertEquals("http://shark.example/a", cardShark.info.getUrl());
    }

    @Test
    public void cardNamesAreCleanedBeforeTheyAreSent() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CardDataServer server = new CardDataServer(new File("stubs/standin")).useAsProxy();
        try {
            // Æ is sent as Ae
            assertEquals(0.15f, new TcgPlayerApi(app).getPrice("Æthertow", null).avgPrice, 0);
            // a hyphenated name is also asked for with spaces
            assertEquals(1f, new CardSharkApi(app).getPrice("Jack-in-the-Mox", null).price, 0);
            // A name with no price on the server gives null rather than a price object.
            assertNull(new CardSharkApi(app).getPrice("Cancel", null));
        } finally {
            server.stop();
        }
    }
}
