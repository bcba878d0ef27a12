/*
 * Loads a set's image from the setimages folder under the external-storage base and, when the file
 * is missing or won't decode, downloads it from the set's URL and saves it there as PNG. The
 * result, null on any failure, reaches the listener with the set name in onPostExecute.
 * getFromDisk reads the folder only, and getSetImage starts a task, answering null at once if the
 * executor refuses it.
 */
package net.brisavia.android.mtg.search.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

import net.brisavia.android.mtg.search.card.SetInfo;

public class GetSetImageTask extends GetImageTask {

	public interface SetImageTaskListener {
		public void onDownloadSetImageCompleted(Bitmap bitmap, String setName);
	}

	private static final String SDCARD_IMAGE_BASE_DIR = SDCARD_BASE_DIR+"setimages/";

	private SetImageTaskListener mListener;
	private SetInfo mSetInfo;

	public GetSetImageTask(SetInfo setInfo, SetImageTaskListener listener) {
		mListener = listener;
		mSetInfo = setInfo;
	}

	@Override
	protected Bitmap doInBackground(String... param) {
		String imgName = mSetInfo.getFileName();
		Bitmap image = null;
		try {
			File file = new File(SDCARD_IMAGE_BASE_DIR, imgName);
			image = BitmapFactory.decodeStream(new FileInputStream(file));
			if (image == null) {
				// A corrupt or truncated file decodes to null, so the image is downloaded again.
				throw new IOException(file.getPath());
			}
		} catch (Exception ex) {
			try {
				image = downloadFromUrl(mSetInfo.getImageUrl());
				// A null download makes storeImage throw, and a failed write also lands in the
				// catch, so both give a null result.
				storeImage(image, imgName, SDCARD_IMAGE_BASE_DIR);
			} catch (Exception nex) {
				image = null;
			}
		}
		return image;
	}

	private void storeImage(Bitmap image, String imgName, String dir) throws IOException, FileNotFoundException {
		File fileDirs = new File(dir);
		fileDirs.mkdirs();
		// Make sure android doesn't scan this folder (look for media)
		File nomedia = new File(dir, ".nomedia");
		if (!nomedia.exists())
			nomedia.createNewFile();
		File pictureFile = new File(dir, imgName);
		FileOutputStream fos = new FileOutputStream(pictureFile);
		// PNG is lossless, so the quality value of 80 does not change the output.
		image.compress(Bitmap.CompressFormat.PNG, 80, fos);
		fos.close();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		mListener.onDownloadSetImageCompleted(result, mSetInfo.getName());
	}

	public static Bitmap getFromDisk(SetInfo setInfo) {
		Bitmap bitmap = null;
		try {
			File file = new File(SDCARD_IMAGE_BASE_DIR, setInfo.getFileName());
			bitmap = BitmapFactory.decodeStream(new FileInputStream(file));
		} catch (Exception ex) {
			// Do nothing, cannot read file
		}
		return bitmap;
	}

	public static void getSetImage(SetInfo setInfo, SetImageTaskListener listener) {
		try {
			(new GetSetImageTask(setInfo, listener)).execute();
		} catch (RejectedExecutionException ex) {
			// Here the listener runs on the calling thread, before this method returns.
			listener.onDownloadSetImageCompleted(null, setInfo.getName());
		}
	}

}
