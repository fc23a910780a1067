/*
 * Base for chat list adapters: no row can be selected, and subclasses must implement close and
 * reloadData.
 */
package com.client.sdk.android.ui.chat;

import android.widget.BaseAdapter;

public abstract class MessageListAdapter extends BaseAdapter implements MessageView.AttachmentListener {
    protected MessageListAdapter() {}

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    public abstract void close();

    public abstract void reloadData();

}
