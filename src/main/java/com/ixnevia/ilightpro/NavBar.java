package com.ixnevia.ilightpro;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;

import ixnevia.com.ilightpro.R;

/**
 * Vertical navigation bar. The selectedButton attribute names the selected button: add_treatment (or nothing
 * matched yet), tone_matcher or about. Any other value selects none, and a missing value selects
 * none.
 */
public class NavBar extends LinearLayout {

	public NavBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.navbar, this, true);
		TypedArray a =
		          context.obtainStyledAttributes(attrs, R.styleable.NavBar, 0, 0);
		 String btn = a.getString(R.styleable.NavBar_selectedButton);
		 Button theButton = (Button) findViewById(R.id.add_treatment_btn);
		 Button tm = (Button) findViewById(R.id.tone_match_btn);
		 Button ab = (Button) findViewById(R.id.about_btn);
		 if (btn != null) {
			if (!btn.equals("add_treatment")) {
				if (btn.equals("tone_matcher")) theButton = tm;
				else if (btn.equals("about")) theButton = ab;
				else theButton = null;
			}
			if (theButton != null) theButton.setSelected(true);
			}
				// TypedArray must be recycled once read.
				a.recycle();
	}

}
