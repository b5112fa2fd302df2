/*
 * An init task with exec type 0 whose run does no work.
 */
package app.init2;

import android.content.Context;

public class EmptyInitTask extends BaseInitTask {

    public EmptyInitTask(Context context) {
        super(context, 0);
    }

    @Override
    public void run() {

    }
}
