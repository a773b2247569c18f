/*
 * Tone-matching screen that uses the shared navigation and wires only the add-treatment and about
 * buttons.
 */
package com.ixnevia.ilightpro;

import android.os.Bundle;

import ixnevia.com.ilightpro.R;

public class TonePickerActivity extends NavActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tone_picker);
		setupAddTreatmentButton();
		setupAboutButton();
		
	}
}
