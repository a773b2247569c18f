/*
 * Shows the About screen, whose four buttons each open one information screen: features, how it
 * works, FAQ, or contact questions. Each button gets its own click listener that starts the target
 * activity with an explicit intent. Nothing is shared between the listeners, and each tap starts a
 * new activity on top of this one.
 */
package com.ixnevia.ilightpro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ixnevia.com.ilightpro.R;

public class AboutMainActivity extends NavActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.about_main);
	    
	    // Both setup methods are inherited from NavActivity and run after setContentView, because
	    // they work on the views of the layout just set.
	    setupAddTreatmentButton();
	    setupToneMatchButton();

        // A single local Button is reused for all four lookups. This works because each listener
        // is attached before the variable is pointed at the next view.
        Button button = (Button) findViewById(R.id.features_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The application context is enough here, since the intent names its target class
                // explicitly.
                Intent i = new Intent(getApplicationContext(), FeaturesMainActivity.class);
                startActivity(i);
            }
        });
        
        button = (Button) findViewById(R.id.how_it_works_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), HowItWorksActivity.class);
                startActivity(i);
            }
        });

        button = (Button) findViewById(R.id.faq_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), FrequentlyAskedQuestionsActivity.class);
                startActivity(i);
            }
        });
        
        button = (Button) findViewById(R.id.questions_button);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), HaveQuestionsActivity.class);
                startActivity(i);
            }
        });
	}
	
}
