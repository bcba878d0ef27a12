/*
 * Base type of every price; isOld marks a price as aged.
 */
package net.brisavia.android.mtg.price;

public interface Price {

    boolean isOld();

}
