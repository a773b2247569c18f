package com.ixnevia.ilightpro;

import ixnevia.com.ilightpro.R;

/**
 * The styled attribute arrays of the custom views, as aapt builds them from res/values/attrs.xml.
 */
public class Styleables {
	public static class HtmlTextViewStyles {
		// 0 html, 1 stylesheet
		public static final int[] htmlTextView = R.styleable.HtmlTextView;
		// 0 the selected button
		public static final int[] navbar = R.styleable.NavBar;
	}
}
