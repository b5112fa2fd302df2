/*
 * Opens push URLs as web pages, either in an external viewer or in the in-app CommonWebActivity.
 * The URL's "link_browser_type" parameter decides which, and isSupported feeds each item's
 * actionUrl into openLink. withoutQueryParam removes that routing parameter before the URL goes to
 * an outside app.
 */
package push.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.spush.PushItem;
import com.galtenor.kxqp.ui.CommonWebActivity;
import com.galtenor.kxqp.ui.MainActivity;

import java.util.Set;

import app.link.LinkUtils;
import push.filter.HttpFilter;

public class WebPagePushHandler extends HttpFilter {
    public WebPagePushHandler(Context context) {
        super(context);
    }

    public static void openLink(Context context, String url) {
        Uri uri = Uri.parse(url);
        String browserType = LinkUtils.parseLink(url).params.get("link_browser_type");
        // Only "out" (any case) sends the link outside the app. A missing or other value, e.g.
        // "in", falls through to CommonWebActivity.
        if ("out".equalsIgnoreCase(browserType)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(withoutQueryParam(uri, "link_browser_type"));
            // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context
            // that is not an Activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } else {
            Intent targetIntent = new Intent(context, CommonWebActivity.class);
            // Unlike the external branch, the in-app page gets the URL with link_browser_type
            // still in it.
            targetIntent.putExtra("url", url);
            targetIntent.putExtra("src", 3);
            if(context instanceof Activity) {
                context.startActivity(targetIntent);
            } else {
                // From a non-Activity context, MainActivity is launched in a new task instead, and
                // the web-page intent travels inside it as the "targetIntent" extra.
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("targetIntent", targetIntent);
                context.startActivity(intent);
            }
        }
    }

    /**
     * 放回 uri 中去掉某一个参数后的uri对象
     *
     * @param uri 待去掉参数的 uri 对象
     * @param key 要去掉的url参数的key
     * @return 去掉某一个参数后的url对象
     */
    public static Uri withoutQueryParam(Uri uri, String key) {
        // Names come back unique, in order of first occurrence, and getQueryParameter yields only
        // the first value. So "x=1&link_browser_type=out&x=2" becomes "x=1". The path and fragment
        // stay as they were.
        Set<String> paramNames = uri.getQueryParameterNames();
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : paramNames) {
            if (!name.equals(key)) {
                builder.appendQueryParameter(name, uri.getQueryParameter(name));
            }
        }
        return builder.build();
    }

    @Override
    public boolean isSupported(@NonNull PushItem pushItem) {
        // A null or empty actionUrl returns false without opening anything.
        if (pushItem != null
                && !TextUtils.isEmpty(pushItem.actionUrl)) {
            openLink(context, pushItem.actionUrl);
            return true;
        }

        return false;
    }
}
