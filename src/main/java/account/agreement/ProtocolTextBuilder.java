/*
 * Builds the agreement sentence from string resources, inserting the app name into the privacy and
 * service protocol titles and then those titles into the agreement format. Each title becomes an
 * underlined, colored clickable span that opens CommonWebActivity with "src" 0 for privacy or 1
 * for service. getAgreementText builds the text lazily and caches it in agreementText, so later
 * calls return the same spans bound to the first Context passed.
 */
package account.agreement;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.galtenor.user.account.R;

public class ProtocolTextBuilder {

    /**
     * Null until the first build; afterwards reused regardless of the Context given to
     * getAgreementText.
     */
    public SpannableString agreementText = null;

    public final void buildAgreementText(final Context context) {
        String agree = context.getResources().getString(R.string.account_agree_protocol);
        // Falls back to the app_name resource when the installed label cannot be read.
        String appName = getAppName(context);
        if (appName == null) {
            appName = context.getResources().getString(R.string.app_name);
        }
        String protocol1 = String.format(
                context.getResources().getString(R.string.account_privacy_protocol), appName);
        String protocol2 = String.format(
                context.getResources().getString(R.string.account_service_protocol), appName);
        // The agreement string takes the two protocol titles as its two format arguments.
        String protocolText = String.format(agree, protocol1, protocol2);
        SpannableString spannableString = new SpannableString(protocolText);

        ClickableSpan clickableSpan1 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setComponent(
                        new ComponentName(context.getPackageName(),
                                "com.galtenor.kxqp.ui.CommonWebActivity"));
                intent.putExtra("src", 0);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(context.getResources().getColor(R.color.account_new_main_color));
            }
        };
        // A title not found (index -1), or one starting at the final character, gets no span;
        // otherwise the span covers exactly the title.
        int index1 = protocolText.indexOf(protocol1);
        if (index1 >= 0 && index1 < protocolText.length() - 1) {
            // INCLUSIVE_EXCLUSIVE lets text inserted at the span's start join it, but not text
            // inserted at its end.
            spannableString.setSpan(clickableSpan1, index1, index1 +
                    protocol1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent();
                intent.setComponent(
                        new ComponentName(context.getPackageName(),
                                "com.galtenor.kxqp.ui.CommonWebActivity"));
                intent.putExtra("src", 1);
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(context.getResources().getColor(R.color.account_new_main_color));
            }
        };
        // lastIndexOf, unlike the indexOf above, means identical titles still get spans on
        // different occurrences.
        int index2 = protocolText.lastIndexOf(protocol2);
        if (index2 >= 0 && index2 < protocolText.length() - 1) {
            spannableString.setSpan(clickableSpan2, index2, index2 +
                    protocol2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        agreementText = spannableString;
    }

    /**
     * Reads the label of this app's own package; returns null on a null Context or any failure,
     * including Throwable.
     */
    public final String getAppName(Context context) {
        String appName = null;
        if (context != null) {
            try {
                PackageManager packageManager = context.getPackageManager();
                ApplicationInfo applicationInfo =
                        packageManager.getApplicationInfo(context.getPackageName(), 0);
                appName = packageManager.getApplicationLabel(applicationInfo).toString();
            } catch (Throwable e) {
                // 获取失败时返回 null
            }
        }
        return appName;
    }

    /**
     * Builds only once; the Context is used only by that first build.
     */
    public SpannableString getAgreementText(Context context) {
        if (agreementText == null) {
            buildAgreementText(context);
        }
        return agreementText;
    }
}
