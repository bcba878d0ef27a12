/*
 * Adds up card counts for a list report, one update call per distinct card, and formats them
 * through the card_list_report string.
 */
package net.brisavia.android.mtg.cardlists;

import android.content.Context;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class ListInfo {

		public int totalCount = 0;
		public int distinctCount = 0;
		public int spellsTotal = 0;
		public int spellsDistinct = 0;
		public int landsTotal = 0;
		public int landsDistinct = 0;
		public int creaturesTotal = 0;
		public int creaturesDistinct = 0;

		// Lands and creatures are counted apart, anything else counts as a spell
		public void update(int amount, int type) {
			// Each call counts as one distinct card. For example, update(4, land) then update(2,
			// creature) gives total 6, distinct 2, lands 4/1 and creatures 2/1.
			totalCount += amount;
			distinctCount++;
			switch (type) {
			case MtgTrackerContentProvider.DeckCards.CARDTYPE_LAND:
				landsDistinct++;
				landsTotal += amount;
				break;
			case MtgTrackerContentProvider.DeckCards.CARDTYPE_CREATURE:
				creaturesDistinct++;
				creaturesTotal += amount;
				break;
			default:
				spellsDistinct++;
				spellsTotal += amount;
				break;
			}
		}

		public CharSequence getMessage(Context context) {
			// Argument order must match the placeholders in card_list_report: totals, then land,
			// creature and spell pairs, each total before distinct.
			return String.format(
					context.getString(R.string.card_list_report), 
					totalCount,
					distinctCount,
					landsTotal, landsDistinct,
					creaturesTotal, creaturesDistinct, 
					spellsTotal, spellsDistinct
					);
		}
	}
