/*
 * Draws a pie chart of colour shares for six slots, ordered as in the colour tables, with a legend
 * beside it. setColorDistribution stores the fractions and derives whole percentages that add up
 * to 100 for the legend. onDraw shows a loading text until that runs and a no-info text when all
 * six shares are zero. Otherwise it stacks darker copies of the pie for depth, then draws the
 * bright pie and one legend row per positive share.
 */
package net.brisavia.android.mtg.deck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.utils.MtgBaseActivity;

public class ColorPieView extends View {

	private static final int[] colors = new int[] { 
		R.color.mtgwhite,		
		R.color.mtgblue,		
		R.color.mtgblack,		
		R.color.mtgred,		
		R.color.mtggreen,
		R.color.mtgartifacts,
	};

	private static final int[] darkercolors = new int[] { 
		R.color.mtgwhitedark,		
		R.color.mtgbluedark,		
		R.color.mtgblackdark,		
		R.color.mtgreddark,		
		R.color.mtggreendark,
		R.color.mtgartifactsdark,
	};
	
	/**
	 * Both colour tables and every share loop use this count, so percentArray needs at least six
	 * slots.
	 */
	private static final int NUM_COLORS = 6;

	private Paint mPaint;
	
	private int mGraphColor;
	
	private RectF mTmpRect;
	
	private float[] mPercentColor;
	private int[] mPercentDisplay;
	
	public ColorPieView(Context context) {
		super(context);
		init(context);
	}

	public ColorPieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ColorPieView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(final Context context) {
		mGraphColor = MtgBaseActivity.getPrimaryColor(context);
		mPaint = new Paint();
		mTmpRect = new RectF();
	}

	/**
	 * Truncates each fraction to a whole percent and adds the shortfall to the first largest slot.
	 * For example, 0.333, 0.333 and 0.334 each give 33, a total of 99, so slot 0 shows 34.
	 */
	public void setColorDistribution(final float[] percentArray) {
		mPercentColor = percentArray;
		mPercentDisplay = new int[percentArray.length];
		int totalPercent = 0;
		int highestIndex = 0;
		int highestPercent = 0;
		for (int i = 0; i < percentArray.length; i++) {
			mPercentDisplay[i] = (int) (percentArray[i] * 100);
			totalPercent += mPercentDisplay[i];
			if (mPercentDisplay[i] > highestPercent) {
				highestPercent = mPercentDisplay[i];
				highestIndex = i;
			}
		}
		// Give the rounding remainder to the largest slice
		while (totalPercent < 100) {
			mPercentDisplay[highestIndex]++;
			totalPercent++;
		}
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		if (mPercentColor == null ) {
			onDrawLoading(canvas);
			return;
		}
		// Any positive share among the six slots is enough to draw the pie.
		boolean isNonColorlessPiePresent = false;
		for (int i = 0; i < NUM_COLORS; i++) {
			if (mPercentColor[i] > 0.0f) {
				isNonColorlessPiePresent = true;
			}
		}
		if (!isNonColorlessPiePresent) {
			onDrawNoInfo(canvas);
			return;
		}
		
		onDrawColorPie(canvas);
	}
	
	protected void onDrawColorPie(Canvas canvas) {
		final int width = getWidth();
		final int height = getHeight();
		final float offsetX = (float) width * 0.10f;
		final float offsetY = height * 0.10f;
		final float endGraphWidthMax = width * 0.8f;
		final float endGraphHeightMax = height * 0.8f;
		// The pie takes two thirds of the graph width and three quarters of its height; the legend
		// column starts to its right.
		final float endGraphWidth = endGraphWidthMax * 0.66f;
		final float endGraphHeight = endGraphHeightMax * 0.75f;
		
		final float legendOffsetX = offsetX * 2 + endGraphWidth;
		// Six equal legend rows share the graph height, and each colour box is 80 percent of a
		// row.
		final float legendHeight = endGraphHeightMax / NUM_COLORS;
		final float boxLegendHeight = legendHeight * 0.8f;
		final float textOffsetY = legendHeight * 0.1f;		
				
		// Stacked darker pies give the chart a 3D look
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setStrokeWidth(5.0f);
		// Starts a quarter of the graph height below the top and steps up 5 pixels, drawing the
		// darker pie at each step. At height 400 that is 16 layers from y 120 to 45, and the
		// bright pie is then drawn at y 40 over them.
		for (int i = (int) (0.25f * endGraphHeightMax + offsetY); i > offsetY; i-=5) {
			float startAngle = 0.0f;
			mTmpRect.set(offsetX, i, endGraphWidth + offsetX, endGraphHeight + i);
			for (int j = 0; j < NUM_COLORS; j++) {
				// Slices start at 0 degrees and each sweeps its fraction of 360, so the circle
				// closes only when the fractions add up to 1.
				float sweepAngle = mPercentColor[j] * 360.0f;
				mPaint.setColor( getResources().getColor(darkercolors[j]) );
				canvas.drawArc(mTmpRect, startAngle, sweepAngle, true, mPaint);
				startAngle += sweepAngle;
			}
		}
		
		float startAngle = 0.0f;
		mTmpRect.set(offsetX, offsetY, endGraphWidth + offsetX, endGraphHeight + offsetY);
		for (int i = 0; i < NUM_COLORS; i++) {			
			float sweepAngle = mPercentColor[i] * 360.0f;
			mPaint.setColor( getResources().getColor(colors[i]) );
			canvas.drawArc(mTmpRect, startAngle, sweepAngle, true, mPaint);
			startAngle += sweepAngle;
		}
		
		mPaint.setTextSize( boxLegendHeight );
		mPaint.setTextAlign(Paint.Align.LEFT);
		mPaint.setStrokeWidth(3.0f);
		float accOffsetY = offsetY;
		// Legend rows are drawn only for positive slots, so rows stack without gaps. The text
		// shows the rounded shares, which add up to 100.
		for (int i = 0; i < NUM_COLORS; i++) {
			if (mPercentColor[i] > 0.0f) {
				// The box is inset by a tenth of a row at top and bottom, which makes it a square
				// of side boxLegendHeight.
				mTmpRect.set(legendOffsetX, accOffsetY + textOffsetY, legendOffsetX + boxLegendHeight, accOffsetY - textOffsetY + legendHeight);
				mPaint.setStyle(Paint.Style.STROKE);
				mPaint.setColor(Color.BLACK);
				// The black outline is drawn first, then the colour fill over the same rectangle.
				canvas.drawRect(mTmpRect, mPaint);				
				mPaint.setStyle(Paint.Style.FILL);				
				mPaint.setColor(getResources().getColor(colors[i]));
				canvas.drawRect( mTmpRect, mPaint);
				mPaint.setColor(mGraphColor);
				final String percentString = mPercentDisplay[i] + " %";
				canvas.drawText(percentString, legendOffsetX + boxLegendHeight + 2 * textOffsetY,  accOffsetY - 2 * textOffsetY + legendHeight, mPaint);
						
				accOffsetY += legendHeight;
			}
		}		
		
	}
	
	private void onDrawNoInfo(Canvas canvas) {
		onDrawCenteredText(R.string.no_info_available, canvas);		
	}
	
	private void onDrawLoading(final Canvas canvas) {
		onDrawCenteredText(R.string.loading_stats, canvas);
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
