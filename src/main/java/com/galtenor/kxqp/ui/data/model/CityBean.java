package com.galtenor.kxqp.ui.data.model;

/**
 * One region of the city list (sp_city_config): its id, the region id its nodes are keyed by, and
 * its shown name.
 */
public class CityBean {
    public String id;
    public String reginId;
    public String name;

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
