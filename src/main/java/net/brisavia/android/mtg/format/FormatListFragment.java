/*
 * Lists every available format from a string array resource and reports a tap to the hosting
 * activity by format id. A selected format id is remembered in the fragment so it survives until
 * the adapter exists, then passed to the adapter, which tints the matching row and clears the tint
 * on all others.
 */
package net.brisavia.android.mtg.format;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.card.FormatInfo;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class FormatListFragment extends MtgBaseFragment implements AdapterView.OnItemClickListener {

	private FormatListAdapter mAdapter;
	/**
	 * -1 means no format is selected.
	 */
	private int mSelectedFormat = -1;
	
	public static FormatListFragment newInstance() {
		return new FormatListFragment();
	}

	@Override
	public String getTitle() {
		return getString(R.string.menu_formats);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ListView formatsList = (ListView) view.findViewById(R.id.formatslist);
		// The stored selection is passed in so a format chosen before the view was created is
		// highlighted once it appears.
		mAdapter = new FormatListAdapter(getContext(), mSelectedFormat);
		formatsList.setAdapter(mAdapter);
		formatsList.setOnItemClickListener(this);
	}
	
	/**
	 * Holds one FormatInfo per entry of the available formats array, in array order.
	 */
	public static class FormatListAdapter extends BaseAdapter {
		
		private LayoutInflater mInflater;
		private ArrayList<FormatInfo> mFormatsArray;
		private int mSelectedFormat;

		
		public FormatListAdapter(Context context, int selectedFormat) {
			mInflater = LayoutInflater.from(context);
			mSelectedFormat = selectedFormat;
			mFormatsArray = new ArrayList<FormatInfo>();
			String[] formatsArray = context.getResources().getStringArray(R.array.available_formats);
			FormatInfo info;
			for (int i = 0; i < formatsArray.length; i++) {
					// The format id is derived from the entry's index in the array, so the array
					// order and that conversion must stay in step.
					info = new FormatInfo(formatsArray[i], FormatInfo.convertFormatFromPosition(i));
					mFormatsArray.add(info);
			}
		}
		
		public int getCount() {
			return mFormatsArray.size();
		}

		public FormatInfo getItem(int pos) {
			return mFormatsArray.get(pos);
		}

		public long getItemId(int pos) {
			// Ids are positions, since the list never changes after construction.
			return pos;
		}

		public View getView(int pos, View convertView, ViewGroup parent) {
			FormatInfo format = getItem(pos);
			convertView = FormatInfo.getFormatView(mInflater, convertView, getItem(pos), false);
			applySelectionIfNeeded(convertView, format);
			return convertView;
		}
		
		private void applySelectionIfNeeded(View view, FormatInfo format) {
			// Every bound row's background is set either way, so a recycled view never keeps a
			// previous row's highlight.
			if (mSelectedFormat != -1 && format.getFormatId() == mSelectedFormat) {
				view.setBackgroundColor(Color.argb(50, 100, 100, 0));
			} else {
				view.setBackgroundColor(Color.TRANSPARENT);
			}
		}
		
		public void setSelectedFormat(int format) {
			mSelectedFormat = format;
			// Rebinding all rows moves the highlight to the new format.
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The format is taken from the adapter by position, and its id, not the position, goes to
		// the activity.
		FormatInfo format = (FormatInfo) parent.getAdapter().getItem(position);
		getMtgActivity().openFormatDetails(format.getFormatId());
	}

	@Override
	protected int getFragmentResId() {
		return R.layout.fragment_format_list;
	}
	
	public void setSelectedFormat(int formatInt) {
		mSelectedFormat = formatInt;
		// Before the view exists only the field is set; onViewCreated passes it on later.
		if (mAdapter != null) {
			mAdapter.setSelectedFormat(formatInt);
		}
	}
	
}
