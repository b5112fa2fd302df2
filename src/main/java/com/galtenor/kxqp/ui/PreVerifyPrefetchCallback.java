/*
 * Receives the result of the one-tap login pre-verification that MainActivity starts at create.
 * Both outcomes are logged and sent to BiReporter.reportLogin with the same situation and way
 * labels. A failure also carries failure_reason.
 */
package com.galtenor.kxqp.ui;

import cn.fly.verify.PreVerifyCallback;
import cn.fly.verify.common.exception.VerifyException;

import java.util.HashMap;

import logging.Logger;

import app.stats3.BiReporter;

/**
 * Pre-verify prefetch callback that reports the result to statistics.
 */
public class PreVerifyPrefetchCallback extends PreVerifyCallback {

    public final MainActivity mainActivity;

    public PreVerifyPrefetchCallback(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onComplete(Void data) {
        Logger.d("MainActivity", "prefetch onComplete");
        HashMap<String, String> params = new HashMap<>();
        params.put("login_situation", "新一键登录秒验环境检测-取号");
        params.put("login_way", "新一键登录秒验");
        BiReporter.reportLogin(params);
    }

    @Override
    public void onFailure(VerifyException e) {
        // The reason joins the code and the message with a hyphen. For example, code 1 with
        // message "x" gives "1-x", and a null message appears as "null".
        String code = e.getCode() + "-" + e.getMessage();
        Logger.d("MainActivity", "prefetch onFailure, " + code);
        HashMap<String, String> params = new HashMap<>();
        params.put("login_situation", "新一键登录秒验环境检测-取号");
        params.put("login_way", "新一键登录秒验");
        params.put("failure_reason", code);
        BiReporter.reportLogin(params);
    }
}
