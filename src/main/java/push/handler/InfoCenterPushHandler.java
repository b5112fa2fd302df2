/*
 * Push handler that sends "notify"-category items to a matching page of InformationCenterActivity,
 * chosen by the item's subType. Like ExternalLinkPushHandler, matches accepts every item, and
 * isSupported reports true whatever happened.
 */
package push.handler;

import android.content.Context;

import androidx.annotation.NonNull;

import com.android.spush.PushItem;
import com.galtenor.kxqp.ui.InformationCenterActivity;

import push.filter.UrlFilter;

public class InfoCenterPushHandler  extends UrlFilter {

    public InfoCenterPushHandler(Context context) {
        super(context);
    }

    @Override
    public boolean matches(PushItem pushItem) {
        return true;
    }

    @Override
    public boolean isSupported(@NonNull PushItem pushItem) {
        //跳转消息中心相应的页面
        if (pushItem != null && "notify".equals(pushItem.category)) {
            // subType 1 or 2 opens the "notify" page, 5 opens "page_dynamic" and 6 opens
            // "page_activity". Any other value, e.g. 3, opens nothing.
            switch (pushItem.subType) {
                case 1:
                case 2:
                    InformationCenterActivity.startWithCategory(context, "notify");
                    break;

                case 5:
                    InformationCenterActivity.startWithCategory(context, "page_dynamic");
                    break;

                case 6:
                    InformationCenterActivity.startWithCategory(context, "page_activity");
                    break;
            }
        }
        // Returns true even when the category is not "notify" or the subType opened no page.
        return true;
    }
}
