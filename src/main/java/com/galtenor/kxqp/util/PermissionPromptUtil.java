/*
 * Shows a two-step privacy consent flow and reports the user's choice through
 * PermissionRequestCallback. show builds the first dialog. Its text has underlined links that open
 * CommonWebActivity with a "src" extra per document, plus bold black phrases. Agreeing there calls
 * onAgree, and disagreeing swaps in a second confirmation dialog, whose buttons call onAgree or
 * onDisagree. The one shared instance holds both dialogs and the callback, so the callback should
 * be set before a button can be pressed, and clear dismisses whatever is still open. Every dialog
 * display and button press is also sent as a BI event.
 */
package com.galtenor.kxqp.util;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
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

import androidx.annotation.NonNull;

import com.mibelor.na.R;
import com.galtenor.kxqp.statistics.BiAction;
import com.galtenor.kxqp.ui.CommonWebActivity;

import java.util.HashMap;

public class PermissionPromptUtil {

    private static final String TAG = "PermissionPromptUtil";

    /**
     * Created lazily by getInstance and shared by every caller, so the dialogs and callback
     * outlive any single show call.
     */
    private static PermissionPromptUtil mUtils;

    /**
     * A non-null mDialog means the first dialog has been built. Each of its buttons and clear set
     * it back to null, so the next show builds it again.
     */
    private Dialog mDialog;
    /**
     * Same lifecycle as mDialog, but for the confirmation dialog shown after a first refusal.
     */
    private Dialog mDialogSecond;

    /**
     * Holds a single listener that each set call replaces. It may be null, since every button
     * checks it before calling it.
     */
    private PermissionRequestCallback mCallback;

    public interface PermissionRequestCallback {
        void onAgree();
        void onDisagree();
    }

    private PermissionPromptUtil() {
    }

    public static PermissionPromptUtil getInstance() {
        if (null == mUtils) {
            mUtils = new PermissionPromptUtil();
        }
        return mUtils;
    }

    /**
     * If the first dialog already exists, it is only shown again and not rebuilt. Its links
     * therefore keep using the Context from the call that built it.
     */
    public void show(final Context context) {
        if (null == mDialog) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_privacy, null);
            mDialog = createDialogWithView(context, view);
            TextView privacyText = view.findViewById(R.id.privacy_text);

            // The link names are built by formatting resource templates with the app name. The
            // same strings are then searched in fullText, so they must come out of the final
            // format call exactly as built here.
            String p1Name = String.format(context.getResources().getString(R.string.privacy_protocol), context.getString(com.qq.e.R.string.app_name));

            String outlineName = p1Name
                    + context.getString(R.string.outline);

            String p2Name = String.format(context.getResources().getString(R.string.service_protocol), context.getString(com.qq.e.R.string.app_name));

            String fullText = context.getResources().getString(R.string.protocol_string);

            String pathName = context.getString(R.string.privacy_path);

            String shareListName = String.format(context.getString(R.string.info_share_list), context.getString(com.qq.e.R.string.app_name));

