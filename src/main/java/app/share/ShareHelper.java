package app.share;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

/**
 * Shares a web page that an H5 page hands to the app (its title, text and link) through the
 * system's share sheet, where the user picks the app to share with. The cover image is a link
 * that a text share can't carry.
 */
public class ShareHelper {

    public static void share(Activity activity, String coverUrl, String url, String content, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(content) ? url : content + "\n" + url);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
