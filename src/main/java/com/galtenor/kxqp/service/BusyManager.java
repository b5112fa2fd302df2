package com.galtenor.kxqp.service;

/**
 * 是否忙碌
 */
public interface BusyManager {

    /**
     * 添加一个obj
     * @param obj
     */
    void add(Object obj);

    /**
     * 添加一个obj
     * @param obj
     * @param msgTyte
     */
    void addMsg(Object obj, int msgTyte);

    /**
     * Counterpart of add; takes the obj that was passed to add.
     */
    void remove(Object obj);

    void removeMsg(Object obj, int msgTyte);

    /**
     *
     * @return 是否真的忙碌
     */
    boolean isBusy();
}
