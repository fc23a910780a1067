package com.client.sdk.android.ui.contacts;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.sdk.android.core.asset.AssetController;
import com.client.sdk.android.core.contacts.Contact;
import com.client.sdk.android.ui.R;

import java.util.concurrent.TimeUnit;

/**
 * A {@link android.widget.LinearLayout} to display details about a contact.
 */
public class ContactSummaryView extends LinearLayout {
    private LinearLayout sectionView;
    private TextView sectionHeader;
    private ImageView contactImage;
    private TextView contactName;
    private TextView newView;

    /**
     * Create a {@link ContactSummaryView} that shows information about a {@link Contact}
     *
     * @param context the context
     */
    public ContactSummaryView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Create a {@link ContactSummaryView} that shows information about a {@link Contact}
     *
     * @param context the context
     * @param attrs   the attributes
     */
    public ContactSummaryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Create a {@link ContactSummaryView} that shows information about a {@link Contact}
     *
     * @param context      the context
     * @param attrs        the attributes
     * @param defStyleAttr the style resource
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ContactSummaryView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Show the details of the provided contact.
     * @param contact the contact to show
     * @param selected if the contact is selected (can be changed in multi select mode)
     * @param assetController the {@link AssetController}
     * @param isContactMatch if the contact is the first contact starting with the first letter (show Character M). Only available is using
     *  {@link ContactsListAdapter}
     * @param header the name of the header (character - M)
     */
    public void setContact(Contact contact, boolean selected, AssetController assetController, boolean isContactMatch, String header) {

        // The default avatar is set straight away when there is no avatar id, and the loader uses
        // it as placeholder and error image otherwise.
        if (TextUtils.isEmpty(contact.getAvatarId())) {
            contactImage.setImageResource(R.drawable.dk_contacts_avatar_default);
        } else {
            assetController.loadAsset(contact.getInternalId(), contact.getAvatarId(), contactImage, R.drawable.dk_contacts_avatar_default, R.drawable.dk_contacts_avatar_default);
        }

        contactName.setText(contact.getDisplayName());

        if (isContactMatch) {
            sectionView.setVisibility(View.VISIBLE);
            sectionHeader.setText(header);
        } else {
            sectionView.setVisibility(View.GONE);
        }

        // Selection wins over the standard-contact shading. Views are recycled, so each branch
        // must set a background explicitly.
        if (selected) {
            setBackgroundResource(R.color.dk_contact_selected);
        } else if (contact.isStandard()) {
            setBackgroundResource(R.color.dk_contact_standard);
        } else {
            setBackgroundResource(android.R.color.transparent);
        }

        Long time = contact.getContactCreatedTime();
        // The list item layout may leave out the new marker view, so every use of it is guarded.
        if (newView != null) {
            if (time != null) {
                // A contact is "new" if its creation time is within 24h (86,400,000 ms) either way
                // of now. Using abs also counts creation times slightly in the future.
                if (Math.abs(time - System.currentTimeMillis()) < TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS)) {
                    //added less then a day ago
                    newView.setVisibility(View.VISIBLE);
                } else {
                    //added over a day age
                    newView.setVisibility(View.INVISIBLE);
                }
            } else {
                newView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * All three constructors inflate the same item layout into this view and cache its children.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.dk_contact_list_item, this, true);

        sectionView = (LinearLayout) findViewById(R.id.dk_contact_header_layout);
        sectionHeader = (TextView) findViewById(R.id.dk_contact_header_text);
        contactImage = (ImageView) findViewById(R.id.dk_contact_image);
        contactName = (TextView) findViewById(R.id.dk_contact_name);
        newView = (TextView) findViewById(R.id.dk_contact_new);
    }
}
