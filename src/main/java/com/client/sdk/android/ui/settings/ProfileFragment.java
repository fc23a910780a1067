/*
 * Profile settings screen that shows and edits the user's display name, email, phone number and
 * country, changes the avatar, and forwards an invitation message by SMS or email. Three small
 * dialog fragments report a choice by calling this fragment's onActivityResult directly, with the
 * chosen list index as the result code. Real activity results and dialog choices therefore share
 * one dispatcher and are told apart only by request code. Avatar work passes through two temporary
 * files that onPause deletes unless an external activity was just started. Saving details is
 * asynchronous, with this fragment registered as UpdateUserDetailsListener, and two progress flags
 * survive recreation through saved state.
 */
package com.client.sdk.android.ui.settings;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.client.sdk.android.core.ConfigurationController;
import com.client.sdk.android.core.DonkyClient;
import com.client.sdk.android.core.UpdateUserDetailsListener;
import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.common.DonkyException;
import com.client.sdk.android.core.common.ValidationFailure;
import com.client.sdk.android.internal.DonkyController;
import com.client.sdk.android.ui.R;
import com.client.sdk.android.ui.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own listener for the details update started from the save menu item: success,
 * serviceError and error at the bottom of the class end that request. Avatar uploads use separate
 * anonymous listeners instead.
 */
public class ProfileFragment extends Fragment implements SettingsActivity.TitleFragment, UpdateUserDetailsListener {

    /**
     * Request codes 1 to 3 belong to real external activities (picker, camera, crop) and are only
     * acted on with RESULT_OK. Codes 201 to 203 further down belong to the in-app dialogs, so the
     * two ranges never meet in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_PHOTO = 1;
    private static final int REQUEST_TAKE_PHOTO = 2;
    private static final int REQUEST_CROP_PHOTO = 3;

    /**
     * These values match the item positions in the forward dialog's list, because that dialog
     * passes the tapped index on as the result code.
     */
    private static final int FORWARD_SMS = 0;
    private static final int FORWARD_EMAIL = 1;

    /**
     * Both files live in the public Pictures directory under a subfolder named after the app's
     * package; see createFileObjects and initFiles.
     */
    private static final String AVATAR_FILE_INPUT_NAME = "avatar_in.jpeg";
    private static final String AVATAR_FILE_OUT_PUT_NAME = "avatar_out.jpeg";
    /**
     * Package-visible so the country dialog can use it as its intent extra key, where it carries
     * an ISO code. In saved state the same key holds selectedCountry, which is a native country
     * name.
     */
    static String KEY_COUNTRY_ISO_CODE = "KEY_COUNTRY_ISO_CODE";


    private final Logger log = LoggerFactory.getLogger(ProfileFragment.class);

    /**
     * Null until initFiles or createFileObjects runs. Within one avatar change, the input file
     * receives the picked or captured image and the output file receives the cropped result.
     */
    private File imageInputFile;
    private File imageOutputFile;

    private AssetController assetController;
    private ConfigurationController configurationController;

    private TextView userIdTextView;
    private EditText displayNameEditText;
    private EditText emailAddressEditText;
    private EditText phoneNumberEditText;
    private Button selectCountryButton;
    private Button forwardDetailsButton;

    private MenuItem saveMenuItem;

    private View progressView;
    /**
     * Full-screen overlay used while an avatar is saved, uploaded or reset. Kept separate from
     * isProgressViewVisible, which tracks the spinner on the save menu item during a details
     * update.
     */
    private boolean isFullScreenProgressViewVisible;
    private boolean isProgressViewVisible;
    /**
     * Set just before each startActivityForResult and cleared on the next onActivityResult, so the
     * onPause triggered by leaving for the picker, camera or crop app does not delete the files
     * that app is writing to.
     */
    private boolean isStartingActivityForResult;
    /**
     * Native name of the country picked in this session, or null when none was picked. It takes
     * priority over the stored country code when the button text is filled in.
     */
    private String selectedCountry;

    private int REQUEST_CHANGE_AVATAR = 201;
    private int REQUEST_CHANGE_COUNTRY = 202;
    private int REQUEST_FORWARD = 203;

    private String TAG_CHANGE_PROFILE_PICTURE = "changeProfilePicture";
    private String TAG_CHANGE_COUNTRY = "changeCountry";
    private String TAG_FORWARD = "forwardDetails";

    private ImageView avatarImage;
    private ImageView plusImage;

