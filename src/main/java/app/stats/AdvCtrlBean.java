/*
 * ORM-mapped row of the control_adv_info table, keyed by app id and stat id, with a behaviour
 * flag, an upload cycle and a validity time. It does not extend BaseBean, so BaseBean's reflective
 * ContentValues mapping does not apply to it.
 */
package app.stats;

import orm.Column;
import orm.Key;
import orm.Table;

@Table(value = "control_adv_info")
public class AdvCtrlBean {


    /**
     * appid and statId together form the primary key.
     */
    @Key(isPrimaryKey = true)
    @Column(value = "appid")
    public int appId;
    @Key(isPrimaryKey = true)
    @Column(value = "statId")
    public int statId;
    @Column(value = "behaveFlag")
    public int behaveFlag;
    @Column(value = "uploadCycle")
    public long uploadCycle;
    @Column(value = "validTime")
    public long validTime;

    public AdvCtrlBean() {
    }

    public int getAppId() {
        return appId;
    }

    public int getBehaveFlag() {
        return behaveFlag;
    }

    public int getStatId() {
        return statId;
    }

    public long getUploadCycle() {
        return uploadCycle;
    }

    public long getValidTime() {
        return validTime;
    }

    @Override
    public String toString() {
        return "AdvCtrlBean{" +
                "appId=" + appId +
                ", statId=" + statId +
                ", behaveFlag=" + behaveFlag +
                ", uploadCycle=" + uploadCycle +
                ", validTime=" + validTime +
                '}';
    }

    /**
     * Sets all five columns at once.
     */
    public AdvCtrlBean(int appId, int statId, int behaveFlag, long uploadCycle, long
            validTime) {
        this.appId = appId;
        this.statId = statId;
        this.behaveFlag = behaveFlag;
        this.uploadCycle = uploadCycle;
        this.validTime = validTime;
    }
}
