/*
 * Abstract ORMLite-mapped row for a trigger, keyed by its String trigger id and carrying a type, a
 * validity window stored as strings, execution limits and execution counters. The limits are a
 * maximum overall, a maximum per interval and the interval length. The counters track executions
 * overall, the time of the first execution in the current interval and executions within it.
 * Column names come from TriggerDao constants, and subclasses add their own columns and table
 * name. The class only holds and exposes values; nothing here compares counters against limits.
 */
package com.client.sdk.android.internal.database.triggers;

import com.j256.ormlite.field.DatabaseField;

@SuppressWarnings("SameParameterValue")
public abstract class Trigger {

    /**
     * Primary key, matching the String id type of TriggerDao.
     */
    @DatabaseField(columnName = TriggerDao.FIELD_NAME_TRIGGER_ID, id = true)
    private String triggerId;

    @DatabaseField(columnName = TriggerDao.FIELD_NAME_TRIGGER_TYPE)
    private String triggerType;

    @DatabaseField(columnName = TriggerDao.FIELD_NAME_VALIDITY_FROM)
    private String validFrom;

    @DatabaseField(columnName = TriggerDao.FIELD_NAME_VALIDITY_TO)
    private String validTo;

    /**
     * Limits and counters use boxed types so a NULL column reads back as null instead of 0.
     */
    @DatabaseField(columnName = TriggerDao.FIELD_NAME_RESTRICTIONS_MAXIMUM_EXECUTIONS_OVERALL)
    private Integer maximumExecutionsOverall;

    @DatabaseField(columnName = TriggerDao.FIELD_NAME_RESTRICTIONS_MAXIMUM_EXECUTIONS_PER_INTERVAL)
    private Integer maximumExecutionsPerInterval;

    @DatabaseField(columnName = TriggerDao.FIELD_NAME_RESTRICTIONS_MAXIMUM_EXECUTIONS_INTERVAL_SECONDS)
    private Long maximumExecutionsIntervalMillis;

    @DatabaseField(columnName = TriggerDao.FIELD_NAME_ALREADY_EXECUTED_OVERAL)
    private Integer executedOveral;

    @DatabaseField(columnName = TriggerDao.FIELD_NAME_FIRST_EXECUTION_TIME_IN_INTERVAL)
    private Long timeExecutedFirstTimeInInterval;

    @DatabaseField(columnName = TriggerDao.FIELD_NAME_ALREADY_EXECUTED_IN_INTERVAL)
    private Integer executedInInterval;


    /**
     * ORMLite needs a no-argument constructor to create rows read from the database.
     */
    public Trigger() {

    }


    /**
     * Id and type have no setters, so this constructor is the only place the code shown sets them.
     */
    public Trigger(String triggerId, String triggerType) {
        this.triggerId = triggerId;
        this.triggerType = triggerType;
    }

    public String getTriggerId() {
        return triggerId;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public Integer getMaximumExecutionsOverall() {
        return maximumExecutionsOverall;
    }

    public void setMaximumExecutionsOverall(Integer maximumExecutionsOverall) {
        this.maximumExecutionsOverall = maximumExecutionsOverall;
    }

    public Integer getMaximumExecutionsPerInterval() {
        return maximumExecutionsPerInterval;
    }

    public void setMaximumExecutionsPerInterval(Integer maximumExecutionsPerInterval) {
        this.maximumExecutionsPerInterval = maximumExecutionsPerInterval;
    }

    public Long getMaximumExecutionsIntervalMillis() {
        return maximumExecutionsIntervalMillis;
    }

    /**
     * Stores the argument unchanged into the field behind getMaximumExecutionsIntervalMillis.
     */
    public void setMaximumExecutionsIntervalMillis(Long maximumExecutionsIntervalSeconds) {
        this.maximumExecutionsIntervalMillis = maximumExecutionsIntervalSeconds;
    }

    public Integer getExecutedOveral() {
        return executedOveral;
    }

    public void setExecutedOveral(Integer executedOveral) {
        this.executedOveral = executedOveral;
    }

    public Integer getExecutedInInterval() {
        return executedInInterval;
    }

    public void setExecutedInInterval(Integer executedInInterval) {
        this.executedInInterval = executedInInterval;
    }

    public Long getTimeExecutedFirstTimeInInterval() {
        return timeExecutedFirstTimeInInterval;
    }

    public void setTimeExecutedFirstTimeInInterval(Long timeExecutedFirstTimeInInterval) {
        this.timeExecutedFirstTimeInInterval = timeExecutedFirstTimeInInterval;
    }


}
