/*
 * Shows a park's paths split by season, one PathListFragment at a time. onCreate reads the park
 * code, loads the park's path JSON and looks at the keys under 'donnees'. The 'parc' entry holds
 * park-wide data and every other key is a season. With more than two keys it builds one action bar
 * tab per season and preselects winter if today falls in the park's winter window, else summer;
 * otherwise it shows the season fragment directly. Selecting a tab replaces the fragment with that
 * tab's season, and the background image comes from the park's files by orientation.
 */
package com.melsavia.parcparcours.activities;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.fragment.PathListFragment;
import com.melsavia.parcparcours.model.ParcParcoursApplication;
import com.melsavia.parcparcours.util.FileSystem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class PathListActivity extends ActionBarActivity implements ActionBar.TabListener {
	/**
	 * Park code from the 'parkcode' extra, used for the JSON lookup, the fragment arguments and
	 * the background path.
	 */
	private String parkId;

	public static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check/update the language
		((ParcParcoursApplication)getApplication()).updateDisplayLanguage();
		
		setContentView(R.layout.pathlist);
		
		Bundle extras = getIntent().getExtras();
		parkId = extras.getString("parkcode");
		
		JSONObject jsonPaths = null;
		
		try {
			jsonPaths = getParcParcousApplication().getPaths(parkId);		
			JSONObject jsonObjectPaths = jsonPaths.getJSONObject("donnees");
			
			// Get all the season key of the park which will be used for the tab
			Iterator<?> seasons = jsonObjectPaths.keys();

			// If the park has more than 2 keys, a tab will be displayed.
			if (jsonObjectPaths.length() > 2) {
				// Since 'parc' is one of the keys, more than two keys means at least two seasons.
				final ActionBar actionBar = getSupportActionBar();
				
				// Specify that tabs should be displayed in the action bar.
				actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

				// Get the language in order to display the name of tab
				String langLetter;
				
				// Any default language other than English reads the French tab names from each
				// season's 'nom' object.
				if (Locale.getDefault().getLanguage().compareToIgnoreCase("en") == 0) {
					langLetter = "en";
				} else {
					langLetter = "fr";
				}
				
				// Defaults used when a park lacks a 'hiver' or 'ete' key: summer at tab 1, winter
				// at tab 0.
				int summerIndex = 1;
				int winterIndex = 0;
				boolean isWinter = false;
				
				// Creates the tab for the park.
				int index = 0;
				// index counts only season keys, so it matches each tab's position in the action
				// bar.
				while (seasons.hasNext()) {
					final String currentKey = (String)seasons.next();

					// Skip the key park, its a generic information not a season
					if(!currentKey.equals("parc")) {
						JSONObject jsonObjectName = jsonObjectPaths.getJSONObject(currentKey).getJSONObject("nom");
						String name = jsonObjectName.getString(langLetter);

						// Add listener tab
						final ActionBar.Tab tab = actionBar.newTab().setText(name).setTag(currentKey).setTabListener(this);
						if(currentKey.equals("hiver")) {
							winterIndex = index;

							String winterStartDateString = jsonObjectPaths.getJSONObject("parc").getString("hiver_debut_date");
							String winterEndDateString = jsonObjectPaths.getJSONObject("parc").getString("hiver_fin_date");

							SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
							try {
								Date winterStartDate = dateFormat.parse(winterStartDateString);
								Date winterEndDate = dateFormat.parse(winterEndDateString);

								Calendar now = Calendar.getInstance();

								Calendar winterStartCal = Calendar.getInstance();
								Calendar winterEndCal = Calendar.getInstance();

								winterStartCal.setTime(winterStartDate);
								winterEndCal.setTime(winterEndDate);

								// Only month and day of the stored dates matter: the window starts
								// in the current year and ends in the next. With a start in
								// December and an end in March, a February day is before this
								// year's start, so both shift back a year and February falls
								// inside. A June day is shifted too but lies after the end, so it
								// is not winter.
								winterStartCal.set(Calendar.YEAR, now.get(Calendar.YEAR));
								winterEndCal.set(Calendar.YEAR, now.get(Calendar.YEAR) + 1);

								// Early in the year, the current winter started the previous year
								if (now.before(winterStartCal)) {
									winterStartCal.add(Calendar.YEAR, -1);
									winterEndCal.add(Calendar.YEAR, -1);
								}

								if (now.after(winterStartCal) && now.before(winterEndCal)) {
									isWinter = true;
								}
							} catch (Exception e) {
								// An unparsable date is logged and leaves isWinter false, so the
								// summer tab is selected.
								Log.e(PathListActivity.class.getSimpleName(), "could not parse winter dates", e);
							}
						} else if(currentKey.equals("ete")) {
							summerIndex = index;
						}
						actionBar.addTab(tab);
						index++;
					}
				}

				int selectedIndex;
				if(isWinter) {
					selectedIndex = winterIndex;
				} else {
					selectedIndex = summerIndex;
				}
				actionBar.setSelectedNavigationItem(selectedIndex);
			} else { // There's only one tab. No need to init the tab component.
				while (seasons.hasNext()) {
					final String currentKey = (String)seasons.next();

					// Skip the key park, its a generic information not a season
					if(!currentKey.equals("parc")) {
						// Without tabs the season fragment is shown directly and the action bar
						// stays in standard mode, which onRestoreInstanceState checks for.
						showTabWithSeasonKey(currentKey);
					}
				}
			}
		} catch (JSONException e) {
			// JSON errors are only printed, and onCreate still goes on to apply the background.
			e.printStackTrace();
		}

		applyBackground();
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
	    // Restore the previously serialized current tab position.
	    // A one-season park has no tabs to restore.
	    if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)
	            && getSupportActionBar().getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
	        // Restoring applies only in tab mode, since a one-season park adds no tabs.
	        getSupportActionBar().setSelectedNavigationItem(
	                savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
	        
	        Log.d("DEBUG", "onRestoreInstanceState selectedIndex=" + savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
	    }
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	    // Serialize the current tab position.
	    outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getSupportActionBar()
	            .getSelectedNavigationIndex());
	}
	
	@Override
	public void onTabSelected(final ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// The tag set when the tab was built is the season key, e.g. 'hiver' or 'ete'.
		String tag = tab.getTag().toString();
		showTabWithSeasonKey(tag);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {	

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {

	}

	private void applyBackground() {
		FileSystem fileSystem = ParcParcoursApplication.getAppContext().getFileSystem();

		boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		// Landscape uses a PNG and portrait a JPG, e.g. park 'p1' in portrait loads
		// 'parks/p1/bg_portrait.jpg'.
		File background = isLandscape ? fileSystem.openFile("parks/" + parkId + "/bg_" + "landscape" + ".png"):
				fileSystem.openFile("parks/" + parkId + "/bg_" + "portrait" + ".jpg");

		BitmapDrawable backgroundDrawable = new BitmapDrawable(getResources(), background.getAbsolutePath());
		findViewById(R.id.mainRelativeLayout).setBackgroundDrawable(backgroundDrawable);
	}

	private void showTabWithSeasonKey(String seasonKey) {
		Bundle bundle = new Bundle();
		bundle.putString("parkId", parkId);
		bundle.putString("seasonKey", seasonKey);
		PathListFragment fragment = new PathListFragment();
		fragment.setArguments(bundle);
		// replace swaps out any earlier season fragment in the same container, so only one
		// season's list is shown.
		getSupportFragmentManager().beginTransaction().replace(R.id.mainRelativeLayout, fragment).commit();
	}

	private ParcParcoursApplication getParcParcousApplication() {
		return (ParcParcoursApplication) getApplication();
	}
}
