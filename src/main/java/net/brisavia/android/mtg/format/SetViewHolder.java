/*
 * Binds one set row: its name goes into a text view, and its symbol image is drawn to the right of
 * that text. The image is taken from disk when present. Otherwise a download is started only while
 * the network is connected, and the listener it reports to decides how the row gets the image.
 * Images are scaled by the display density held from construction.
 */
package net.brisavia.android.mtg.format;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.search.tasks.GetSetImageTask;

public class SetViewHolder implements GetSetImageTask.SetImageTaskListener {

	public TextView text;
	private DisplayMetrics mMetrics;

	public SetViewHolder(View view, DisplayMetrics metrics) {
		text = (TextView) view.findViewById(R.id.set_name);
		mMetrics = metrics;
	}

	public void populateSet(SetInfo set, Context context) {
		// Uses the holder itself as the download listener, so a finished download sets the image
		// on this holder's text view.
		populateSet(set, context, this);
	}

	public void populateSet(SetInfo set, Context context, GetSetImageTask.SetImageTaskListener listener) {
		text.setText(set.getName());
		setSetImage(set, context, listener);
	}

	private void setSetImage(SetInfo set, Context context, GetSetImageTask.SetImageTaskListener listener) {
		Bitmap bm = GetSetImageTask.getFromDisk(set);
		if (bm == null) {
			// Clearing the drawable first stops a recycled row from showing the previous set's
			// symbol while this one is missing or loading.
			text.setCompoundDrawables(null, null, null, null);
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			// With no active network or no connection, no download starts and the row stays
			// without an image.
			if (ni != null) {
				if (ni.isConnected()) {
					GetSetImageTask.getSetImage(set, listener);
				}
			}
		} else {
			setSetImage(bm);
		}
	}

	private void setSetImage(Bitmap bitmap) {
		BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
		// Bounds are the intrinsic size times density, e.g. a 16 px wide image at density 2.0 is
		// drawn 32 px wide, truncated to an int.
		drawable.setBounds(0, 0, (int) (drawable.getIntrinsicWidth() * mMetrics.density),
				(int) (drawable.getIntrinsicHeight() * mMetrics.density));
		text.setCompoundDrawables(null, null, drawable, null);
	}

	private Resources getResources() {
		return text.getContext().getResources();
	}

	@Override
	public void onDownloadSetImageCompleted(Bitmap bm, String code) {
		setSetImage(bm);
	}

}
