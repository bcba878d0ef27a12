/*
 * Binds two kinds of views in a cursor-backed list row: the set icon and the card cost.
 * setViewValue reads the set name and the row's card_id for a card_set ImageView and hands them to
 * setSetImage. setSetImage looks up set info through CardUtils and shows a bitmap already on disk.
 * If there is none, it hides the view and, when a network is connected, asks GetSetImageTask to
 * fetch the image and report to the listener given at construction. card_cost views get their text
 * from CardUtils.processCost, and any other view returns false so SimpleCursorAdapter binds it the
 * default way.
 */
package net.brisavia.android.mtg.trade;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import net.brisavia.android.mtg.R;
import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.card.SetInfo;
import net.brisavia.android.mtg.search.tasks.GetSetImageTask;

public class SetImageAndCardCostViewBinder implements SimpleCursorAdapter.ViewBinder {

    private Activity mActivity;
    private GetSetImageTask.SetImageTaskListener mListener;
    
    public SetImageAndCardCostViewBinder(GetSetImageTask.SetImageTaskListener listener, Activity activity) {
        mListener = listener;
        mActivity = activity;
    }

    @Override
    public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
        if( view.getId() == R.id.card_set && view instanceof ImageView) {
            String setName = cursor.getString(columnIndex);
            if(setName != null && setName.length() > 0) {
                String cardId = cursor.getString(cursor.getColumnIndex("card_id"));
                setSetImage((ImageView)view, cardId, setName);
            } else {
                // A null or empty set name hides the icon; only setSetImage makes it visible
                // again, and only once a bitmap is found.
                view.setVisibility(View.GONE);
            }
            return true;
        }
        if( view.getId() == R.id.card_cost) {
            ((TextView)view).setText(CardUtils.processCost(view.getContext(), cursor.getString(columnIndex)));
            return true;
        }
        return false;
    }
    
    private void setSetImage(ImageView imageView, String cardId, String set) {
        SetInfo info = CardUtils.getCardSetInfo(mActivity, cardId, set);
        // Without set info there is nothing to load, so the icon is hidden and no download is
        // started.
        if(info == null) {
            imageView.setVisibility(View.GONE);
            return;
        }
        
        // Only a bitmap already on disk is shown now. Otherwise the view is hidden and the image
        // comes later through mListener.
        Bitmap bitmap = GetSetImageTask.getFromDisk(info);
        
        if(bitmap == null) {
            // A recycled row does not keep the icon of the card it showed before.
            imageView.setVisibility(View.GONE);
            ConnectivityManager cm = (ConnectivityManager)mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            // With no connected network nothing is requested, so the icon stays hidden until this
            // row is bound again.
            if(activeNetwork != null && activeNetwork.isConnected()) {
                GetSetImageTask.getSetImage(info, mListener);
            }
        } else {
            // Visibility is restored explicitly because a recycled view may have been hidden by an
            // earlier row.
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageBitmap(bitmap);
        }
    }

}
