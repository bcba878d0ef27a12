/*
 * Top-level screen listing all formats. On a layout with a detail pane, choosing a format, or
 * receiving an intent that names one, replaces the details fragment and highlights that format in
 * the list. Without a pane, opening details is left to the base activity. Intent extras are
 * checked both on resume and on each new intent.
 */
package net.brisavia.android.mtg.format;

import android.content.Intent;
import android.os.Bundle;

import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class FormatListActivity extends MtgBaseActivity<FormatListFragment> {

	@Override
	protected FormatListFragment createMainFragment() {
		return FormatListFragment.newInstance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		parseIntentParameters(getIntent());
	}

	private void parseIntentParameters(Intent intent) {
		// -1 marks an intent with no format extra, which leaves the screen unchanged.
		int formatId = intent.getIntExtra(FormatDetailsFragment.ARGUMENT_FORMAT_INT, -1);
		if (formatId != -1 && hasDetailFragment()) {
			// The whole extras bundle is forwarded, so a card name or position in the intent also
			// reaches the details fragment.
			setDetailsFragment(FormatDetailsFragment.newInstance(intent.getExtras()));
			setSelectedFormat(formatId);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		parseIntentParameters(intent);
	}

	@Override
	public void openFormatDetails(int formatId) {
		if (hasDetailFragment()) {
			Bundle extras = new Bundle();
			extras.putInt(FormatDetailsFragment.ARGUMENT_FORMAT_INT, formatId);
			setDetailsFragment(FormatDetailsFragment.newInstance(extras));
			setSelectedFormat(formatId);
		} else {
			// Without a detail pane the base activity handles opening, and no highlight is set
			// here.
			super.openFormatDetails(formatId);
		}
	}

	private void setSelectedFormat(int format) {
		getMainFragment().setSelectedFormat(format);
	}

	@Override
	protected boolean isTopLevelActivity() {
		return true;
	}

}
