/*
 * Builds and runs a chain of interceptors for one package before it is downloaded. The game's
 * shared GameInfo decides whether an upgrade step goes first: it is added only when an update is
 * both needed and allowed and no download is already running. A network check always follows, and
 * the subclass's download method is wrapped as the last entry. The chain starts at index 0 with
 * the package name as its data.
 */
package com.galtenor.kxqp.action;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.galtenor.kxqp.support.GlobalGameInfoManager;
import com.galtenor.kxqp.ui.data.model.GameInfo;
import com.galtenor.kxqp.ui.intercept.Interceptor;
import com.galtenor.kxqp.ui.intercept.InterceptorNode;
import com.galtenor.kxqp.ui.intercept.NetworkCheckInterceptor;
import com.galtenor.kxqp.ui.intercept.UpgradeIntercept;

import java.util.ArrayList;
import java.util.List;

public abstract class AppDownloadAction {
    private final Context mContext;
    FragmentManager fragmentManager;

    public AppDownloadAction(Context context, FragmentManager fragmentManager) {
        mContext = context;
        this.fragmentManager = fragmentManager;
    }

    public void intercept(String pkg) {

        List<Interceptor> list = new ArrayList<>();
        // The same record drives both conditions below, so a game that is mid-download skips the
        // upgrade step even when an update exists.
        GameInfo gameInfo = GlobalGameInfoManager.Companion.getGameInfo(mContext, pkg);

        //检查是否更新
        if (gameInfo.needAndCanUpdate(mContext)
                && !gameInfo.duringDownload()) {
            list.add(new UpgradeIntercept(mContext, fragmentManager));
        }
        //检查网络
        list.add(new NetworkCheckInterceptor(mContext, fragmentManager));

        // Placed last so the subclass's download comes after every check in the list.
        list.add(download);
        InterceptorNode<String> root = new InterceptorNode<>(list, 0, null);
        root.accept(pkg);

    }

    public abstract void download(String pkg);

    /**
     * Adapts the abstract download method to the Interceptor interface by pulling the package name
     * out of the node and always returning true.
     */
    public Interceptor<String> download = new Interceptor<String>() {
        @Override
        public boolean intercept(Node<String> node) {
            String pkg = node.getData();
            download(pkg);
            return true;
        }
    };
}
