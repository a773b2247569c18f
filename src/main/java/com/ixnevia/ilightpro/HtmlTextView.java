/*
 * Works as a WebView that renders HTML given as a layout attribute, styled with the app's info
 * text colours. Both constructors read the attributes, build a stylesheet with the two colours
 * filled in, and load the stylesheet plus HTML as the page. If no html attribute is set, nothing
 * is loaded and the default background is kept.
 */
package com.ixnevia.ilightpro;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebView;

import ixnevia.com.ilightpro.R;

public class HtmlTextView extends WebView {

	public HtmlTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyAttributes(context, attrs);
	}

	public HtmlTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyAttributes(context, attrs);
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
        // Reads the custom html and stylesheet attributes declared for this view. The attribute
        // array is recycled at the end in every case.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HtmlTextView, 0, 0); 
        String html = a.getString(R.styleable.HtmlTextView_html);
        if (null != html) {
        	// Alpha is masked off so the colour formats as six CSS hex digits; 0xFF336699 gives
        	// 336699, and black 000000.
        	int infoColor = getResources().getColor(R.color.infoText) & 0x00FFFFFF;
        	String stringColor = String.format("%06X", infoColor);
        	int emColor = getResources().getColor(R.color.infoEM) & 0x00FFFFFF;
        	String stringEmColor = String.format("%06X", emColor);
        	// A stylesheet attribute, if present, is used as a format string. Otherwise the
        	// default info stylesheet resource is used. Either way, the first placeholder gets the
        	// text colour and the second the emphasis colour.
        	String stylesheet = a.getString(R.styleable.HtmlTextView_stylesheet);
        	if (null == stylesheet) {
	        	stylesheet = getResources().getString(R.string.infoTextStylesheet, stringColor, stringEmColor);
        	} else {
        		stylesheet = String.format(stylesheet, stringColor, stringEmColor);
        	}
        	// The stylesheet is placed before the HTML so that its styles apply to the whole
        	// document.
        	html = stylesheet + html;
        	// A null base URL means the page has no origin to resolve relative links against.
        	this.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        	// The transparent background lets the surrounding layout show through, so the text
        	// looks like ordinary view text.
        	this.setBackgroundColor(Color.TRANSPARENT);
        }
        a.recycle();
	}
}
