/*
 * Callbacks that a host activity implements to receive rich message selection, batch deletion and
 * forward requests from the list.
 */
package com.client.sdk.android.ui.richmessage;

import com.client.sdk.android.core.richmessage.RichMessage;

public interface RichMessagesListListener {
    public void richMessageSelected(RichMessage message, int pos);
    public void richMessagesDeleted();

    public void forwardRichMessage(RichMessage message, int position);
}
