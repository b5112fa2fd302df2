/*
 * Builds the me page's JSON rows and runs the app update check. loadPageData assembles the list on
 * an IO thread: userInfo first, then an optional accelerate row, then a header with menu rows read
 * from an asset. It delivers the list through PageCallback.onPageData on the main thread, and the
 * fragment later calls the single-row builders again when state changes. The faq and luckyDraw
 * rows are kept in fields so they can be re-inserted through getFeatureItem. loadPageAsync records
 * the version code it finds, and hasNewUpdate compares that record with the version the main page
 * stored.
 */
package app.me;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.app.util.resource.ResourceUtil;
import com.mibelor.na.R;
import com.galtenor.kxqp.gs.thpool.ThreadPool;
import com.galtenor.kxqp.gs.util.SpUtils;
import com.galtenor.kxqp.process.init.task.NotificationPermissionTask;
import com.galtenor.kxqp.ui.data.model.UpdateInfo;
import com.galtenor.kxqp.ui.vip.VipManager;

import account.dialog.UserManager;
import com.galtenor.kxqp.feature.ab.helper.LineTextHelperKt;
import wx.assistant.SiYuEntryManager;
import app.info.ApkInfo;
import log.Logger;
import permission.PermissionChecker;
import app.repository.UpdateRepository;
import app.util.AssetUtils;
import app.util.GameInfoUtil;

import java.util.ArrayList;
import java.util.List;

public class MeModel {

    /**
     * Set in buildCommonFunctionItems when the menu still holds that id. Otherwise the field keeps
     * its previous value, or null.
     */
    public JSONObject luckyDrawItem;
    public JSONObject faqItem;

    /**
     * onPageData is delivered on the main thread by loadPageData. onUpdateInfo is called from the
     * repository callback with no thread switch here.
     */
    public interface PageCallback {
        void onPageData(List<JSONObject> pageItems);
        void onUpdateInfo(UpdateInfo updateInfo);
    }

