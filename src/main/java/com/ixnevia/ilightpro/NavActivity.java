/*
 * Base class for screens that share the navigation buttons. It removes the window title, and its
 * setup methods attach click handlers that open the add-treatment, about or tone-match screens.
 * Subclasses call the setup methods after setContentView, because each method looks up its button
 * in the current layout and needs that button to be present.
 */
package com.ixnevia.ilightpro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import ixnevia.com.ilightpro.R;

public abstract class NavActivity extends Activity {
	 
	protected void setupAddTreatmentButton() {
		((Button) findViewById(R.id.add_treatment_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), JournalSelectActivity.class);
            	startActivity(intent);
			}
		});
	}
	
	protected void setupAboutButton() {
		((Button) findViewById(R.id.about_btn)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), AboutMainActivity.class);
            	startActivity(intent);
			}
		});
	}
	 

	 protected void setupToneMatchButton() {
		 ((Button) findViewById(R.id.tone_match_btn)).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), TonePickerActivity.class);
	            	startActivity(intent);
				}
			});
	 }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs during a subclass's super.onCreate, before that subclass calls setContentView,
		// which requestWindowFeature requires.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

}
