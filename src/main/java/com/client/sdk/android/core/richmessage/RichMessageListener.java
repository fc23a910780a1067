/*
 * Callback that receives two lists of rich messages, old and new, when they change, returning a
 * boolean.
 */
package com.client.sdk.android.core.richmessage;

import com.client.sdk.android.internal.utils.DonkyListener;

import java.util.List;

public interface RichMessageListener extends DonkyListener {

    /**
     * Called when rich messages have changed.
     */
    public boolean richMessagesUpdated(List<RichMessage> oldMessages, List<RichMessage> newMessages);

}
