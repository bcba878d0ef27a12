/*
 * Hosts a single FileBrowserFragment built from this activity's intent, on phones and tablets
 * alike, with no details pane, and marks itself as not a top-level screen.
 */
package net.brisavia.filebrowser;

import net.brisavia.android.mtg.utils.MtgBaseActivity;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class FileBrowserActivity extends MtgBaseActivity<FileBrowserFragment> {

	@Override
	protected boolean useSingleFragmentOnTablets() {
		return true;
	}

	@Override
	protected FileBrowserFragment createMainFragment() {
		return FileBrowserFragment.newInstance(getIntent());
	}

	@Override
	protected MtgBaseFragment createDetailsFragment() {
		return null;
	}

	@Override
	protected boolean isTopLevelActivity() {
		return false;
	}
}
