/*
 * Builds and shows a two-step, non-cancelable consent dialog flow on a shared singleton.
 * showPrivacyDialog inflates the first dialog, whose text carries clickable spans that open
 * CommonWebActivity with a "src" extra. "Agree" reports onAgree to the listener; "disagree"
 * dismisses it and calls openSecondDialog. That second dialog's buttons report onAgree or
 * onDisagree. Both dialogs are cached in fields, reused while non-null, and dropped when dismissed
 * by a button or when show() fails. Every show and button click is also reported through
 * BiReporter.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import app.stats3.BiReporter;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.CommonWebActivity;

import java.util.HashMap;

/**
 * 功能描述：隐私协议弹窗管理类（用于首次启动）
 */
public class PrivacyDialogManager {
    public static final String TAG = "k0";
    /**
     * Receives the final outcome from whichever dialog's button is pressed. Only the listener set
     * before the click is used.
     */
    public PrivacyListener listener;
    /**
     * A non-null value means the first dialog is already built. showPrivacyDialog then skips
     * construction and only re-shows it.
     */
    public Dialog firstDialog;
    public Dialog secondDialog;
    public static PrivacyDialogManager instance;

    /**
     * Lazily creates one shared instance on first call, so dialog references and the listener
     * persist across callers.
     */
    public static PrivacyDialogManager getInstance() {
        if (instance == null) {
            instance = new PrivacyDialogManager();
        }
        return instance;
    }
    //销毁所有弹窗
    public void dismissAll(){
        if(firstDialog != null) {
            firstDialog.dismiss();
            firstDialog = null;
        }
        if(secondDialog != null){
            secondDialog.dismiss();
            secondDialog = null;
        }
    }

    /**
     * Wraps the view in a full-screen (MATCH_PARENT both ways), centred dialog with a scale
     * animation. The same window setup is used for both privacy dialogs.
     */
    public final Dialog createDialog(Context context, View view) {
        Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);

        dialog.setContentView(view);
        // With cancel disabled, back and outside touches do nothing, so the flow only advances
        // through the dialog's buttons.
        dialog.setCancelable(false);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setWindowAnimations(R.style.dialogScaleWindowAnim);

            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Builds a new map per call with a fixed page_type plus the three given labels, and hands it
     * to BiReporter as a click event.
     */
    public final void trackButtonClick(String dialogName, String buttonName, String buttonFunction){
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("page_type", "弹窗页");
        eventMap.put("dialog_name", dialogName);
        eventMap.put("button_name", buttonName);
        eventMap.put("button_function", buttonFunction);
        BiReporter.reportClickEvent(eventMap);
    }

    /**
     * Called only after a dialog's show() succeeds, so a failed show is not reported.
     */
    public final void reportDialogShown(String dialogName){
        HashMap<String, String> eventMap = new HashMap<>();
        eventMap.put("dialog_type", "弹窗");
        eventMap.put("dialog_name", dialogName);
        BiReporter.reportDialogShow(eventMap);
    }

    //设置监听
    public void setListener(PrivacyListener listener) {
        this.listener = listener;
    }

