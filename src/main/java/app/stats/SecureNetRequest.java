package app.stats;

import orm.Column;
import orm.Table;

/**
 * One behaviour event of the statistics module (built by app.stats4.StatisticBuilder, stored and
 * sent by com.android.staticslio.StatisticsManager).
 */
@Table(value = "behave_event")
public class SecureNetRequest extends BaseBean {
    @Column(value = "eventId")
    public String eventId;
    @Column(value = "action")
    public int action;
    @Column(value = "category")
    public int category;
    @Column(value = "subCategory")
    public int subCategory;
    @Column(value = "position")
    public int position;
    @Column(value = "label")
    public String label;
    @Column(value = "extra")
    public String extra;
    @Column(value = "startTime")
    public long startTime = System.currentTimeMillis();
    @Column(value = "endTime")
    public long endTime;

    public boolean forbidden;
    public BaseBean next;
    public String data;
    public int opcode = 3;
    public int state = 0;
    public int retryCount = 0;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public int getSubCategory() {
        return subCategory;
    }

    public int getPosition() {
        return position;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public boolean isLoggable() {
        return true;
    }

    public boolean isForbidden() {
        return forbidden;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public int getOpcode() {
        return opcode;
    }

    /** Behaviour events use the ids above 1000 (see app.network.BaseConnectHandle). */
    @Override
    public int getFunId() {
        return 1001;
    }

    @Override
    public BaseBean getNext() {
        return next;
    }

    @Override
    public int getRetryCount() {
        return retryCount;
    }

    @Override
    public int getState() {
        return state;
    }

    @Override
    public void setLastTime(long l) {
        endTime = l;
    }

    @Override
    public void setData(String data) {
        this.data = data;
    }

    @Override
    public void setOpcode(int left) {
        this.opcode = left;
    }

    @Override
    public void setNext(BaseBean base) {
        this.next = base;
    }

    @Override
    public void setRetryCount(int v) {
        this.retryCount = v;
    }

    @Override
    public void setState(int i) {
        this.state = i;
    }
}
