/*
 * Binds the shared message cursor iterator to group messages, so each cursor row becomes an API
 * GroupMessage with its assets attached.
 */
package com.client.sdk.android.core.message;

import android.database.Cursor;

import com.client.sdk.android.internal.database.AssetDao;
import com.client.sdk.android.internal.database.message.GroupMessageDao;

public class GroupMessageCursorIterator extends
        BaseMessageCursorIterator<GroupMessage, com.client.sdk.android.internal.database.message.GroupMessage, GroupMessageDao, GroupMessageCursorIterator> {

    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------

    public GroupMessageCursorIterator(Cursor cursor, GroupMessageDao groupChatMessageDao, AssetDao assetDao) {

        // Despite its name, the parameter is a GroupMessageDao, and it is passed to the base
        // unchanged.
        super(cursor, groupChatMessageDao, assetDao);
    }

}
