/*
 * Combines several section adapters into one ListAdapter in which each section, from
 * mInitialSection up to mNumSections, is preceded by one header row. Every position-based method
 * walks the sections the same way. A position of 0 at a section start is that section's header.
 * Otherwise one is subtracted for the header, and the section's count is either matched or
 * subtracted before moving on. adapters, separators and mNumSections are not set here, so a
 * subclass must fill them before the list asks for counts. As a DataSetObserver, the class passes
 * onChanged and onInvalidated on to the single observer the list registered.
 */
package net.brisavia.android.mtg.utils;

import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import net.brisavia.android.mtg.R;

/**
 * Multi cursor adapter supporting section headers and quick action view listener.
 */
public abstract class MtgMultiCursorAdapter extends DataSetObserver implements ListAdapter {
    /**
     * Adapters to use for the sections.
     */
    protected ISectionAdapter[] adapters;
    /**
     * Number of sections.
     */
    protected int mNumSections;

    /**
     * Initial section position.
     */
    protected int mInitialSection = 0;

    /**
     * Header objects for the sections; each SectionSeparator toggles the adapter at its own
     * section index.
     */
    protected SectionSeparator[] separators;
    /**
     * Only one observer is kept: registering a second replaces the first, and unregistering clears
     * it whichever observer is passed.
     */
    private DataSetObserver mDataSetObserver;
    /**
     * If to enable quick actions.
     */
    protected boolean mQuickAction;

    /**
     * Sections with an index below initialSection are skipped by every section walk in this class.
     */
    public MtgMultiCursorAdapter(int initialSection) {
        mInitialSection = initialSection;
    }

    /**
     * Header rows are disabled (see isEnabled), so not all items are enabled.
     */
    public boolean areAllItemsEnabled() {
        return false;
    }

    public final boolean hasStableIds() {
        return false;
    }

    /**
     * Reports non-empty whatever getCount returns.
     */
    public final boolean isEmpty() {
        return false;
    }

    public int getCount() {
        // One header row per section, counted as adapters.length - mInitialSection, plus each
        // section's rows. For example, with 3 adapters, initial section 1, mNumSections 3 and
        // section counts 2 and 4, this gives 2 headers + 6 rows = 8. The header count agrees with
        // the loop only when mNumSections equals adapters.length.
        int total = adapters.length - mInitialSection;
        for (int x = mInitialSection; x < mNumSections; x++) {
            total += adapters[x].getCount();
        }
        return total;
    }

    /**
     * Returns 0 for headers and x + 1 for rows of section x, which fits getViewTypeCount. With
     * counts 2 and 3 from section 0, the layout is: 0 header, 1-2 section 0, 3 header, 4-6 section
     * 1. Tracing position 4: 4 becomes 3, and 3 is not below 2, so subtract 2 to get 1. Next
     * section: 1 is not 0, it becomes 0, and 0 is below 3, so the type is 2.
     */
    public int getItemViewType(int position) {
        for (int x = mInitialSection; x < mNumSections; x++) {
            if (position == 0) {
                return 0;
            }
            position--;
            if (position < adapters[x].getCount()) {
                return x + 1;
            }
            position -= adapters[x].getCount();
        }
        // Positions past the last section fall through as type 0, so they are treated like headers
        // and are disabled.
        return 0;
    }

    public int getViewTypeCount() {
        return mNumSections + 1;
    }

    public final boolean isEnabled(int position) {
        return getItemViewType(position) != 0;
    }

    /**
     * Same walk as getItemViewType. The result is null for headers and out-of-range positions;
     * otherwise the section adapter receives the section-local index.
     */
    public final Object getItem(int position) {
        for (int x = mInitialSection; x < mNumSections; x++) {
            if (position == 0) {
                return null;
            }
            position--;
            if (position < adapters[x].getCount()) {
                return adapters[x].getItem(position);
            }
            position -= adapters[x].getCount();
        }
        return null;
    }

    /**
     * Headers and out-of-range positions get id 0.
     */
    public final long getItemId(int position) {
        for (int x = mInitialSection; x < mNumSections; x++) {
            if (position == 0) {
                return 0;
            }
            position--;
            if (position < adapters[x].getCount()) {
                return adapters[x].getItemId(position);
            }
            position -= adapters[x].getCount();
        }
        return 0;
    }

    public final void registerDataSetObserver(DataSetObserver dataSetObserver) {
        mDataSetObserver = dataSetObserver;
    }

