/*
 * Backs the sets list of a format: each row is a recycled view carrying a SetViewHolder in its
 * tag, and the holder fills in the set name and symbol. The adapter registers itself as the
 * listener for symbol downloads, so a finished download rebinds every visible row rather than
 * touching one view. The display metrics are read once from the activity's default display and
 * shared by all holders for image scaling.
 */
package net.brisavia.android.mtg.format;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.search.tasks.GetSetImageTask;

public class SimpleSetsAdapter extends BaseAdapter implements GetSetImageTask.SetImageTaskListener {

	private Activity mActivity;
	private LayoutInflater mInflater;
	private List<SetInfo> mSetsArray;
	private DisplayMetrics mMetrics;

	public SimpleSetsAdapter(Activity activity, List<SetInfo> list) {
		mActivity = activity;
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMetrics = new DisplayMetrics();
		// Metrics are read once here, so a later display change is not picked up by this adapter.
		mActivity.getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
		mSetsArray = list;
	}

	@Override
	public int getCount() {
		return mSetsArray.size();
	}

	@Override
	public Object getItem(int position) {
		return mSetsArray.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		SetInfo set = (SetInfo) getItem(position);
		
		if (view == null) {
			// A holder is created only for a newly inflated view; recycled views reuse the holder
			// stored in their tag.
			view = mInflater.inflate(R.layout.simple_set_list_item, null);
			SetViewHolder holder = new SetViewHolder(view, mMetrics);
			view.setTag(holder);
		}
		
		SetViewHolder holder = (SetViewHolder) view.getTag();
		
		// Passing the adapter as listener means the download result goes to notifyDataSetChanged,
		// and each row is bound again through populateSet, which checks the disk first.
		holder.populateSet(set, mActivity, this);
		
		return view;
	}

	@Override
	public void onDownloadSetImageCompleted(Bitmap bm, String code) {
		// The bitmap and set code are not used directly; rebinding the rows picks up the new
		// image.
		notifyDataSetChanged();
	}

}
