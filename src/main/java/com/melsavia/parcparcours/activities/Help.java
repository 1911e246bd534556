/*
 * Help screen that applies the stored display language before inflating its layout, so the help
 * text follows it.
 */
package com.melsavia.parcparcours.activities;

import android.os.Bundle;

import com.melsavia.parcparcours.R;
import com.melsavia.parcparcours.model.ParcParcoursApplication;

public class Help extends BaseActivity {
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((ParcParcoursApplication) getApplication()).updateDisplayLanguage();
		setContentView(R.layout.helpscreen);
	}
}
