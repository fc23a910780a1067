/*
 * Tests the profile part of the settings screen: editing and saving the user's details and
 * country, forwarding the invitation by SMS or email, and setting the avatar from the gallery,
 * from the camera or back to the default. Other apps are faked by registering activities and
 * intent filters with the package manager shadow, and their results are delivered through the
 * activity shadow. Saved values are checked at the server's profile and, for the avatar, in the
 * client configuration too. Native graphics mode lets Bitmap really encode and decode JPEG data,
 * which jpeg and the square-crop check depend on.
 */
package com.client.sdk.android.ui;

import static com.client.sdk.android.ui.SettingsScreens.chooseInDialog;
import static com.client.sdk.android.ui.SettingsScreens.tapAction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.client.sdk.android.AppTestSupport;
import com.client.sdk.android.ui.settings.SettingsActivity;

/** The profile section of the settings (ProfileFragment): details, country, forwarding the user id, avatar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileScreenTest extends AppTestSupport {

	/** The settings as the app opens them; on this layout the profile shows beside the section list. */
	private SettingsActivity openSettings() {
		// No section tap is needed here: the title check confirms that the profile is the part
		// shown.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class,
				DonkyUI.getInstance().getIntentForSettings(app)).setup().get();
		idle();
		assertEquals(appString("dk_settings_profile_title"), settings.getSupportActionBar().getTitle());
		return settings;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Another app on the device that handles the action (and data type, and categories). */
	private void installApp(String packageName, String action, String type, String... categories) throws Exception {
		// Registers a fake activity named after the package. CATEGORY_DEFAULT is always added
		// because implicit startActivity resolution requires it. The data type is added only when
		// one is given.
		ComponentName component = new ComponentName(packageName, packageName + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
		IntentFilter filter = new IntentFilter(action);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		for (String category : categories) {
			filter.addCategory(category);
		}
		if (type != null) {
			filter.addDataType(type);
		}
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
	}

	/**
	 * Produces a solid red JPEG at quality 90. Only its width and height matter to the tests.
	 */
	private static byte[] jpeg(int width, int height) {
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	private void awaitToast(String stringName) {
		String text = appString(stringName);
		// Compares only the latest toast's text, so a toast with the same text left over from an
		// earlier step would satisfy the wait at once. That is why the avatar test resets
		// ShadowToast before each repeat.
		await("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void theDetailsAndCountryAreEditedAndSaved() throws Exception {
		// Registration gives Ann the email, phone and country shown in the assertions that follow.
		registerUser("ann", "Ann");
		SettingsActivity settings = openSettings();
		assertEquals("ann", text(settings, R.id.settings_user_id));
		assertEquals("Ann", text(settings, R.id.settings_display_name));
		assertEquals("ann@example.com", text(settings, R.id.settings_email_address));
		assertEquals("+447700900123", text(settings, R.id.settings_phone_number));
		assertEquals("United Kingdom", text(settings, R.id.settings_country_button));

		((EditText) settings.findViewById(R.id.settings_display_name)).setText("Ann Smith");
		((EditText) settings.findViewById(R.id.settings_email_address)).setText("ann.smith@example.org");
		((EditText) settings.findViewById(R.id.settings_phone_number)).setText("+441632960001");
		settings.findViewById(R.id.settings_country_button).performClick();
		idle();
		// Picks the dialog entry by its visible label.
		chooseInDialog("Ísland");
		assertEquals("Ísland", text(settings, R.id.settings_country_button));
		tapAction(settings, R.id.dk_action_save);

		// The success toast appears first, but the server update is still awaited separately
		// before the profile is read.
		awaitToast("dk_settings_set_user_details_success");
		await("the new name", () -> "Ann Smith".equals(server.profile("ann").get("DisplayName")));
		Map<String, String> profile = server.profile("ann");
		assertEquals("ann.smith@example.org", profile.get("EmailAddress"));
		assertEquals("+441632960001", profile.get("PhoneNumber"));
		// The country appears on screen by its own name but is saved at the server as a
		// three-letter code.
		assertEquals("ISL", profile.get("CountryCode"));
		// the screen opened again shows what was saved
		SettingsActivity again = openSettings();
		assertEquals("Ann Smith", text(again, R.id.settings_display_name));
		assertEquals("Ísland", text(again, R.id.settings_country_button));
	}

	@Test
	public void theUserIdIsForwardedBySmsOrEmail() throws Exception {
		registerUser("ann", "Ann");
		SettingsActivity settings = openSettings();
		String invitation = client.getConfigurationController().getInvitationMessage();
		assertTrue(invitation, invitation.contains("ann"));

		// no app sends SMS
		settings.findViewById(R.id.settings_forward_button).performClick();
		idle();
		chooseInDialog(appString("dk_settings_set_user_id_forward_dialog_sms"));
		assertEquals(appString("dk_no_activity_found_for_intent"), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());

		// Once an app handles ACTION_SEND with text/plain, the SMS option starts that intent
		// directly, with the invitation as its text.
		installApp("com.example.sms", Intent.ACTION_SEND, "text/plain");
		settings.findViewById(R.id.settings_forward_button).performClick();
		idle();
		chooseInDialog(appString("dk_settings_set_user_id_forward_dialog_sms"));
		Intent sms = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals(invitation, sms.getStringExtra(Intent.EXTRA_TEXT));

		settings.findViewById(R.id.settings_forward_button).performClick();
		idle();
		chooseInDialog(appString("dk_settings_set_user_id_forward_dialog_email"));
		// The email option starts a chooser, and the actual intent, typed message/rfc822, sits
		// inside it as EXTRA_INTENT.
		Intent email = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("message/rfc822", email.getType());
		assertEquals(invitation, email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void theAvatarIsChosenTakenAndReset() throws Exception {
		registerUser("ann", "Ann");
		SettingsActivity settings = openSettings();

		// choose a 300 x 200 picture from the gallery
		installApp("com.example.gallery", Intent.ACTION_GET_CONTENT, "image/*", Intent.CATEGORY_OPENABLE);
		Uri picked = Uri.parse("content://com.example.gallery/images/1");
		// Any later open of the picked Uri through the content resolver reads these 300 by 200
		// JPEG bytes.
		shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg(300, 200)));
		settings.findViewById(R.id.dk_settings_plus_image).performClick();
		idle();
		chooseInDialog(appString("dk_settings_set_avatar_choose"));
		ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// Delivers a successful result whose data is the picked Uri, as a gallery would.
		shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		awaitToast("dk_settings_set_user_picture_success");
		String chosen = server.profile("ann").get("AvatarAssetId");
		assertEquals(chosen, client.getConfigurationController().getUserAvatarAssetId());
		Bitmap uploaded = BitmapFactory.decodeByteArray(server.assetData(chosen), 0, server.assetData(chosen).length);
		// A 300 by 200 source comes back from the server with equal width and height, so the
		// upload was cropped to a square.
		assertEquals("cropped to a square", uploaded.getWidth(), uploaded.getHeight());

		// take a photo: the camera writes it where the intent says
		installApp("com.example.camera", MediaStore.ACTION_IMAGE_CAPTURE, null);
		ShadowToast.reset();
		settings.findViewById(R.id.dk_settings_set_avatar_image).performClick();
		idle();
		chooseInDialog(appString("dk_settings_set_avatar_take_photo"));
		ShadowActivity.IntentForResult take = shadowOf(settings).getNextStartedActivityForResult();
		// The camera writes its picture to the Uri passed in EXTRA_OUTPUT. The result therefore
		// carries no data intent.
		try (OutputStream out = app.getContentResolver().openOutputStream((Uri) take.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			out.write(jpeg(200, 300));
		}
		shadowOf(settings).receiveResult(take.intent, Activity.RESULT_OK, null);
		awaitToast("dk_settings_set_user_picture_success");
		String taken = server.profile("ann").get("AvatarAssetId");
		// The server keeps both uploads in order, and the photo just taken is the second.
		assertEquals(2, server.assetIds("ann").size());
		assertEquals(taken, server.assetIds("ann").get(1));

		// back to the default picture
		ShadowToast.reset();
		// Either avatar view opens the same set of choices. Choosing the default clears the asset
		// id at both the server and the client.
		settings.findViewById(R.id.dk_settings_plus_image).performClick();
		idle();
		chooseInDialog(appString("dk_settings_set_avatar_default"));
		awaitToast("dk_settings_set_user_picture_success");
		assertNull(server.profile("ann").get("AvatarAssetId"));
		assertNull(client.getConfigurationController().getUserAvatarAssetId());
	}
}
