/*
 * Draws a bar chart of card counts per converted mana cost. setCmcValues copies the counts into a
 * 20-slot array and derives the highest used cost, the tallest bar, the total and the weighted
 * average. onDraw scales both axes from those values. Until setCmcValues runs, a loading text is
 * shown; with a total of zero, a no-info text is shown.
 */
package net.brisavia.android.mtg.deck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class CmcView extends View {

	private int mMaxCardsPerCost;	
	private int mHighestManaCost;
	/**
	 * Indexed by mana cost, with each value a card count.
	 */
	private int[] mCmcArray;
	private float mAvg;
	private int mTotalCards;

	private int mGraphColor;
	
	private Paint mPaint;
	
	public CmcView(Context context) {
		super(context);
		init(context);
	}

	public CmcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CmcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(final Context context) {
		mMaxCardsPerCost = 0;
		mHighestManaCost = 0;
		mGraphColor = MtgBaseActivity.getPrimaryColor(context);
		mPaint = new Paint();		
	}

	/**
	 * values may hold at most 20 entries, or arraycopy throws; slots past its length stay 0.
	 * Example: {0, 2, 5, 3} gives highest cost 3, tallest bar 5, total 10, weighted sum 21 and
	 * average 2.1.
	 */
	public void setCmcValues(final int[] values) {
		mCmcArray = new int[20];
		mTotalCards = 0;
		System.arraycopy(values, 0, mCmcArray, 0, values.length);
		
		mMaxCardsPerCost = 0;
		mHighestManaCost = 0;
		int cmcSum = 0;
		for (int i = 0; i < mCmcArray.length; i++) {			
			if (mCmcArray[i] > 0) {
				mHighestManaCost = i;
			}
			if (mCmcArray[i] > mMaxCardsPerCost) {
				mMaxCardsPerCost = mCmcArray[i];
			}
			cmcSum += i * mCmcArray[i];
			mTotalCards += mCmcArray[i];
		}
		
		if (mTotalCards > 0) {
			mAvg = cmcSum/((float) mTotalCards);
		} else {
			mAvg = 0.0f;
		}
				
		// Round the Y scale up so that it splits evenly into four steps
		while ((mMaxCardsPerCost % 4) != 1) {
			// Stops at the next value of the form 4k+1, so a tallest bar of 6 becomes 9 while 5
			// stays 5.
			mMaxCardsPerCost++;
		}
		
	}
		
	@Override
	public void onDraw(Canvas canvas) {
		if (mCmcArray == null) {
			onDrawCenteredText(R.string.loading_stats, canvas);
			return;
		}
		if (mTotalCards == 0) {
			onDrawCenteredText(R.string.no_info_available, canvas);
			return;
		}
		
		final int width = getWidth();
		final int height = getHeight();
		// The centred text of an earlier draw leaves its alignment on the paint.
		mPaint.setTextAlign(Paint.Align.LEFT);
		final float offsetX = (float) width * 0.15f;
		final float offsetY = (float) height * 0.80f;
		final float endGraphWidth = width * 0.80f;
		final float graphHeight = height * 0.75f;
		
		// There is one bar slot per cost from 0 to the highest, and gapY pixels per card. At width
		// 500 the graph is 400 wide, so a highest cost of 3 gives 100-pixel bars.
		final float gapX = endGraphWidth / (mHighestManaCost + 1);
		final float gapY = graphHeight / mMaxCardsPerCost;
		
		mPaint.setTextSize(height * 0.08f);
		mPaint.setColor(mGraphColor);
		mPaint.setStyle(Paint.Style.STROKE);
		//Graph X axis
		canvas.drawLine(offsetX, offsetY, offsetX + endGraphWidth, offsetY, mPaint);
		//Graph Y axis
		canvas.drawLine(offsetX, offsetY, offsetX, offsetY - graphHeight, mPaint);
		
		// Grid lines fall every step cards: a scale of 9 gives step 2 and lines at 2, 4, 6 and 8.
		// Only a scale of 1 yields 0, which is raised to 1 so the loop can advance.
		int step = mMaxCardsPerCost / 4;
		if ( step == 0 ) {
			step = 1;
		}
		final int gapDivision = 3;
		// Each dash and each gap is a third of a bar's width.
		final DashPathEffect dash = new DashPathEffect(new float[] {gapX/gapDivision, gapX/gapDivision}, 1);		
		for ( int i = step; i < mMaxCardsPerCost; i += step ) {
			final float displ = offsetY - i * gapY;			
			mPaint.setPathEffect(dash);
			canvas.drawLine(offsetX, displ, offsetX + endGraphWidth, displ, mPaint);
			mPaint.setPathEffect(null);
			canvas.drawText(String.valueOf(i), width * 0.07f, displ + mPaint.getTextSize()/2, mPaint);
		}
				
		// Each bar is filled red, then outlined in the graph colour using the same rectangle.
		for (int i = 0; i <= mHighestManaCost; i++) {
			//Card graph
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(Color.RED);
			final float graphX = i * gapX;
			canvas.drawRect(offsetX + graphX,offsetY - mCmcArray[i] * gapY,offsetX + (i + 1) * gapX,offsetY, mPaint);
			mPaint.setStyle(Paint.Style.STROKE);			
			mPaint.setColor(mGraphColor);
			canvas.drawRect(offsetX + graphX,offsetY - mCmcArray[i] * gapY,offsetX + (i + 1) * gapX,offsetY, mPaint);
			
			//Show CMC value
			canvas.drawText(String.valueOf(i), offsetX + (i + 0.5f) * gapX - mPaint.getTextSize()/4, height * 0.9f, mPaint);
		}		
		
		// Show avg value
		canvas.drawText( String.format("Avg: %.2f", mAvg), width * 0.65f, mPaint.getTextSize() * 2.5f, mPaint);
	}
	
	private void onDrawCenteredText(final int resId, final Canvas canvas) {
		final int centerX = getWidth()/2;
		final int centerY = getHeight()/2;
		mPaint.setTextSize(getWidth() * 0.07f);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setColor(mGraphColor);
		canvas.drawText(getContext().getString(resId), centerX, centerY, mPaint);		
	}

}
