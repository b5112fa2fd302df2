package com.galtenor.staticslio.beans;

import app.stats.BaseBean;
import orm.Column;
import orm.Table;

/**
 * One event of the statistics SDK (built by com.galtenor.staticslio.use.StatisticsBuilder): its id,
 * primary keys, flag, number and text keys, stored and sent by com.android.staticslio.StatisticsManager.
 */
@Table(value = "statistic_event")
public class StatisticBean extends BaseBean {
    @Column(value = "id")
    public int id;
    @Column(value = "priKey1")
    public int priKey1;
    @Column(value = "priKey2")
    public int priKey2;
    @Column(value = "priKey3")
    public int priKey3;
    @Column(value = "priKey4")
    public int priKey4;
    @Column(value = "intKey0")
    public int intKey0;
    @Column(value = "intKey1")
    public int intKey1;
    @Column(value = "intKey2")
    public int intKey2;
    @Column(value = "intKey3")
    public int intKey3;
    @Column(value = "intKey4")
    public int intKey4;
    @Column(value = "longKey1")
    public long longKey1;
    @Column(value = "longKey2")
    public long longKey2;
    @Column(value = "stringKey1")
    public String stringKey1;
    @Column(value = "stringKey2")
    public String stringKey2;
    @Column(value = "time")
    public long time = System.currentTimeMillis();
    public String description;
    public boolean forbid;
    public BaseBean next;
    public String data;
    public int opcode = 3;
    public int state = 0;
    public int retryCount = 0;

    public void setId(int id) {
        this.id = id;
    }

    public int getPriKey1() {
        return priKey1;
    }

    public void setPriKey1(int priKey1) {
        this.priKey1 = priKey1;
    }

    public int getPriKey2() {
        return priKey2;
    }

    public void setPriKey2(int priKey2) {
        this.priKey2 = priKey2;
    }

    public int getPriKey3() {
        return priKey3;
    }

    public void setPriKey3(int priKey3) {
        this.priKey3 = priKey3;
    }

    public int getPriKey4() {
        return priKey4;
    }

    public void setPriKey4(int priKey4) {
        this.priKey4 = priKey4;
    }

    public int getIntKey0() {
        return intKey0;
    }

    public void setIntKey0(int intKey0) {
        this.intKey0 = intKey0;
    }

    public int getIntKey1() {
        return intKey1;
    }

    public void setIntKey1(int intKey1) {
        this.intKey1 = intKey1;
    }

    public int getIntKey2() {
        return intKey2;
    }

    public void setIntKey2(int intKey2) {
        this.intKey2 = intKey2;
    }

    public int getIntKey3() {
        return intKey3;
    }

    public void setIntKey3(int intKey3) {
        this.intKey3 = intKey3;
    }

    public int getIntKey4() {
        return intKey4;
    }

    public void setIntKey4(int intKey4) {
        this.intKey4 = intKey4;
    }

    public long getLongKey1() {
        return longKey1;
    }

    public void setLongKey1(long longKey1) {
        this.longKey1 = longKey1;
    }

    public long getLongKey2() {
        return longKey2;
    }

    public void setLongKey2(long longKey2) {
        this.longKey2 = longKey2;
    }

    public String getStringKey1() {
        return stringKey1;
    }

    public void setStringKey1(String stringKey1) {
        this.stringKey1 = stringKey1;
    }

    public String getStringKey2() {
        return stringKey2;
    }

    public void setStringKey2(String stringKey2) {
        this.stringKey2 = stringKey2;
    }

    /** Behaviour events are those with an id (not the basic-info records). */
    public boolean isNewBehave() {
        return id != 0;
    }

    public boolean isForbid() {
        return forbid;
    }

    public void setForbid(boolean forbid) {
        this.forbid = forbid;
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
        time = l;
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
