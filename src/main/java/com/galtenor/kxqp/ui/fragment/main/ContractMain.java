/*
 * Pairs the main screen's version-check presenter with the view that receives the UpdateInfo to
 * show.
 */
package com.galtenor.kxqp.ui.fragment.main;

import android.content.Context;

import com.galtenor.kxqp.ui.data.model.UpdateInfo;

public class ContractMain {

    public interface IPresenter{
        void checkVersion(Context context);
    }

    public interface IView{
        void showUpdateDialog(UpdateInfo updateInfo);
    }

}