    /**
     * Construction runs only while firstDialog is null. The supplied Context is captured by every
     * span and button handler created here and is used later to start CommonWebActivity.
     */
    public void showPrivacyDialog(Context context) {
        if (firstDialog == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null);
            firstDialog = createDialog(context, contentView);

            TextView privacyTextView = contentView.findViewById(R.id.privacy_text);
            //隐私协议
            String privacyContent = String.format(context.getResources().getString(R.string.privacy_protocol), context.getString(com.qq.e.R.string.app_name));
            // outlineContent begins with privacyContent, so the two texts share a prefix.
            String outlineContent = privacyContent + context.getString(R.string.outline);
            //服务协议
            String cloudContent = String.format(context.getResources().getString(R.string.service_protocol), context.getString(com.qq.e.R.string.app_name));
            //整个协议
            String protocolString = context.getResources().getString(R.string.protocol_string);
            String privacyStr = context.getString(R.string.privacy_path);
            String infoShareStr = String.format(context.getString(R.string.info_share_list), context.getString(com.qq.e.R.string.app_name));
            // protocol_string receives six arguments in this order: app name, privacy title,
            // service title, outline title, privacy_path and the info-share list. The spans below
            // locate each piece by its text, not by position.
            String string = String.format(protocolString, context.getString(com.qq.e.R.string.app_name), privacyContent, cloudContent, outlineContent, privacyStr, infoShareStr);

            SpannableString spannableString = new SpannableString(string);
            //匹配到“xx隐私政策”的位置
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 0);
                    context.startActivity(intent);
                }

                //修改样式
                @Override
                public void updateDrawState(TextPaint ds) {
                    // super applies the default link styling first, then underline and the custom
                    // colour are forced on top of it.
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int indexPrivacy = string.indexOf(privacyContent);
            // The span is skipped when the text is not found (-1) or the match starts at the final
            // character.
            if(indexPrivacy >= 0 && indexPrivacy < string.length() -1) {
                // The range is [index, index + length). For example, a match at 12 of an 8-char
                // title covers characters 12 to 19.
                spannableString.setSpan(privacySpan, indexPrivacy, indexPrivacy + privacyContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ClickableSpan cloudSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    // The service-agreement link sends "src" 1.
                    intent.putExtra("src", 1);
                    context.startActivity(intent);
                }

                //修改样式
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int indexCloud = string.indexOf(cloudContent);
            if(indexCloud >= 0 && indexCloud < string.length() -1) {
                spannableString.setSpan(cloudSpan, indexCloud, indexCloud + cloudContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ClickableSpan outlineSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    // The outline link sends "src" 7.
                    intent.putExtra("src", 7);
                    context.startActivity(intent);
                }

                //修改样式
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int indexOutline = string.indexOf(outlineContent);
            if(indexOutline >= 0 && indexOutline < string.length() -1) {
                spannableString.setSpan(outlineSpan, indexOutline, indexOutline + outlineContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ClickableSpan infoShareSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    // The info-share list link sends "src" 6.
                    intent.putExtra("src", 6);
                    context.startActivity(intent);
                }

                //修改样式
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int index = string.indexOf(infoShareStr);
            if(index >= 0 && index < string.length() -1) {
                spannableString.setSpan(infoShareSpan, index, index + infoShareStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Bolds and blackens the text from the first "设备信息" up to, but not including, the
            // first "；" in the whole string.
            int start = string.indexOf("设备信息");
            int end = string.indexOf("；");
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // privacy_path is emphasised in bold black but gets no click handler.
            int startPri = string.indexOf(privacyStr);
            spannableString.setSpan(new StyleSpan(Typeface.BOLD), startPri, startPri + privacyStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(Color.BLACK), startPri, startPri + privacyStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

            // A transparent highlight stops a tapped link from flashing a background colour.
            privacyTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            privacyTextView.setText(spannableString);
            // LinkMovementMethod is what routes touches to the ClickableSpans; without it, taps on
            // the links do nothing.
            privacyTextView.setMovementMethod(LinkMovementMethod.getInstance());

            TextView linkTextView = contentView.findViewById(R.id.privacy_link_text);
            // The second text line gets its own privacy (src 0) and service (src 1) links, found
            // the same way, by searching for the formatted titles.
            String privacyStr2 = String.format(context.getResources().getString(R.string.protocol_link_string), privacyContent, cloudContent);
            SpannableString spannableStr2 = new SpannableString(privacyStr2);

            ClickableSpan privacySpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 0);
                    context.startActivity(intent);
                }

                //修改样式
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int indexPrivacy2 = privacyStr2.indexOf(privacyContent);
            if (indexPrivacy2 >= 0 && indexPrivacy2 < privacyStr2.length() -1) {
                spannableStr2.setSpan(privacySpan2, indexPrivacy2, indexPrivacy2 + privacyContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ClickableSpan serviceSpan2 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 1);
                    context.startActivity(intent);
                }

                //修改样式
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int indexService2 = privacyStr2.indexOf(cloudContent);
            if (indexService2 >= 0 && indexService2 < privacyStr2.length() -1) {
                spannableStr2.setSpan(serviceSpan2, indexService2, indexService2 + cloudContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            linkTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            linkTextView.setText(spannableStr2);
            linkTextView.setMovementMethod(LinkMovementMethod.getInstance());

            //拒绝
            TextView negativeBtn = contentView.findViewById(R.id.negative_btn);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reference is cleared after dismissing, so a later showPrivacyDialog
                    // builds a fresh first dialog. The listener is not notified here; the second
                    // dialog decides.
                    firstDialog.dismiss();
                    firstDialog = null;

                    trackButtonClick("首次启动_隐私协议一级弹窗", "首次启动_隐私协议一级弹窗_不同意按钮", "不同意");

                    openSecondDialog(context);
                }
            });

            //同意
            TextView positiveBtn = contentView.findViewById(R.id.positive_btn);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener's onAgree runs before the click is tracked.
                    firstDialog.dismiss();
                    firstDialog = null;
                    if (listener != null) {
                        listener.onAgree();
                    }

                    trackButtonClick("首次启动_隐私协议一级弹窗", "首次启动_隐私协议一级弹窗_同意按钮", "同意");

                }
            });
        }
        showFirstDialog();
    }

    /**
     * The isShowing guard prevents a double show and a duplicate show report. If show() throws,
     * the error is logged and the reference dropped, so the next call rebuilds.
     */
    public final void showFirstDialog() {
        try {
            if (firstDialog != null && !firstDialog.isShowing()) {
                firstDialog.show();
                reportDialogShown("首次启动_隐私协议一级弹窗");
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
            firstDialog = null;
        }
    }

    /**
     * Builds the second dialog only while secondDialog is null, then shows it with the same guard
     * and failure handling as showFirstDialog.
     */
    public final void openSecondDialog(Context context) {
        if (secondDialog == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_privacy_2, null);
            secondDialog = createDialog(context, contentView);

            TextView textView = contentView.findViewById(R.id.privacy_text);
            textView.setText(String.format(context.getResources().getString(R.string.protocol_confirm), context.getString(com.qq.e.R.string.app_name)));

            TextView infoTextView = contentView.findViewById(R.id.privacy_info_text);
            // These titles are formatted the same way as in the first dialog, but here they are
            // only used for their lengths and as protocol_info arguments.
            String privacyContent = String.format(context.getResources().getString(R.string.privacy_protocol), context.getString(com.qq.e.R.string.app_name));
            String cloudContent = String.format(context.getResources().getString(R.string.service_protocol), context.getString(com.qq.e.R.string.app_name));

            String infoStr = String.format(context.getResources().getString(R.string.protocol_info), privacyContent, cloudContent);
            SpannableString spannableStr = new SpannableString(infoStr);
            ClickableSpan privacySpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 0);
                    context.startActivity(intent);
                }

                //修改样式
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            // The privacy span starts at the first "《" in infoStr and runs for privacyContent's
            // length.
            int indexPrivacy = infoStr.indexOf("《");
            if (indexPrivacy >= 0 && indexPrivacy < infoStr.length() - 1) {
                spannableStr.setSpan(privacySpan, indexPrivacy, indexPrivacy + privacyContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ClickableSpan cloudSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 1);
                    context.startActivity(intent);
                }

                //修改样式
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            // The service span starts at the last "《", so with two titles in the text the two
            // spans begin at different marks.
            int indexCloud = infoStr.lastIndexOf("《");
            if (indexCloud >= 0 && indexCloud < infoStr.length() - 1) {
                spannableStr.setSpan(cloudSpan, indexCloud, indexCloud + cloudContent.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            infoTextView.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
            infoTextView.setText(spannableStr);

            infoTextView.setMovementMethod(LinkMovementMethod.getInstance());

            //拒绝
            TextView negativeBtn = contentView.findViewById(R.id.negative_btn);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This is the only path that calls onDisagree.
                    secondDialog.dismiss();
                    secondDialog = null;

                    if (listener != null) {
                        listener.onDisagree();
                    }
                    trackButtonClick("首次启动_隐私协议二级弹窗", "首次启动_隐私协议二级弹窗_不同意按钮", "不同意");
                }
            });

            //同意
            TextView positiveBtn = contentView.findViewById(R.id.positive_btn);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    secondDialog.dismiss();
                    secondDialog = null;

                    if (listener != null) {
                        listener.onAgree();
                    }

                    trackButtonClick("首次启动_隐私协议二级弹窗", "首次启动_隐私协议二级弹窗_同意按钮", "同意");
                }
            });
        }

        try {
            if (secondDialog != null && !secondDialog.isShowing()) {
                secondDialog.show();
                reportDialogShown("首次启动_隐私协议二级弹窗");
            }
        } catch (Exception e) {
            Log.e(TAG, "showSecondDialog()", e);
            secondDialog = null;
        }
    }

    /**
     * onAgree may come from either dialog; onDisagree comes only from the second one.
     */
    public interface PrivacyListener {

        void onAgree();

        void onDisagree();
    }
}
