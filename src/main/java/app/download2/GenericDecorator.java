/*
 * Passes every download lifecycle event unchanged to DownDecorator and reports the type given at
 * construction. GameDecorator chains one built with its tag and the "game" type, so game downloads
 * also go through this base behaviour.
 */
package app.download2;

import app.download3.DownBean;
import app.download3.DownDecorator;
import app.download3.DownInfo;
import download.DownloadManager2;

public class GenericDecorator extends DownDecorator {
    public String name;
    /**
     * The DownInfo.DEFAULT_TYPE default is always replaced by the constructor argument, which
     * getType returns.
     */
    public String type = DownInfo.DEFAULT_TYPE;

    public GenericDecorator(String name, String type) {
        this.type = type;
        this.name = name;
    }

    @Override
    public void onStart(DownBean downBean) {
        super.onStart(downBean);
        new StringBuilder().append("goOn: ").append(downBean);

    }

    @Override
    public void onProgress(DownBean downBean, long byteAdd) {
        super.onProgress(downBean, byteAdd);
    }

    @Override
    public void onPause(DownBean downBean) {
        super.onPause(downBean);
        new StringBuilder().append("pause: ").append(downBean);
    }

    @Override
    public void onStateChanged(DownBean old, DownBean downBean) {
        super.onStateChanged(old, downBean);
        new StringBuilder().append("whenDontDownLoad: ").append(old).append("\t").append(downBean);
    }


    @Override
    public void onComplete(DownBean downBean) {
        super.onComplete(downBean);
        new StringBuilder().append("whenDownLoadCompleted: ").append(downBean);
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void onCancel(DownBean downBean) {
        super.onCancel(downBean);

    }

    @Override
    public void onError(DownloadManager2 manager, DownBean downBean) {
        super.onError(manager, downBean);
        new StringBuilder().append("whenError: ").append(downBean);

    }
}
