/*
 * Shows the contact screen in a layout that the caller can override, offering three ways to get in
 * touch. The email button opens a chooser for a mailto message with a preset subject. The website
 * button opens the configured web address. The social button opens the page in a specific app when
 * that app is installed, and otherwise in a browser. The About button closes the screen.
 */
package com.ixnevia.ilightpro;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import ixnevia.com.ilightpro.R;

public class HaveQuestionsActivity extends NavActivity {
	
	/**
	 * Kept as fields only to hold the views looked up in onCreate.
	 */
	Button emailButton;
	Button websiteButton;
	ImageView facebookButton; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    Intent intent = getIntent();
	    Integer layout = intent.getIntExtra("layout", R.layout.questions_scroll);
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
	    
	    emailButton = (Button) findViewById(R.id.email_address);
	    emailButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String emailAddress = getResources().getString(R.string.email_address);
				// ACTION_SENDTO with a mailto URI limits the chooser to email apps. The subject is
				// added as an extra.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", emailAddress, null));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Question about iLight Pro");
				startActivity(Intent.createChooser(intent, "Send email to iLight Pro"));				
			}
		});

	    websiteButton = (Button) findViewById(R.id.website_address);
	    websiteButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				String siteURL = getResources().getString(R.string.website_address);
				intent.setData(Uri.parse(siteURL));
				startActivity(intent);
				
			}
		});
	    
		facebookButton = (ImageView) findViewById(R.id.facebook_button);
		facebookButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				String facebookURL = "https://www.facebook.example/brandpage";
				Intent intent; 
				// getPackageInfo throws NameNotFoundException when the named package is not
				// installed. That exception is what switches to the plain web address.
				try {
				    getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
				    // When the app is installed, the web address is wrapped in the app's own URI
				    // scheme so that the app opens the page itself.
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb:///facewebmodal/f?href=" + facebookURL));
				} catch (PackageManager.NameNotFoundException e) {
				    intent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookURL));
				}
				startActivity(intent);			
			}
		});
	}
}
