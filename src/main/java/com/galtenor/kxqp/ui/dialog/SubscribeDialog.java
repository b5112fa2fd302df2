/*
 * Shows a game's icon and name and asks for a phone number before subscribing. On the subscribe
 * tap it runs its checks in order: empty input, then the 11-digit format, then hiding the
 * keyboard, then network connectivity. Each failed check shows a toast, and the first two also
 * shake the field. Only input that passes every check reaches the OnSubscribeClick callback. The
 * dialog does not close itself after a valid subscribe, and only the cancel button dismisses it
 * here.
 */
package com.galtenor.kxqp.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.widget.GlideRoundTransform;
import com.galtenor.kxqp.util.ViewUtil;
import com.galtenor.kxqp.util.info.PhoneInfo;
import com.galtenor.kxqp.util.resource.ResourceUtil;

import java.util.regex.Pattern;

public class SubscribeDialog extends Dialog implements View.OnClickListener {
    /**
     * Used with Pattern.matches, which requires the whole string to match, so exactly eleven
     * digits pass; e.g. "12345678901" passes and "+8612345678901" fails.
     */
    public static final String REGEX_MOBILE = "\\d{11}$";

    private Context mContext;
    private GameInfo mAppInfo;
    private OnSubscribeClick mOnSubscribeClick;
    private String mGameGroupkey;

    public SubscribeDialog(Context context, GameInfo appInfo) {
        // The theme is looked up by resource name at runtime.
        this(context, ResourceUtil.getIdOfStyle(context, "theme_dialog_no_title2"), appInfo);
    }

    public SubscribeDialog(Context context, int themeResId, GameInfo appInfo) {
        super(context, themeResId);
        mContext = context;
        mAppInfo = appInfo;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = ResourceUtil.getLayout(mContext, "dialog_subscribe");
        setContentView(view);

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Fixed width in dp regardless of screen size, and the height wraps the content.
        lp.width = ResourceUtil.dip2px(mContext, 289.5f);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(lp);

        ImageView ivIcon = ViewUtil.findViewById("iv_icon", view);
        // Crops then rounds corners with radius 12, using the same default drawable while loading
        // and on failure.
        Glide.with(mContext)
                .load(mAppInfo.icon)
                .transform(new CenterCrop(), new GlideRoundTransform(mContext, 12))
                .error(ResourceUtil.getIdOfDrawable(mContext, "default_icon"))
                .placeholder(ResourceUtil.getIdOfDrawable(mContext, "default_icon"))
                .into(ivIcon);

        TextView tvName = ViewUtil.findViewById("tv_name", view);
        tvName.setText(mAppInfo.name);

        ViewUtil.setOnclick(ViewUtil.findViewById("btn_cancel", view), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }, null);
        // Must come after setContentView, since Dialog.findViewById searches the content that is
        // already set.
        EditText editText = findViewById(ResourceUtil.getId(mContext, "et_phone_number"));
        findViewById(ResourceUtil.getId(mContext, "btn_subscribe")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes input of only spaces count as empty and hit the first check.
                String phoneNumber = editText.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    Animation animation = ResourceUtil.getAnim(mContext, "subscribe_shake");
                    editText.startAnimation(animation);
                    Toast.makeText(mContext, ResourceUtil.getString(mContext, "enter_phone_number"), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!isMobile(phoneNumber)) {
                    Animation animation = ResourceUtil.getAnim(mContext, "subscribe_shake");
                    editText.startAnimation(animation);
                    Toast.makeText(mContext, ResourceUtil.getString(mContext, "enter_correct_phone_number"), Toast.LENGTH_SHORT).show();
                    return;
                }

                // The keyboard is hidden before the network check, so it closes even when the
                // request is then refused for being offline.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);

                if (!PhoneInfo.isNetworkConnected(mContext)) {
                    Toast.makeText(mContext, ResourceUtil.getString(mContext, "no_internet"), Toast.LENGTH_SHORT).show();
                    return;
                }
                // With no callback set, valid input passes every check but nothing further happens
                // and the dialog stays open.
                if (mOnSubscribeClick != null) {
                    mOnSubscribeClick.onClick(phoneNumber,mAppInfo);
                }
            }
        });


    }

    /**
     * Static so callers can validate numbers without a dialog instance.
     */
    public static boolean isMobile(String mobile) {
        return Pattern.matches(REGEX_MOBILE, mobile);
    }

    public void setOnSubscribeClick(OnSubscribeClick subscribeClick) {
        this.mOnSubscribeClick = subscribeClick;
    }

    /**
     * Receives the trimmed, validated number together with the GameInfo passed to the constructor.
     */
    public interface OnSubscribeClick {
        void onClick(String phoneNumber,GameInfo gameInfo);
    }

    @Override
    public void onClick(View view) {
        Integer.valueOf(view.getTag().toString());
    }
}
