/*
 * Creates and upgrades the local SQLite database, version 2. It holds a BodyPart lookup table, the
 * Usage table for logged treatments, and a reminder table.
 */
package com.ixnevia.ilightpro;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class TreatmentDatabaseHelper extends SQLiteOpenHelper {

	public TreatmentDatabaseHelper(Context context) {
		// Raising the version number makes existing installs run onUpgrade on their next open.
		super(context, "ilight.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The activity joins Usage to these rows to list every body part for a day, so each id
		// that appears in Usage needs a matching BodyPart row.
		db.execSQL("CREATE TABLE BodyPart (BodyPartID tinyint not null, Name varchar(50) not null)");
        // BodyPart ids run 1 to 12, one per ultra_body_parts entry. The activity maps list index i to id i+1.
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (1,'Upper Lip')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (2,'Chin')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (3,'Underarm')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (4,'Arms')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (5,'Chest')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (6,'Stomach')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (7,'Bikini Area')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (8, 'Upper Legs')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (9, 'Lower Legs')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (10, 'Bikini Area')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (11, 'Lower Legs')");
        db.execSQL("INSERT INTO BodyPart (BodyPartID, Name) values (12, 'Upper Legs')");
		// With AUTOINCREMENT, UsageID starts at 1, so 0 never names a real row and the activity
		// uses 0 to mean not yet saved.
		db.execSQL("CREATE TABLE Usage (UsageID integer primary key autoincrement, BodyPartID tinyint not null, UsedOn bigint not null, PowerLevel int default 0, NumberOfFlashes int default 0, ProductId int default 0)");
		db.execSQL("CREATE TABLE BodyPartUsageReminder (BodyPartID tinyint not null, EventID bigint not null)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only BodyPart is dropped here, and then the full onCreate script runs again.
        db.execSQL("DROP TABLE BodyPart;");
        onCreate(db);

	}

}
