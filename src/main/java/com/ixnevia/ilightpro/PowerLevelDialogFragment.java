package com.ixnevia.ilightpro;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ixnevia.com.ilightpro.R;

/**
 * Asks for a power level from 1 to 5. The host activity must implement PowerLevelListener,
 * otherwise the cast in onEditorAction throws.
 */
public class PowerLevelDialogFragment extends DialogFragment
	implements TextView.OnEditorActionListener {
	private EditText valueField;
	private TextView promptLabel;
	private static int minValue = 1;
	private static int maxValue = 5;
	/**
	 * Built once from the bounds when the class loads, so later changes to the bounds are not
	 * reflected.
	 */
	private static String rangeMessage = "Enter a value between " + minValue + 
			" and " + maxValue;

	public interface PowerLevelListener {
		void onPowerLevelSet(int powerLevel);
	}
	
	private void showRangeError() {
		Toast toast = Toast.makeText(
				getActivity(),
				rangeMessage,
				Toast.LENGTH_LONG);
		toast.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, 
			ViewGroup container, 
			Bundle savedInstanceState) {
		// The title feature must be requested before the view is inflated.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(
				R.layout.edit_value_fragment, container);
		promptLabel = (TextView) view.findViewById(R.id.lbl_prompt);
		valueField = (EditText)view.findViewById(R.id.txt_edit_value);
		promptLabel.setText(rangeMessage);
		valueField.requestFocus();
		getDialog().getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				);
		valueField.setOnEditorActionListener(this);
		return view;
	}



	@Override
   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
      // Only Done is handled. Other actions return false for default handling.
      if (EditorInfo.IME_ACTION_DONE == actionId) {
         // Return input text to activity
         PowerLevelListener activity = (PowerLevelListener) getActivity();
         String valueString = valueField.getText().toString();
         int value = 0;
		  try {
			// Empty or non-numeric text throws, shows the range error and keeps the dialog open.
			value = Integer.parseInt(valueString);
		} catch (Exception e) {
			showRangeError();
			return false;
		}
		if (value < minValue || value > maxValue) {
			showRangeError();
			return false;
		}
		// The value is delivered before dismissing. The activity rebuilds the treatment screen.
		activity.onPowerLevelSet(value);
		this.dismiss();
		return true;
      }
      return false;
   }
}
