/*
 * Statistics record for the main_news_info table, keyed by app id, state, action type and
 * position, with a news count and last time. Only the @Column fields pass through BaseBean's
 * reflective mapping; next, data, opcode and retryCount live only in memory.
 */
package app.stats;

import orm.Column;
import orm.Key;
import orm.Table;

@Table(value = "main_news_info")
public class NewsInfoBean extends BaseBean {
    /**
     * All four key columns form the primary key together, so setState also changes which row the
     * bean maps to.
     */
    @Key(isPrimaryKey = true)
    @Column(value = "appid")
    public int appId;
    @Key(isPrimaryKey = true)
    @Column(value = "mState")
    public int state;
    @Key(isPrimaryKey = true)
    @Column(value = "actionType")
    public int actionType;
    @Key(isPrimaryKey = true)
    @Column(value = "position")
    public int position;
    @Column(value = "newsCount")
    public int newsCount;
    @Column(value = "lastTime")
    public long lastTime;
    /**
     * Link to the next record in a chain; not persisted.
     */
    public BaseBean next;
    public String data;
    public int opcode = 3;
    public int retryCount = 0;


    /**
     * Returns appId, not the inherited bizId field.
     */
    @Override
    public int getBizId() {
        return appId;
    }

    @Override
    public String getData() {
        return data;
    }

    @Override
    public int getOpcode() {
        return opcode;
    }

    /**
     * Always 4000, taken from getDefaultFunId.
     */
    @Override
    public int getFunId() {
        return getDefaultFunId();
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
        this.lastTime = l;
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

    public int getActionType() {
        return actionType;
    }

    public long getLastTime() {
        return lastTime;
    }


    public int getNewsCount() {
        return newsCount;
    }


    public int getPosition() {
        return position;
    }


    public int getDefaultFunId() {
        return 4000;
    }
}
