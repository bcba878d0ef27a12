/*
 * One card's price, with its link, a missing flag, and one day in milliseconds.
 */
package net.brisavia.android.mtg.price;

public interface CardPrice extends Price {

    long MILISECONDS_FOR_1_DAY = 1000 * 60 * 60 * 24;

    String getUrl();

    boolean isMissing();

}
