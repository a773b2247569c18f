/*
 * Starts the app as a launcher would, through the package's launch intent, then draws the started
 * activity's window into a bitmap and saves it as a PNG.
 */
package com.ixnevia.ilightpro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import calendar.CalendarProvider;

/**
 * The app's start in its host: launches the MAIN/LAUNCHER activity as the phone would and writes
 * a picture of its window to target/start.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		// Registered before launch so calendar content URIs resolve while the activity starts.
		Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar");
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The launch intent names its activity only as a string, so the class is loaded by name;
		// asSubclass throws if it is not an Activity.
		Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// visible() attaches the window so the decor view gets a laid-out size; createBitmap
		// rejects a zero width or height.
		Activity activity = Robolectric.buildActivity(main, launch).setup().visible().get();
		System.out.println("Started " + activity.getClass().getName());

		View window = activity.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The relative path resolves against the working directory, and FileOutputStream does not
		// create the target folder.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start.png");
	}
}
