/*
 * Builds the consent sentence for the account screen, with two tappable links, once per instance.
 * A string resource is formatted with a privacy title and a service title, and each title is
 * itself formatted with the app's label. getProtocolText builds the text on its first call and
 * afterwards returns the cached SpannableString. Each link opens a web activity in the clicked
 * view's package, with an int extra "src" of PRIVACY or AGREEMENT. The two link ranges are located
 * by the first and the last '《' in the sentence.
 */
package com.galtenor.user.account.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;

import com.galtenor.user.account.R;

public class ServeProtocolModel {

    /**
     * These values are sent as the "src" extra to choose which page the web activity shows.
     */
    public static final int PRIVACY = 0;
    public static final int AGREEMENT = 1;

    /**
     * Stays null until the first getProtocolText call. The Context from that call decides the
     * text, and contexts passed later are ignored.
     */
    private SpannableString protocolText;
    private static final String SERVICE_PROTOCOL_URL = "https://h5.app.example/html/agreement/index.html";
    private static final String PRIVACY_PROTOCOL_URL = "https://h5.app.example/privacy/";

    public ServeProtocolModel() {
        protocolText = null;
    }

    public SpannableString getProtocolText(Context context) {
        if (protocolText == null) {
            createProtocolText(context);
        }
        return protocolText;
    }

    private void createProtocolText(Context context) {
        String protocolFormat = context.getResources().getString(R.string.account_agree_protocol);
        String appName = getAppName(context);
        // When the package label cannot be read, the app_name resource is used instead.
        if (appName == null) {
            appName = context.getResources().getString(R.string.app_name);
        }
        String privacyStr = context.getResources().getString(R.string.account_privacy_protocol);
        String serviceStr = context.getResources().getString(R.string.account_service_protocol);
        String privacy = String.format(privacyStr, appName);
        String service = String.format(serviceStr, appName);
        // Privacy fills the first placeholder and service the second. That is why the first '《' is
        // taken for privacy below and the last one for service.
        String protocol = String.format(protocolFormat, privacy, service);
        SpannableString tempProtocol = new SpannableString(protocol);

        ClickableSpan clickablePrivacySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                // The activity is started from the clicked view's context, so the span keeps no
                // reference to the Context used to build the text.
                Context clickContext = widget.getContext();
                intent.setComponent(new ComponentName(clickContext.getPackageName(),
                        "com.galtenor.kxqp.ui.CommonWebActivity"));
                intent.putExtra("src", PRIVACY);
                clickContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(true);
                // Both links are drawn underlined in the same fixed color.
                textPaint.setColor(Color.parseColor("#5470FF"));
            }
        };
        // The span starts at the first '《' and covers privacy.length() characters. Example: in
        // "Agree 《P》 and 《S》" with privacy "《P》", indexOf gives 6 and the span covers 6 up to 9.
        int privacyLink = protocol.indexOf("《");
        // No span is set when the sentence has no '《' or when '《' is its last character.
        if (privacyLink >= 0 && privacyLink < protocol.length() - 1) {
            tempProtocol.setSpan(clickablePrivacySpan, privacyLink, privacyLink + privacy.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        ClickableSpan clickableServiceSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent();
                Context clickContext = widget.getContext();
                intent.setComponent(new ComponentName(clickContext.getPackageName(),
                        "com.galtenor.kxqp.ui.CommonWebActivity"));
                intent.putExtra("src", AGREEMENT);
                clickContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint textPaint) {
                super.updateDrawState(textPaint);
                textPaint.setUnderlineText(true);
                textPaint.setColor(Color.parseColor("#5470FF"));
            }
        };
        // With only one '《' in the sentence, lastIndexOf returns the same index as indexOf, so
        // both spans start at that index.
        int serviceLink = protocol.lastIndexOf("《");
        if (serviceLink >= 0 && serviceLink < protocol.length() - 1) {
            tempProtocol.setSpan(clickableServiceSpan, serviceLink, serviceLink + service.length(),
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        }

        protocolText = tempProtocol;
    }

    /**
     * Returns the application label from the package manager. It returns null when context is null
     * or when any Throwable is thrown while reading the label.
     */
    private String getAppName(Context context) {
        if (context == null)
            return null;

        final PackageManager packageManager;
        try {
            packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Throwable t) {
            // fall back to null below
        }
        return null;
    }
}
