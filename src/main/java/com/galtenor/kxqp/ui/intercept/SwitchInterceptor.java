/*
 * Stops GameInfo when the cached ViewSwitcher switch is off, showing a short toast and returning
 * true. Otherwise it forwards the data unchanged to the next node.
 */
package com.galtenor.kxqp.ui.intercept;

import android.content.Context;
import android.widget.Toast;

import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.util.ViewSwitcher;

public class SwitchInterceptor implements Interceptor<GameInfo> {

    Context context;

    public SwitchInterceptor(Context context){
        this.context = context;
    }

    @Override
    public boolean intercept(Node<GameInfo> nextNode) {
        GameInfo gameInfo = nextNode.getData();
        // True when the cached switch reads false.
        boolean closeUnity = !ViewSwitcher.getCacheSwitch(context);
        if(closeUnity){
            Toast.makeText(context, "应用未安装", Toast.LENGTH_SHORT).show();
            return true;
        }
        return nextNode.accept(gameInfo);
    }
}
