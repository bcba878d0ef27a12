/*
 * Describes one play format for the format list: its display name, its id and whether the card's
 * legality in it is known and valid. An entry starts as not retrieved, and setValidity records the
 * result and marks it retrieved. getFormatView draws an entry with an unknown, valid or invalid
 * icon. convertFormatFromPosition turns the index of a name in the available_formats resource
 * array into a format id.
 */
package net.brisavia.android.mtg.search.card;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.deck.FormatUtils;
import net.brisavia.android.mtg.sql.MtgTrackerContentProvider;

public class FormatInfo {

	// Member variables
    private int 			mFormatId;
    
    /**
     * Stays false until setValidity is called, so mIsValid means nothing before that.
     */
    private boolean			mIsRetrieved = false;
	private boolean			mIsValid;
	private String			mString;

    // Constructor
    public FormatInfo(String formatName, int formatId) {
        mString = formatName;
        mFormatId = formatId;
    }
    
    @Override
    public String toString() {
    	// Built from the format id through FormatUtils, not from the display name passed to the
    	// constructor.
    	return FormatUtils.getFormatString(mFormatId);
    }
	
    public boolean isValid() {
    	return mIsValid;
    }

    public boolean isRetrieved() {
    	return mIsRetrieved;
    }

	/**
	 * Marks the legality as known, whatever the value.
	 */
	public void setValidity(boolean isValid) {
		mIsValid = isValid;
		mIsRetrieved = true;
	}
	
	public int getFormatId() {
		return mFormatId;
	}

	public String getDisplayString() {
		return mString;
	}
	
	/**
	 * Reuses convertView together with its FormatViewHolder tag when given one. With showValidity
	 * false, the icon stays in the layout but is invisible.
	 */
	static public View getFormatView(LayoutInflater inflater, View convertView, FormatInfo formatInfo, boolean showValidity) {
        FormatsAndSetsAdapter.FormatViewHolder holder;
        if (convertView == null) {
            // Inflated with no parent, so the list row does not depend on the ListView's layout
            // parameters.
            convertView = inflater.inflate(R.layout.format_list_item, null);
            holder = new FormatsAndSetsAdapter.FormatViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.format_name);
            holder.image = (ImageView) convertView.findViewById(R.id.format_valid_icon);
            convertView.setTag(holder);
        } else {
            // A recycled view must carry a FormatViewHolder tag with both text and image set.
            holder = (FormatsAndSetsAdapter.FormatViewHolder) convertView.getTag();
        }
        
        holder.text.setText(formatInfo.getDisplayString());

        if(!showValidity) {
            holder.image.setVisibility(View.INVISIBLE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
	        // Three icon states: unknown until validation reports, then valid or invalid.
	        if(!formatInfo.isRetrieved())
	        	holder.image.setImageResource(R.drawable.unknown);
	            else if(formatInfo.isValid())
					holder.image.setImageResource(R.drawable.valid);
	            else
	                holder.image.setImageResource(R.drawable.invalid);
        }
        
        return convertView;
	}

	// Maps a position in the available formats list to a format id
	public static int convertFormatFromPosition(int position) {
		
		// The cases must follow the order of R.array.available_formats, because the adapter pairs
		// names and ids by the same index. Any index beyond 11 gives FORMAT_UNKNOWN.
		switch(position) {
		case  0:	return MtgTrackerContentProvider.Decks.FORMAT_BLOCK;
		case  1:	return MtgTrackerContentProvider.Decks.FORMAT_STANDARD;
		case  2:	return MtgTrackerContentProvider.Decks.FORMAT_HISTORIC; 
		case  3:	return MtgTrackerContentProvider.Decks.FORMAT_PIONEER;
		case  4:	return MtgTrackerContentProvider.Decks.FORMAT_MODERN;
		case  5:	return MtgTrackerContentProvider.Decks.FORMAT_LEGACY;
		case  6:	return MtgTrackerContentProvider.Decks.FORMAT_VINTAGE;
		case  7:	return MtgTrackerContentProvider.Decks.FORMAT_EDH;
		case  8:	return MtgTrackerContentProvider.Decks.FORMAT_TINY_LEADERS;
		case  9:	return MtgTrackerContentProvider.Decks.FORMAT_DUEL_COMMANDER;
		case 10:	return MtgTrackerContentProvider.Decks.FORMAT_PAUPER;
		case 11:	return MtgTrackerContentProvider.Decks.FORMAT_OATHBREAKER;
		}
        
        return MtgTrackerContentProvider.Decks.FORMAT_UNKNOWN;
	}
	
}
