/*
 * Shows the card image for one printing of a card at a time, with arrows to step through the
 * printings, the set name and symbol, and prices. setCurrentCursor must store the card name, id
 * and set list before onViewSelected runs, because updateCurrentSet reads mSetsArray right away.
 * mCurrentSet is the shared index into that list. Every change of set goes through
 * updateCurrentSet, which shows a placeholder and starts the image, symbol and price loads for
 * that set. The two download callbacks then check that their result still matches the current set
 * before they show it.
 */
package net.brisavia.android.mtg.search.card;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.List;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.price.PriceView;
import net.brisavia.android.mtg.search.card.tasks.DownloadImageTask;
import net.brisavia.android.mtg.search.tasks.GetSetImageTask;

public class CardImageTab extends CardGenericTab implements DownloadImageTask.DownloadImageTaskListener, GetSetImageTask.SetImageTaskListener {
	
	/**
	 * The last card bitmap that was shown, kept so releaseBitmap can recycle it before the next
	 * set loads or when the view is destroyed.
	 */
	private Bitmap 				mLastBitmap = null;
	private List<SetInfo>  		mSetsArray;
	private String				mCardName;
	private String				mCardId;
	/**
	 * Index into mSetsArray; the arrow handlers keep it between 0 and size-1, and it starts at the
	 * first set.
	 */
	private int					mCurrentSet;
	
    /**
     * Both scales stay 0 until the first tap on the image, so 0 means they are not computed yet.
     */
    private float mCardImageXScale;
    private float mCardImageYScale;

    private FragmentActivity mActivity;
    private PriceView mPriceView;
  
    public CardImageTab(CardFragment fragment, int id, int layoutResId, ViewGroup root) {
    	super(fragment, id, layoutResId, root);
        mActivity = fragment.getActivity();
    	mCurrentSet = 0;
    }

    @Override
    protected void onViewSelected(View view) {
    	findViewById(R.id.arrow_right).setOnClickListener(this);
    	findViewById(R.id.arrow_left).setOnClickListener(this);
    	findViewById(R.id.card_image_set_name).setOnClickListener(this);
    	findViewById(R.id.card_image).setOnClickListener(this);
    	mPriceView = (PriceView) findViewById(R.id.price_image_tab);
    	updateCurrentSet(false);
    }
    
    @Override
	public void onClick(View v) {
		
		if (v == null) {
			
			super.onClick(v);
			
		} else if (v.getId() == R.id.arrow_left) {
			
			showPrevSetImage();
			
		} else if (v.getId() == R.id.arrow_right) {
			
			showNextSetImage();
			
		} else if (v.getId() == R.id.card_image_set_name) {
			
			mFragment.openSetsLegal();
			
		} else if (v.getId() == R.id.card_image) {
			
			toggleCardImageSize(v);
			
		} else {
			
			super.onClick(v);
			
		}
		
	}
	
    /**
     * Each scale is worked out on its own axis, so the image fills the screen even if that changes
     * its shape. For example, a 1080x1920 screen and a 540x750 view give an X scale of 2.0 and a Y
     * scale of 2.56. A scale of exactly 1 means normal size, so the tap enlarges the image; any
     * other scale, even partway through an animation, shrinks it back.
     */
    private void toggleCardImageSize(View view) {
        // If first time, determine ratios
        if (mCardImageXScale == 0) {
            Display display = mActivity.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            mCardImageXScale = (float) size.x / view.getWidth();
            mCardImageYScale = (float) size.y / view.getHeight();
        }

        if (view.getScaleX() == 1) {
            view.animate().scaleX(mCardImageXScale).scaleY(mCardImageYScale).start();
        } else {
            view.animate().scaleX(1).scaleY(1).start();
        }
    }

    /**
     * Clamps at the first set. A tap there keeps the same index but still reloads that set.
     */
    private synchronized void showPrevSetImage() {
    	
    	mCurrentSet--;
    	
    	if (mCurrentSet < 0) {
    		
    		mCurrentSet = 0;
    		
    	}
    	
    	updateCurrentSet();
    	
    }
    
    /**
     * Clamps at the last set. With 3 sets, index 2 becomes 3 and is set back to 2.
     */
    private synchronized void showNextSetImage() {
    	
    	mCurrentSet++;
    	
    	if (mCurrentSet > (mSetsArray.size()-1)) {
    		
    		mCurrentSet = mSetsArray.size() - 1;
    	}
    	
    	updateCurrentSet();
    }

    private void updateCurrentSet() {
        updateCurrentSet(true);
    }

