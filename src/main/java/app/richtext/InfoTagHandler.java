/*
 * Turns each "info" tag into an InfoClickSpan built from that tag's attributes and the stored
 * context.
 */
package app.richtext;

import android.content.Context;

import java.util.HashMap;

public class InfoTagHandler extends TagSpanHandler {
    public final Context context;

    public InfoTagHandler(Context context) {
        this.context = context;
    }

    @Override
    public Object createSpan(HashMap<String, String> attributes) {
        return new InfoClickSpan(attributes, context);
    }

    @Override
    public String getTagName() {
        return "info";
    }
}
