/*
 * Base for init tasks. It keeps the Context, plus an int priority that each subclass fixes in its
 * constructor and getExecType returns unchanged.
 */
package app.init2;

import android.content.Context;

import app.init.InitTask;

public abstract class BaseInitTask implements InitTask {
    public Context context;
    public int priority;

    public BaseInitTask(Context context, int priority) {
        this.context = context;
        this.priority = priority;
    }

    @Override
    public int getExecType() {
        return priority;
    }
}
