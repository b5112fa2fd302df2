package com.galtenor.kxqp.ui.data.model;

/**
 * A city of the server's city list: its id, the region it lies in and its name.
 */
public class CityBean {
    private String id;
    private String reginId;
    private String name;

    public String getId() {
        return id;
    }

    public String getReginId() {
        return reginId;
    }

    public String getName() {
        return name;
    }
}
