/*
 * Checks in the background whether one card is legal in each given format and records each answer
 * on its FormatInfo in place. It then tells the listener on the UI thread that the shared list now
 * holds updated validity.
 */
package net.brisavia.android.mtg.search.card.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.util.List;

import net.brisavia.android.mtg.deck.FormatUtils;
import net.brisavia.android.mtg.search.card.FormatInfo;

public class ValidateCardFormatTask extends AsyncTask<String, Void, Void> {

	private List<FormatInfo> mFormatsArray;
	private Context mContext;
	private String mCardId;
	private FormatValidationListener mListener;

	public ValidateCardFormatTask(final Context context, final List<FormatInfo> formats, final String cardId,
			final FormatValidationListener listener) {
        mContext = context;
        mFormatsArray = formats;
        mCardId = cardId;
		mListener = listener;
	}

	@Override
	protected Void doInBackground(String... params) {
        // The card id must be numeric; the params passed to execute are not read.
        long cardId = Long.parseLong(mCardId);
        for (int i = 0; i < mFormatsArray.size(); i++) {
        	// A format's name comes from its toString, which is what the validity check is given.
        	String format = mFormatsArray.get(i).toString();
            boolean validity =
                    FormatUtils.checkCardValidity(
                            mContext.getContentResolver(),
                            cardId,
                            format);
            mFormatsArray.get(i).setValidity(validity);
        }
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mListener.onFormatValidationCompleted();
	}

	public AsyncTask<String, Void, Void> executeSomehow(final String... params) {
		// From Honeycomb on, the task runs on the shared thread pool so it does not queue behind
		// other tasks; older versions use plain execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			return ExecutorTools.execute(this, params);
		} else {
			return super.execute(params);
		}
	}

	public interface FormatValidationListener {
		void onFormatValidationCompleted();
	}

}
