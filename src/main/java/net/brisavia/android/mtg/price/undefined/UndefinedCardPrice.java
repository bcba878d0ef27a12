/*
 * Card price with no data, returned by the UNDEFINED engine: it has a null URL and is never
 * missing or old.
 */
package net.brisavia.android.mtg.price.undefined;

import net.brisavia.android.mtg.price.CardPrice;

public class UndefinedCardPrice implements CardPrice {

    @Override
    public String getUrl() {
        return null;
    }

    @Override
    public boolean isMissing() {
        return false;
    }

    @Override
    public boolean isOld() {
        return false;
    }

}
