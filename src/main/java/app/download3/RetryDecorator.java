/*
 * Restarts failed downloads a limited number of times, and lets the error reach its child
 * decorators only once no retry remains.
 */
package app.download3;

import download.DownloadManager2;

import logging.Logger;

/**
 * 负责下载任务的一些错误重试
 */
public class RetryDecorator extends DownDecorator {


    public DownloadManager2 downloader;

    public RetryDecorator(DownloadManager2 downloadManager2) {
        this.downloader = downloadManager2;
    }

    @Override
    public void onStart(DownBean task) {
        super.onStart(task);
    }

    /**
     * Accepts every task, whatever its type.
     */
    @Override
    public boolean accepts(DownInfo info) {
        return true;
    }

    @Override
    public void onStateChanged(DownBean newTask, DownBean oldTask) {
        // When the old task is in error state 3, the new task goes down the retry path instead of
        // to the children.
        if (oldTask != null && oldTask.downInfo.downloadState == 3) {
            this.onError(this.downloader, newTask);
        } else {
            super.onStateChanged(newTask, oldTask);
        }

    }

    @Override
    public String getType() {
        return DownInfo.DEFAULT_TYPE;
    }

    /**
     * 尝试进行另外的一次重试
     */
    @Override
    public void onError(DownloadManager2 downloadManager2, DownBean downBean) {
        // Retries only while repairTime is below maxErrorCount and no error code reaches 30.
        // Example: with maxErrorCount 2, attempts at repairTime 0 and 1 restart, and at 2 the
        // error goes to the children.
        if (downBean.repairTime < downBean.downInfo.maxErrorCount && downBean.isRetryable()) {
            Logger.d("DownDecorate", downBean.toString());


            // The count is saved before reset and written back plus one.
            int repairTime = downBean.repairTime;
            downBean.reset();
            downBean.repairTime = repairTime + 1;
            downloadManager2.start(downBean);

        } else {
            super.onError(downloadManager2, downBean);
        }

    }

    public void release() {

    }
}
