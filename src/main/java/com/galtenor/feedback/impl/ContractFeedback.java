/*
 * Declares both sides of a view–presenter pair. OView supplies a context, loading display, commit
 * hooks and issue-type results. OPresenter takes initial JSON and sends feedback either as
 * separate strings or as a FeedbackRequest plus a picture collection.
 */
package com.galtenor.feedback.impl;

import android.content.Context;

import com.galtenor.feedback.impl.request.FeedbackRequest;

import java.util.Collection;

import org.json.JSONObject;

public interface ContractFeedback {

    interface OView {

        Context getContext();

        void showLoading(String desc);

        void hideLoading();

        JSONObject onCommit(JSONObject jsonObject);

        void beforeCommit();

        void afterCommit(boolean success, String msg);

        void onFetchIssueTypes(String result);
    }

    interface OPresenter {
        /**
         * 传递参数，并初始化
         */
        void initData(String feedbackJson);

        void sendFeedback(String nodeId, String content, String contact, String picturesJson);

        void sendFeedbackNew(FeedbackRequest feedbackRequest, Collection<String> pictures);
    }
}
