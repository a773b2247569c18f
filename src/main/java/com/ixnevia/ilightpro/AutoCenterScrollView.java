/*
 * Works as a ScrollView that reports every finished layout pass to an optional listener. The
 * listener receives the same changed flag and bounds that onLayout got, after the default scroll
 * layout has run. This lets outside code adjust the scroll position once sizes are known.
 */
package com.ixnevia.ilightpro;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class AutoCenterScrollView extends ScrollView {
	/**
	 * Callback interface. Implementations receive the bounds only after the children have been
	 * positioned.
	 */
	public interface OnLayoutListener {
		public void onLayoutDone(boolean changed, int l, int t, int r, int b);
	}
	
    /**
     * Holds at most one listener. Setting a new one replaces the old one, and passing null stops
     * notifications.
     */
    private OnLayoutListener layoutListener;

    public AutoCenterScrollView(Context context) {
        super(context);
    }

    public AutoCenterScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoCenterScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
    /**
     * Performs the default layout, then notifies the OnLayoutListener, if one is set.
     */
    @Override
	public void onLayout (boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		if (layoutListener != null) {
			layoutListener.onLayoutDone(changed, l, t, r, b);
		}
    }
    
    /**
     * Set the OnLayoutListener which listens for onLayoutDone()s in the AutoCenterScrollView
     */
    public void setOnLayoutListener(OnLayoutListener layoutListener) {
    	this.layoutListener = layoutListener;
    }
}
