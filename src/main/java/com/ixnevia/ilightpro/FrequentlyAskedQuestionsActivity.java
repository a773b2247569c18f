/*
 * Shows the FAQ screen in a layout that the caller can override through a layout extra, with
 * faqs_scroll as the default. The About button finishes the activity.
 */
package com.ixnevia.ilightpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ixnevia.com.ilightpro.R;

public class FrequentlyAskedQuestionsActivity extends NavActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    Integer layout = intent.getIntExtra("layout", R.layout.faqs_scroll);
	    setContentView(layout);
	    
	    setupAddTreatmentButton();
	    setupToneMatchButton();
	    
	    Button aboutBtn = (Button) findViewById(R.id.about_btn);
	    aboutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
