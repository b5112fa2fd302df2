/*
 * Screen that reacts to clicked push messages by opening a follow-up page. Each message type is
 * handled by one object in a chain of PushMessageHandler objects, built and installed in onCreate.
 * Intents arriving at the running activity go to the click handler, which passes messages into the
 * chain. Most handlers start another activity inside this package and then close this page. The
 * click handler also records a click id taken from the message's extra JSON.
 */
package com.galtenor.kxqp.push.ui;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.message.MessageType;
import com.galtenor.kxqp.message.PushMessage;
import com.galtenor.kxqp.push.handler.PushMessageHandler;
import com.galtenor.kxqp.push.record.PushMessageRecorder;
import com.galtenor.kxqp.ui.BaseActivity;
import com.galtenor.kxqp.ui.MainActivity;
import com.galtenor.kxqp.ui.NotificationClickHandler;

import org.json.JSONObject;

public class InformationCenterActivity extends BaseActivity {

    /**
     * Click handler shared by every message; it supplies the toast display and the main activity
     * class, records clicks, and leaves the prepare and complete hooks empty.
     */
    private NotificationClickHandler messageClickHandler = new NotificationClickHandler() {

        @Override
        public void showToast(Context context, String s) {
            Toast.makeText(context, s, Toast.LENGTH_SHORT).show();
        }

        @Override
        protected Class getMainActivityClass() {
            return MainActivity.class;
        }

        @Override
        protected void onMessageClick(PushMessage pushMessage) {
            // The base behaviour runs first. The click is recorded only when both the message and
            // its extra JSON are non-null.
            super.onMessageClick(pushMessage);
            if (pushMessage != null) {
                JSONObject obj = pushMessage.getExtra();
                if (obj != null) {
                    // If "id" is absent or not convertible to an int, -1 is recorded instead, for
                    // example for extra {"name":"x"}.
                    int id = obj.optInt("id", -1);
                    PushMessageRecorder.recordClick(InformationCenterActivity.this.context, id);
                }
            }
        }

        @Override
        protected void onPrepare() {

        }

        @Override
        protected void onComplete() {

        }
    };

    /**
     * The handle body is empty, so a NO_ACTION message causes no navigation here.
     */
    PushMessageHandler noopHandlerB = new PushMessageHandler(MessageType.NO_ACTION) {

        @Override
        public void handle(PushMessage msg) {

        }
    };

    PushMessageHandler webViewHandler = new PushMessageHandler(MessageType.WEB_PAGE) {

        @Override
        public void handle(PushMessage msg) {
            // The target is set by class, and the URL travels under the "click_url" key that the
            // web view screen reads.
            Intent intent = new Intent(InformationCenterActivity.this.context, AliWebViewActivity.class);
            String clickUrl = msg.getClickUrl();
            // A null or empty URL only writes a debug log; no activity starts and this page stays
            // open.
            if (!TextUtils.isEmpty(clickUrl)) {
                intent.putExtra("click_url", clickUrl);
                InformationCenterActivity.this.startActivity(intent);
                // The page is closed only after the web view has been started.
                InformationCenterActivity.this.closePage();
            } else {
                Log.d("InformationCenterActivi", "empty url");
            }
        }
    };

    /**
     * Empty like the NO_ACTION handler, so NO_ACTION_ALT messages also lead nowhere.
     */
    PushMessageHandler noopHandlerC = new PushMessageHandler(MessageType.NO_ACTION_ALT) {

        @Override
        public void handle(PushMessage msg) {

        }
    };

    /**
     * Opens the same web view screen as the WEB_PAGE handler, but builds the component from
     * package and class name. An empty URL is ignored without any log.
     */
    PushMessageHandler urlHandler = new PushMessageHandler(MessageType.WEB_URL) {

        @Override
        public void handle(PushMessage msg) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(msg.getClickUrl())) {
                intent.setComponent(new ComponentName(InformationCenterActivity.this.getPackageName(), AliWebViewActivity.class.getName()));
                intent.putExtra("click_url", msg.getClickUrl());
                InformationCenterActivity.this.startActivity(intent);
                InformationCenterActivity.this.closePage();
            }
        }
    };

    /**
     * Passes title, content and tail under the message_* keys to InfoDetailActivity. The
     * INFO_DETAIL_ALT handler below does exactly the same.
     */
    PushMessageHandler infoDetailHandler = new PushMessageHandler(MessageType.INFO_DETAIL) {

        @Override
        public void handle(PushMessage msg) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(InformationCenterActivity.this.getPackageName(),
                    InfoDetailActivity.class.getName()));
            it.putExtra("message_title", msg.getTitle());
            it.putExtra("message_content", msg.getContent());
            it.putExtra("message_tail", msg.getTail());
            InformationCenterActivity.this.startActivity(it);
            InformationCenterActivity.this.closePage();
        }
    };

    PushMessageHandler infoDetailAltHandler = new PushMessageHandler(MessageType.INFO_DETAIL_ALT) {

        @Override
        public void handle(PushMessage msg) {
            Intent it = new Intent();
            it.setComponent(new ComponentName(InformationCenterActivity.this.getPackageName(),
                    InfoDetailActivity.class.getName()));
            it.putExtra("message_title", msg.getTitle());
            it.putExtra("message_content", msg.getContent());
            it.putExtra("message_tail", msg.getTail());
            InformationCenterActivity.this.startActivity(it);
            InformationCenterActivity.this.closePage();
        }
    };

    /**
     * The target activity arrives as a class name and is resolved inside this app's own package.
     */
    PushMessageHandler targetActivityHandler = new PushMessageHandler(MessageType.TARGET_ACTIVITY) {

        @Override
        public void handle(PushMessage msg) {
            Log.d("InformationCenterActivi", "targetActivity = " + msg.getTargetActivity());

            // Without a target name the message is dropped and the page stays open.
            if (TextUtils.isEmpty(msg.getTargetActivity())) {
                return;
            }

            JSONObject extra = msg.getExtra();
            if (extra != null) {
                extra.optJSONObject("recom_game_list");
            }

            // If the named component does not exist, startActivity throws
            // ActivityNotFoundException. It is caught and printed here, and closePage is skipped
            // because the throw comes first.
            try {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(InformationCenterActivity.this.getPackageName(), msg.getTargetActivity()));
                InformationCenterActivity.this.startActivity(intent);
                InformationCenterActivity.this.closePage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The click handler is bound to this activity before the chain is built and installed.
        messageClickHandler.attach(this);
        // chain the handlers; each message is passed along until its type matches
        noopHandlerB.setNext(webViewHandler).setNext(noopHandlerC)
                .setNext(urlHandler).setNext(infoDetailHandler).setNext(infoDetailAltHandler)
                .setNext(targetActivityHandler);

        // noopHandlerB is the head of the chain, so every message enters at the NO_ACTION check.
        messageClickHandler.setHandler(noopHandlerB);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Each intent delivered to this already running activity goes through the click handler,
        // and so through the chain installed in onCreate.
        messageClickHandler.handleIntent(intent);
    }


}
