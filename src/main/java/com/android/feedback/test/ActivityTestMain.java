/*
 * Demo launcher for the feedback screen. A button tap builds an Intent for ActivityFeedback
 * carrying help entries, a fixed issue-type list, one select entry, endpoint URLs, extra int and
 * string parameters, and header and theme colors, then starts it. The three build methods create
 * fresh arrays on each tap. The select entry is tied to the third issue type by the id 888, and to
 * ActivitySelect by its result code and keys.
 */
package com.android.feedback.test;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.feedback.R;
import com.android.feedback.impl.ActivityFeedback;
import com.galtenor.feedback.impl.data.parcelable.HelpIntent;
import com.galtenor.feedback.impl.data.parcelable.IssueType;
import com.galtenor.feedback.impl.data.parcelable.SelectIntent;
import com.galtenor.feedback.impl.data.parcelable.SubIssueType;

import java.util.HashMap;

public class ActivityTestMain extends Activity {

    public final View.OnClickListener feedbackClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ActivityTestMain.this, ActivityFeedback.class);

            intent.putExtra("KEY_INTENT_HELP", buildHelpIntents());
            // Server fetching is switched off in the same Intent that carries the locally built
            // issue types.
            intent.putExtra("KEY_FETCH_ISSUE_FROM_SERVER", false);
            intent.putExtra("KEY_FIXED_ISSUE_TYPE", buildIssueTypes());
            intent.putExtra("KEY_INTENT_SELECT", buildSelectIntents());

            intent.putExtra("KEY_URL_OPINION_COMMIT", "http://10.0.0.86:8881/feedback/boost-feedback");
            intent.putExtra("KEY_URL_ISSUE_TYPE", "http://10.0.0.86:8881/feedback/feedback-type");
            intent.putExtra("KEY_URL_PIC_UPLOAD", "http://api.feedback-demo.example/user/getuploadtoken");


            // Both parameter maps are HashMaps so they can be passed as Serializable extras.
            HashMap<String, Integer> intParams = new HashMap<>();
            intParams.put("entrance", 1);
            intent.putExtra("KEY_PARAMS_INT_MAP", intParams);

            HashMap<String, String> txtParams = new HashMap<>();
            txtParams.put("package", "com.android.feedback");
            intent.putExtra("KEY_PARAM_TXT_MAP", txtParams);

            // Colors are ARGB ints: 0xFF5470FF is fully opaque, while the second theme color keeps
            // the same RGB with alpha 0x55, about 33 percent opacity.
            intent.putExtra("KEY_HEADER_BG_COLOR", 0xFF5470FF);
            intent.putExtra("KEY_HEADER_FORE_LIGHT", true);
            intent.putExtra("KEY_MAIN_THEME_COLOR", 0xFF5470FF);
            intent.putExtra("KEY_SECOND_THEME_COLOR", 0x555470FF);
            startActivity(intent);

        }
    };

    /**
     * Three help entries, each pairing a label with an Intent for one TextActivity subclass, in
     * array order.
     */
    public final HelpIntent[] buildHelpIntents() {
        HelpIntent novice = new HelpIntent("新手教程", new Intent(this, ActivityNovice.class));
        HelpIntent questions = new HelpIntent("常见问题", new Intent(this, ActivityQuestions.class));
        HelpIntent callUs = new HelpIntent("联系我们", new Intent(this, ActivityContact.class));
        return new HelpIntent[]{novice, questions, callUs};
    }

    public final SelectIntent[] buildSelectIntents() {
        Intent intent = new Intent(this, ActivitySelect.class);
        // 888 matches type3.select_id, and 10000 plus the three key strings match what
        // ActivitySelect puts in its result.
        SelectIntent selectId888 = new SelectIntent(888, 999, intent, 10000, "RESULT_KEY_VALUE", "RESULT_KEY_MAP_STRING", "RESULT_KEY_MAP_INT");
        return new SelectIntent[]{selectId888};
    }

    /**
     * type1 offers sub types and a text input, type2 only a text input, and type3 sub types and a
     * select field; the hasInput and hasSelect flags are ints set to 1.
     */
    public final IssueType[] buildIssueTypes() {
        IssueType type1 = new IssueType();
        type1.issueId = 7;
        type1.issueName = "找不出想玩的游戏/应用";
        type1.subTypeColumn = 2;
        SubIssueType subIssueType1 = new SubIssueType(29, "游戏");
        SubIssueType subIssueType2 = new SubIssueType(22, "应用");
        type1.sub_type_title = "请选择类型";
        type1.subIssueType = new SubIssueType[]{subIssueType1, subIssueType2};
        type1.input_title = "请填写找不到的游戏/应用";
        type1.input_hint = "请填写游戏/应用名称";
        type1.hasInput = 1;


        IssueType type2 = new IssueType();
        type2.issueId = 9;
        type2.issueName = "应用无法正常运行";
        type2.input_title = "请输入应用";
        type2.input_hint = "应用名称";
        type2.hasInput = 1;

        IssueType type3 = new IssueType();
        type3.issueId = 9;
        type3.issueName = "游戏无法正常运行";
        type3.sub_type_title = "请选择子类型";
        type3.subIssueType = new SubIssueType[]{
                new SubIssueType(69, "网络游戏"),
                new SubIssueType(68, "单机游戏"),
                new SubIssueType(67, "休闲游戏"),
                new SubIssueType(66, "益智游戏"),
                new SubIssueType(65, "策略游戏"),
                new SubIssueType(64, "动作游戏")
        };
        type3.subTypeColumn = 2;
        type3.select_title = "请选择游戏";
        type3.select_hint = "点击选择游戏";
        type3.select_id = 888;
        type3.hasSelect = 1;

        return new IssueType[]{type1, type2, type3};
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById can find the button.
        setContentView(R.layout.feedback_activity_main);

        ((Button) findViewById(R.id.btn_feedback)).setOnClickListener(feedbackClickListener);
    }
}
