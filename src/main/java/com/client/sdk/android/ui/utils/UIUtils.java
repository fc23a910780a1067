/*
 * Stateless static helpers for Android UI code: showing and hiding the soft keyboard, converting
 * dp to pixels and checking screen density, reading the screen size on old and new platforms,
 * building SMS and phone intents, and reading a theme attribute's raw value.
 */
package com.client.sdk.android.ui.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.client.sdk.android.ui.R;

public class UIUtils {

	public static void hideKeyboard(Context context, View currentView) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(currentView.getWindowToken(), 0);
	}

	public static void showKeyboard(Context context, View currentView) {
		InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(currentView, 0);
	}
	public static int getPixelsFromDP(Resources resources, float dps) {
		final float scale = resources.getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 gives 4.5
		// + 0.5 = 5 rather than 4.
		return (int) (dps * scale + 0.5f);
	}

	/**
	 * Returns true if the screen density is HDPI or higher
	 */
	public static boolean isHighDensity(Resources resources) {
		android.util.DisplayMetrics metrics = resources.getDisplayMetrics();

		// DENSITY_HIGH is 240 dpi, so a 320 dpi screen passes and a 160 dpi screen does not.
		return metrics.densityDpi >= android.util.DisplayMetrics.DENSITY_HIGH;
	}

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static Point getScreenDimensions(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        // Display.getSize exists only from this API level; older platforms use the deprecated
        // width and height getters.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(size);
        }
        else {
            size.x = display.getWidth();
            size.y = display.getHeight();
        }

        return size;
    }

	public static Intent getSMSIntent(String telephoneNumber) {
		// The number becomes the scheme-specific part, which fromParts encodes; no fragment is
		// added.
		return new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", telephoneNumber, null));
	}

	public static Intent getPhoneIntent(String telephoneNumber) {
		return new Intent(Intent.ACTION_VIEW, Uri.fromParts("tel", telephoneNumber, null));
	}

	public static int getTextColorId(Context context) {
		return getColorIdForAttribute(context, R.attr.dk_text_color);
	}
	
	private static int getColorIdForAttribute(Context context, int attributeId) {
		TypedValue outValue = new TypedValue();

		// With resolveRefs false, a theme attribute that refers to a resource returns its resource
		// id rather than the color; if the attribute is not found, data keeps its default of 0.
		context.getTheme().resolveAttribute(attributeId, outValue, false);

		return outValue.data;
	}
}
