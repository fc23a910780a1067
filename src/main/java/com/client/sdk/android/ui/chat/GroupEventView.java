/*
 * Shows a group membership event as a header row: the event data text, plus a description, text
 * colour and leading icon for a user being added or removed. The overridden init calls the
 * superclass first, then looks up the user and description text views and sets vertical
 * orientation, so setGroupEvent relies on init having run.
 */
package com.client.sdk.android.ui.chat;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.client.sdk.android.core.message.GroupMessage;
import com.client.sdk.android.core.message.GroupType;
import com.client.sdk.android.ui.R;

public class GroupEventView extends MessageHeaderView {

    private TextView userView;
    private TextView descriptionView;
    
    public GroupEventView(Context context) {
        super(context);
    }

    public GroupEventView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(11)
    public GroupEventView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setGroupEvent(GroupMessage groupMessage) {
        userView.setText(groupMessage.getEventData());
        // Event types other than added or removed clear the description but leave the user text's
        // colour and icon as they were.
        switch (groupMessage.getType()) {
        case EventUserAdded:
            descriptionView.setText(R.string.dk_group_event_added);
            userView.setTextColor(getResources().getColor(R.color.dk_group_event_added));
            // The icon is drawn at the start of the user text, and the zeros leave the other sides
            // without a drawable.
            userView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dk_ic_message_event_user_joined, 0, 0, 0);
            break;
        case EventUserRemoved:
            descriptionView.setText(R.string.dk_group_event_removed);
            userView.setTextColor(getResources().getColor(R.color.dk_group_event_removed));
            userView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dk_ic_message_event_user_left, 0, 0, 0);
            break;
        default:
            descriptionView.setText("");
            break;
        }

    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.dk_group_event;
    }
    
    @Override
    protected void init(Context context) {
        // The superclass init runs first, and the child views are looked up only after it returns.
        super.init(context);
        userView = (TextView)findViewById(R.id.dk_group_event_user);
        descriptionView = (TextView)findViewById(R.id.dk_group_event_description);
        setOrientation(LinearLayout.VERTICAL);
    }

}
