/*
 * Shows the list of parks with a search filter, an edit mode toggle and prompts for park updates.
 * onCreate wires the search box and adds a fixed-height header. It then either reuses the adapter
 * retained across a configuration change or builds a new one through setAdapterForMode. The
 * activity and its current adapter both sit on the shared event bus. The adapter is swapped
 * whenever edit mode flips, and it is unregistered before being replaced or when the activity is
 * destroyed. Download success and failure events re-run the update check, so update prompts are
 * offered one park at a time.
 */
package com.melsavia.parcparcours.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dralanor.coffeeshop.crema.network.Connectivity;
import com.dralanor.coffeeshop.crema.util.DralanorQuery;
import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.download.DownloadModel;
import com.melsavia.parcparcours.event.DownloadFailedEvent;
import com.melsavia.parcparcours.event.DownloadSuccessfulEvent;
import com.melsavia.parcparcours.listadapters.ParksListAdapter;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.model.Park;
import com.melsavia.parcparcours.model.ParkRepository;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class ParkListActivity extends BaseListActivity {
	private DralanorQuery query;
	private EditText searchBox = null;
	/**
	 * Picks the adapter variant, the title and the edit button text; after a configuration change
	 * it is taken from the retained adapter.
	 */
	private boolean editMode;
	private ParksListAdapter adapter = null;
	private Bus bus;
	private ParkRepository parkRepository;
	/**
	 * Download state per park code, set either by setAdapterForMode or from a retained adapter; it
	 * must be set before displayDialogIfUpdateIsAvailable runs at the end of onCreate.
	 */
	private Map<String, DownloadModel> downloadModels;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Check/update the language
		((ParcParcoursApplication)getApplication()).updateDisplayLanguage();
		
		setContentView(R.layout.parklist);
		this.getWindow().setBackgroundDrawableResource(R.drawable.parklistbg);
		
		query = new DralanorQuery(this);
		bus = ParcParcoursApplication.getAppContext().getBus();
		parkRepository = ParcParcoursApplication.getAppContext().getParkRepository();
		
		// Registered before any adapter or dialog work and unregistered in onDestroy; the
		// subscribers at the bottom re-run the update check.
		bus.register(this);
		//-=-=-=-=-=-=-=-=-=-
		// searchbox
		// hide keypad and filter on enter click
		//-=-=-=-=-=-=-=-=-=-
		searchBox = (EditText)findViewById(R.id.searchbox);
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        // IME_NULL is the action id reported for a plain Enter key, so only Enter hides
		        // the keypad and filters here.
		        if (actionId == EditorInfo.IME_NULL) {
		    		Log.i(ParkListActivity.class.getName(), "onEditorAction enter");
		    	
		    		// hide keypad
		    		getListView().requestFocus();
		    		// Moving focus to the list first also fires the search box focus listener
		    		// below, which hides the keypad as well.
		    		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    		
		    		// The watcher below already filters on every edit; this re-applies the current
		    		// text when Enter is pressed.
		    		performFiltering(getFilterText());
		    		handled = true;
		        }
		        else {
		    		Log.i(ParkListActivity.class.getName(), "onEditorAction not enter");
		        }
		        
		        // Returning true consumes Enter so no default editor action runs; any other action
		        // falls through.
		        return handled;
		    }
		});
		
		//-=-=-=-=-=-=-=-=-=-
		// filtering search box
		//-=-=-=-=-=-=-=-=-=-
		searchBox.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				 // Filters on every change, including deletions down to an empty string.
				 performFiltering( s.toString());
			}
		});
		
		//-=-=-=-=-=-=-=-=-=-
		// hide keypad when focus is lost
		//-=-=-=-=-=-=-=-=-=-
		searchBox.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus){
					//hide keypad
		    		InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		    		
		    		Log.i(ParkListActivity.class.getName(), "onFocusChanged");
				}
			}
		});
		
		//-=-=-=-=-=-=-=-=-=-
		// setup empty header
		//-=-=-=-=-=-=-=-=-=-
		View header = new View(this);
        // Converts 110 dp to pixels for this screen, e.g. 220 px at a density of 2.0.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 110, getResources().getDisplayMetrics() );
        header.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		// Passing false makes the spacer unselectable; because it takes position 0,
		// onListItemClick subtracts the header count to reach the park index.
		getListView().addHeaderView(header, null, false);
		
		//-=-=-=-=-=-=-=-=-=-
		// setup adapter
		//-=-=-=-=-=-=-=-=-=-
        adapter = (ParksListAdapter) getLastNonConfigurationInstance();
        if (adapter != null) {
            setListAdapter(adapter);
            // The previous instance's onDestroy unregistered this adapter, so it has to join the
            // bus again here.
            bus.register(adapter);

            editMode = adapter.isEditMode();
            adapter.restoreDialogs();
            downloadModels = adapter.getDownloadModels();
        } else {
            setAdapterForMode();
        }

    	//-=-=-=-=-=-=-=-=-=-
    	// edit button
    	//-=-=-=-=-=-=-=-=-=-
    	query.id(R.id.editButton).clicked(new View.OnClickListener() {
    		@Override
    		public void onClick(View v) {
    			toggleEditMode();
    		}
    	});

        setEditButtonTextBasedOnCurrentMode();
        setTitleBasedOnMode();
        
        // Runs last, once downloadModels has been set by either branch above.
        displayDialogIfUpdateIsAvailable();
	}
	
	private String getFilterText() {
		return searchBox.getText().toString();
	}
	
	@Override
    public Object onRetainNonConfigurationInstance() {
        // Keeps the adapter, with its edit mode and download models, alive across a configuration
        // change so onCreate can pick it up.
        return adapter;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(adapter != null) {
            // Unregistered even when the adapter is being retained, since the next instance
            // registers it again in onCreate.
            bus.unregister(adapter);
            adapter = null;
        }
        bus.unregister(this);
    }

    /**
     * Only when Wi-Fi is reported does this check run, and it shows a dialog for the first
     * updatable park whose update was not declined. The break limits it to one dialog per call,
     * and later download events call it again for the next park.
     */
    private void displayDialogIfUpdateIsAvailable() {
        List<Park> updatableParks = parkRepository.getUpdatableParks();
        if(Connectivity.isConnectedToWIFI(this)) {
            for(final Park park : updatableParks) {
                final DownloadModel downloadModel = downloadModels.get(park.getParkCode());
                if(!downloadModel.isIgnoreUpdate()) {
                    displayUpdateDialog(park, downloadModel);
                    break;
                }
            }
        }
    }

    public void displayUpdateDialog(final Park park, final DownloadModel downloadModel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        String parkname = park.getFullParkName();
        // Falls back to the prefix and the name, trimmed and joined by one space, e.g. ' Le ' and
        // 'Vert ' give 'Le Vert'; if either part is null the title stays null.
        if(parkname == null && park.getPrefix() != null && park.getParkName() != null) {
            parkname = String.format("%s %s", park.getPrefix().trim(), park.getParkName().trim());
        }
        builder.setTitle(parkname)
               .setMessage(getString(R.string.parklist_update_available_message, park.getAndroidZipsize()))
               .setPositiveButton(R.string.parklist_download_button, new DialogInterface.OnClickListener() {
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       try {
                           // A failed delete is only logged and does not stop the download step
                           // that follows.
                           parkRepository.delete(park.getParkCode());
                       } catch (IOException e) {
                            Log.w(ParkListActivity.class.getName(), "park could not be deleted");
                       }
                       displayNetworkDialogIfRequired(park, new Runnable() {
                           @Override
                           public void run() {
                               // Marks the model as started at zero progress before asking the
                               // download manager to start, then refreshes the list so the row
                               // shows the new state.
                               downloadModel.setDownloadStarted();
                               downloadModel.setProgress(0);
                               ParcParcoursApplication.getAppContext().getDownloadManager().startDownload(park);
                               adapter.notifyDataSetChanged();
                           }
                       });
                       dialog.dismiss();
                   }
                })
                .setNegativeButton(R.string.parklist_later_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining marks the model so that later update checks skip this park.
                        downloadModel.setIgnoreUpdate();
                        dialog.dismiss();
                    }
            })
            .create()
            .show();
    }

    /**
     * On Wi-Fi the download runs at once; otherwise the user is asked first, with the archive size
     * shown, and it runs only if they accept, while cancelling does nothing more.
     */
    public void displayNetworkDialogIfRequired(Park park, final Runnable download) {
        if(!Connectivity.isConnectedToWIFI(this)) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.parklist_download_connection_title)
                    .setMessage(getString(R.string.parklist_download_connection_message, park.getAndroidZipsize()))
                    .setPositiveButton(R.string.parklist_download_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            download.run();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.parklist_later_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create()
                    .show();
        } else {
            download.run();
        }
    }
	
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position counts the header view, e.g. the first park row is position 1 and maps to
		// item 0.
		Park park = adapter.getItem(position - getListView().getHeaderViewsCount());
		
		// Only downloaded parks open their path list; clicks on other rows do nothing.
		if(park.isDownloaded()) {
			Intent intent = new Intent(this, PathListActivity.class);
			intent.putExtra("parkcode", park.getParkCode());
			startActivity(intent);
		}
	}
	
	private void performFiltering(String filterText) {
		adapter.applyFilterToParksList(filterText);
	}

	private void toggleEditMode() {
		editMode = !editMode;
		setEditButtonTextBasedOnCurrentMode();
		// Edit mode uses a different adapter setup, so the list adapter is rebuilt rather than
		// updated in place.
		setAdapterForMode();
		setTitleBasedOnMode();
	}

	private void setTitleBasedOnMode() {
		int titleId = editMode ?  R.string.titleparklist_edit : R.string.titleparklist;
		query.id(R.id.titleview).text(titleId);
	}

	private void setEditButtonTextBasedOnCurrentMode() {
		int textId = editMode ? R.string.parklist_edit_button_done : R.string.parklist_edit_button;
		query.id(R.id.editButton).text(textId);
	}
	
	private void setAdapterForMode() {
		if(adapter != null) {
			// The old adapter leaves the bus first so it stops receiving events once replaced.
			bus.unregister(adapter);
		}

		final List<Park> parks = getAvailableParksBasedOnConnectivity();

		// Online, download state comes from the download manager; offline, models are built only
		// for the downloaded parks being shown.
		if(Connectivity.isConnected(this)) {
		    downloadModels = ParcParcoursApplication.getAppContext().getDownloadManager().getDownloadModels();
		} else {
		    downloadModels = DownloadModel.buildMap(parks);
		}
		adapter = new ParksListAdapter(parks, downloadModels, this, editMode);
		// Applies the current search text to the new adapter before it is shown, so switching
		// modes keeps the filter.
		performFiltering(getFilterText());
		bus.register(adapter);
		setListAdapter(adapter);
	}

    /**
     * Online lists every park from the repository; offline only parks already downloaded.
     */
    private List<Park> getAvailableParksBasedOnConnectivity() {
        List<Park> parks;
        if(Connectivity.isConnected(this)) {
            parks = parkRepository.getParkList();
        } else {
            parks = parkRepository.getDownloadedParksList();
        }
        return parks;
    }

    /**
     * Both download outcomes re-run the update check so the next pending update can be offered.
     */
    @Subscribe
    public void onDownloadSuccessful(DownloadSuccessfulEvent event) {
        displayDialogIfUpdateIsAvailable();
    }

    @Subscribe
    public void onDownloadFailed(DownloadFailedEvent event) {
        displayDialogIfUpdateIsAvailable();
    }
}
