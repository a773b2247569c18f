/*
 * Shows the product features screen, whose layout can be chosen by the caller, plus three handlers
 * that open product pages in a browser. The About button closes this screen.
 */
package com.ixnevia.ilightpro;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import ixnevia.com.ilightpro.R;

public class FeaturesMainActivity extends NavActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    // The caller can choose the layout through the layout extra. features_scroll is used when
	    // that extra is absent.
	    Integer layout = intent.getIntExtra("layout", R.layout.features_scroll);
	    setContentView(layout);
	    
	    setupAddTreatmentButton();
	    setupToneMatchButton();
	    
	    Button aboutBtn = (Button) findViewById(R.id.about_btn);
	    aboutBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Finishing reveals whichever activity started this one.
				finish();
			}
		});
	}

	/**
	 * These handlers take a View so they match the signature used by onClick handlers declared in
	 * layouts. Each one opens the address stored in its string resource with ACTION_VIEW.
	 */
	public void openProProductUrl(View view){
        Uri url = Uri.parse(getResources().getString(R.string.buy_pro_url));
        Intent i = new Intent(Intent.ACTION_VIEW, url);
        startActivity(i);
	}
	
    public void openQuartzProductUrl(View view){
        Uri url = Uri.parse(getResources().getString(R.string.buy_quartz_url));
        Intent i = new Intent(Intent.ACTION_VIEW, url);
        startActivity(i);
	}
    
    public void openUltraProductUrl(View view){
        Uri url = Uri.parse(getResources().getString(R.string.buy_ultra_url));
        Intent i = new Intent(Intent.ACTION_VIEW, url);
        startActivity(i);
	}
}