    private String KEY_FULL_SCREEN_PROGRESS = "KEY_FULL_SCREEN_PROGRESS";
    private String KEY_PROGRESS = "KEY_PROGRESS";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the instance is retained, its fields outlive configuration changes.
        // selectedCountry is still reset here and then read back from the bundle.
        setRetainInstance(true);

        selectedCountry = null;

        // A null bundle means a fresh start, so both progress overlays begin hidden. Otherwise
        // each value is restored only if it was saved.
        if (savedInstanceState == null) {
            isFullScreenProgressViewVisible = false;
            isProgressViewVisible = false;
        } else {
            if (savedInstanceState.containsKey(KEY_FULL_SCREEN_PROGRESS)) {
                isFullScreenProgressViewVisible = savedInstanceState.getBoolean(KEY_FULL_SCREEN_PROGRESS);
            }
            if (savedInstanceState.containsKey(KEY_PROGRESS)) {
                isProgressViewVisible = savedInstanceState.getBoolean(KEY_PROGRESS);
            }
            if (savedInstanceState.containsKey(KEY_COUNTRY_ISO_CODE)) {
                selectedCountry = savedInstanceState.getString(KEY_COUNTRY_ISO_CODE);
            }
        }

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.dk_settings_fragment, container, false);

        DonkyClient dc = DonkyClient.getInstance();
        assetController = dc.getAssetController();
        configurationController = dc.getConfigurationController();

        avatarImage= (ImageView)view.findViewById(R.id.dk_settings_set_avatar_image);

        plusImage = (ImageView)view.findViewById(R.id.dk_settings_plus_image);

        // Hides the soft keyboard first, using the fragment view's window token, so the avatar
        // dialog is not partly covered by it.
        plusImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm= (InputMethodManager)ProfileFragment.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(ProfileFragment.this.getView().getWindowToken(), 0);
                displayChangeAvatarDialogFragment();
            }
        });

        // Tapping the avatar routes through the plus icon's click handler. It also shows the icon
        // as pressed for 100 ms as visual feedback.
        avatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(plusImage!=null){
                    plusImage.performClick();
                    plusImage.setPressed(true);
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            plusImage.setPressed(false);
                        }
                    }, 100);
                }
            }
        });

        // An empty asset id means no custom avatar is set. Otherwise the asset loads into the
        // view, with the default drawable as the fallback image.
        String avatarImageString = configurationController.getUserAvatarAssetId();
        if (TextUtils.isEmpty(avatarImageString)) {
            avatarImage.setImageResource(R.drawable.dk_contacts_avatar_default);
        } else {
            assetController.loadAsset(avatarImageString, avatarImage, R.drawable.dk_contacts_avatar_default);
        }


        progressView = view.findViewById(android.R.id.progress);
        // Making the overlay clickable lets it consume touches while it is visible, so the widgets
        // underneath cannot be used during an avatar operation.
        progressView.setClickable(true);

        // Shows the overlay again after recreation if an avatar operation was still running when
        // state was saved.
        if (isFullScreenProgressViewVisible) {
            progressView.setVisibility(View.VISIBLE);
        }

        userIdTextView= (TextView)view.findViewById(R.id.settings_user_id);
        displayNameEditText = (EditText)view.findViewById(R.id.settings_display_name);
        emailAddressEditText= (EditText)view.findViewById(R.id.settings_email_address);
        phoneNumberEditText= (EditText)view.findViewById(R.id.settings_phone_number);
        selectCountryButton = (Button) view.findViewById(R.id.settings_country_button);
        forwardDetailsButton = (Button) view.findViewById(R.id.settings_forward_button);

        selectCountryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayChooseCountryDialogFragment();
            }
        });

        forwardDetailsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                displayForwardDialogFragment();
            }
        });

        setHasOptionsMenu(true);
        // Called after all widgets are bound, because it writes into them. Only empty fields are
        // filled, so text kept in the views across recreation stays as it is.
        updateUiWidgetsIfEmpty();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-registers for update callbacks only while a save is pending. onPause always
        // unregisters, so a reply that arrives while the fragment is paused is not delivered here.
        if (isProgressViewVisible) {
            configurationController.addUpdateUserDetailsListener(this);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FULL_SCREEN_PROGRESS, isFullScreenProgressViewVisible);
        outState.putBoolean(KEY_PROGRESS, isProgressViewVisible);

        // The string is only written when a country was picked. In onCreateView a missing key
        // therefore leaves selectedCountry null.
        if (selectedCountry != null) {
            outState.putString(KEY_COUNTRY_ISO_CODE, selectedCountry);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.dk_settings, menu);
        saveMenuItem = menu.findItem(R.id.dk_action_save);

        // The menu can be rebuilt after setProgressView was called, for example after rotation.
        // The spinner is put back or cleared here to match the flag.
        if (saveMenuItem != null) {
            if (isProgressViewVisible) {
                MenuItemCompat.setActionView(saveMenuItem, R.layout.dk_menu_progress_bar);
            } else if (saveMenuItem != null) {
                MenuItemCompat.setActionView(saveMenuItem, null);
            }
        }

        super.onCreateOptionsMenu(menu,inflater);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        if (id == R.id.dk_action_save) {
            hideSoftKeyboard();
            // The country is read back from the button's text, which always shows a native name.
            // That name is converted to an ISO code before it is sent.
            String displayName = displayNameEditText.getText().toString();
            String emailAddress = emailAddressEditText.getText().toString();
            String phoneNumber = phoneNumberEditText.getText().toString();
            Countries countries=new Countries(getActivity().getApplicationContext());
            String country = countries.getIsoCodeByNativeName(selectCountryButton.getText().toString());

            // The display name is set in its own call. A failure here is only printed and does not
            // stop the email, phone and country update below.
            try {
                configurationController.setUserDisplayName(displayName);
            } catch (DonkyException e) {
                e.printStackTrace();
            }

            try {
                // The listener is registered before the request is sent so no callback can be
                // missed. If updateUserDetails throws synchronously, error(e) hides the spinner
                // and restores the stored values just as an asynchronous failure would.
                configurationController.addUpdateUserDetailsListener(this);
                setProgressView(true);
                configurationController.updateUserDetails(country,emailAddress,phoneNumber);
            } catch (DonkyException e) {
                e.printStackTrace();
                error(e);
            }

        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }


    public void hideSoftKeyboard() {
        Activity activity = getActivity();
        // Without a focused view there is no window token to use, and the keyboard is assumed to
        // be closed.
        if(activity.getCurrentFocus()!=null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }

    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void forwardSMS() {
        String forwardText = configurationController.getInvitationMessage();

        Intent sendIntent;
        // On KitKat and later a plain-text send intent is pinned to the default SMS app when one
        // is reported. Without one, any app that accepts text/plain can handle it. Older versions
        // use the legacy view intent with an sms_body extra.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(getActivity());
            sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_TEXT, forwardText);
            if (defaultSmsPackageName != null)
            {
                sendIntent.setPackage(defaultSmsPackageName);
            }
        }
        else {
            sendIntent = new Intent(Intent.ACTION_VIEW);
            sendIntent.putExtra("sms_body", forwardText);
            sendIntent.setType("vnd.android-dir/mms-sms");
        }

        if (sendIntent != null) {
            // Checks that at least one activity can handle the intent before starting it, so
            // startActivity is not called without a match. Otherwise a toast is shown.
            boolean isIntentSafe = false;
            Activity activity = getActivity();
            if (activity != null) {
                PackageManager packageManager = activity.getPackageManager();
                List<ResolveInfo> activities = packageManager.queryIntentActivities(sendIntent, 0);
                isIntentSafe = activities.size() > 0;
            }

            if (isIntentSafe) {
                startActivity(sendIntent);
            } else {
                Toast.makeText(activity.getApplicationContext(), getResources().getString(R.string.dk_no_activity_found_for_intent), Toast.LENGTH_SHORT).show();
            }
         }
    }

    private void forwardEmail() {
        String forwardText = configurationController.getInvitationMessage();
        // The message/rfc822 type limits the chooser to apps that handle email.
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_TEXT, forwardText);
        startActivity(Intent.createChooser(sendIntent, "Send Email"));
    }
    /**
     * Fills a field from stored configuration only when it is empty, so user edits kept across
     * recreation win. The user id is always refreshed because it is read-only.
     */
    private void updateUiWidgetsIfEmpty() {

        if (displayNameEditText != null && (displayNameEditText.getText() == null || displayNameEditText.getText().length() == 0))
        {
            displayNameEditText.setText(configurationController.getUserDisplayName());
        }

        if(userIdTextView!=null)
        {
            userIdTextView.setText(configurationController.getExternalUserId());
        }

        if (emailAddressEditText != null && (emailAddressEditText.getText() == null || emailAddressEditText.getText().length() == 0)) {
            emailAddressEditText.setText(configurationController.getUserEmailAddress());
        }

        if (phoneNumberEditText != null && (phoneNumberEditText.getText() == null || phoneNumberEditText.getText().length() == 0))
        {
            phoneNumberEditText.setText(configurationController.getUserPhoneNumber());
        }

        if(selectCountryButton!=null)
        {
            // With no country picked this session: if the button still shows the default prompt it
            // stays that way. Otherwise the stored ISO code is looked up, and its native name is
            // shown when found. A picked country's native name is used as it is.
            if (selectedCountry == null) {

                String defaultString = getString(R.string.dk_settings_select_country_button);
                String buttonString = selectCountryButton.getText().toString();
                if (buttonString != null && buttonString.equalsIgnoreCase(defaultString)) {
                    selectCountryButton.setText(defaultString);
                } else {
                    String countryStr = configurationController.getUserCountryCode();
                    if (countryStr != null) {
                        Countries countries = new Countries(getActivity().getApplicationContext());
                        Countries.Country country = countries.getCountry(countryStr);
                        if (country != null) {
                            selectCountryButton.setText(country.getNameNative());
                        }
                    }
                }
            }
            else{
                selectCountryButton.setText(selectedCountry);
            }

        }
    }

    /**
     * Used after a failed save. Unlike updateUiWidgetsIfEmpty it overwrites the user's edits, but
     * it skips null stored values, so those fields keep whatever they show.
     */
    private void resetUiToSavedValues() {

        String displayName = configurationController.getUserDisplayName();
        if (displayNameEditText != null && displayName != null)
        {
            displayNameEditText.setText(displayName);
        }

        String userId = configurationController.getExternalUserId();
        if(userIdTextView!=null && userId !=null)
        {
            userIdTextView.setText(userId);
        }

        String emailAddress = configurationController.getUserEmailAddress();
        if (emailAddressEditText!= null && emailAddress != null)
        {
            emailAddressEditText.setText(emailAddress);
        }

        String phoneNumber = configurationController.getUserPhoneNumber();
        if (phoneNumberEditText != null && phoneNumber!=null)
        {
            phoneNumberEditText.setText(phoneNumber);
        }

        String countryCode = configurationController.getUserCountryCode();

        if(selectCountryButton!=null && countryCode !=null)
        {

            Countries countries=new Countries(getActivity().getApplicationContext());
            Countries.Country country = countries.getCountry(configurationController.getUserCountryCode());
            if (country != null) {
                selectCountryButton.setText(country.getNameNative());
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Temporary avatar files are deleted whenever the user leaves, except when the pause was
        // caused by launching the picker, camera or crop activity.
        if (!isStartingActivityForResult) {
            removeFiles();
        }

        configurationController.removeUpdateUserDetailsListener(this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cleared first because every path through this method ends that external round trip,
        // including the dialog callbacks.
        isStartingActivityForResult = false;

        // The file fields can be null here, for example when the fragment was rebuilt while an
        // external app was open. Only the paths are rebuilt; unlike initFiles, nothing on disk is
        // deleted or created.
        if (imageInputFile == null && imageOutputFile == null) { // recreate the file references if they are missing
            createFileObjects();
        }

        // The picked image arrives as content to copy. It is saved into imageInputFile in the
        // background, and CropOnCompleteHandler continues with preview and crop once the copy
        // finishes.
        if (requestCode == REQUEST_CHOOSE_PHOTO && resultCode == Activity.RESULT_OK) {
            setFullScreenProgressView(true);

            Handler h = new CropOnCompleteHandler(this);
            ImageUtils.saveBitmapContent(getActivity().getContentResolver(), data, imageInputFile, h);

        } else if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {

            performCrop();

        } else if (requestCode == REQUEST_CROP_PHOTO && resultCode == Activity.RESULT_OK) {

            uploadPhoto();

        } else if(requestCode==REQUEST_CHANGE_AVATAR){
            switch (resultCode){
                case 0:
                    chooseExistingAvatar();
                    break;
                case 1:
                    takePhotoAvatar();
                    break;
                case 2:
                    resetAvatar();
                    break;
            }
        } else if(requestCode==REQUEST_CHANGE_COUNTRY){
            String countryIso=data.getExtras().getString(KEY_COUNTRY_ISO_CODE);
            if(countryIso!=null) {
                Countries countries = new Countries(getActivity().getApplicationContext());
                Countries.Country country = countries.getCountry(countryIso);
                if (country != null) {
                    selectCountryButton.setText(country.getNameNative());
                    selectedCountry = country.getNameNative();
                }
            }
        }
        else if(requestCode==REQUEST_FORWARD){
            switch (resultCode){
                case FORWARD_SMS:
                    forwardSMS();
                    break;
                case FORWARD_EMAIL:
                    forwardEmail();
                    break;
            }
        }
        else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public String getTitle() {
        // getString needs an attached context, so null is returned while the fragment is detached.
        return isAdded() ? getString(R.string.dk_settings_profile_title) : null;
    }


    private void choosePhoto() {
        // Fresh empty files are created before launching, so the picked content and later crop
        // output have known destinations.
        initFiles();
        Intent imagePickerIntent = ImageUtils.getImagePickerIntent();
        isStartingActivityForResult = true;
        startActivityForResult(imagePickerIntent, REQUEST_CHOOSE_PHOTO);
    }

    private void takePhoto() {
        initFiles();
        // The capture intent is built only after initFiles, so it targets the freshly created
        // input file.
        Intent imageCaptureIntent = ImageUtils.getImageCaptureIntent(getActivity(), imageInputFile);
        isStartingActivityForResult = true;
        startActivityForResult(imageCaptureIntent, REQUEST_TAKE_PHOTO);
    }

    private void performCrop() {

        // The full-screen overlay is hidden before the crop screen opens. It is shown again by
        // uploadPhoto.
        if (progressView != null) {
            // Hide the progress view before starting the crop activity
            setFullScreenProgressView(false);
        }

        try
        {
            Intent cropIntent = ImageUtils.getImageCropIntent(imageInputFile, imageOutputFile);
            // A null crop intent means no crop step, so the file at imageOutputFile is uploaded
            // directly.
            if (cropIntent != null) {
                isStartingActivityForResult = true;
                startActivityForResult(cropIntent, REQUEST_CROP_PHOTO);
            }
            else {
                uploadPhoto();
            }
        }
        catch (ActivityNotFoundException e)
        {
            log.error("Crop activity not found", e);
            // When no crop app exists, the output reference is pointed at the input file so the
            // uncropped image is uploaded.
            imageOutputFile = imageInputFile;
            uploadPhoto(); //skip crop if not installed
        }
    }

    private void uploadPhoto() {

        if (progressView != null) {
            setFullScreenProgressView(true);
        }

        // Two steps chain here. The file is uploaded as an asset, then the returned asset id is
        // stored as the user's avatar. Only when both succeed does onSuccessfulUpload run; any
        // failure goes to one of the onError overloads. No upload starts if the file does not
        // exist.
        if (imageOutputFile != null && imageOutputFile.exists()) {
            try {
                assetController.uploadAvatar(imageOutputFile, new AssetController.AssetUploadListener() {
                    @Override
                    public void success(final String assetId) {
                        try {
                            configurationController.setUserAvatarAssetId(assetId, new ConfigurationController.ConfigurationListener() {
                                @Override
                                public void success() {
                                    onSuccessfulUpload();

                                }

                                @Override
                                public void serviceError(List<ValidationFailure> validationFailures) {
                                    onError("Error updating avatar to uploaded asset", validationFailures);
                                }

                                @Override
                                public void error(DonkyException exception) {
                                    onError("Error updating avatar to uploaded asset", exception);
                                }
                            });
                        } catch (Exception e) {
                            onError("Error uploading avatar", e);
                        }
                    }

                    @Override
                    public void serviceError(List<ValidationFailure> validationFailures) {
                        onError("Error uploading avatar", validationFailures);
                    }

                    @Override
                    public void error(DonkyException exception) {
                        onError("Error uploading avatar", exception);
                    }
                });
            } catch (Exception e) {
                onError("Error uploading avatar", e);
            }
        }
    }

    private void resetAvatar() {

        setFullScreenProgressView(true);

        try {
            // Success reuses onSuccessfulUpload, which redraws the avatar from the stored asset
            // id. After removal that gives the default image whenever the id is empty.
            configurationController.removeUserAvatar(new ConfigurationController.ConfigurationListener() {
                @Override
                public void success() {
                    onSuccessfulUpload();
                }

                @Override
                public void serviceError(List<ValidationFailure> validationFailures) {
                    onError("Error resetting avatar", validationFailures);
                }

                @Override
                public void error(DonkyException exception) {
                    onError("Error resetting avatar", exception);
                }
            });
        } catch (Exception e) {
            onError("Error resetting avatar", e);
        }
    }

    private void onSuccessfulUpload() {

        removeFiles();

        setFullScreenProgressView(false);

        // The default drawable is set first, so the old avatar is not left on screen when the new
        // id is empty or still loading.
        avatarImage.setImageResource(R.drawable.dk_contacts_avatar_default);

        String avatarImageString = configurationController.getUserAvatarAssetId();
        if (!TextUtils.isEmpty(avatarImageString)) {
            assetController.loadAsset(avatarImageString, avatarImage, R.drawable.dk_contacts_avatar_default);
        }

        // Callbacks can arrive after the fragment has detached, so the toast is shown only while
        // an activity is attached.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.dk_settings_set_user_picture_success, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Shared failure path for avatar operations: deletes the temp files, logs the cause, removes
     * the overlay, and shows a generic upload error if still attached.
     */
    private void onError(String error, Exception exception) {

        removeFiles();
        log.error(error, exception);
        if (progressView != null) {
            setFullScreenProgressView(false);
        }
        if (getActivity() != null) {
            Toast.makeText(getActivity(), R.string.dk_settings_set_avatar_upload_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Same as the exception variant, but each validation failure is logged on its own line.
     */
    private void onError(String error, List<ValidationFailure> validationFailures) {

        removeFiles();
        log.error(error);
        for (ValidationFailure validationFailure : validationFailures) {
            log.error(validationFailure.toString());
        }
        if (progressView != null) {
            setFullScreenProgressView(false);
        }

        Activity activity = getActivity();
        if (activity != null) {
            Toast.makeText(getActivity(), R.string.dk_settings_set_avatar_upload_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Rebuilds only the File references, for the same folder and names that initFiles uses.
     */
    private void createFileObjects() {
        File localDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(localDir, getActivity().getPackageName());
        imageInputFile = new File(dir, AVATAR_FILE_INPUT_NAME);
        imageOutputFile = new File(dir, AVATAR_FILE_OUT_PUT_NAME);
    }

    private void initFiles() {

        File localDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File dir = new File(localDir, getActivity().getPackageName());
        // The folder and both files are recreated from scratch so no leftover image from an
        // earlier attempt is reused.
        dir.mkdirs();

        imageInputFile = new File(dir, AVATAR_FILE_INPUT_NAME);
        imageOutputFile = new File(dir, AVATAR_FILE_OUT_PUT_NAME);

        try {

            if (imageInputFile.exists()) {
                imageInputFile.delete();
            }

            if (imageOutputFile.exists()) {
                imageOutputFile.delete();
            }

            imageInputFile.createNewFile();
            imageOutputFile.createNewFile();
            // Passing false for ownerOnly grants write permission to all users. This lets the
            // external camera and crop activities write into these files.
            imageInputFile.setWritable(true, false);
            imageOutputFile.setWritable(true, false);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void removeFiles() {
        // The package name comes from the activity, so nothing is deleted while detached. Every
        // file in the app's Pictures subfolder is removed, then the folder itself.
        Activity activity = getActivity();
        if (activity != null) {
            File localDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            File dir = new File(localDir, activity.getPackageName());
            if (dir.exists()) {
                for (File f : dir.listFiles()) {
                    f.delete();
                }
                dir.delete();
            }
        }
    }

    private void displayChangeAvatarDialogFragment() {
        // The tag lookup keeps a second copy from opening if one is already showing, for example
        // after a quick double tap.
        ChangeAvatarListDialogFragment changeAvatarListDialogFragment = (ChangeAvatarListDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(TAG_CHANGE_PROFILE_PICTURE);
        if (changeAvatarListDialogFragment == null) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ChangeAvatarListDialogFragment dialogFragment = new ChangeAvatarListDialogFragment();
                    // The target fragment and request code are how the dialog finds this fragment
                    // and its branch in onActivityResult.
                    dialogFragment.setTargetFragment(ProfileFragment.this, REQUEST_CHANGE_AVATAR);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), TAG_CHANGE_PROFILE_PICTURE);

                }
            });

        }
    }

    /**
     * Static nested class, so the framework can recreate it without an outer instance. It reaches
     * ProfileFragment only through the target fragment.
     */
    public static class ChangeAvatarListDialogFragment extends DialogFragment {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dk_settings_set_avatar_title).setItems(R.array.dk_settings_set_avatar_dialog_list, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The tapped index becomes both the host activity's result code and the result
                    // code passed to the target's onActivityResult, where 0, 1 and 2 map to
                    // choose, take and reset.
                    switch (which) {
                        case 0:
                            ((ProfileFragment) getTargetFragment()).getActivity().setResult(0);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
                            break;
                        case 1:
                            ((ProfileFragment) getTargetFragment()).getActivity().setResult(1);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), 1, null);
                            break;
                        case 2:
                            ((ProfileFragment) getTargetFragment()).getActivity().setResult(2);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), 2     , null);
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.dk_settings_negitive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create();
            // Only the Cancel button or the back key closes the dialog; touches outside it do not.
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }

    public void chooseExistingAvatar() {
        Intent imagePickerIntent = ImageUtils.getImagePickerIntent();
        // Checks that some app can handle the picker before choosePhoto creates files and launches
        // it. Otherwise a toast explains that no picker is available.
        if (imagePickerIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            choosePhoto();
        } else {
            Toast.makeText(getActivity(), getString(R.string.dk_settings_no_image_pick), Toast.LENGTH_SHORT).show();
        }
    }

    public void takePhotoAvatar() {
        // This intent exists only to test that a camera app resolves. imageInputFile may still be
        // null or stale here, and takePhoto rebuilds the intent after initFiles.
        Intent imageCaptureIntent = ImageUtils.getImageCaptureIntent(getActivity(), imageInputFile);
        if (imageCaptureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            takePhoto();
        } else {
            Toast.makeText(getActivity(), getString(R.string.dk_settings_no_camera), Toast.LENGTH_SHORT).show();
        }
    }

    private void displayChooseCountryDialogFragment() {

        ChooseCountryDialogFragment changeCountryDialogFragment = (ChooseCountryDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(TAG_CHANGE_COUNTRY);
        if (changeCountryDialogFragment == null) {

            final ChooseCountryDialogFragment dialogFragment = new ChooseCountryDialogFragment();
            dialogFragment.setTargetFragment(this, REQUEST_CHANGE_COUNTRY);
            // The sorted name list is built once and cached in a static field shared by all dialog
            // instances. After that it is not rebuilt, even if the localized-countries setting
            // changes later in the same process.
            if(ChooseCountryDialogFragment.countryNamesArray==null) {
                Countries countries = new Countries(getActivity().getApplicationContext());
                HashMap<String, String> countryMap;
                // Localized mode lists native names; otherwise the plain names are listed. The
                // dialog later converts a name back to an ISO code with the matching lookup.
                if (DonkyController.getInstance().getConfigurationController().getClientSettings().isLocalizedCountries()) {
                    countryMap = countries.getNameNativeToIsoMap();
                } else {
                    countryMap = countries.getNameToIsoMap();
                }

                ArrayList<String> sectionList = new ArrayList<String>(countryMap.keySet());
                Collections.sort(sectionList);
                // The sorted keys are copied into a String array, the type that setItems needs.
                String[] countryNamesArray = Arrays.copyOf(sectionList.toArray(), sectionList.toArray().length, String[].class);
                ChooseCountryDialogFragment.setArray(countryNamesArray);

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        dialogFragment.show(getActivity().getSupportFragmentManager(), TAG_CHANGE_COUNTRY);
                    }
                });
            }else{

                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        dialogFragment.show(getActivity().getSupportFragmentManager(), TAG_CHANGE_COUNTRY);
                    }
                });

            }
        }
    }

    /**
     * Shows whichever list displayChooseCountryDialogFragment cached in countryNamesArray. That
     * array must be set before the dialog is created.
     */
    public static class ChooseCountryDialogFragment extends DialogFragment {


        static String[] countryNamesArray;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dk_settings_set_country_title).setItems(countryNamesArray, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((ProfileFragment)getTargetFragment()).getActivity().setResult(which);
                    Intent selectedCountryIntent =new Intent();

                    Countries countries = new Countries(getActivity().getApplicationContext());
                    // The tapped name is converted back to an ISO code with the same
                    // localized-or-plain choice used to build the list. The code goes in the
                    // extras; onActivityResult ignores the index passed as result code.
                    selectedCountryIntent.putExtra(KEY_COUNTRY_ISO_CODE, DonkyController.getInstance().getConfigurationController().getClientSettings().isLocalizedCountries()
                            ? countries.getIsoCodeByNativeName(countryNamesArray[which]) : countries.getIsoCodeByName(countryNamesArray[which]));
                    getTargetFragment().onActivityResult(getTargetRequestCode(),which,selectedCountryIntent);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.dk_settings_negitive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            Dialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }

        public static void setArray(String[] countryNamesArray){
            ChooseCountryDialogFragment.countryNamesArray=countryNamesArray;
        }
    }



    private void displayForwardDialogFragment() {
        ForwardDialogFragment forwardDialogFragment = (ForwardDialogFragment)getActivity().getSupportFragmentManager().findFragmentByTag(TAG_FORWARD);
        if (forwardDialogFragment == null) {

            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    ForwardDialogFragment dialogFragment = new ForwardDialogFragment();
                    dialogFragment.setTargetFragment(ProfileFragment.this, REQUEST_FORWARD);
                    dialogFragment.show(getActivity().getSupportFragmentManager(), TAG_FORWARD);
                }
            });

        }
    }

    /**
     * Offers SMS or email forwarding. The tapped position is passed as the result code and must
     * match FORWARD_SMS and FORWARD_EMAIL.
     */
    public static class ForwardDialogFragment extends DialogFragment {


        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.dk_settings_set_user_id_forward_dialog_title).setItems(R.array.dk_settings_user_id_forward_dialog_options, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            ((ProfileFragment) getTargetFragment()).getActivity().setResult(0);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), 0, null);
                            break;
                        case 1:
                            ((ProfileFragment) getTargetFragment()).getActivity().setResult(1);
                            getTargetFragment().onActivityResult(getTargetRequestCode(), 1, null);
                            break;
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.dk_settings_negitive, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            return builder.create();
        }


    }

    /**
     * Receives the outcome of ImageUtils.saveBitmapContent. The weak reference means a pending
     * message does not keep a destroyed fragment alive; the message is dropped if the fragment is
     * gone.
     */
    private static class CropOnCompleteHandler extends Handler {

        private WeakReference<ProfileFragment> ref;

        public CropOnCompleteHandler(ProfileFragment setAvatarFragment) {
            this.ref = new WeakReference<ProfileFragment>(setAvatarFragment);
        }

        @Override
        public void dispatchMessage(Message msg) {

            ProfileFragment fragment = ref.get();
            if (fragment != null) {

                // what == 0 is treated as success. A preview sized to the avatar view is shown,
                // then the crop step starts. Any other value carries an Exception in obj and ends
                // the flow with the overlay hidden.
                if (msg.what == 0) {

                    Bitmap bitmap = ImageUtils.loadImageAtRequiredSize(fragment.imageInputFile, fragment.avatarImage.getWidth(), fragment.avatarImage.getHeight());
                    fragment.avatarImage.setImageBitmap(bitmap);
                    fragment.performCrop();
                } else {
                    fragment.log.error("Error ssaving picked image.", (Exception)msg.obj);
                    fragment.setFullScreenProgressView(false);
                }
            }
        }
    }

    private void setFullScreenProgressView(boolean isShowing) {

        // The flag is recorded even when there is no view, so onSaveInstanceState and the next
        // onCreateView restore the right state.
        isFullScreenProgressViewVisible = isShowing;

        if (progressView != null) {
            if (isShowing) {
                progressView.setVisibility(View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    private void setProgressView(boolean isShowing) {

        // While the flag is set the save item is replaced by a spinner layout. onCreateOptionsMenu
        // reads the flag to do the same when the menu is rebuilt.
        isProgressViewVisible = isShowing;

        if (saveMenuItem != null) {
            if (isShowing) {
                MenuItemCompat.setActionView(saveMenuItem, R.layout.dk_menu_progress_bar);
            } else {
                MenuItemCompat.setActionView(saveMenuItem, null);
            }
        }
    }

    /**
     * Shows only the first validation failure's details after putting the fields back to the
     * stored values.
     */
    @Override
    public void serviceError(List<ValidationFailure> validationFailures) {
        setProgressView(false);
        resetUiToSavedValues();
        Toast.makeText(getActivity(), validationFailures.get(0).getDetails(), Toast.LENGTH_LONG).show();
    }

    /**
     * Handles both asynchronous failures and the synchronous exception caught in
     * onOptionsItemSelected.
     */
    @Override
    public void error(DonkyException exception) {
        setProgressView(false);
        resetUiToSavedValues();
        Toast.makeText(getActivity(), exception.getLocalizedMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * The field contents are kept as they are, since they now match what was saved.
     */
    @Override
    public void success() {
        setProgressView(false);
        Toast.makeText(getActivity(), R.string.dk_settings_set_user_details_success, Toast.LENGTH_SHORT).show();

    }


}
