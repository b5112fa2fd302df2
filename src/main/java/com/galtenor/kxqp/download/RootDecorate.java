/*
 * Builds the download handling root by registering jar, game and obb handlers, in that order, on
 * the parent class along with the given DownManager. The TYPE_ constants hold the matching type
 * strings.
 */
package com.galtenor.kxqp.download;

import android.content.Context;

import com.galtenor.kxqp.download.handle.GameDecorate;
import com.galtenor.kxqp.download.handle.JarDecorate;
import com.galtenor.kxqp.download.handle.ObbDecorate;
import com.galtenor.kxqp.network.multi.down.DownManager;

/**
 * 下载的处理中心
 * 注册jar、game、obb类型的处理
 */
public class RootDecorate extends com.galtenor.kxqp.network.multi.down.model.RootDecorate {

    public static final String TYPE_GAME = "game";

    public static final String TYPE_JAR = "jar";

    public static final String TYPE_OBB = "obb";


    public RootDecorate(Context context, DownManager downManager) {
        super(downManager);
        addDecorate(new JarDecorate(context));
        addDecorate(new GameDecorate(context));
        addDecorate(new ObbDecorate(context));
    }
}
