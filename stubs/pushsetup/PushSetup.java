/*
 * Stand-in for the phone makers' push plug-in setup library (not served by a registry): not its
 * code. Its only caller, PushManager.setupPushApp, runs only when the older maker push is enabled.
 * Here a push app's setup loads the named push-control class through the app's class loader,
 * where the maker push classes live in this build.
 */
package pushsetup;

import android.content.Context;

public final class PushSetup {

    private PushSetup() {
    }

    public static class Builder {
        private final String topic;
        private final String pushControlClassName;
        private String appClassName;
        private Context context;

        public Builder(String topic, String pushControlClassName) {
            this.topic = topic;
            this.pushControlClassName = pushControlClassName;
        }

        public Builder setAppClassName(String appClassName) {
            this.appClassName = appClassName;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /** Whether the topic's push-control class could be loaded. */
        public boolean apply() {
            if (context == null || topic == null || topic.isEmpty()
                    || pushControlClassName == null || pushControlClassName.isEmpty()) {
                return false;
            }
            try {
                Class.forName(pushControlClassName, true, context.getClassLoader());
                return true;
            } catch (ClassNotFoundException e) {
                return false;
            }
        }
    }
}
