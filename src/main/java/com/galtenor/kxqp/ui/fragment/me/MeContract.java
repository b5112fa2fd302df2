/*
 * Ties the "me" screen's presenter, which checks for updates and fetches a service list, to the
 * view that shows the update dialog, the list or a network error.
 */
package com.galtenor.kxqp.ui.fragment.me;

import android.content.Context;

import com.galtenor.kxqp.ui.data.model.ServiceItem;
import com.galtenor.kxqp.ui.data.model.UpdateInfo;

import java.util.List;

public class MeContract {

    public interface IPresenter {
        void checkVersion(Context context);
        void queryBoostService(Context context);
    }

    public interface IView {
        void showNetError();

        void showUpdateDialog(UpdateInfo updateInfo);

        void showBoostService(List<ServiceItem> itemList);
    }

}
