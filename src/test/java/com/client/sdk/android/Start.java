/*
 * Runs the app's start as a demonstration inside a test. It registers a user named by a system
 * property, sends that user a welcome rich message and runs one exchange. It then builds the
 * launcher activity from the manifest's launch intent and lays its window out at display size. It
 * prints every visible text in the window and draws the window into a PNG under target. Native
 * graphics mode makes the drawing produce real pixels.
 */
package com.client.sdk.android;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.client.sdk.android.ui.DonkyActivity;

/**
 * The app's start (README): the messaging server, the app as Robolectric creates it from the
 * manifest, a user registered (-Dstart.user=NAME, default "ann") who gets a welcome rich message,
 * then the launcher DonkyActivity: its texts are printed and its picture saved as
 * target/start-NAME.png.
 *
 * <pre>mvn -B test -Dtest=Start -Dstart.user=carol</pre>
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestSupport {

	@Test
	public void start() throws Exception {
		String user = System.getProperty("start.user", "ann");
		// Capitalises only the first letter: "carol" becomes "Carol"; the property must not be
		// empty, as charAt(0) needs a character.
		String displayName = Character.toUpperCase(user.charAt(0)) + user.substring(1);
		String internalId = registerUser(user, displayName);
		System.out.println("Registered " + displayName + " (external id " + user + ", internal id " + internalId
				+ ") with the messaging server at " + server.getServiceUrl());
		// a first message for the inbox, from the back office, through the notification exchange
		server.createUser("welcome", "Welcome desk", null, null);
		server.sendRichMessage("welcome", user, "Welcome, " + displayName,
				"<html><body><h1>Hello " + displayName + "</h1></body></html>");
		// The result is not checked: the start goes on even if this exchange did not run.
		exchange();

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The launch intent from the package manager makes the activity start as the launcher
		// would start it; visible() attaches its window for drawing.
		DonkyActivity activity = Robolectric.buildActivity(DonkyActivity.class, launch).setup().visible().get();
		idle();

		View screen = activity.getWindow().getDecorView();
		DisplayMetrics display = app.getResources().getDisplayMetrics();
		// Measures exactly at display size, so every view has a size before its texts are read and
		// before it is drawn.
		screen.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, display.widthPixels, display.heightPixels);
		System.out.println("On screen (" + activity.getClass().getSimpleName() + "):");
		printTexts(screen);

		Bitmap picture = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, which is the project root under Maven.
		File file = new File("target", "start-" + user + ".png");
		try (OutputStream out = new FileOutputStream(file)) {
			// For PNG the quality of 100 has no effect; compress returns false if the image could
			// not be written.
			assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
		System.out.println("Picture of the screen: " + file.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first, printing texts in layout order.
	 */
	private static void printTexts(View view) {
		// A view that is invisible or gone is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, so blank labels print nothing.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
