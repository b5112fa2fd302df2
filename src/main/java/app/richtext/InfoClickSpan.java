/*
 * A clickable text span driven by a tag's attributes. When type is "1", a click opens a mini
 * program from the miniprogramid and deeplink attributes. Its text is drawn in main_color.
 */
package app.richtext;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.mibelor.na.R;

import java.util.HashMap;

import wx.assistant.AssistantHelp;
import app.share2.MiniProgramJumper;

public class InfoClickSpan extends ClickableSpan {
    /**
     * May be null; every reader checks this before use.
     */
    public HashMap<String, String> mAttributes;
    public final Context context;

    public InfoClickSpan(HashMap<String, String> attributes, Context context) {
        this.mAttributes = attributes;
        this.context = context;
    }

    /**
     * 获取跳转路径，没有时返回空串
     */
    public String getDeeplink() {
        // A null map, a missing key or an empty value all give "".
        if (mAttributes != null && !TextUtils.isEmpty(mAttributes.get("deeplink"))) {
            return mAttributes.get("deeplink");
        }
        return "";
    }



    @Override
    public void onClick(View v) {
        // A null or empty map, or any type other than "1", makes the click do nothing.
        if (mAttributes != null && mAttributes.size() > 0 && TextUtils.equals(mAttributes.get("type"),"1")) {
            String appId = mAttributes.get("miniprogramid");
            String path = mAttributes.get("deeplink");
            if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(path)) {
                // The deeplink becomes the mini program link through AssistantHelp, with an empty
                // third argument.
                String link = AssistantHelp.INSTANCE.buildWxMiniLink(context, path, "");
                MiniProgramJumper.jumpToMiniProgram(context, appId, link);

            } else {
                // If either the app id or the path is missing, a short error toast is shown
                // instead.
                Toast.makeText(context, R.string.params_error, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        // Keeps the default link styling from super, then replaces only the color.
        ds.setColor(ContextCompat.getColor(context, R.color.main_color));
    }
}
