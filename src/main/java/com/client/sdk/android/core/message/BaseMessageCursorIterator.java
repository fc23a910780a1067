/*
 * Turns each cursor row into an API message. It reads the row's "MessageId" column, loads the
 * stored record through the message dao, converts it with toAPI, then appends that message's
 * assets loaded through the asset dao. The generic parameters tie the API type, database type, dao
 * and concrete iterator together, so each subclass only has to supply its dao.
 */
package com.client.sdk.android.core.message;

import android.database.Cursor;

import com.client.sdk.android.internal.database.Asset;
import com.client.sdk.android.internal.database.AssetDao;
import com.client.sdk.android.internal.database.CursorIterator;
import com.client.sdk.android.internal.database.message.MessageDao;

import java.sql.SQLException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base cursor iterator for {@link Message messages}.
 * 
 * @param <M>
 *            Type of message API object
 * @param <M_DB>
 *            Type of message database object
 * @param <D>
 *            Type of message dao
 * @param <I>
 *            Type of message cursor iterator
 */
public abstract class BaseMessageCursorIterator<M extends Message, M_DB extends com.client.sdk.android.internal.database.message.Message<M>, D extends MessageDao<M, M_DB, D, I>, I extends BaseMessageCursorIterator<M, M_DB, D, I>>
        extends CursorIterator<M> {

    protected D messageDao;

    private AssetDao assetDao;

    protected final Logger log;

    // ----------------------------------------------------------------------
    // CONSTRUCTORS
    // ----------------------------------------------------------------------

    protected BaseMessageCursorIterator(Cursor cursor, D messageDao, AssetDao assetDao) {
        super(cursor);
        this.messageDao = messageDao;
        this.assetDao = assetDao;
        // The logger is named after the runtime class, so log lines carry the concrete subclass's
        // name.
        this.log = LoggerFactory.getLogger(this.getClass());
    }

    // ----------------------------------------------------------------------
    // UTILITY METHODS
    // ----------------------------------------------------------------------

    @Override
    protected M getObjectForCurrent() {
        String messageId = cursor.getString(cursor.getColumnIndex("MessageId"));

        // Stays null when the id column is null, when no stored record matches, or when a query
        // throws.
        M message = null;
        try {
            if (messageId != null) {

                M_DB storedMessage = messageDao.queryForId(messageId);

                if (storedMessage != null) {
                    message = storedMessage.toAPI();

                    // Assets are looked up by the converted message's id, not by the id read from
                    // the cursor.
                    String apiMessageId = message.getMessageId();

                    if (apiMessageId != null) {
                        List<Asset> assets = assetDao.queryForMessageAssets(apiMessageId);
                        if (assets != null && assets.size() > 0) {
                            for (Asset asset : assets) {
                                // Appends to the list the message hands back from getAssets, so
                                // assets are added to whatever that list already holds.
                                message.getAssets().add(asset.toAPI());
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            log.error("Error reading the current conversation thread", e);
            // Discards a partly built message, so a failed asset query yields null rather than a
            // message with some assets missing.
            message = null;
        }
        return message;
    }

}
