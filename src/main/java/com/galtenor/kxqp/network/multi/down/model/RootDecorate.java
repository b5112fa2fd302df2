package com.galtenor.kxqp.network.multi.down.model;

import com.galtenor.kxqp.network.multi.down.DownManager;

/**
 * The download manager's root decorator: it takes every type, restarts a failed download while
 * its repairs last (maxErrorCount, no fatal error), and hands the error on to its children after.
 */
public class RootDecorate extends DownDecorate {

    protected DownManager downManager;

    public RootDecorate(DownManager downManager) {
        this.downManager = downManager;
    }

    @Override
    protected boolean match(DownInfo downInfo) {
        return true;
    }

    @Override
    protected String getType() {
        return DownInfo.TYPE_DEFAULT;
    }

    @Override
    public void whenDontDownLoad(DownBean downBean, DownBean exitBean) {
        if (exitBean != null && exitBean.mDownInfo.downloadState == 3) {
            whenError(downManager, downBean);
        } else {
            super.whenDontDownLoad(downBean, exitBean);
        }
    }

    @Override
    public void whenError(DownManager downManager, DownBean downBean) {
        if (downBean.repairTime < downBean.mDownInfo.maxErrorCount && downBean.canReapir()) {
            int repairTime = downBean.repairTime;
            downBean.resetDown();
            downBean.repairTime = repairTime + 1;
            downManager.downLoad(downBean);
        } else {
            super.whenError(downManager, downBean);
        }
    }
}
