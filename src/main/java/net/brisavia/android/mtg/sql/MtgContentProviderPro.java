/*
 * Adds nothing; it serves exactly like MtgContentProvider.
 */
package net.brisavia.android.mtg.sql;

public class MtgContentProviderPro extends MtgContentProvider {
}
