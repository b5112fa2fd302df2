/*
 * Drives the game-library top bar: binds its views, opens the search, download-manager or
 * assistant screen on click with an analytics report, and shows a download tip fed by
 * DownloadTipsManager. The download and assistant icons are shown one at a time. The download
 * listener is registered only while the download icon is visible, so the order of visibility
 * changes and listener calls matters.
 */
package com.galtenor.kxqp.ui.presenter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import com.mibelor.gspace.databinding.GameLibraryTopBinding;
import com.mibelor.na.R;
import com.galtenor.kxqp.ui.DownloadManagerActivity;
import com.galtenor.kxqp.ui.GameSearchActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.util.ViewSwitcher;

import java.util.HashMap;

import app.download5.DownloadTipsManager;
import app.download5.DownloadTipsService;
import app.download5.GlobalDownloadSupport;
import app.stats3.BiReporter;
import wx.assistant.AssistantHelp;

public class GamelibraryTopPresenter {

    private static final String TAG = "GamelibraryTopPresenter";
    public final GameLibraryTopBinding bind;
    FragmentActivity context;

    private DownloadTipsService support;
    private DownloadTipsManager downloadTipsManager;


    public GamelibraryTopPresenter(FragmentActivity context, View root, FragmentManager childFragment, int downloadIconId) {
        this.context = context;
        View mainTop = root.findViewById(R.id.game_library_top);
        // Binds the top layout found under root, so root must contain R.id.game_library_top.
        bind = DataBindingUtil.bind(mainTop);
        bind.icSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search and download open their screens only when the host is MainActivity; the
                // assistant button works from any host.
                if (context instanceof MainActivity) {
                    context.startActivity(new Intent(context, GameSearchActivity.class));
                    reportBiClickEvent("加速页搜索栏点击","进入搜索页");
                }
            }
        });
        bind.icDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context instanceof MainActivity) {
                    context.startActivity(new Intent(context, DownloadManagerActivity.class));
                    reportBiClickEvent("加速页下载管理按钮","进入下载管理页");
                }
            }
        });
        bind.icAssistant.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AssistantHelp.INSTANCE.openAssistant(context);
                reportBiClickEvent("加速页小助手按钮","打开小助手引导弹窗");
            }
        });
        // Tip states from the manager are forwarded to showTip.
        downloadTipsManager = new DownloadTipsManager(context, new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                showTip(aBoolean);
                return null;
            }
        });
    }

    /**
     * Every report carries the same page_type plus the button name and function given by the
     * caller.
     */
    private void reportBiClickEvent(String name, String function) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("page_type", "主页");
        extra.put("button_name", name);
        extra.put("button_function", function);

        BiReporter.reportClickEvent(extra);

    }

    public void whenSwitch(boolean isPlugin) {
    }


    /**
     * Reads the cached switch state and forwards it to whenSwitch(boolean).
     */
    public void whenSwitch(Context context) {
        boolean plugin = ViewSwitcher.getCacheSwitch(context);
        whenSwitch(plugin);
    }

    public void registerDownloadPoolListener() {
        // The support object is fetched once and reused; later calls only bind it to this activity
        // again.
        if (support == null) {
            support = GlobalDownloadSupport.getInstanceWithContext(context).bindContext(context);
        } else {
            support.bindContext(context);
        }
        // The listener is added only while the download icon is visible, matching the check in
        // unRegisterDownloadPoolListener.
        if (bind.icDownload.getVisibility() == View.VISIBLE) {
            support.addListener(downloadTipsManager);
        }
    }

    public void unRegisterDownloadPoolListener() {
        if (support != null) {
            // Uses the same visibility check as registration, so the icon must still be visible
            // for the listener to be removed.
            if (bind.icDownload.getVisibility() == View.VISIBLE) {
                support.removeListener(downloadTipsManager);
            }
        }
    }

    public void showTip(Boolean drawableId) {
        // null leaves the tip as it is; true shows it and false hides it.
        if (drawableId != null) {
            bind.vTipDownload.setVisibility(drawableId ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示小助手图标
     */
    public void showAssistantIcon(boolean showAssistant) {
        if (showAssistant) {
            // Unregistering comes before the icon is hidden, because removal only happens while
            // the icon is visible.
            unRegisterDownloadPoolListener();
            //移除下载图标
            bind.icDownload.setVisibility(View.GONE);
            //显示小助手图标
            bind.icAssistant.setVisibility(View.VISIBLE);
        } else {
            //显示下载图标
            bind.icDownload.setVisibility(View.VISIBLE);
            //移除小助手图标
            bind.icAssistant.setVisibility(View.GONE);
            // Registering comes after the icon is shown, because the listener is only added while
            // the icon is visible.
            registerDownloadPoolListener();

        }
    }
}
