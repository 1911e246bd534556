/*
 * Gives list screens the same options menu and language toggle as the other base activity:
 * choosing the language item switches between French and English, then restarts the current
 * screen.
 */
package com.melsavia.parcparcours.activities;

import android.app.ListActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.model.ParcParcoursApplication;

import java.util.Locale;

public class BaseListActivity extends ListActivity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Process events when a menu item is selected.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.language:
			if (Locale.getDefault().getDisplayLanguage()
					.compareToIgnoreCase("english") == 0) {
				((ParcParcoursApplication) getApplication())
						.setDisplayLanguage("fr");
			} else {
				((ParcParcoursApplication) getApplication())
						.setDisplayLanguage("en");
			}
			// Starting the same intent and then finishing replaces this screen with a fresh
			// instance built after the language change.
			startActivity(getIntent());
			finish();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
