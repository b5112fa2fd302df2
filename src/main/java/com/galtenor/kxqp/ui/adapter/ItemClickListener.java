/*
 * Handles a click on one BigWord chip of a game row, using the word, its game and the adapter that
 * built the chip. The word's link_type picks the action: 3 opens the notification-permission
 * dialog; 1 opens the link with an external ACTION_VIEW intent; 0 opens the in-app web page,
 * behind a confirm dialog for proxy-charge links in the checked device mode; 2 launches an
 * activity link; 4 opens the HanzifyManager setting for the game; any other value shows a toast.
 * The other paths then send a big-players click for the word's tid and a content-click report
 * whose link_open_way names the path taken.
 */
package com.galtenor.kxqp.ui.adapter;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.mibelor.na.R;
import com.galtenor.kxqp.process.init.task.NotificationPermissionTask;
import com.galtenor.kxqp.ui.data.model.BigWord;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.util.ToastUtil;

import app.dialog.ConfirmDialog;
import app.stats3.BiReporter;
import app.stats3.GameEventReporter;
import app.storage2.HanzifyManager;
import app.util.DeviceModeChecker;

import java.util.HashMap;

public class ItemClickListener implements View.OnClickListener {

    public final BigWord word;
    public final GameInfo info;
    public final AccelerateAdapter adapter;

    public ItemClickListener(AccelerateAdapter adapter, BigWord word, GameInfo info) {
        this.adapter = adapter;
        this.word = word;
        this.info = info;
    }

    @Override
    public void onClick(View view) {
        // Push-permission words send their own click report and return early, so the content-click
        // and big-players reports below are skipped.
        if (word.link_type == 3) {
            {
                HashMap<String,String> data = new HashMap<>();
                data.put("current_page", "加速页");
                data.put("expose_banner_area","加速页_PUBG卡片_资讯通知菜单");
                data.put("button_name","加速页PUBG卡片资讯通知菜单按钮");
                data.put("game_packagename",info.packageName);
                BiReporter.reportClickEvent(data);
            }
            NotificationPermissionTask.showPermissionDialog(AccelerateAdapter.getFragmentManager(adapter), "加速页_PUBG卡片_资讯通知", info.packageName);
            return;
        }
        HashMap<String,String> data = new HashMap<>();
        data.put("content_type","网页链接");
        data.put("link_address",word.link);
        data.put("link_mapping_name",word.title);
        data.put("game_packagename",info.packageName);
        data.put("expose_banner_area","游戏菜单栏");
        // Types 1, 2 and 4 need a non-null link; with a null link they fall through to the
        // unsupported-type toast.
        if(word.link_type == 1 && word.link != null) {
            Intent in = new Intent();
            in.setAction("android.intent.action.VIEW");
            in.setData(Uri.parse(word.link));
            data.put("link_open_way","外部浏览器");
            adapter.context.startActivity(in);
        } else if (word.link_type == 0) {
            // On confirm, ChargeDialogCallback opens the page; cancelling only dismisses the
            // dialog. Either way, the report records the built-in browser.
            if (word.isProxyCharge() && DeviceModeChecker.isMode24(adapter.activity)) {
                new ConfirmDialog(adapter.activity.getSupportFragmentManager())
                        .setMessage(adapter.activity.getString(R.string.vip_dialog_charge_text))
                        .setDismissOnCancel(true)
                        .setDismissOnConfirm(true)
                        .setConfirmText(adapter.activity.getString(R.string.continu))
                        .setOnConfirmListener(new ChargeDialogCallback(this))
                        .showDialog();
            } else {
                AccelerateAdapter.openWebPage(adapter, word);
            }
            data.put("link_open_way","内置浏览器");
        } else if (word.link_type == 2 && word.link != null) {
            data.put("link_open_way","Activity");
            AccelerateAdapter.launchActivityLink(adapter, word, info.packageName);
        } else if (word.link_type == 4 && word.link != null) {
            data.put("link_open_way","汉化设置");
            HanzifyManager.INSTANCE.hanzifySetting(adapter.activity, info.packageName, true, true);
        } else {
            ToastUtil.showToast(adapter.context, adapter.context.getResources().getString(R.string.link_type_not_support));
            data.put("link_open_way","不支持"+word.link_type);
        }
        // Reached after every non-push path, including the unsupported one, so the report always
        // carries the word's tid.
        GameEventReporter.getInstance(adapter.context).reportBigPlayersClick(word.tid);
        BiReporter.reportContentClick(data);
    }
}
