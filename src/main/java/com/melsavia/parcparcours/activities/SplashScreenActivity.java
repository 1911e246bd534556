/*
 * Holds the splash screen until three steps are done: two seconds have passed, the park list is
 * fetched or downloaded parks are used instead, and the common files are installed. Each step sets
 * its own flag and calls tryToFinish, which replaces this screen with the park list only when all
 * three are true and back has not been pressed. The fetch starts the file install task on success,
 * or on error when parks are already downloaded. Otherwise the user is asked to connect and may
 * retry or quit.
 */
package com.melsavia.parcparcours.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.bugsense.trace.BugSenseHandler;
import com.dralanor.coffeeshop.crema.concurrent.ThreadUtil;
import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.download.DownloadManager;
import com.melsavia.parcparcours.model.CommonFiles;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.model.Park;
import com.melsavia.parcparcours.model.ParkRepository;
import com.melsavia.parcparcours.util.FileSystem;

import java.io.IOException;
import java.util.List;

public class SplashScreenActivity extends Activity {
	
	/**
	 * Readiness flags checked together by tryToFinish; onCreate resets them and each is later set
	 * to true by its own step.
	 */
	private boolean hasBeenDisplayedLongEnough;
	private boolean networkCallIsCompleted;
	private boolean commonFilesInstalled;
    private boolean backPressed;

	private ParkRepository parkRepository;
    private FileSystem fileSystem;
    private DownloadManager downloadManager;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		hasBeenDisplayedLongEnough = false;
		networkCallIsCompleted = false;
        commonFilesInstalled = false;
        backPressed = false;

        ParcParcoursApplication application = ParcParcoursApplication.getAppContext();
        parkRepository = application.getParkRepository();
        fileSystem = application.getFileSystem();
        downloadManager = application.getDownloadManager();

        /* setup display language based on device language */
        application.setDisplayLanguageBasedOnDeviceLocale();

		startSplashTimerThread();
        initializeApp();
	}
	
	private void initializeApp() {
		// On a failed fetch, parks already on the device are enough to go on; with none, the user
		// is asked for a connection.
		parkRepository.fetchParks(new ParkRepository.Callback<List<Park>>() {
			@Override
			public void success(List<Park> parks) {
				networkCallIsCompleted = true;
				downloadManager.initialize(parkRepository.getParkList());
				// installFilesTask is a single AsyncTask instance and an AsyncTask can be executed
				// only once, so each path must start it at most once.
				installFilesTask.execute();
				tryToFinish();
			}

			@Override
			public void error(Exception e) {
				if (hasDownloadedPark()) {
                    downloadManager.initialize(parkRepository.getDownloadedParksList());
					networkCallIsCompleted = true;
					installFilesTask.execute();
					tryToFinish();
				} else {
					askUserToGetAnInternetConnection();
				}
			}
		});
    }
	
	private void startSplashTimerThread() {
		final Thread splashThread = new Thread() {
			@Override
			public void run() {
				// Sleeps in 20 steps of 100 ms for 2000 ms; the finally block sets the flag even
				// when interrupted, so the timer cannot hold the splash forever.
				int waited = 0;
				// wait 2000 ms before continuing
				try {
					while (waited < 2000) {
						sleep(100);
						waited += 100;
					}
				} catch (InterruptedException e) {
					// interrupted: stop waiting
				} finally {
					// The flag is set on the UI thread, where the install task's onPostExecute
					// also calls tryToFinish.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							hasBeenDisplayedLongEnough = true;
							tryToFinish();
						}
					});
				}
			}
		};
		splashThread.start();
	}

	private void tryToFinish() {
        if (hasBeenDisplayedLongEnough && networkCallIsCompleted && commonFilesInstalled && !backPressed) {
			// Finishing the splash keeps it out of the back stack behind the park list.
			finish();
			Intent i = new Intent(this, ParkListActivity.class);
			startActivity(i);
		}
	}
    
    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes this activity; the flag stops a later tryToFinish from
        // opening the park list after the user has left.
        super.onBackPressed();
        this.backPressed = true;
    }
	
	private boolean hasDownloadedPark() {
		return parkRepository.getDownloadedParksList().size() > 0;
	}
	
	private void askUserToGetAnInternetConnection() {
		// The dialog cannot be cancelled, so the user must either retry the fetch or quit.
		new AlertDialog.Builder(this)
		.setTitle(R.string.splashscreen_dialog_noconnection_title)
		.setMessage(R.string.splashscreen_dialog_noconnection_message)
		.setPositiveButton(R.string.splashscreen_dialog_noconnection_button_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				initializeApp();
            }
        })
        .setNegativeButton(R.string.splashscreen_dialog_noconnection_button_quit, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        })
        .setCancelable(false)
        .show();
	}

    private final AsyncTask<Void, Void, Boolean> installFilesTask =  new AsyncTask<Void,Void,Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean result = false;
            try {
                // external storage present but not writable yet: wait 5 seconds before installing
                if(fileSystem.hasExternalStorage() && (!fileSystem.isExternalWritable())) {
                    ThreadUtil.sleepSilently(5000);
                }

                CommonFiles commonFiles = new CommonFiles(SplashScreenActivity.this,
                        ParcParcoursApplication.getAppContext().getFileSystem());
                // Files are installed only when missing, while failed downloads are cleaned on
                // every start.
                if(!commonFiles.areInstalled()) {
                    commonFiles.install();
                }
				downloadManager.cleanFailedDownloads();
                result = true;
            } catch(IOException e) {
			    Log.e("ParcParcours", "could not install common files or clear failed downloads", e);
				BugSenseHandler.sendExceptionMessage("Splashscreen", "installing common files or clearing failed downloads", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // On failure commonFilesInstalled stays false, so the splash shows the toast and never
            // moves on by itself.
            if(result) {
                commonFilesInstalled = true;
                tryToFinish();
            }
            else {
                Toast.makeText(SplashScreenActivity.this,
                        "An error occured while trying to install the common files",
                        Toast.LENGTH_SHORT).show();
            }
        }
    };
}
