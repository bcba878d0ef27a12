/*
 * A SAX handler that builds one TcgPlayerCardPrice. It starts a new price object at each <product>
 * element and copies the text of the price, id and link end tags into it. If a reply holds several
 * products, info ends as the last one.
 */
package net.brisavia.android.mtg.price.tcgplayer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class TcgPlayerCardPriceXMLHandler extends DefaultHandler {
  public TcgPlayerCardPrice info;
  private String mContent = "";


  @Override
  public void endElement(String namespaceURI, String localName, String qName)
      throws SAXException {
    if (localName.equals("avgprice")) {
      info.avgPrice = Float.valueOf(mContent.trim());
    } else if (localName.equals("lowprice")) {
      info.lowPrice = Float.valueOf(mContent.trim());
    } else if (localName.equals("hiprice")) {
      info.hiPrice = Float.valueOf(mContent.trim());
    } else if (localName.equals("foilavgprice")) {
      info.foilPrice = Float.valueOf(mContent.trim());
    } else if (localName.equals("id")) {
      info.tcgPlayerId = mContent.trim();
    } else if (localName.equals("link")) {
      info.setUrl(mContent.trim());
    }

  }

  @Override
  public void startElement(String namespaceURI, String localName, String qName,
                           Attributes atts) throws SAXException {
    if (localName.equals("product")) {
      info = new TcgPlayerCardPrice();
    }
    // Cleared at each start tag, so an end tag sees only the text after the most recent start tag.
    mContent = "";
  }

  @Override
  public void characters(char[] ch, int start, int length)
      throws SAXException {
    // Text may arrive in several chunks per element, so each chunk is appended.
    mContent += String.valueOf(ch, start, length);
  }

}
