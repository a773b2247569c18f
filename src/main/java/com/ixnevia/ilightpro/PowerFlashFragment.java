/*
 * Shows the body part, power level and flash count for one treatment entry and passes every user
 * action back to the hosting activity, which holds all of the data. The activity must implement
 * PowerFlashListener. onAttach casts it, and onCreateView reads the body part name and the current
 * values from it once, when the view is built. Tapping a row asks the activity to pick a value.
 * Each of the two buttons first passes the power level, flash count and product id to isValid,
 * then either navigates forward or finishes logging.
 */
package com.ixnevia.ilightpro;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ixnevia.com.ilightpro.R;

public class PowerFlashFragment extends Fragment {

    /**
     * Callbacks the host activity supplies; the fragment stores no treatment values of its own and
     * reads them through these methods whenever it needs them.
     */
    public interface PowerFlashListener {
        void navigate(boolean animate, boolean back);
        int getBodyPartIndex();
        String getBodyPartName(int index);
        int getPowerLevel();
        int getFlashCount();
        int getProductId();
        boolean isValid(int powerLevel, int flashCount, int productId);
        void pickPowerLevel();
        void pickFlashCount();
        void finishLogging();
    }

    private PowerFlashListener listener;
    TextView bodyPartText, backButton, powerLevelText, flashCountText;
    RelativeLayout powerLevelLayout, flashCountLayout;
    Button confirmButton, doneButton;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the interface, the cast fails and is rethrown
            // with the activity's name, so the fragment never runs without a listener.
            listener = (PowerFlashListener)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must be a PowerFlashListener");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_power_flash, container, false);

        bodyPartText = (TextView)v.findViewById(R.id.body_part);
        // The index the listener returns is passed straight back to it to look up the display
        // name.
        bodyPartText.setText(listener.getBodyPartName(listener.getBodyPartIndex()));
        backButton = (TextView)v.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing back=true with animate=true asks the activity for an animated backward
                // move.
                listener.navigate(true, true);
            }
        });
        powerLevelText = (TextView)v.findViewById(R.id.treatment_power_level);
        // Zero counts as not yet chosen, so the layout's default text stays; a power level of 3
        // shows "3", while 0 leaves the text unchanged.
        if (listener.getPowerLevel() != 0) {
            powerLevelText.setText(Integer.toString(listener.getPowerLevel()));
        }
        powerLevelLayout = (RelativeLayout)v.findViewById(R.id.power_level);
        powerLevelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.pickPowerLevel();
            }
        });
        flashCountText = (TextView)v.findViewById(R.id.treatment_number_of_flashes);
        // Same zero-means-unset rule as the power level, applied to the flash count.
        if (listener.getFlashCount() != 0) {
            flashCountText.setText(Integer.toString(listener.getFlashCount()));
        }
        flashCountLayout = (RelativeLayout)v.findViewById(R.id.number_of_flashes);
        flashCountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.pickFlashCount();
            }
        });
        // Confirm and done use the platform ids button1 and button2, so the inflated layout must
        // contain views with those ids or setting their click listeners fails on null.
        confirmButton = (Button)v.findViewById(android.R.id.button1);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The values are read from the listener at click time, so a value picked after the
                // view was built is still the one that gets checked.
                int powerLevel = listener.getPowerLevel();
                int flashCount = listener.getFlashCount();
                int productId = listener.getProductId();
                // Goes on to the body part list, with the forward slide, only when the listener
                // accepts the current values; otherwise nothing happens.
                if (listener.isValid(powerLevel, flashCount, productId)) {
                    listener.navigate(true, false);
                }
            }
        });
        doneButton = (Button)v.findViewById(android.R.id.button2);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int powerLevel = listener.getPowerLevel();
                int flashCount = listener.getFlashCount();
                int productId = listener.getProductId();
                // Same check as confirm, but a valid set finishes logging instead of navigating.
                if (listener.isValid(powerLevel, flashCount, productId)) {
                    listener.finishLogging();
                }
            }
        });
        return v;
    }
}
