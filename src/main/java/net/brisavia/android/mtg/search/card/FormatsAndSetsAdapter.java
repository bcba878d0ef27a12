/*
 * Merges two sections into one list: a "format" header at position 0, the formats, a "set" header,
 * then the rows of a SetsAdapter. With F formats, the formats fill positions 1 to F, the set
 * header is at F+1, and sets start at F+2. getItem, getItemViewType and getConvertedPosition all
 * use the same arithmetic to find a row's section. Headers give a null item, view types 0 and 2,
 * and cannot be clicked. The constructor builds the formats from a resource array and starts their
 * validation; when it finishes, the list is redrawn on the UI thread.
 */
package net.brisavia.android.mtg.search.card;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.card.tasks.ValidateCardFormatTask;
import net.brisavia.android.mtg.utils.MtgBaseFragment;

public class FormatsAndSetsAdapter extends BaseAdapter implements ValidateCardFormatTask.FormatValidationListener {

	/**
	 * The two section headers, which are not formats or sets.
	 */
	static private final int NUM_HEADERS 		= 2;
	
	private SetsAdapter					mSetsAdapter;
	private List<FormatInfo> 			mFormatsArray;
	
	private LayoutInflater 				mInflater;
	private MtgBaseFragment mFragment;

	
	/**
	 * Shared with FormatInfo.getFormatView; header rows fill in only text.
	 */
	static public class FormatViewHolder {
		public TextView text;
		public ImageView image;
	}

	public FormatsAndSetsAdapter(MtgBaseFragment fragment, List<SetInfo> setsArray, String cardId, String cardName) {
        Context context = fragment.getContext();
	    mFragment = fragment;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
       
        // Build format array 
    	mFormatsArray = new ArrayList<FormatInfo>();
    	String formatNames[] = context.getResources().getStringArray(R.array.available_formats);
		for(int i = 0; i < formatNames.length; i++)
			mFormatsArray.add(new FormatInfo(formatNames[i], FormatInfo.convertFormatFromPosition(i)));
		
		// Validate
		new ValidateCardFormatTask(context, mFormatsArray, cardId, this).executeSomehow();
        
		mSetsAdapter = new SetsAdapter(fragment, setsArray, cardId, cardName);
	}

	@Override
	public void onFormatValidationCompleted() {
        mFragment.runOnUiThread(
			new Runnable() {
				@Override
				public void run() {
					notifyDataSetChanged();
				}
        	});
		
	}

	
	
	@Override
	public int getCount() {
		// For example, 12 formats and 5 sets give 19 rows.
		return mFormatsArray.size() + mSetsAdapter.getCount() + NUM_HEADERS;
	}

	/**
	 * Gives the index within the row's own section, with 0 for either header. With 12 formats,
	 * position 15 becomes 14, then 2 after the formats, and finally set index 1.
	 */
	public int getConvertedPosition(int position) {
	    if (position == 0) {
	        return 0;
	    }
	    int converted = position - 1;
	    if (converted < mFormatsArray.size()) {
	        return converted;
	    }
	    converted -= mFormatsArray.size();
	    if (converted == 0) {
	        return 0;
	    }
	    return converted - 1;
    }

    @Override
	public Object getItem(int position) {
	    if (position == 0) {
	        return null;
	    }
	    int converted = position - 1;
	    if (converted < mFormatsArray.size()) {
	        return mFormatsArray.get(converted);
	    }
	    converted -= mFormatsArray.size();
	    if (converted == 0) {
	        return null;
	    }
	    return mSetsAdapter.getItem(converted - 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Four types keep recycled rows of each kind apart: format header, format, set header and
		// set. Both headers use the same layout but different types.
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
	    if (position == 0) {
	        return 0;
	    }
	    int converted = position - 1;
	    if (converted < mFormatsArray.size()) {
	        return 1;
	    }
	    converted -= mFormatsArray.size();
	    if (converted == 0) {
	        return 2;
	    }
	    return 3;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only format and set rows can be clicked; both headers are disabled.
		return 	getItemViewType(position) == 1 || 
				getItemViewType(position) == 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Object o = getItem(position);
		
		// Header
        if(o == null)
        	return getHeaderView(convertView, position);
		
		if(o instanceof SetInfo) {
			// SetsAdapter gets the index within its own section, not the merged position.
			return mSetsAdapter.getView(getConvertedPosition(position), convertView, parent);
		} else if(o instanceof FormatInfo) {
			FormatInfo f = (FormatInfo) o;
			return FormatInfo.getFormatView(mInflater, convertView, f, true);
		}
		
		return convertView;
	}

	private View getHeaderView(View convertView, int position) {
        FormatViewHolder holder;
        if (convertView == null) {
        	convertView = mInflater.inflate(android.R.layout.preference_category, null);
            holder = new FormatViewHolder();
            holder.text = (TextView) convertView.findViewById(android.R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (FormatViewHolder) convertView.getTag();
        }
        
        if(position == 0) { 
        	holder.text.setText(getString(R.string.format));
        } else {
        	holder.text.setText(getString(R.string.set));
        }

        return convertView;
	}

	/**
	 * Matches getConvertedPosition for set rows: with 12 formats, position 14 gives 14 - 12 - 2 =
	 * 0.
	 */
	public int convertoToSetsIndex(int position) {
		return position - mFormatsArray.size() - NUM_HEADERS;
	}
	
	/**
	 * Resolved through the fragment, because the adapter keeps no Context field.
	 */
	private String getString(int formatResId) {
	    return mFragment.getString(formatResId);
	}
	
}
