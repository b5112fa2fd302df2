/*
 * Limits the inbox to the "notify" push type and hands each push item to dataSink. On first use it
 * builds the default PushChainFactory chain if setAdapter supplied none.
 */
package app.push;

import com.android.spush.PushItem;

import push.handler.PushChainFactory;

import java.util.ArrayList;
import java.util.List;

public abstract class NotifyInboxActivity extends PushInboxActivity {
    @Override
    public void onPushItem(PushItem pushItem) {
        if (dataSink == null) {
            dataSink = PushChainFactory.buildDefaultChain(activity);
        }
        dataSink.canHandle(pushItem);
    }

    @Override
    public List<String> getTypes() {
        return new ArrayList<String>() {{
            add("notify");
        }};
    }
}
