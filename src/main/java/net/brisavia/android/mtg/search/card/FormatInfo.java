package net.brisavia.android.mtg.search.card;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.deck.FormatUtils;

/**
 * Validity has three states: not yet retrieved, valid and invalid. isValid only has meaning once
 * isRetrieved is true.
 */
public class FormatInfo {

	// Member variables
    private int 			mFormatId;
    
    private boolean			mIsRetrieved = false;
	private boolean			mIsValid;
	private String			mString;

    // Constructor
    public FormatInfo(String sFormatName, int iFormatId) {
        mString = sFormatName;
        mFormatId = iFormatId;
    }
    
    /**
     * Uses the format id, not the display string passed to the constructor.
     */
    @Override
    public String toString() {
    	return FormatUtils.getFormatString(mFormatId);
    }
	
    public boolean isValid() {
    	return mIsValid;
    }

    public boolean isRetrieved() {
    	return mIsRetrieved;
    }

	/**
	 * Marks the result as retrieved, so the list then shows a valid or invalid icon instead of the
	 * unknown one.
	 */
	public void setValidity(boolean mIsValidFormat) {
		mIsValid = mIsValidFormat;
		mIsRetrieved = true;
	}
	
	public int getFormatId() {
		return mFormatId;
	}

	public String getDisplayString() {
		return mString;
	}
	
	/**
	 * Reuses convertView together with its FormatViewHolder tag when given one. With bShowValidity
	 * false, the icon stays in the layout but is invisible.
	 */
	static public View getFormatView(LayoutInflater Inflater, View convertView, FormatInfo formatInfo, boolean bShowValidity) {
        FormatsAndSetsAdapter.FormatViewHolder holder;
        if (convertView == null) {
            convertView = Inflater.inflate(R.layout.format_list_item, null);
            holder = new FormatsAndSetsAdapter.FormatViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.format_name);
            holder.image = (ImageView) convertView.findViewById(R.id.format_valid_icon);
            convertView.setTag(holder);
        } else {
            holder = (FormatsAndSetsAdapter.FormatViewHolder) convertView.getTag();
        }
        
        holder.text.setText(formatInfo.getDisplayString());

        if(!bShowValidity) {
            holder.image.setVisibility(View.INVISIBLE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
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
	public static int convertFormatFromPosition(int iPos) {
		
		switch(iPos) {
		case  0:	return 1;
		case  1:	return 2;
		case  2:	return 12; 
		case  3:	return 11;
		case  4:	return 7;
		case  5:	return 4;
		case  6:	return 5;
		case  7:	return 6;
		case  8:	return 8;
		case  9:	return 9;
		case 10:	return 3;
		case 11:	return 10;
		}
        
        return 0;
	}
	
}
