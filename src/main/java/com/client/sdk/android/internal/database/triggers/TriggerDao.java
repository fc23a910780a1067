/*
 * Abstract ORMLite data access base for trigger rows, generic over the Trigger subclass and keyed
 * by the String trigger id. It holds the column names that Trigger's field annotations reference,
 * so the mapping and the queries written in subclasses share one set of names. The constructor
 * passes the row class to BaseDaoImpl, which reads those annotations to map the table.
 */
package com.client.sdk.android.internal.database.triggers;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;

import java.sql.SQLException;

@SuppressWarnings("WeakerAccess")
public abstract class TriggerDao<T_DB extends Trigger>

        extends BaseDaoImpl<T_DB, String>
        implements Dao<T_DB, String> {

    // region Constants
    public static final String TRIGGER_TYPE_THIRD_PARTY_CLIENT = "ThirdPartyClient";

    /**
     * Used inside annotations, so these must stay compile-time constants.
     */
    public static final String FIELD_NAME_TRIGGER_ID = "TriggerId";
    protected static final String FIELD_NAME_TRIGGER_TYPE = "TriggerType";

    public static final String FIELD_NAME_VALIDITY_FROM = "ValidityFrom";
    public static final String FIELD_NAME_VALIDITY_TO = "ValidityTo";

    public static final String FIELD_NAME_RESTRICTIONS_MAXIMUM_EXECUTIONS_OVERALL = "maximumExecutionsOverall";
    public static final String FIELD_NAME_RESTRICTIONS_MAXIMUM_EXECUTIONS_PER_INTERVAL = "maximumExecutionsPerInterval";
    public static final String FIELD_NAME_RESTRICTIONS_MAXIMUM_EXECUTIONS_INTERVAL_SECONDS = "maximumExecutionsIntervalSeconds";

    public static final String FIELD_NAME_ALREADY_EXECUTED_OVERAL = "fieldNameAlreadyExecutedOveral";
    public static final String FIELD_NAME_FIRST_EXECUTION_TIME_IN_INTERVAL = "fieldNameFirstExecutionTimeInInterval";
    public static final String FIELD_NAME_ALREADY_EXECUTED_IN_INTERVAL = "fieldNameAlreadyExecutedInInterval";
    // endregion Constants

    // region Constructor
    protected TriggerDao(
            ConnectionSource connectionSource,
            Class<T_DB> dataClass)
            throws SQLException {

        // The class given here decides which table and subclass columns this DAO reads and writes.
        super(connectionSource, dataClass);

    }
    // endregion Constructor

}
