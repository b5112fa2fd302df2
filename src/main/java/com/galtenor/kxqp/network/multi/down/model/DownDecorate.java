/*
 * Forms a tree of download event handlers. Each event method walks the child decorators and passes
 * the event on to those whose getType equals the download's type, and because the base methods do
 * the same, events travel down the whole tree. Subclasses override the events they handle.
 * noDownloadTask differs: it skips type matching and reaches only RootDecorate children.
 */
package com.galtenor.kxqp.network.multi.down.model;

import android.text.TextUtils;

import com.galtenor.kxqp.network.multi.down.DownManager;

import java.util.HashSet;

public abstract class DownDecorate {
    protected static final String TAG = "DownDecorate";
    /**
     * A set, so adding the same decorator twice keeps one entry; iteration order is unspecified.
     */
    protected HashSet<DownDecorate> downDecorateArray = new HashSet<>(2);

    public void addDecorate(DownDecorate downDecorate) {
        // Self and null are ignored so that a node never forwards events directly to itself.
        if (downDecorate != this && downDecorate != null) {
            downDecorateArray.add(downDecorate);
        }
    }

    protected boolean match(DownInfo downInfo) {
        // A decorator whose getType returns DownInfo.TYPE_DEFAULT handles downloads created
        // without a type, because copyTo fills an empty type with that default.
        boolean ret = TextUtils.equals(getType(), downInfo.type);

        return ret;
    }

    protected abstract String getType();

    /**
     * 不需要下载时候的处理
     */
    public void whenDontDownLoad(DownBean downBean, DownBean exitBean) {
        for (DownDecorate downDecorate : downDecorateArray) {
            if (downDecorate.match(downBean.mDownInfo)) {
                downDecorate.whenDontDownLoad(downBean, exitBean);
            }
        }
    }

    /**
     * 继续下载
     */
    public void goOn(DownBean downBean) {
        for (DownDecorate downDecorate : downDecorateArray) {
            if (downDecorate.match(downBean.mDownInfo)) {
                downDecorate.goOn(downBean);
            }
        }
    }

    /**
     * 暂停下载
     */
    public void pause(DownBean downBean) {
        for (DownDecorate downDecorate : downDecorateArray) {
            if (downDecorate.match(downBean.mDownInfo)) {
                downDecorate.pause(downBean);
            }
        }
    }

    /**
     * 有错误进行对应处理
     */
    public void whenError(DownManager downManager, DownBean downBean) {
        for (DownDecorate downDecorate : downDecorateArray) {
            if (downDecorate.match(downBean.mDownInfo)) {
                downDecorate.whenError(downManager, downBean);
            }
        }

    }

    /**
     * 进度回调
     */
    public void notifyProgressChange(DownBean downBean, long sum) {

        for (DownDecorate downDecorate : downDecorateArray) {
            if (downDecorate.match(downBean.mDownInfo)) {
                downDecorate.notifyProgressChange(downBean, sum);
            }
        }
    }

    /**
     * 任务队列中没有任务了
     */
    public void noDownloadTask() {
        for (DownDecorate downDecorate : downDecorateArray) {
            //在所有的RootDecorate都需要增加该事件的回调
            if (downDecorate instanceof RootDecorate) {
                downDecorate.noDownloadTask();
            }

        }
    }

    public void whenWriteToLocal(DownBean downBean) {
        for (DownDecorate downDecorate : downDecorateArray) {
            if (downDecorate.match(downBean.mDownInfo)) {
                downDecorate.whenWriteToLocal(downBean);
            }
        }
    }

    public void whenDownLoadCompleted(DownBean downBean) {
        for (DownDecorate downDecorate : downDecorateArray) {
            if (downDecorate.match(downBean.mDownInfo)) {
                downDecorate.whenDownLoadCompleted(downBean);
            }
        }
    }
}
