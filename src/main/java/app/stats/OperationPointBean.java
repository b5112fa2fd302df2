/*
 * Statistics record for the operation_point_info table, keyed by app id, state and operation point
 * type, with a count and last time. Like NewsInfoBean, it maps only its @Column fields through
 * BaseBean and keeps next, data, opcode and retryCount in memory only. The function id is fixed at
 * 3000.
 */
package app.stats;

import orm.Column;
import orm.Key;
import orm.Table;

@Table(value = "operation_point_info")
public class OperationPointBean extends BaseBean {

    /**
     * appid, mState and operationPointType form the composite key, so setState changes part of it.
     */
    @Key(isPrimaryKey = true)
    @Column(value = "appid")
    public int appId;
    @Key(isPrimaryKey = true)
    @Column(value = "mState")
    public int state;// 数据对应的状态
    @Column(value = "lastTime")
    public long lastTime;
    @Key(isPrimaryKey = true)
    @Column(value = "operationPointType")
    public int operationPointType;
    @Column(value = "operationPointCount")
    public int operationPointCount;

    /**
     * In-memory chain link and payload, with no column mapping.
     */
    public BaseBean next;
    public String data;
    public int opcode = 3;
    public int retryCount = 0;

    /**
     * Returns appId, not the inherited bizId.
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

    public int getOperationPointCount() {
        return operationPointCount;
    }

    public long getLastTime() {
        return lastTime;
    }

    /**
     * Embeds next's own toString, so when next is also an OperationPointBean the output covers the
     * rest of the chain.
     */
    @Override
    public String toString() {
        return "OperationPointBean{" +
                "appId=" + appId +
                ", mState=" + state +
                ", lastTime=" + lastTime +
                ", type=" + operationPointType +
                ", count=" + operationPointCount +
                ", mDataOption=" + opcode +
                ", mReTryCount=" + retryCount +
                ", mNext=" + next +
                ", mData='" + data + '\'' +
                '}';
    }


    public int getDefaultFunId() {
        return 3000;
    }

    /**
     * The operation point type, read from its key column.
     */
    public int getType() {
        return operationPointType;
    }
}
