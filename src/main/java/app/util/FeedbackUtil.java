/*
 * Opens the feedback screen and configures it entirely through intent extras: the submit and
 * picture-upload endpoints under the API base URL, a device header, theme colours, a fixed list of
 * two issue types and a game-picker sub-intent. showFeedback is the variant with no preselected
 * game and delegates to showFeedbackWithGame, which calls buildIssueTypes so that the picker id on
 * the game issue matches the SelectIntent.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.galtenor.feedback.impl.data.parcelable.IssueType;
import com.galtenor.feedback.impl.data.parcelable.SelectIntent;
import com.galtenor.kxqp.ui.ActivitySelectGame;
import com.galtenor.kxqp.ui.activity.FeedbackActivity;

import java.util.HashMap;

/**
 * 反馈工具类
 */
public class FeedbackUtil {

    /**
     * Empty package and name leave the game issue without a preset selection, because
     * buildIssueTypes skips both fields on empty strings.
     */
    public static void showFeedback(Context pContext, int pEntrance) {
        showFeedbackWithGame(pContext, "", "", pEntrance);
    }

    public static void showFeedbackWithGame(Context pContext, String gamePkg, String gameName, int pEntrance) {
        Intent iFeedback = new Intent(pContext, FeedbackActivity.class);
        iFeedback.putExtra("KEY_FETCH_ISSUE_FROM_SERVER", false);
        iFeedback.putExtra("KEY_URL_OPINION_COMMIT", ServerUrls.apiBaseUrl + "feedback/boost-feedback");
        iFeedback.putExtra("KEY_URL_PIC_UPLOAD", ServerUrls.apiBaseUrl + "user/getuploadtoken");
        try {
            HashMap<String, String> header = new HashMap<>();
            // The header is the Base64 form of the same post parameters used for other requests;
            // if building it throws, the screen still opens, only without KEY_HEADER.
            header.put("device-user", Base642.encodeToString(NetworkUtils.buildPostParams(pContext).toString()));
            iFeedback.putExtra("KEY_HEADER", header);
        } catch (Exception e) {
            Log.e("FeedbackUtil", "showFeedback: ex=" + e.getMessage(), e);
        }
        final int gameId = 888;
        final int gameFinish = 999;
        Intent iGame = new Intent(pContext, ActivitySelectGame.class);
        final int reqGame = 10000;
        // The first argument, 888, equals the select_id set on the game issue in buildIssueTypes;
        // changing one without the other detaches the picker from that issue.
        SelectIntent sSelectGame = new SelectIntent(gameId, gameFinish, iGame, reqGame, "RESULT_KEY_VALUE", "RESULT_KEY_MAP_STRING", "RESULT_KEY_MAP_INT");
        iFeedback.putExtra("KEY_HEADER_BG_COLOR", 0xff5470ff);
        iFeedback.putExtra("KEY_HEADER_FORE_LIGHT", true);
        iFeedback.putExtra("KEY_MAIN_THEME_COLOR", 0xff5470ff);
        // Same RGB as the main theme colour, with the alpha lowered from 0xff to 0x55.
        iFeedback.putExtra("KEY_SECOND_THEME_COLOR", 0x555470ff);
        iFeedback.putExtra("KEY_FIXED_ISSUE_TYPE", buildIssueTypes(gamePkg, gameName));

        HashMap<String, String> gameMap = new HashMap<>();
        iFeedback.putExtra("RESULT_KEY_VALUE", "result.name");
        gameMap.put("game_pkg", gamePkg);
        HashMap<String, Integer> entranceMap = new HashMap<>();
        entranceMap.put("entrance", pEntrance);
        iFeedback.putExtra("KEY_PARAMS_INT_MAP", entranceMap);
        iFeedback.putExtra("RESULT_KEY_MAP_STRING", gameMap);

        SelectIntent[] selectIntents = new SelectIntent[]{sSelectGame};
        iFeedback.putExtra("KEY_INTENT_SELECT", selectIntents);
        iFeedback.putExtra("FEEDBACK_GAME_PKG_NAME", gamePkg);
        pContext.startActivity(iFeedback);
    }

    /**
     * Returns exactly two entries in this order: the game issue (id 9) with a selectable game
     * field, then a generic issue (id 10) with no selector.
     */
    public static IssueType[] buildIssueTypes(String gamePkg, String gameName) {
        IssueType gameIssue = new IssueType();
        gameIssue.issueId = 9;
        gameIssue.issueName = "游戏/应用无法正常运行";
        gameIssue.select_title = "请选择游戏";
        gameIssue.select_hint = "点击选择游戏";
        gameIssue.select_id = 888;
        gameIssue.hasSelect = 1;
        // A non-empty package presets the key and value of the selection, while the display text
        // is set separately, so a name without a package gives text with no value behind it.
        if (!TextUtils.isEmpty(gamePkg)) {
            gameIssue.select_key = "game_pkg";
            gameIssue.select_value = gamePkg;
        }
        if (!TextUtils.isEmpty(gameName)) {
            gameIssue.select_display_value = gameName;
        }
        IssueType otherIssue = new IssueType();
        otherIssue.issueId = 10;
        otherIssue.issueName = "其他问题";
        return new IssueType[]{gameIssue, otherIssue};
    }
}
