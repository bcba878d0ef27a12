/*
 * A SAX handler that builds one CardSharkCardPrice. The price object is created when a <response>
 * element starts. Text is gathered between tags, and the price, foilprice and url end tags copy
 * that text into the object.
 */
package net.brisavia.android.mtg.price.cardshark;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class CardSharkPriceXMLHandler extends DefaultHandler {
  public CardSharkCardPrice info;
  private String mContent;

  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {
    if (localName.equals("price")) {
      // Float.valueOf throws NumberFormatException on non-numeric text, which getOnlinePrice
      // catches and turns into null.
      info.price = Float.valueOf(mContent.trim());
    } else if (localName.equals("foilprice")) {
      info.foilprice = Float.valueOf(mContent.trim());
    } else if (localName.equals("url")) {
      info.url = mContent.trim();
    }

  }

  @Override
  public void startElement(String namespaceURI, String localName, String qName,
                           Attributes atts) throws SAXException {
    if (localName.equals("response")) {
      info = new CardSharkCardPrice();
    }
    // Reset at each start tag, so the text read at an end tag is what followed the last start tag.
    mContent = "";
  }

  @Override
  public void characters(char[] ch, int start, int length)
      throws SAXException {
    // SAX may deliver one element's text in several chunks, so the chunks are appended rather than
    // assigned.
    mContent += String.valueOf(ch, start, length);
  }

}