    public final void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        mDataSetObserver = null;
    }

    /**
     * Called when this object is notified as an observer; the notification is passed on only if
     * the list has registered an observer.
     */
    public final void onChanged() {
        if (mDataSetObserver != null) {
            mDataSetObserver.onChanged();
        }
    }

    public final void onInvalidated() {
        if (mDataSetObserver != null) {
            mDataSetObserver.onInvalidated();
        }
    }

    /**
     * Get column value for a given view position.
     *
     * @param columnName Column name.
     * @param position   View position.
     * @return The column value.
     */
    public String getColumnAtPosition(String columnName, int position) {
        // Positions here include header rows, and a header position yields null.
        for (int x = mInitialSection; x < mNumSections; x++) {
            if (position == 0) {
                return null;
            }
            position--;
            if (position < adapters[x].getCount()) {
                return adapters[x].getColumnAtPosition(columnName, position);
            }
            position -= adapters[x].getCount();
        }
        return null;
    }

    /**
     * Get column value for a given card position (without separators).
     *
     * @param columnName   Column name.
     * @param cardPosition Card position.
     * @return Column value.
     */
    public String getColumnByCardPosition(String columnName, int cardPosition) {
        // cardPosition counts cards only, so no header is subtracted. With counts 2 and 3,
        // cardPosition 3 becomes 3 - 2 = 1, which is read from section 1.
        for (int x = mInitialSection; x < mNumSections; x++) {
            final int sectionLength = adapters[x].getCount();
            if (cardPosition < sectionLength) {
                return adapters[x].getColumnAtPosition(columnName, cardPosition);
            }
            cardPosition -= sectionLength;
        }
        return null;
    }

    /**
     * Tell all adapters to notify data set changed.
     */
    public void notifyDataSetChanged() {
        // Only the walked sections are notified; this adapter's own registered observer is not
        // called here.
        for (int x = mInitialSection; x < mNumSections; x++) {
            adapters[x].notifyDataSetChanged();
        }
    }

    /**
     * Only stored; nothing in this class reads the flag.
     */
    public void setEnableQuickActions(boolean quickActionSetEnabled) {
        mQuickAction = quickActionSetEnabled;
    }

    /**
     * Marks the quick action icon as active after an item long click.
     *
     * @param view View.
     */
    public final void onItemLongClick(View view) {
        QuickActionCursorAdapter.onItemLongClick(view);
    }

    /**
     * Get number of cards.
     *
     * @return Number of cards in the list.
     */
    public int getCardListCount() {
        // Sums the rows of the walked sections without headers. A collapsed SectionAdapter
        // contributes 0 because its getCount returns 0.
        int total = 0;
        for (int x = mInitialSection; x < mNumSections; x++) {
            total += adapters[x].getCount();
        }
        return total;
    }

    /**
     * Get card position by removing the section separators before it.
     *
     * @param cardPosition List position including separators.
     * @return Position only counting cards.
     */
    public int getRealCardPosition(int cardPosition) {
        // Subtracts one for each header at or before the position. With counts 2 and 3, list
        // position 4 goes through section 0 (scc 3, pos 3, then scc 1) and section 1 (scc 0, pos
        // 2), so the result is 2. Header position 3 also gives 2, the index of the card that
        // follows it.
        int position = cardPosition;
        int sectionCardCount = cardPosition;
        for (int x = mInitialSection; x < mNumSections; x++) {
            if (sectionCardCount == 0) {
                break;
            }
            sectionCardCount--;
            position--;
            if (sectionCardCount < adapters[x].getCount()) {
                break;
            }
            sectionCardCount -= adapters[x].getCount();
        }
        return position;
    }

    public void setSelectedColumnAndValue(String column, String value) {
        // Unlike the other loops, this reaches every adapter, including those before
        // mInitialSection, and makes each one redraw.
        for (ISectionAdapter adapter : adapters) {
            adapter.setSelectedColumnAndValue(column, value);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Header row for one section. A click toggles that section's expanded state and swaps the
     * arrow icon. It reads the enclosing adapter's adapters array.
     */
    public class SectionSeparator implements View.OnClickListener {
        private LayoutInflater mInflater;
        private int mPosition;
        /**
         * The last view bound by getView; updateImageDisplay reads it, so getView must run before
         * onClick.
         */
        private View mView;
        private String mText;

        public SectionSeparator(LayoutInflater inflater, int sectionPosition) {
            mInflater = inflater;
            mPosition = sectionPosition;
        }

        /**
         * Click listener for section headers.
         *
         * @param view Header view.
         */
        public void onClick(View view) {
            // The icon is updated after toggling so it shows the new expanded state.
            adapters[mPosition].toggle();
            updateImageDisplay();
        }

        private void updateImageDisplay() {
            ImageView imageView = (ImageView) mView.findViewById(R.id.sectionSeparatorImage);
            if (adapters[mPosition].isExpanded()) {
                imageView.setImageResource(R.drawable.ic_section_expanded);
            } else {
                imageView.setImageResource(R.drawable.ic_section_compacted);
            }
        }

        public void setText(String text) {
            mText = text;
        }

        /**
         * Get header view.
         *
         * @param view Existing view.
         * @return Drawable view.
         */
        public View getView(View view) {
            // Reuses the recycled view or inflates a new one. The click listener and text are
            // bound again so that a recycled header acts for this section.
            mView = view;
            if (view == null) {
                mView = mInflater.inflate(R.layout.list_item_section_separator, null);
            }
            mView.setOnClickListener(this);
            TextView sepaText = (TextView) mView.findViewById(R.id.sectionSeparatorText);
            sepaText.setText(mText);
            updateImageDisplay();
            return mView;
        }
    }
}
