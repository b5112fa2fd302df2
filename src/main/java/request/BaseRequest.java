package request;

import android.content.Context;

import com.android.feedback.impl.request.CommonRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A feedback request's common part: the device info (CommonRequest), the record and user ids,
 * and the text and number parameters the caller and the selected item add.
 */
public class BaseRequest extends CommonRequest {
    public String recordId;
    public String uniqueId;
    protected final Map<String, String> txtParams = new HashMap<>();
    protected final Map<String, Integer> intParams = new HashMap<>();
    protected Map<String, String> selectTxtParams;
    protected Map<String, Integer> selectIntParams;

    public BaseRequest(Context ctx) {
        super(ctx);
    }

    public void putTxtParams(Map<String, String> params) {
        if (params != null) {
            txtParams.putAll(params);
        }
    }

    public void putIntParams(Map<String, Integer> params) {
        if (params != null) {
            intParams.putAll(params);
        }
    }

    /** The selected item's parameters replace those of an earlier selection. */
    public void putSelectTxtParams(Map<String, String> params) {
        selectTxtParams = params;
    }

    public void putSelectIntParams(Map<String, Integer> params) {
        selectIntParams = params;
    }

    @Override
    public void fillJson(JSONObject jobj) {
        super.fillJson(jobj);
        try {
            jobj.put("rid", recordId);
            jobj.put("uqid", uniqueId);
            for (Map<String, ?> map : new Map[]{txtParams, intParams, selectTxtParams, selectIntParams}) {
                if (map != null) {
                    for (Map.Entry<String, ?> e : map.entrySet()) {
                        jobj.put(e.getKey(), e.getValue());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
