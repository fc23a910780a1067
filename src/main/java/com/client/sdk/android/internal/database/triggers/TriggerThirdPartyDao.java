/*
 * ORMLite data access for TriggerThirdParty rows, adding the trigger-key column name and one
 * lookup by key.
 */
package com.client.sdk.android.internal.database.triggers;

import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;
import java.util.List;

public class TriggerThirdPartyDao extends TriggerDao<TriggerThirdParty> {

    // region Constants
    protected static final String TABLE_NAME = "TriggerThirdParty";
    public static final String FIELD_NAME_TRIGGER_KEY = "TriggerKey";
    // endregion Constants

    // region Constructor
    public TriggerThirdPartyDao(ConnectionSource connectionSource) throws SQLException {
        super(connectionSource, TriggerThirdParty.class);
    }
    // endregion Constructor

    // region public methods
    public List<TriggerThirdParty> queryForTriggerKey(String triggerKey) throws SQLException {
        QueryBuilder<TriggerThirdParty, String> qb = queryBuilder();

        // Both conditions must hold: a row with a matching key but a type other than
        // ThirdPartyClient is not returned, and with no match the result is an empty list.
        qb.where()
                .eq(TriggerDao.FIELD_NAME_TRIGGER_TYPE, TRIGGER_TYPE_THIRD_PARTY_CLIENT)
                .and()
                .eq(FIELD_NAME_TRIGGER_KEY, triggerKey);

        return query(qb.prepare());
    }

    // endregion public methods

}
