/*
 * Answers "open/vip" requests by calling VipUtilsKt.openVipPurchase and returns true once it is
 * called. A null request or any other path returns false.
 */
package app.route;

import android.content.Context;
import android.text.TextUtils;

import vip.VipUtilsKt;

import app.router.RouteHandler;
import app.router.RouteRequest;

public class VipRoute extends RouteHandler {

    @Override
    public boolean handle(Context context, RouteRequest request) {
        if (request == null || !TextUtils.equals(request.path, "open/vip")) {
            return false;
        }
        VipUtilsKt.openVipPurchase(context);
        return true;
    }
}
