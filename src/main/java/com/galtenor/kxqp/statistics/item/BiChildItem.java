package com.galtenor.kxqp.statistics.item;

/**
 * One id of a BiItem's game, content or node list.
 */
public class BiChildItem {
    public String id;
}
