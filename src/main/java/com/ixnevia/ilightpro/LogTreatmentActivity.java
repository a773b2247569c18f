/*
 * Logs one day's treatment as rows in the Usage table. The user moves through product chooser,
 * body part list and treatment screen fragments, which replace one another in fragment_container.
 * Those fragments and the two value dialogs report back through the listener interfaces
 * implemented here, so the chosen product, body part, power level and flash count live in this
 * activity's fields. onCreate builds a list of TreatmentUsage entries and loads saved row ids for
 * the day, so that isValid updates existing rows instead of inserting new ones. The day travels in
 * intent extras, which the date dialog rewrites and finishLogging returns to the caller.
 */
package com.ixnevia.ilightpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import ixnevia.com.ilightpro.R;

public class LogTreatmentActivity extends
		Activity
		implements BodyPartFragment.BodyPartChooserListener,
		FlashCountDialogFragment.FlashCountListener,
		PowerLevelDialogFragment.PowerLevelListener,
		PowerFlashFragment.PowerFlashListener,
		ProductChooserFragment.ProductChooserListener {
	/**
	 * This is the product written into saved rows. navigate sets it from selectedProduct, and it
	 * goes back to 0 after each successful save.
	 */
	private int productId;
	/**
	 * The product chooser sets this through selectProduct, and navigate reads it when building the
	 * body part list.
	 */
	private int selectedProduct;
	private int powerLevel;
	/**
	 * Zero-based list position. Its database BodyPartID is this value plus one, and isValid also
	 * uses it as the index into usages.
	 */
	private int selectedBodyPart;
	/**
	 * True when product 2 was chosen in navigate. It makes getBodyPartName read the same array
	 * that BodyPartFragment shows.
	 */
	private boolean ultraBodyParts;
    private int numberOfFlashes;
	/**
	 * Holds only the query running in onCreate, and each query is closed in its finally block.
	 */
	private Cursor cursor;
	private TreatmentDatabaseHelper dbHelper;
	private SQLiteDatabase database;
	private FragmentManager fragmentManager;
    /**
     * These three fields hold the last fragment of each kind that was committed, so the next
     * transaction can remove it by reference.
     */
    private PowerFlashFragment treatmentFragment;
    private BodyPartFragment bodyPartFragment;
	private ProductChooserFragment productChooserFragment;

	/**
	 * One body part's usage for the day. A usageId of 0 means no Usage row exists yet, and a
	 * non-zero id is the row that a later save updates.
	 */
	public static class TreatmentUsage implements Serializable {
		private long usageId;
		private int bodyPartId;
		private int powerLevel;
        private int numberOfFlashes;
		private int productId;
		private boolean saved;
		private String bodyPartName;

		public TreatmentUsage(int usageId,
				String bodyPartName,
				int bodyPartId,
				int powerLevel,
                int numberOfFlashes,
				long usedOn,
				int productId) {

			this.bodyPartName = bodyPartName;
			this.usageId = usageId;
			this.bodyPartId = bodyPartId;
			this.powerLevel = powerLevel;
            this.numberOfFlashes = numberOfFlashes;
            this.productId = productId;
			// Saved is derived here, so only an entry built with a real row id counts as saved.
			this.saved = (usageId != 0);
		}

		public TreatmentUsage(String bodyPartName,
				int bodyPartId,
				long usedOn,
				int powerLevel,
                int numberOfFlashes,
				boolean saved,
				int productId) {

			this.bodyPartName = bodyPartName;
			// This constructor never takes an id. Saved comes from the caller, so an entry can be
			// marked saved while its id is still 0, until onCreate fills the id from the database.
			this.usageId = 0;
			this.bodyPartId = bodyPartId;
			this.powerLevel = powerLevel;
            this.numberOfFlashes = numberOfFlashes;
			this.productId = productId;
			this.saved = saved;
		}

		public long getUsageId() {
			return usageId;
		}

		public void setUsageId(long usageId) {
			this.usageId = usageId;
			// Assigning any id also marks the entry saved, which keeps saved and a non-zero id in
			// step after an insert.
			saved = true;
		}

		@Override
		public String toString() {
			// The string form is only the body part name.
			return bodyPartName;
		}
	}

	/**
	 * Always filled from ultra_body_parts in onCreate, whatever the product. Each index i stands
	 * for BodyPartID i + 1.
	 */
	CharSequence[] bodyPartNames;
	ArrayList<TreatmentUsage> usages;

	private DateFormat getLocalizedDateFormat() {
		// Formats in the long date style of the device's locale settings.
		return android.text.format.DateFormat.getLongDateFormat(this);
	}

	public int getSelectedProduct() {
		return selectedProduct;
	}

	@Override
	public void onBodyPartSelected(int bodyPart) {
		selectedBodyPart = bodyPart;
	}

	@Override
	public void showTreatmentFragment(boolean animate) {
		
		fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
	
		
			
		if (animate 
				) {
			// Slides in from the right, the forward direction. The pop animations are 0.
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_in_r_to_l,
					R.anim.slide_out_l_to_r,
					0,
					0);
				}
		// A new PowerFlashFragment is created on every call, so values stored just before the call
		// are seen when its view is built.
		PowerFlashFragment fragment = new PowerFlashFragment();
		fragmentTransaction.replace(R.id.fragment_container,
				fragment);
		if (treatmentFragment != null) {
		fragmentTransaction.remove(treatmentFragment);
		}
		fragmentTransaction.commit();
		treatmentFragment = fragment;
		
		
	}

	/**
	 * Shows the body part list for the selected product. animate and back only choose the slide.
	 */
	@Override
	public void navigate(boolean animate, boolean back) {
		fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
		
			
		if (animate 
				) {
			// The value 0 means no animation. It is only used if animate is true, and then it is
			// overwritten.
			int slideInId = 0;
			int slideOutId = 0;
			// Back reverses the slide so the list comes in from the left. For example, the
			// treatment screen returning to this list would pass back as true.
			if (back) {
				slideInId = R.anim.slide_in_l_to_r;
				slideOutId = R.anim.slide_out_r_to_l;
			} else {
				slideInId = R.anim.slide_in_r_to_l;
				slideOutId = R.anim.slide_out_l_to_r;
			}
			fragmentTransaction.setCustomAnimations(
					slideInId,
					slideOutId,
					0,
					0);
					}
			BodyPartFragment fragment = new BodyPartFragment();
			Bundle args = new Bundle(); 
			args.putInt("productId",
					this.getSelectedProduct());
			fragment.setArguments(args);
			fragmentTransaction.replace(R.id.fragment_container,
				fragment);
			if (bodyPartFragment != null) {	
			fragmentTransaction.remove(bodyPartFragment);
			}
			fragmentTransaction.commit();
			bodyPartFragment = fragment;
			// This reads the same argument the fragment reads. Product 2 therefore gives ultra
			// names both in the list and in getBodyPartName, and product 1 gives body_parts in
			// both.
			ultraBodyParts = (bodyPartFragment.getArguments().getInt("productId",
					0) == 2);
			setProductId(bodyPartFragment.getArguments().getInt("productId", 0));
	}
	
	@Override
	public boolean isValid(int powerLevel, int flashCount, int productId) {
		// The selected position indexes usages, so it must be below usages.size() or get throws.
		int i = getBodyPartIndex();
		// The day comes from new_treatment_date, which onCreate sets and the date dialog
		// overwrites. It is read as 0 if the extra is absent.
		long usedOn = getIntent().getLongExtra("new_treatment_date",
				0);
		ContentValues values = new ContentValues(4);
		// When there is no database nothing is written, and the method still clears the values and
		// returns true.
		if (database != null) {
			TreatmentUsage usage = usages.get(i);
			// The dialogs only deliver 1 to 5 and 1 to 200, so 0 means a value was not chosen yet
			// or was cleared by the previous save.
			if (getPowerLevel() > 0 && getFlashCount() > 0) {
			// Converts the zero-based position to a BodyPart id. For example, position 0 is stored
			// as 1.
			values.put("BodyPartID", selectedBodyPart + 1);
			values.put("UsedOn", usedOn);
			values.put("PowerLevel", getPowerLevel());
			// The product id is set in navigate.
			values.put("productId", getProductId());
			values.put("NumberOfFlashes", getFlashCount());
			// A non-zero id means this body part already has a row for the day, so that row is
			// updated by UsageID instead of a second row being added.
			if (usage.getUsageId() != 0) {
				database.update("Usage", values,
						"UsageID = ?",
						new String[] { String.valueOf(usage.getUsageId()) });
			} else {
				long usageId = database.insert("Usage", null, values);
				// SQLiteDatabase.insert returns -1 on failure. The entered values are kept and
				// false is returned so the user can try again.
				if (usageId == -1) {
					Toast toast = Toast.makeText(getApplicationContext(),
							R.string.unableToSaveUsageData,
							Toast.LENGTH_LONG);
					toast.show();
					return false;
				}

				// save the new usage ID so we can update instead of
				// inserting if the user saves this screen again

				usage.setUsageId(usageId);
			}} else {
				Toast toast = Toast.makeText(this, "Enter a value for Power Level and Number of Flashes",
						Toast.LENGTH_LONG);
				toast.show();
				return false;
			}
		}
	// The next body part starts from zero power and flashes. productId stays 0 until navigate runs
	// again.
	setPowerLevel(0);
	setNumberOfFlashes(0);
	setProductId(0);
	return true;
	}

	@Override
	public int getBodyPartIndex() {
		return selectedBodyPart;
	}

	@Override
	public void onFlashCountSet(int flashCount) {
        // The count is stored first, and then the treatment screen is rebuilt without a slide so
        // it shows the new count.
        setNumberOfFlashes(flashCount);
		showTreatmentFragment(false);

	}
	
	@Override
	public void showProductChooserFragment(boolean animate) {
		
		fragmentManager = getFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
						.beginTransaction();
	
		
			
		if (animate 
				) {
			// Slides in from the left, the back direction used by the body part list's back label.
			// onCreate calls this without animation for the first screen.
			fragmentTransaction.setCustomAnimations(
					R.anim.slide_in_l_to_r,
					R.anim.slide_out_r_to_l,
					0,
					0);
					}
		ProductChooserFragment fragment = new ProductChooserFragment();
		fragmentTransaction.replace(R.id.fragment_container,
				fragment);
		if (productChooserFragment != null) {	
		fragmentTransaction.remove(productChooserFragment);
		}
		fragmentTransaction.commit();
		productChooserFragment = fragment;
		
		
	}

	@Override
	public int getFlashCount() {
		return numberOfFlashes;
	}

	@Override
	public String getBodyPartName(int part) {
		// Picks the array the same way BodyPartFragment does. ultraBodyParts is false until
		// navigate runs, and part must be a valid index into the chosen array.
		String[] bodyParts = getResources().getStringArray(
				ultraBodyParts ? R.array.ultra_body_parts : R.array.body_parts);
		return bodyParts[part];
	}

	@Override
	public int getPowerLevel() {
		return powerLevel;
	}

	@Override
	public void selectProduct(int productId) {
		// Only records the choice. navigate copies it into productId when it opens the body part
		// list.
		selectedProduct = productId;

	}

	@Override
	public int getProductId() {
		return productId;
	}

    public void setNumberOfFlashes(int numberOfFlashes) {
        this.numberOfFlashes = numberOfFlashes;
    }

    @Override
	public void finishLogging() {
		// Returns the launching intent together with the extras written by onCreate and the date
		// dialog.
		setResult(Activity.RESULT_OK, getIntent());
		finish();

	}

	public void setPowerLevel(int powerLevel) {
		this.powerLevel = powerLevel;
	}
	@Override
	public void pickPowerLevel() {
		FragmentManager fm = getFragmentManager();
		// The chosen value comes back through onPowerLevelSet. Both value dialogs use the same
		// fragment tag.
		PowerLevelDialogFragment plDialog = new PowerLevelDialogFragment();
		plDialog.show(fm, "fragment_edit_name");
		
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	@Override
	public void pickFlashCount() {
		FragmentManager fm = getFragmentManager();
		FlashCountDialogFragment fcDialog = new FlashCountDialogFragment();
		fcDialog.show(fm, "fragment_edit_name");
		
	}

	@Override
	public void onPowerLevelSet(int powerLevel) {
		// As with the flash count, the value is stored before the treatment screen is rebuilt.
		this.setPowerLevel(powerLevel);
		showTreatmentFragment(false);

	}

	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
		return;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.log_treatment);
		// The database is opened before any query below, and onDestroy closes it.
		dbHelper = new TreatmentDatabaseHelper(this);
		database = dbHelper.getWritableDatabase();
		findViewById(R.id.treatment_date).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						showDialog(1);
					}

				});
		bodyPartNames = getResources().getTextArray(R.array.ultra_body_parts);

		usages = new ArrayList<TreatmentUsage>();

		// default values passed in by the caller
				 	int powerLevel = getIntent()
				 			.getIntExtra("powerLevel", 0);
                    int numberOfFlashes = getIntent().getIntExtra("numberOfFlashes", 0);
					// Nothing has set productId yet, so this is the field's default of 0 and every
					// entry built here starts with product 0 unless a database row supplies one.
					int productId = getProductId();

		long usedOnMillis = getIntent().getLongExtra("treatment_date",
				0);
		Calendar c = Calendar.getInstance();

		// A missing treatment_date means a new treatment, which is dated today.
		if (usedOnMillis == 0) {

			// default to today if no date has been passed in yet
			c.set(Calendar.HOUR_OF_DAY, 0);
			c.set(Calendar.MINUTE, 0);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			usedOnMillis = c.getTimeInMillis();

			// No rows exist yet, so every entry gets id 0 and is unsaved.
			for (int i = 0; i < bodyPartNames.length; i++) {
				usages.add(new TreatmentUsage(0, bodyPartNames[i].toString(),
						i + 1, powerLevel, numberOfFlashes, 0, productId));
			}

		} else {
			// existing date, load usages from the database or the passed body parts
			c.setTimeInMillis(usedOnMillis);

			// The delete button is shown only when the caller says this day already has a
			// treatment.
			if (getIntent().getBooleanExtra("already_exists", false)) {
				findViewById(R.id.delete_treatment).setVisibility(
						View.VISIBLE);
				((Button) findViewById(R.id.delete_treatment))
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								showDialog(2);
							}
						});
			}

			int[] bodyParts = getIntent().getIntArrayExtra("body_parts");
			// Without a body_parts list, the day is loaded through a left outer join. It yields a
			// row for each BodyPart row, with UsageID NULL where that part has no usage that day,
			// and NULL is turned into id 0. BodyPartID 3, for example, takes its name from index
			// 2.
			if (bodyParts == null) {
				cursor = database
						.rawQuery("SELECT Usage.UsageID, Usage.PowerLevel, Usage.NumberOfFlashes, Usage.ProductId, BodyPart.BodyPartID FROM BodyPart LEFT OUTER JOIN Usage ON Usage.BodyPartID = BodyPart.BodyPartID AND Usage.UsedOn = ? ORDER BY BodyPart.BodyPartID",
								new String[] { String.valueOf(c
										.getTimeInMillis()) });
				try {
					if (cursor.moveToFirst()) {
						int i = 0;
						do {
							usages.add(new TreatmentUsage(cursor.isNull(0) ? 0 : cursor
									.getInt(0), bodyPartNames[cursor.getInt(4) - 1]
									.toString(), cursor.getInt(4),
									cursor.getInt(1), cursor.getInt(2), usedOnMillis,
									cursor.getInt(3)));
							// After the loop this leaves the selection at the last row's index, 11
							// for twelve rows.
							onBodyPartSelected(i);
							i++;
						} while (cursor.moveToNext());
					}
				} finally {
					cursor.close();
				}
			} else {
				// With a body_parts list, the listed ids become saved entries and all others
				// unsaved. For example, {2, 5} marks indices 1 and 4 as saved and leaves the
				// selection at 4.
				for (int i = 0; i < bodyPartNames.length; i++) {
					boolean included = false;
					for (int bodyPartID : bodyParts) {
						if (bodyPartID == i + 1) {
							usages.add(new TreatmentUsage(bodyPartNames[i]
									.toString(), bodyPartID, usedOnMillis, powerLevel,
                                    numberOfFlashes, true, productId)); 
							onBodyPartSelected(i);
							included = true;
							break;
						}
					}

					if (!included) {
						usages.add(new TreatmentUsage(0, bodyPartNames[i]
								.toString(), i + 1, powerLevel, numberOfFlashes,
								usedOnMillis, productId));

					}
				}
				// Rows already saved for this day carry their UsageID, so saving one again updates
				// it instead of inserting another row.
				cursor = database.rawQuery("SELECT UsageID, BodyPartID FROM Usage WHERE UsedOn = ?",
						new String[] { String.valueOf(usedOnMillis) });
				try {
					while (cursor.moveToNext()) {
						// BodyPartID minus one is the list index, so every stored id must fall
						// within usages.
						usages.get(cursor.getInt(1) - 1).setUsageId(cursor.getLong(0));
					}
				} finally {
					cursor.close();
				}
			}
		}

		((TextView) findViewById(R.id.treatment_date_value))
				.setText(getLocalizedDateFormat().format(c.getTime()));
		// Written back so that finishLogging, isValid and the date dialog read the same values. The
		// date picker later overwrites new_treatment_date.
		getIntent().putExtra("BodyPartID", selectedBodyPart);
		getIntent().putExtra("powerLevel", powerLevel);
        getIntent().putExtra("numberOfFlashes", numberOfFlashes);
		getIntent().putExtra("new_treatment_date", usedOnMillis);
		getIntent().putExtra("productId", productId);

		// The first screen is the product chooser, shown without a slide.
		showProductChooserFragment(false);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog dialog;
		switch (id) {
		case 1:
			Calendar c = Calendar.getInstance();
			long usedOnMillis = getIntent().getLongExtra(
					"new_treatment_date", 0);
			c.setTimeInMillis(usedOnMillis);
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.date_picker);
			dialog.setTitle(R.string.treatment_date_label);
			dialog.setCancelable(true);
			DatePicker dp = (DatePicker) dialog.findViewById(R.id.datePicker);
			dp.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			((Button) dialog.findViewById(android.R.id.button1))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DatePicker dp = (DatePicker) dialog
									.findViewById(R.id.datePicker);
							// The picked day is truncated to midnight, matching how onCreate
							// stores dates.
							Calendar selected = Calendar.getInstance();
							selected.set(Calendar.YEAR, dp.getYear());
							selected.set(Calendar.MONTH, dp.getMonth());
							selected.set(Calendar.DAY_OF_MONTH, dp.getDayOfMonth());
							selected.set(Calendar.HOUR_OF_DAY, 0);
							selected.set(Calendar.MINUTE, 0);
							selected.set(Calendar.SECOND, 0);
							selected.set(Calendar.MILLISECOND, 0);
							Calendar today = Calendar.getInstance();
							// Midnight of today is earlier than the current time, so today is
							// accepted. Any later day resets the picker to today and keeps the
							// dialog open.
							if (selected.after(Calendar.getInstance())) {
								// dates in the future are not allowed
								dp.updateDate(today.get(Calendar.YEAR),
										today.get(Calendar.MONTH),
										today.get(Calendar.DAY_OF_MONTH));
							} else {
								((TextView) findViewById(R.id.treatment_date_value)).setText(getLocalizedDateFormat()
										.format(selected.getTime()));
								// Later saves and finishLogging read this rewritten extra.
								getIntent().putExtra("new_treatment_date",
										selected.getTimeInMillis());
								dialog.dismiss();
							}
						}

					});
			((Button) dialog.findViewById(android.R.id.button2))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
						}

					});
			return dialog;
		case 2:
			builder.setMessage(R.string.confirm_delete_treatment)
					.setCancelable(true)
					.setPositiveButton(android.R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									// Deletes by treatment_date, the day the screen was opened
									// with, so every Usage row of that day is removed even if the
									// picker has since been changed.
									long usedOn = getIntent().getLongExtra(
											"treatment_date", 0);
									dialogInterface.dismiss();
									int result = database.delete(
											"Usage", "UsedOn=?",
											new String[] { String
													.valueOf(usedOn) });
									// If no rows were deleted, the save-failure message is shown
									// and the activity stays open.
									if (result == 0) {
										Toast toast = Toast
												.makeText(
														getApplicationContext(),
														R.string.unableToSaveUsageData,
														Toast.LENGTH_LONG);
										toast.show();
									} else {
										// Unlike finishLogging, the returned intent carries
										// new_treatment_date as 0.
										getIntent().putExtra("new_treatment_date",
												0L);
										setResult(Activity.RESULT_OK,
												getIntent());
										finish();
									}
								}
							})
					.setNegativeButton(android.R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialogInterface, int i) {
									dialogInterface.cancel();
									dialogInterface.dismiss();
								}
							});
			return builder.create();
		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	protected void onDestroy() {
		// The database is closed before the base class tears the activity down.
		if (database != null) {
			database.close();
		}
		
		super.onDestroy();
	}


}
