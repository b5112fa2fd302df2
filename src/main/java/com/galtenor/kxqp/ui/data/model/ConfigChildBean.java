package com.galtenor.kxqp.ui.data.model;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One target of the proxy config (load or policy servers): each region's nodes, whether each
 * region has been pinged, and the first group id of each region.
 */
public class ConfigChildBean {
    private final Map<String, List<ReginBean>> reginBeanMap = new HashMap<>();
    private final Map<String, Boolean> pingStates = new HashMap<>();
    public JSONArray groupidArr = new JSONArray();

    public void putReginConfig(String reginId, List<ReginBean> list) {
        reginBeanMap.put(reginId, list);
    }

    public List<ReginBean> getByRegin(String reginId) {
        return reginBeanMap.get(reginId);
    }

    public Map<String, List<ReginBean>> getReginBeanMap() {
        return reginBeanMap;
    }

    public void putPingState(String reginId, boolean pinged) {
        pingStates.put(reginId, pinged);
    }

    public Boolean getPingState(String reginId) {
        return pingStates.get(reginId);
    }

    @Override
    public String toString() {
        return "ConfigChildBean{reginBeanMap=" + reginBeanMap + ", pingStates=" + pingStates
                + ", groupidArr=" + groupidArr + "}";
    }
}
