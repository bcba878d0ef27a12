package net.brisavia.android.mtg.format;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;

import java.util.List;

import net.brisavia.android.mtg.search.card.SetInfo;

/**
 * Holds the adapter's dependencies. The fields are public and stay unset until SimpleSetsAdapter's
 * constructor fills them.
 */
public class SimpleSetsAdapterData {
	public Activity mActivity;
	public LayoutInflater mInflater;
	public List<SetInfo> mSetsArray;
	public DisplayMetrics mMetrics;
}
