/*
 * Answers "pushInfo/detail" requests by copying seven string parameters into extras of the same
 * names and opening InfoDetailActivity. A null request or any other path returns false.
 */
package app.route;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.galtenor.kxqp.push.ui.InfoDetailActivity;

import java.util.Map;

import app.router.RouteHandler;
import app.router.RouteRequest;

public class PushDetailRoute extends RouteHandler {
    @Override
    public boolean handle(Context context, RouteRequest request) {
        if (request == null || !TextUtils.equals("pushInfo/detail", request.path)) {
            return false;
        }
        // Missing parameters become null extras, and every value stays a string; createTime is not
        // parsed here.
        Map<String, String> params = request.params;
        String title = params.get("title");
        String content = params.get("content");
        String actionText = params.get("actionText");
        String actionUrl = params.get("actionUrl");
        String createTime = params.get("createTime");
        String poster = params.get("poster");
        String subType = params.get("subType");
        Intent target = new Intent(context, InfoDetailActivity.class);
        target.putExtra("title", title);
        target.putExtra("content", content);
        target.putExtra("createTime", createTime);
        target.putExtra("actionText", actionText);
        target.putExtra("actionUrl", actionUrl);
        target.putExtra("poster", poster);
        target.putExtra("subType", subType);

        startActivity(context, target);
        return true;
    }
}