    /**
     * animate is false only on the first display from onViewSelected, so the placeholder and the
     * loaded image fade in only when the user changes sets.
     */
    private void updateCurrentSet(boolean animate) {
    
      	// Show loading
    	TextView loading = (TextView) findViewById(R.id.card_loading);
    	loading.setText(getString(R.string.card_image_loading));
    	loading.setVisibility(View.VISIBLE);

    	ImageView imageView = (ImageView) findViewById(R.id.card_image);

    	// Drops the previous set's bitmap and shows the unknown-card placeholder until the new
    	// download reports back.
    	releaseBitmap();
        imageView.setImageResource(R.drawable.unknown_card);
        if (animate) {
            imageView.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
            imageView.setAnimation(animation);
            animation.start();
        }

        // If no sets exist
    	if (mSetsArray.isEmpty()) {
    		
    		findViewById(R.id.arrow_left).setVisibility(View.GONE);
    		findViewById(R.id.arrow_right).setVisibility(View.GONE);
    		
    	} else { // Update set:
    		
	        SetInfo set = mSetsArray.get(mCurrentSet);
	    	
    		((TextView) findViewById(R.id.card_image_set_name)).setText(set.getName());
	
	    	// Single element set
	        if (mSetsArray.size() == 1) {
	     
	    		findViewById(R.id.arrow_left).setVisibility(View.GONE);
	    		findViewById(R.id.arrow_right).setVisibility(View.GONE);
	    		
	    	} else {
	
	    		findViewById(R.id.arrow_left).setVisibility(View.VISIBLE);
	    		findViewById(R.id.arrow_right).setVisibility(View.VISIBLE);
	    		// The arrows are disabled at the ends. With 3 sets at index 0, left is off and
	    		// right is on; at index 2 it is the other way round.
	    		findViewById(R.id.arrow_left).setEnabled(mCurrentSet > 0);
	    		findViewById(R.id.arrow_right).setEnabled(mCurrentSet < (mSetsArray.size()-1));
	    		
	    	}
	    	
	        // Download card image
	        String multiverseId = set.getMultiverseId();
	        String imageNumber = set.getNumber();
	        // Asks the earlier download to cancel. onDownloadCardImageCompleted also throws away
	        // any image whose multiverse id is not the current set's.
	        if (mLoadImageTask != null) {
	            mLoadImageTask.cancel(true);
	        }
	        // animate is passed through and handed back in the callback, which uses it to decide
	        // whether the loaded image fades in.
	        mLoadImageTask = new DownloadImageTask(this, getContext(), animate);
	        mLoadImageTask.executeSomehow(mCardName, set.getImageDir(), multiverseId, imageNumber, set.getShortName(), set.getScryfallId());
	
	        mPriceView.setPriceViews(set, mCardName, mCardId, mFragment);
	        
	    	// Hide set image until it is loaded
	    	findViewById(R.id.card_image_set_image).setVisibility(View.INVISIBLE);

	    	
	        // Same pattern for the set symbol; onDownloadSetImageCompleted compares set names
	        // instead of ids.
	        if (setImageTask != null) {
	        	setImageTask.cancel(true);
	        }
	        setImageTask = new GetSetImageTask(set, this);
	        setImageTask.executeSomehow();

    	}

    }
    
	private void releaseBitmap() {
		if(mLastBitmap != null)
			mLastBitmap.recycle();
	}

   private GetSetImageTask setImageTask;
   private DownloadImageTask mLoadImageTask;

	/**
	 * Only stores the data and does not refresh the view; call setCurrentSet or wait for
	 * onViewSelected to show it.
	 */
	public void setCurrentCursor(Cursor cardCursor, String cardName, String cardId, List<SetInfo> setsArray) {
		mCardName = cardName;
		mCardId = cardId;
		mSetsArray = setsArray;
	}

	/**
	 * A null symbol is ignored, so the symbol stays invisible. Any exception while matching or
	 * showing it is swallowed with the same result.
	 */
	@Override
	public void onDownloadSetImageCompleted(final Bitmap bm, final String setName) {
		if(bm == null)
			return;
		
		try {
			
			if(!mSetsArray.get(mCurrentSet).getName().equals(setName)) {
				return;
			}
			
			ImageView imageView = (ImageView) findViewById(R.id.card_image_set_image);
			imageView.setImageBitmap(bm);
			imageView.setVisibility(View.VISIBLE);
			
		} catch (Exception e) {
			// Ignored
		}
	}

	/**
	 * The UI work is posted with runOnUiThread, so this callback may arrive on any thread. A null
	 * bitmap that matches the current set shows the error image and error text.
	 */
	@Override
	public void onDownloadCardImageCompleted(final Bitmap bitmap, String multiverseId, final boolean animate) {
		
		// If activity is gone
		if (mActivity == null) {
			
			return;
			
		}

        // Get the current set
        SetInfo set = mSetsArray.get(mCurrentSet);
        
		// Ignore images that don't belong to the current set
		if (!set.getMultiverseId().equals(multiverseId)) {
			
		    Log.e("CardImageTab", "wrong multiverse Id received: " + multiverseId + ", expecting " + set.getMultiverseId());
			return;
			
		}
		
		// Show it
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				
				mLastBitmap = bitmap;
				// Stop loading
				TextView loading = (TextView) findViewById(R.id.card_loading);
				ImageView imageView = (ImageView) findViewById(R.id.card_image);
				imageView.setVisibility(View.VISIBLE);

				if (bitmap == null) {
					
					loading.setText(getString(R.string.card_image_error));
					imageView.setImageResource(R.drawable.card_image_error);
					
				} else {
					
					loading.setVisibility(View.GONE);
					imageView.setImageBitmap(bitmap);
                    if (animate) {
                        imageView.clearAnimation();
                        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.fade_in);
                        imageView.setAnimation(animation);
                        animation.start();
                    }

				}
				
			}
			
		});
		
	}
	
	/**
	 * No range check: position must be a valid index into the set list before updateCurrentSet
	 * reads it.
	 */
	public void setCurrentSet(int position) {
		mCurrentSet = position;
		updateCurrentSet();
	}

	/**
	 * Only moves the index to the first set whose short name matches, with no refresh. A null,
	 * empty or unmatched name leaves the index as it was.
	 */
	public void setCurrentSet(String shortName) {
		if(shortName == null || shortName.length() == 0)
			return;
		
		for(int i = 0; i < mSetsArray.size(); i++) {
			if(mSetsArray.get(i).getShortName().equals(shortName)) {
				mCurrentSet = i;
				return;
			}
		}
	}

	/**
	 * Recycles the last card bitmap when the tab's view goes away.
	 */
	public void onDestroyView() {
		releaseBitmap();
	}
	
}