    public void loadPageData(Context context, PageCallback callback) {
        Logger.d("MeModel", "loadPageData");
        if (context == null || callback == null) {
            return;
        }
        // The asset and resource reads happen on the IO thread, and only the delivery is posted to
        // the main thread.
        ThreadPool.io(new Runnable() {
            @Override
            public void run() {
                List<JSONObject> pageItems = buildPageItems(context);
                ThreadPool.mainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onPageData(pageItems);
                    }
                });
            }
        });
    }

    /**
     * Returns the stored row for "faq" or "luckyDraw", and null for any other id or for a row not
     * yet built.
     */
    public JSONObject getFeatureItem(String itemId) {
        JSONObject result = null;
        switch (itemId) {
            case "faq":
                result = faqItem;
                break;
            case "luckyDraw":
                result = luckyDrawItem;
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * The order is fixed: userInfo, then the accelerate row when shown, then the common-function
     * block. With an empty or unusable asset the list holds only one or two rows.
     */
    public final List<JSONObject> buildPageItems(Context context) {
        List<JSONObject> json = new ArrayList<>();
        json.add(buildUserInfoItem(context));
        JSONObject accelerateItem = buildAccelerateItem(context);
        if (accelerateItem != null) json.add(accelerateItem);
        List<JSONObject> commonFunctionItems = buildCommonFunctionItems(context);
        if (commonFunctionItems != null) {
            json.addAll(commonFunctionItems);
        }
        return json;
    }

    /**
     * Type 1 row. When logged out it carries the login prompt and the icon name icon_head; when
     * logged in, the nickname and head icon from UserManager.
     */
    public JSONObject buildUserInfoItem(Context context) {
        boolean loggedIn = UserManager.isLoggedIn(context);
        String title = null;
        String icon = null;
        if (loggedIn) {
            title = UserManager.getInstance().getNickname(context);
            icon = UserManager.getInstance().getHeadIcon(context);
        } else {
            title = context.getString(R.string.loginorregister);
            icon = "icon_head";
        }
        JSONObject userInfoItem = new JSONObject();
        userInfoItem.put("type", 1);
        userInfoItem.put("id", "userInfo");
        userInfoItem.put("title", title);
        userInfoItem.put("icon", icon);
        userInfoItem.put("isLogin", loggedIn);
        return userInfoItem;
    }

    /**
     * Returns null, meaning no row, unless a node cache exists or the user is VIP. Otherwise one
     * of four styles is picked in priority order: exclusive line, high-speed, pre-VIP, then normal
     * with an upgrade button. Example: a pre-VIP user who is neither exclusive nor high-speed gets
     * the activating text and activate button, with no sub-description.
     */
    public JSONObject buildAccelerateItem(Context context) {
        if (context == null) {
            return null;
        }
        Resources res = context.getResources();
        boolean isRecommendShow = GameInfoUtil.hasNodeCache(context);
        VipManager vipManager = VipManager.Companion.getInstance(context);

        boolean isShowing = isRecommendShow || vipManager.isVip();
        if (!isShowing) {
            return null;
        }

        // desc starts as the accelerating text. The exclusive and normal styles put a prefix
        // before it, while high-speed and pre-VIP replace it.
        String desc = context.getString(R.string.accelerating);
        int backgroundResId = 0;
        int descColor = 0;
        String subDesc = null;
        int subDescColor = 0;
        String btnText = null;
        int btnColor = 0;
        int btnBackgroundResId = 0;
        int levelIcon = 0;
        if (vipManager.isExclusive()) {
            descColor = res.getColor(R.color.color_acc_text_golden);
            desc = context.getString(R.string.overseas_exclusive_line) + desc;
            subDesc = context.getString(R.string.line)
                    + context.getString(R.string.expire_date)
                    + vipManager.getExclusiveExpireDate();
            subDescColor = context.getResources().getColor(R.color.color_acc_text_yellow);
            btnText = context.getString(R.string.renew);
            btnColor = res.getColor(R.color.color_acc_icon_bg);
            btnBackgroundResId = R.drawable.bg_corner_golden_solid;
            backgroundResId = R.drawable.ic_line_info_vip_bg;
            levelIcon = R.drawable.ic_vip_diamond;
        } else if (vipManager.isHighSpeed()) {
            String highSpeedVip = LineTextHelperKt.getLineExpireText(context);
            String vipDate = vipManager.getHighSpeedExpireDate();

            desc = LineTextHelperKt.getOverseasLineName(context, true);
            descColor = res.getColor(R.color.color_acc_text_golden);
            subDescColor = res.getColor(R.color.color_acc_text_yellow);
            subDesc = highSpeedVip + vipDate;
            btnText = context.getString(R.string.renew);
            btnColor = res.getColor(R.color.color_acc_icon_bg);
            btnBackgroundResId = R.drawable.bg_corner_golden_solid;
            backgroundResId = R.drawable.ic_line_info_vip_bg;
            levelIcon = R.drawable.ic_acc_high_speed;
        } else if (vipManager.isPreVip()) {
            descColor = res.getColor(R.color.color_acc_text_golden);
            desc = LineTextHelperKt.getActivatingText(context);
            btnText = context.getString(R.string.activate_vip_now);
            btnColor = res.getColor(R.color.color_acc_icon_bg);
            btnBackgroundResId = R.drawable.bg_corner_golden_solid;
            backgroundResId = R.drawable.ic_pre_vip_me_bg;
            levelIcon = R.drawable.ic_pre_vip_me;
        } else {
            desc = context.getString(R.string.overseas_normal_line) + desc;
            btnText = context.getString(R.string.upgrade_line);
            descColor = res.getColor(com.kwad.sdk.R.color.white);
            btnColor = res.getColor(R.color.cor_new_blue);
            backgroundResId = R.drawable.ic_line_info_normal_bg;
            levelIcon = R.drawable.lighting;
            btnBackgroundResId = R.drawable.bg_corner_white_solid1;
        }
        JSONObject accelerateItem = new JSONObject();
        accelerateItem.put("type", 2);
        accelerateItem.put("id", "accelerateRouting");
        accelerateItem.put("background", backgroundResId);
        accelerateItem.put("vipGradeIcon", levelIcon);
        accelerateItem.put("routingDesc", desc);
        accelerateItem.put("routingDescColor", descColor);
        // Only the exclusive and high-speed styles set both a sub-description and its colour, so
        // pre-VIP and normal rows carry no routingSubDesc keys.
        if (!TextUtils.isEmpty(subDesc) && subDescColor != 0) {
            accelerateItem.put("routingSubDesc", subDesc);
            accelerateItem.put("routingSubDescColor", subDescColor);
        }
        accelerateItem.put("routingBtnText", btnText);
        accelerateItem.put("routingBtnTextColor", btnColor);
        accelerateItem.put("routingBtnBackground", btnBackgroundResId);
        return accelerateItem;
    }

    /**
     * Returns null when the asset text is empty, does not parse to a list, or has no items left
     * after filtering. Otherwise it returns a type 3 header followed by one type 4 row per item. A
     * notification row is added right after feedback when that permission is not granted.
     */
    public final List<JSONObject> buildCommonFunctionItems(Context context) {
        // 常见功能
        String json = AssetUtils.readAssetAsString(context, "me/page_me_common_function.json");
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        List<MeMenuItem> items = JSON.parseArray(json, MeMenuItem.class);
        if (items == null) {
            return null;
        }
        // 常见问题总开的时候插入该项
        SiYuEntryManager siYuEntryManager = SiYuEntryManager.Companion.getOrCreate(context);
        boolean isFAQOpen = siYuEntryManager.isEntryOpened("changjianwenti");
        if (!isFAQOpen) {
            // removeItemById drops only one match, so a duplicated id in the asset leaves a copy
            // behind.
            removeItemById(items, "faq");
        }
        boolean isLuckyDrawOpen = siYuEntryManager.isEntryOpened("personalpage");
        if (!isLuckyDrawOpen) {
            removeItemById(items, "luckyDraw");
        }
        if (items.size() <= 0) {
            return null;
        }
        List<JSONObject> result = new ArrayList<>();
        JSONObject commonFunction = new JSONObject();
        commonFunction.put("type", 3);
        commonFunction.put("title", getLocalizedString(context, "common_feature"));
        commonFunction.put("id", "commonFunction");
        result.add(commonFunction);

        for (MeMenuItem item : items) {
            // Asset titles are resource names that are swapped for localized text here. An empty
            // name becomes null.
            item.title = getLocalizedString(context, item.title);
            item.subTitle = getLocalizedString(context, item.subTitle);
            JSONObject json3 = new JSONObject();
            json3.put("type", 4);
            json3.put("id", item.itemId);
            json3.put("itemBean", item);
            switch (item.itemId) {
                case "checkUpdate":
                    // 检查更新，增加小点
                    item.showDot = hasNewUpdate(context);
                    break;
                case "faq":
                    // Kept so applyUserTags can insert the same row object again once the switch
                    // turns on.
                    faqItem = json3;
                    break;
                case "luckyDraw":
                    luckyDrawItem = json3;
                    break;
            }
            result.add(json3);
            if (TextUtils.equals(item.itemId, "feedback")) {
                if (!PermissionChecker.isGranted(context, "android.permission.NOTIFICATION_SERVICE")) {
                    result.add(NotificationPermissionTask.getItemJson(context));
                }
            }
        }
        return result;
    }

    /**
     * Scans from the end, removes the first match it meets, and stops.
     */
    public final void removeItemById(List<MeMenuItem> items, String itemId) {
        for (int index = items.size() - 1; index >= 0; index--) {
            MeMenuItem temp = items.get(index);
            if (itemId.equals(temp.itemId)) {
                items.remove(index);
                break;
            }
        }
    }

    /**
     * Returns null for a null or empty name. Otherwise the text comes from ResourceUtil.getString
     * for that name.
     */
    public final String getLocalizedString(Context context, String nameId) {
        if (TextUtils.isEmpty(nameId)) {
            return null;
        }
        return ResourceUtil.getString(context, nameId);
    }

    /**
     * A null context returns with no callback at all, so onUpdateInfo never fires for that call.
     */
    public void loadPageAsync(Context context, @NonNull PageCallback callback) {
        if (context == null) {
            return;
        }
        ThreadPool.io(() -> checkAppUpdate(context, callback));
    }

    private static void checkAppUpdate(Context context, @NonNull PageCallback callback) {
        // The version code is stored only when the reply has a positive vercode. The callback
        // still runs for every reply, including null.
        UpdateRepository.INSTANCE.checkVersionWithCallback(context, updateInfo -> {
            if (updateInfo != null && updateInfo.vercode > 0) {
                SpUtils.getInstance(context, "sp_update_config")
                        .putInt("sp_me_check_version", updateInfo.vercode);
            }
            callback.onUpdateInfo(updateInfo);
            return null;
        });
    }

    /**
     * Example: main page 120, this page 118, installed 119 gives true. If this page had recorded
     * 120, the result would be false.
     */
    public final boolean hasNewUpdate(Context context) {
        SpUtils spUtils = SpUtils.getInstance(context, "sp_update_config");
        final String mainVersion = "sp_main_check_version";
        int newVer = spUtils.getInt(mainVersion, 0);
        final String meVersion = "sp_me_check_version";
        int meVer = spUtils.getInt(meVersion, 0);
        int apkVer = ApkInfo.getApkVersionCode(context);
        // 主页面检查到的版本比本页记录的版本及当前安装包都新
        return newVer > meVer && newVer > apkVer;
    }
}
