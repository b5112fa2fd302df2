package com.galtenor.kxqp.ui.data.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The proxy config's state code of each region (its safe-mode status).
 */
public class StatusBean {
    private final Map<String, Integer> states = new HashMap<>();

    public void setReginState(String reginId, int state) {
        states.put(reginId, state);
    }

    public Integer getByRegin(String reginId) {
        return states.get(reginId);
    }

    @Override
    public String toString() {
        return "StatusBean" + states;
    }
}
