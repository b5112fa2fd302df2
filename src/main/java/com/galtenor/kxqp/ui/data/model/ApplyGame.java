/*
 * Pairs a package name with a display name for a game request.
 */
package com.galtenor.kxqp.ui.data.model;

/**
 * 申請游戏的实体类
 */
public class ApplyGame {
    public ApplyGame(String pkgName, String name){
        this.pkgName = pkgName;
        this.name = name;
    }

    public String pkgName;
    public String name;
}
