/*
 * Fetches a URL with OkHttp and decodes the body into a Bitmap for subclass tasks, as
 * GetSetImageTask does from doInBackground. Each download first runs injectSelf, which sets the
 * client field from a freshly opened and closed Toothpick scope. Failures during the request or
 * the decode come back as a null bitmap.
 */
package net.brisavia.android.mtg.search.tasks;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.inject.Inject;
import javax.inject.Provider;

import net.brisavia.android.mtg.search.card.tasks.ExecutorTools;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import toothpick.Scope;
import toothpick.Toothpick;
import toothpick.config.Module;

public abstract class GetImageTask extends AsyncTask<String, Void, Bitmap> {

	/**
	 * External-storage root shared by subclasses, which add their own folders; it is resolved once
	 * when the class loads.
	 */
	protected static final String SDCARD_BASE_DIR = Environment
			.getExternalStorageDirectory() + "/mtgtracker/";

	@Inject
	OkHttpClient client;

	/**
	 * Opens a Toothpick scope keyed on this task and binds OkHttpClient to a provider that builds
	 * a new client. It then fills the client field and closes the scope.
	 */
	private void injectSelf() {
		Scope scope = Toothpick.openScope(this);
		Module module = new Module();
		module.bind(OkHttpClient.class).toProviderInstance(new Provider<OkHttpClient>() {
			@Override
			public OkHttpClient get() {
				return new OkHttpClient();
			}
		});
		scope.installModules(module);
		Toothpick.inject(this, scope);
		// The client is in the field now; the scope would otherwise keep this task alive.
		Toothpick.closeScope(this);
	}

	protected Bitmap downloadFromUrl(String stringUrl) throws IOException {
		injectSelf();
		
		Bitmap bitmap = null;

		Log.d("DownloadImageTask", stringUrl);
		Request request = new Request.Builder()
				.url(stringUrl)
				.build();

		try (Response response = client.newCall(request).execute()) {

			if (response.isSuccessful()) {
				BufferedInputStream bis = new BufferedInputStream(
						response.body().byteStream());

				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				BufferedOutputStream out = new BufferedOutputStream(bytes);
				// Copies in 256-byte chunks until read returns -1; a 600-byte body takes reads of
				// 256, 256 and 88.
				byte[] buffer = new byte[256];
				while (true) {
					int bytesRead = bis.read(buffer);
					if (bytesRead < 0)
						break;
					out.write(buffer, 0, bytesRead);
				}
				// Without the flush, bytes still held in the buffered stream would be missing from
				// the array and the decode would see a truncated image.
				out.flush();

				// decodeByteArray returns null for bytes it cannot decode, so a successful
				// response can still yield null.
				bitmap = BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
			} else {
				Log.e("DownloadImageTask", response.message());
			}
		} catch (OutOfMemoryError err) {
			System.gc();
		} catch (Exception e) {
			Log.e("GetImageTask",
					"URL: " + stringUrl + "\n" + e.getStackTrace());
		}
		return bitmap;
	}

	public final AsyncTask<String, Void, Bitmap> executeSomehow(
			String... params) {
		// API level 11 and above goes through ExecutorTools; older releases use the plain execute.
		if (Build.VERSION.SDK_INT >= 11) {
			return ExecutorTools.execute(this, params);
		} else {
			return super.execute(params);
		}
	}
}
