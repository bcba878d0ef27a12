/*
 * Loads one card image off the UI thread, first from the local image cache and otherwise from a
 * chain of remote sources tried in order until one yields a bitmap. Params are positional: card
 * name, image subdirectory, multiverse id, TCG player id, set code and an optional external id. A
 * downloaded image is written back to the cache when the store_images preference is on. The
 * bitmap, possibly null, goes to the listener on the UI thread together with the multiverse id and
 * the animate flag.
 */
package net.brisavia.android.mtg.search.card.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.brisavia.android.mtg.search.CardUtils;
import net.brisavia.android.mtg.search.tasks.GetImageTask;

public class DownloadImageTask extends GetImageTask {

    /**
     * Cached images sit in one subdirectory per image set under this base, with SDCARD_IMAGE_DIR
     * as the default subdirectory.
     */
    public static final String SDCARD_IMAGE_BASE_DIR = SDCARD_BASE_DIR + "images/";
    public static final String SDCARD_IMAGE_DIR = SDCARD_IMAGE_BASE_DIR + "default/";

    private DownloadImageTaskListener mListener;
    private String mMultiverseId;
    private Context mContext;
    private boolean mAnimate;
    
    public DownloadImageTask(DownloadImageTaskListener listener, Context context, boolean animate) {
        super();
        mListener = listener;
        mContext = context;
        mAnimate = animate;
    }
    
    @Override
    protected Bitmap doInBackground(final String... params) {
        String name = params[0];
        // Kept in a field because onPostExecute reports it with the result, letting the listener
        // tell which card the bitmap belongs to.
        mMultiverseId = params[2];
        String tcgPlayerId = params[3];
        String setShortName = params[4];
        String scryfallId = null;
        if(params.length > 5){
        	scryfallId = params[5];
        }
        Bitmap result = null;
        Bitmap bitmap = null;
        // Cache lookup and storing use this same directory, so a stored image is found here on the
        // next request.
        String imageDir = params.length == 1 ? SDCARD_IMAGE_DIR : SDCARD_IMAGE_BASE_DIR + params[1];
        try {
            String cardName = escapeCardName(name);
            File file = new File(imageDir, cardName + ".jpg");
            FileInputStream fis = null;
            try {
                fis  = new FileInputStream(file);
                bitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            } catch (OutOfMemoryError e) {
                System.gc();
                return null;
            }
            if (bitmap != null) {
                return bitmap;
            }
        } catch (Exception e1) {
            // Any other failure, such as a missing file, falls through to downloading.
            Log.d("DownloadImageTask", "Image not cached");
        }
        try {
            // A multiverse id of 0 or =0 means no id-based image exists, so only the fixed list of
            // special cards is tried; any other name leaves bitmap null for the fallbacks below.
            if(mMultiverseId.equals("=0") || mMultiverseId.equals("0")){
        		// Fetch image from magiccards.info
        		String uri = getImageUrlOfSpecialCards(name);
        		// Only the known special cards have a URL
        		if(uri.length() > 0){
        			bitmap = downloadFromUrl(uri);
        		}
        	} else {
                String uri = CardUtils.getImageMultiverseIdUrl(mMultiverseId);
                bitmap = downloadFromUrl(uri);
        	}
            if (bitmap == null) {
                // Fallback order is id URL, then a URL built from all params, then the external
                // id, then set code with TCG player id; each step runs only while bitmap is still
                // null.
                String uri = CardUtils.getImageUrl(params);                
                bitmap = downloadFromUrl(uri);
            }
            if (bitmap == null && scryfallId != null && scryfallId.length() > 0) {
                String uri = CardUtils.getScryfallPicsUrl(scryfallId);
                bitmap = downloadFromUrl(uri);
            }
            if (bitmap == null && tcgPlayerId != null && tcgPlayerId.length() > 0) {
                String uri = CardUtils.getMtgPicsUrl(setShortName, tcgPlayerId);
                bitmap = downloadFromUrl(uri);
            }
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
            // Caching is on when the preference has never been set.
            if (bitmap != null && prefs.getBoolean("store_images", true)) {
                storeCardImage(bitmap, name, imageDir);
            }
            result = bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {
        }
        return result;

    }
    
    private String getImageUrlOfSpecialCards(final String name) {
    	// Matches are exact and case-sensitive; any other name returns an empty string, which the
    	// caller treats as having no URL.
    	if(name.equals("Celestine Reef")){
    		return "http://magiccards.info/extras/plane/planechase/celestine-reef-pre-release-promo.jpg";
    	} else if(name.equals("Horizon Boughs")){ 
    		return "http://magiccards.info/extras/plane/planechase/horizon-boughs-gateway-promo.jpg";
    	} else if(name.equals("Mirrored Depths")) {
    		return "http://magiccards.info/extras/plane/planechase/mirrored-depths.jpg";
    	} else if(name.equals("Tember City")) {
    		return "http://magiccards.info/extras/plane/planechase/tember-city.jpg";
    	} else if(name.equals("Perhaps You've Met My Cohort")) {
        	return "http://magiccards.info/extras/scheme/archenemy/perhaps-youve-met-my-cohort.jpg";
    	} else if(name.equals("Plots That Span Centuries")) {
        	return "http://magiccards.info/extras/scheme/archenemy/plots-that-span-centuries.jpg";
    	} else if(name.equals("Your Inescapable Doom")) {
        	return "http://magiccards.info/extras/scheme/archenemy/your-inescapable-doom.jpg";
    	} else if(name.equals("Imprison This Insolent Wretch")) {
        	return "http://magiccards.info/extras/scheme/archenemy/imprison-this-insolent-wretch.jpg";
    	} else if(name.equals("Drench the Soil in Their Blood")) {
        	return "http://magiccards.info/extras/scheme/archenemy/drench-the-soil-in-their-blood.jpg";
		} else {
    		return "";
    	}
	}

	private void storeCardImage(final Bitmap image, final String name, final String imageDir) {
        try {
            File dirFile = new File(imageDir);
            dirFile.mkdirs();
            // An empty .nomedia file keeps the platform media scanner from listing cached card
            // images in galleries.
            File nomedia = new File(imageDir, ".nomedia");
            if (!nomedia.exists()) {
                nomedia.createNewFile();
            }
            String cardName = escapeCardName(name);
            File file = new File(imageDir, cardName + ".jpg");
            FileOutputStream fos = new FileOutputStream(file);
            // Every cached image is written as JPEG at quality 80, whatever format the download
            // came in.
            image.compress(Bitmap.CompressFormat.JPEG, 80, fos);
            fos.close();
        } catch (Exception e) {
            // Ignore errors on saving
        }
    }

    private String escapeCardName(String name) {
        // Split card names contain //, which would act as a path separator; e.g. "Fire // Ice" is
        // cached as "Fire _ Ice.jpg".
        return name.replace("//", "_");
    }

    
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        // Runs on the UI thread after doInBackground, so mMultiverseId is already set.
        mListener.onDownloadCardImageCompleted(result, mMultiverseId, mAnimate);
    }

    
    public interface DownloadImageTaskListener {
        void onDownloadCardImageCompleted(Bitmap result, String multiverseId, boolean animate);
    }
}
