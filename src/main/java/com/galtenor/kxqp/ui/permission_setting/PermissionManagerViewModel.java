/*
 * Builds the rows of the permission settings list; each cell starts selected when its permission
 * is already granted.
 */
package com.galtenor.kxqp.ui.permission_setting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import viewmodel.BaseViewModel;
import permission.PermissionChecker;

public class PermissionManagerViewModel extends BaseViewModel {

    public List<PermissionCell> build() {
        List<PermissionCell> cells = new ArrayList<>();
        String[] storagePermissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        cells.add(new PermissionCell("“存储”权限", "用于反馈问题时选择本地图片",
                storagePermissions,
                PermissionChecker.hasPermissions(requireActivity(), storagePermissions)));
        String[] cameraPermissions = {
                Manifest.permission.CAMERA
        };
        cells.add(new PermissionCell("“相机”权限", "用于反馈问题时拍摄图片",
                cameraPermissions,
                PermissionChecker.hasPermissions(requireActivity(), cameraPermissions)));
        // The install row is added only on Android 11 and later. It is a plain PermissionCell
        // whose first permission, REQUEST_INSTALL_PACKAGES, routes its click to the
        // unknown-sources screen, and its starting state comes from canRequestPackageInstalls
        // rather than a permission check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            //Android 11 及以上
            String[] installPermissions = {
                    Manifest.permission.REQUEST_INSTALL_PACKAGES
            };
            PackageManager manager = requireActivity().getPackageManager();
            cells.add(new PermissionCell("“安装未知应用”权限", "用于安装未知来源应用",
                    installPermissions, manager.canRequestPackageInstalls()));
        }
        // Added only when PermissionChecker reports that reading installed apps needs a grant. The
        // row order is storage, camera, install, then installed apps, and rows that don't apply
        // are skipped.
        if (PermissionChecker.isInstalledAppsRequired(getActivity())) {
            String[] getAppsPermissions = {
                    "com.android.permission.GET_INSTALLED_APPS"
            };
            cells.add(new PermissionCell("“读取已安装应用”权限", "用于读取本地游戏实现快速启动加速游戏",
                    getAppsPermissions, PermissionChecker.hasPermissions(requireActivity(), getAppsPermissions)));
        }
        return cells;
    }

}
