/*
 * Downloads one park zip per intent on the IntentService worker thread, streams it into the base
 * directory, unpacks it beside itself and then deletes the zip. Progress, success and failure are
 * posted to the Otto bus on the UI thread, with download mapped to 0–50 and unzipping to 50–100,
 * and only rising values sent. On failure the repository deletes the park's files. A static field
 * holds the code of the park in progress so other code can ask whether a download is running.
 */
package com.melsavia.parcparcours.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.bugsense.trace.BugSenseHandler;
import com.dralanor.coffeeshop.crema.concurrent.ThreadUtil;
import com.dralanor.coffeeshop.crema.zip.Zip;
import com.melsavia.parcparcours.event.DownloadFailedEvent;
import com.melsavia.parcparcours.event.DownloadSuccessfulEvent;
import com.melsavia.parcparcours.event.ProgressUpdateEvent;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.util.FileSystem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.commons.io.IOUtils;

public class DownloadService extends IntentService {

	private static final String TAG = "PPDownloadService";
	public static final int ONE_KILOBYTE = 1024;
	public static String EXTRA_PARK_CODE = "parkcode";
	public static String EXTRA_URL_PATH = "urlpath";
	public static String EXTRA_PARK_VERSION = "parkVersion";
	/**
	 * Set when an intent with extras is handled and reset to null at its end.
	 */
	private static String CURRENT_PARK_DOWNLOAD = null;

	private String parkCode;
	private String parkVersion;
	private int progress;

	public DownloadService() {
		super("DownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Uri uri = intent.getData();
		String urlPath = intent.getStringExtra(EXTRA_URL_PATH);
		// The local file is named after the last segment of the intent's data URI, while the bytes
		// come from the URL in the EXTRA_URL_PATH extra.
		String fileName = uri.getLastPathSegment();
		FileSystem fileSystem = ParcParcoursApplication.getAppContext().getFileSystem();
		File output = new File(fileSystem.getBaseDirectory(), fileName);
		if (output.exists()) {
			output.delete();
		}

		// Per-download fields are reset because one service instance may handle several intents in
		// turn; parkVersion is only replaced when extras are present.
		progress = 0;
		parkCode = null;
		Bundle extras = intent.getExtras();
		if (extras != null) {
			parkCode = extras.getString(EXTRA_PARK_CODE);
			parkVersion = extras.getString(EXTRA_PARK_VERSION);
			CURRENT_PARK_DOWNLOAD = parkCode;
		}


		boolean downloadSuccessful = true;
		InputStream inputStream = null;
		FileOutputStream outputStream = null;
		try {
			
			URL url = new URL(urlPath);
			URLConnection urlConnection = url.openConnection();
			inputStream = urlConnection.getInputStream();
			// When the server gives no length this is -1, the computed percentages are negative
			// and no download progress is posted.
			int totalLength = urlConnection.getContentLength();
			outputStream = new FileOutputStream(output.getPath());
			byte data[] = new byte[ONE_KILOBYTE];
			int bytesRead = 0;
			int downloaded = 0;
			while ((bytesRead = inputStream.read(data)) != -1) {
				downloaded += bytesRead;
				publishDownloadProgress(totalLength, downloaded);
				outputStream.write(data, 0, bytesRead);
			}
		} catch (Exception e) {
			Log.e(TAG, "could not finish file download", e);
			downloadSuccessful = false;
		} finally {
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
		}
		// A park whose files could not all be unpacked counts as failed.
		if (downloadSuccessful && unzip(output)) {
			publishSuccess();
		} else {
			publishFailure();
		}

		// The zip is removed whether the park succeeded or failed.
		output.delete();
		CURRENT_PARK_DOWNLOAD = null;
	}

	private boolean unzip(File output) {
		try {
			long start = System.currentTimeMillis();
			
			// Unpacks into the same base directory that holds the zip.
			Zip.unpack(output.getAbsolutePath(), output.getParent(), new Zip.ProgressListener() {
				@Override
				public void onProgressUpdate(int progress) {
					publishUnzipProgress(progress);
				}
			});
			
			long end = System.currentTimeMillis();
			Log.v(TAG, "unzip took : " + (end - start) + "ms");
			return true;
		} catch (IOException e) {
			BugSenseHandler.sendExceptionMessage("DownloadService", "Unzipping park", e);
			Log.e(TAG, "unzipping failed", e);
			return false;
		}
	}

	private void publishSuccess() {
		post(new DownloadSuccessfulEvent(parkCode, parkVersion));
	}

	private void publishFailure() {
		try {
			// Removing the partly written park folders keeps the repository from treating the park
			// as downloaded.
			ParcParcoursApplication.getAppContext().getParkRepository().delete(parkCode);
		} catch (IOException e) {
			Log.e(TAG, "could not delete files after a failed download", e);
		}
		post(new DownloadFailedEvent(parkCode, null));
	}

	// Downloading fills the first half of the overall progress, unzipping the second half
	private void publishDownloadProgress(float lengthOfFile, float downloaded) {
		// For example, 300 of 1000 bytes gives 30 percent, published as 15.
		int percentage = (int) (downloaded / lengthOfFile * 100);
		publishProgress(percentage / 2);
	}

	private void publishUnzipProgress(int percentage) {
		// For example, unzip progress 40 is published as 70.
		publishProgress(percentage / 2 + 50);
	}

	private void publishProgress(int publishedProgress) {
		// Only strictly larger values are posted, so 1 KB reads produce at most one event per
		// percent and falling values are dropped.
		if (publishedProgress > progress) {
			progress = publishedProgress;
			post(new ProgressUpdateEvent(parkCode, publishedProgress));
		}
	}

	public void post(final Object event) {
		// The bus is posted to from the UI thread because these calls come from the worker thread.
		ThreadUtil.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ParcParcoursApplication.getAppContext().getBus().post(event);
			}

		});

	}

	public static String getCurrentDownload() {
		return CURRENT_PARK_DOWNLOAD;
	}

	public static boolean isDownloading() {
		// True only while an intent whose extras carried a non-null park code is being handled.
		return CURRENT_PARK_DOWNLOAD != null;
	}

}
