/*
 * ORMLite row for the TriggerThirdParty table: the base trigger columns plus a trigger key, which
 * TriggerThirdPartyDao matches on when looking up triggers.
 */
package com.client.sdk.android.internal.database.triggers;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "TriggerThirdParty")
public class TriggerThirdParty extends Trigger {


    @DatabaseField(columnName = TriggerThirdPartyDao.FIELD_NAME_TRIGGER_KEY)
    private String triggerKey;

    public TriggerThirdParty() {

    }

    /**
     * Sets the id and type, which have no setters in the base class.
     */
    public TriggerThirdParty(String triggerId, String triggerType) {
        super(triggerId, triggerType);
    }

    public String getTriggerKey() {
        return triggerKey;
    }

    public void setTriggerKey(String triggerKey) {
        this.triggerKey = triggerKey;
    }
}
