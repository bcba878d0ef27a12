/*
 * Empty data holder, the result type of GetPlaneswalkerPointsTask.
 */
package net.brisavia.android.mtg.profiles;

public class PlaneswalkerPointsInfo {
}