            // protocol_string takes six positional arguments in this order: app name, privacy
            // name, service name, outline name, path text and share-list name.
            fullText = String.format(fullText, context.getString(com.qq.e.R.string.app_name), p1Name, p2Name, outlineName, pathName, shareListName);
            SpannableString spannable = new SpannableString(fullText);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 0);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            // indexOf finds only the first occurrence, and since outlineName starts with p1Name,
            // this finds whichever of the two comes first in the text. The guard skips the link
            // when the name is absent (-1) or sits only at the last character.
            int p1Index = fullText.indexOf(p1Name);
            if (p1Index >= 0 && p1Index < fullText.length() - 1) {
                spannable.setSpan(clickableSpan, p1Index, p1Index + p1Name.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // Each link differs only in the "src" extra it passes; the styling is the same
            // underline and colour in every case.
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 1);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int p2Index = fullText.indexOf(p2Name);
            if (p2Index >= 0 && p2Index < fullText.length() - 1) {
                spannable.setSpan(clickableSpan2, p2Index, p2Index + p2Name.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ClickableSpan clickableSpan3 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 7);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            // This span can cover text that also starts with p1Name; the spans do not exclude each
            // other.
            int p3Index = fullText.indexOf(outlineName);
            if (p3Index >= 0 && p3Index < fullText.length() - 1) {
                spannable.setSpan(clickableSpan3, p3Index, p3Index + outlineName.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            ClickableSpan clickableSpan4 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 6);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int p4Index = fullText.indexOf(shareListName);
            if (p4Index >= 0 && p4Index < fullText.length() - 1) {
                spannable.setSpan(clickableSpan4, p4Index, p4Index + shareListName.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            // Bolds and blackens the text from the first "设备信息" up to the first full-width "；".
            // Both must be present with the semicolon later in the text, or setSpan rejects the
            // range and show throws before the dialog appears.
            int deviceInfoStart = fullText.indexOf("设备信息");
            int deviceInfoEnd = fullText.indexOf("；");
            spannable.setSpan(new StyleSpan(Typeface.BOLD), deviceInfoStart, deviceInfoEnd,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), deviceInfoStart, deviceInfoEnd,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            // pathName must appear in fullText; otherwise pathStart is -1 and setSpan rejects the
            // range.
            int pathStart = fullText.indexOf(pathName);
            int pathEnd = pathStart + pathName.length();
            spannable.setSpan(new StyleSpan(Typeface.BOLD), pathStart, pathEnd,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(Color.BLACK), pathStart, pathEnd,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            privacyText.setHighlightColor(context.getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明，否则会一直出现高亮
            privacyText.setText(spannable);
            // Without a LinkMovementMethod the ClickableSpans draw but never receive clicks.
            privacyText.setMovementMethod(LinkMovementMethod.getInstance());

            // The second text view reuses the privacy and service names with the same two links,
            // this time in protocol_link_string.
            TextView privacyLinkText = view.findViewById(R.id.privacy_link_text);
            fullText = context.getResources().getString(R.string.protocol_link_string);
            fullText = String.format(fullText, p1Name, p2Name);
            spannable = new SpannableString(fullText);

            ClickableSpan clickableSpan5 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 0);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int p5Index = fullText.indexOf(p1Name);
            if (p5Index >= 0 && p5Index < fullText.length() - 1) {
                spannable.setSpan(clickableSpan5, p5Index, p5Index + p1Name.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            ClickableSpan clickableSpan6 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 1);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int p6Index = fullText.indexOf(p2Name);
            if (p6Index >= 0 && p6Index < fullText.length() - 1) {
                spannable.setSpan(clickableSpan6, p6Index, p6Index + p2Name.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }

            privacyLinkText.setHighlightColor(context.getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明，否则会一直出现高亮
            privacyLinkText.setText(spannable);
            privacyLinkText.setMovementMethod(LinkMovementMethod.getInstance());

            TextView negativeBtn = view.findViewById(R.id.negative_btn);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing and clearing mDialog before opening the second dialog means a
                    // later show builds a fresh first dialog. The callback is not told here; only
                    // the second dialog can end the flow with onDisagree.
                    mDialog.dismiss();
                    mDialog = null;
                    reportBiClickEvent("首次启动_隐私协议一级弹窗", "首次启动_隐私协议一级弹窗_不同意按钮", "不同意");
                    showSecondDialog(context);
                }
            });

            TextView positiveBtn = view.findViewById(R.id.positive_btn);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The callback runs before the BI report, so the report happens even if
                    // onAgree starts another screen.
                    mDialog.dismiss();
                    mDialog = null;
                    if (null != mCallback) {
                        mCallback.onAgree();
                    }
                    reportBiClickEvent("首次启动_隐私协议一级弹窗", "首次启动_隐私协议一级弹窗_同意按钮", "同意");
                }
            });
        }
        showFirstDialog();
    }

    /**
     * Shows only when the dialog is built and not already visible, which avoids a double display
     * and a duplicate show event. If Dialog.show throws, for instance because the Context's window
     * is gone, the error is logged and the dialog dropped so the next show builds it again.
     */
    private void showFirstDialog() {
        try {
            if (null != mDialog && !mDialog.isShowing()) {
                mDialog.show();
                reportDialogShow("首次启动_隐私协议一级弹窗");
            }
        } catch (Exception e) {
            Log.e(TAG, "showDialog()", e);
            mDialog = null;
        }
    }

    /**
     * Built once and reused until one of its buttons or clear sets it to null; the display below
     * follows the same guard and failure handling as showFirstDialog.
     */
    private void showSecondDialog(final Context context) {
        if (null == mDialogSecond) {
            LayoutInflater inflater = LayoutInflater.from(context);
            View view = inflater.inflate(R.layout.dialog_privacy_2, null);
            mDialogSecond = createDialogWithView(context, view);

            TextView privacyText = view.findViewById(R.id.privacy_text);
            String fullText = context.getResources().getString(R.string.protocol_confirm);
            // protocol_confirm takes the app name as its only argument.
            fullText = String.format(fullText, context.getString(com.qq.e.R.string.app_name));
            privacyText.setText(fullText);

            TextView privacyInfoText = view.findViewById(R.id.privacy_info_text);

            String p1Name = String.format(context.getResources().getString(R.string.privacy_protocol), context.getString(com.qq.e.R.string.app_name));
            String p2Name = String.format(context.getResources().getString(R.string.service_protocol), context.getString(com.qq.e.R.string.app_name));

            fullText = context.getResources().getString(R.string.protocol_info);
            fullText = String.format(fullText, p1Name, p2Name);
            SpannableString spannable = new SpannableString(fullText);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 0);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            // The two links are found at the first and last "《" in the text, and their lengths are
            // taken from p1Name and p2Name. They line up with the names only if the formatted
            // names start with "《", with the privacy name first and the service name last.
            int p1Index = fullText.indexOf("《");
            if (p1Index >= 0 && p1Index < fullText.length() - 1) {
                spannable.setSpan(clickableSpan, p1Index, p1Index + p1Name.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            ClickableSpan clickableSpan2 = new ClickableSpan() {
                @Override
                public void onClick(@NonNull View view) {
                    Intent intent = new Intent(context, CommonWebActivity.class);
                    intent.putExtra("src", 1);
                    context.startActivity(intent);
                }

                @Override
                public void updateDrawState(@NonNull TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setUnderlineText(true);
                    ds.setColor(context.getResources().getColor(R.color.cor_4b76fb));
                }
            };
            int p2Index = fullText.lastIndexOf("《");
            if (p2Index >= 0 && p2Index < fullText.length() - 1) {
                spannable.setSpan(clickableSpan2, p2Index, p2Index + p2Name.length(),
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            privacyInfoText.setHighlightColor(context.getResources().getColor(android.R.color.transparent)); //设置点击后的颜色为透明，否则会一直出现高亮
            privacyInfoText.setText(spannable);
            privacyInfoText.setMovementMethod(LinkMovementMethod.getInstance());

            TextView negativeBtn = view.findViewById(R.id.negative_btn);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusing in this second dialog is the only path to onDisagree.
                    mDialogSecond.dismiss();
                    mDialogSecond = null;
                    if (null != mCallback) {
                        mCallback.onDisagree();
                    }
                    reportBiClickEvent("首次启动_隐私协议二级弹窗", "首次启动_隐私协议二级弹窗_不同意按钮", "不同意");
                }
            });

            TextView positiveBtn = view.findViewById(R.id.positive_btn);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Agreeing here ends the flow the same way as agreeing in the first dialog.
                    mDialogSecond.dismiss();
                    mDialogSecond = null;
                    if (null != mCallback) {
                        mCallback.onAgree();
                    }
                    reportBiClickEvent("首次启动_隐私协议二级弹窗", "首次启动_隐私协议二级弹窗_同意按钮", "同意");
                }
            });
        }
        try {
            if (null != mDialogSecond && !mDialogSecond.isShowing()) {
                mDialogSecond.show();
                reportDialogShow("首次启动_隐私协议二级弹窗");
            }
        } catch (Exception e) {
            Log.e(TAG, "showSecondDialog()", e);
            mDialogSecond = null;
        }
    }

    /**
     * setCancelable(false) stops the back key and outside touches from dismissing the dialog, so
     * only its buttons close it. The window fills the screen, is centred, and uses the dialog
     * background colour and a scale animation; window styling is skipped when getWindow returns
     * null.
     */
    private Dialog createDialogWithView(Context context, View view) {
        final Dialog dialog = new Dialog(context, R.style.pop_custom_dialog_theme);
        dialog.setContentView(view);
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        if (null != dialogWindow) {
            dialogWindow.setBackgroundDrawableResource(R.color.dialog_bg_color);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            dialogWindow.setWindowAnimations(R.style.dialogScaleWindowAnim);
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        return dialog;
    }

    /**
     * Dismisses and forgets both dialogs but keeps the callback, so a later show starts the flow
     * again with the same listener.
     */
    public void clear() {
        if (null != mDialog) {
            mDialog.dismiss();
            mDialog = null;
        }
        if (null != mDialogSecond) {
            mDialogSecond.dismiss();
            mDialogSecond = null;
        }
    }

    public void setPermissionRequestCallback(PermissionRequestCallback callback) {
        mCallback = callback;
    }

    /**
     * dialog_type is fixed and dialog_name tells the two dialogs apart.
     */
    private void reportDialogShow(String dialogName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("dialog_type", "弹窗");
        map.put("dialog_name", dialogName);
        BiAction.reportDialogShow(map);
    }

    /**
     * page_type is fixed; buttonName identifies the button and buttonFunction carries its agree or
     * disagree label.
     */
    private void reportBiClickEvent(String dialogName, String buttonName, String buttonFunction) {
        HashMap<String, String> map = new HashMap<>();
        map.put("page_type", "弹窗页");
        map.put("dialog_name", dialogName);
        map.put("button_name", buttonName);
        map.put("button_function", buttonFunction);
        BiAction.reportClickEvent(map);
    }
}
