/*
 * Dispatches download lifecycle events through a tree of listeners. Each callback walks the child
 * set and forwards the event only to children whose accepts returns true for the task, and each
 * child passes it on to its own children the same way. A subclass that overrides a callback
 * therefore has to call super to keep forwarding. By default a decorator accepts tasks whose
 * DownInfo type equals getType().
 */
package app.download3;

import android.text.TextUtils;

import download.DownloadManager2;

import java.util.HashSet;

public abstract class DownDecorator {

    /**
     * HashSet, so adding the same decorator twice has no effect and the dispatch order is not
     * defined.
     */
    public HashSet<DownDecorator> decorators = new HashSet<DownDecorator>(2);


    /**
     * Refusing itself prevents each event from looping back to this decorator without end.
     */
    public void addDecorator(DownDecorator decorator) {
        if (decorator == this || decorator == null) {
            return;
        }
        this.decorators.add(decorator);
    }


    public void onStart(DownBean task) {
        for (DownDecorator decorator : this.decorators) {
            if (decorator.accepts(task.downInfo)) {
                decorator.onStart(task);
            }
        }

    }

    /**
     * TextUtils.equals lets a null type match a null getType().
     */
    public boolean accepts(DownInfo info) {
        return TextUtils.equals(getType(), info.type);
    }

    public void onProgress(DownBean task, long completeSize) {
        for (DownDecorator decorator : this.decorators) {
            if (decorator.accepts(task.downInfo)) {
                decorator.onProgress(task, completeSize);
            }
        }

    }

    public void onPause(DownBean task) {
        for (DownDecorator decorator : this.decorators) {
            if (decorator.accepts(task.downInfo)) {
                decorator.onPause(task);
            }
        }

    }

    /**
     * Children are filtered only on the new task's info.
     */
    public void onStateChanged(DownBean newTask, DownBean oldTask) {
        for (DownDecorator decorator : this.decorators) {
            if (decorator.accepts(newTask.downInfo)) {
                decorator.onStateChanged(newTask, oldTask);
            }
        }

    }

    public void onComplete(DownBean task) {
        for (DownDecorator decorator : this.decorators) {
            if (decorator.accepts(task.downInfo)) {
                decorator.onComplete(task);
            }
        }

    }

    /**
     * The manager is passed through so that children can act on it; RetryDecorator restarts tasks
     * with it.
     */
    public void onError(DownloadManager2 loader, DownBean task) {
        for (DownDecorator decorator : this.decorators) {
            if (decorator.accepts(task.downInfo)) {
                decorator.onError(loader, task);
            }
        }
    }

    public void onCancel(DownBean task) {
        for (DownDecorator decorator : this.decorators) {
            if (decorator.accepts(task.downInfo)) {
                decorator.onCancel(task);
            }
        }
    }

    public abstract String getType();
}
