/*
 * Posts delayed runnables so that the queued message holds only a RunnableWrapper with weak
 * references. The strong reference to each task lives in a TaskNode linked into taskList, which
 * this object owns. When a wrapper runs, it unlinks its node and then runs the task, so a finished
 * task is no longer held by the list. Messages go to WeakHandler, which forwards them to callback
 * or onHandleMessage only while this object is still reachable.
 */
package app.util.handler;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Handler wrapper that only weakly references its owner; posted runnables are
 * kept reachable through a locked linked list of nodes until they run.
 */
public class SafeHandler {
    public Lock lock = new ReentrantLock();
    /**
     * Sentinel head with no runnable; every node shares this lock, so inserts and removals across
     * the list are serialized.
     */
    public final TaskNode taskList = new TaskNode(this.lock, (Runnable) null);
    public final WeakHandler handler;
    public final Handler.Callback callback;

    public void onHandleMessage(Message message) {
    }

    /**
     * The shown constructor sets callback to null, so handleMessage falls through to
     * onHandleMessage.
     */
    public static Handler.Callback getCallback(SafeHandler safeHandler) {
        return safeHandler.callback;
    }

    public static class WeakHandler extends Handler {
        public final WeakReference<SafeHandler> owner;

        /**
         * The no-argument Handler constructor binds to the calling thread's Looper, so a
         * SafeHandler must be created on a thread that has one.
         */
        public WeakHandler(SafeHandler safeHandler) {
            this.owner = new WeakReference(safeHandler);
        }

        @Override
        public void handleMessage(Message message) {
            SafeHandler safeHandler = this.owner.get();
            if (safeHandler != null) {
                if (SafeHandler.getCallback(safeHandler) != null) {
                    SafeHandler.getCallback(safeHandler).handleMessage(message);
                } else {
                    safeHandler.onHandleMessage(message);
                }
            }

        }
    }

    public SafeHandler() {
        this.callback = null;
        this.handler = new WeakHandler(this);
    }

    public final boolean postDelayed(Runnable runnable, long delayMillis) {
        RunnableWrapper wrapper = this.wrapTask(runnable);
        return this.handler.postDelayed(wrapper, delayMillis);
    }

    public final RunnableWrapper wrapTask(Runnable runnable) {
        if (runnable == null) {
            throw new NullPointerException("Runnable can't be null");
        } else {
            SafeHandler.TaskNode taskNode = new SafeHandler.TaskNode(this.lock, runnable);
            // New nodes go right after the head: with head then A, adding B gives head, B, A.
            this.taskList.insertAfter(taskNode);
            return taskNode.handle;
        }
    }

    public static final class TaskNode {
        public TaskNode prev;
        public TaskNode next;
        public final Runnable runnable;
        public final RunnableWrapper handle;
        public Lock lock;

        public void insertAfter(TaskNode node) {
            this.lock.lock();

            try {
                if (this.next != null) {
                    this.next.prev = node;
                }

                node.next = this.next;
                this.next = node;
                node.prev = this;
            } finally {
                this.lock.unlock();
            }

        }

        /**
         * Unlinks this node and clears its pointers, so a second call changes nothing and just
         * returns the handle.
         */
        public RunnableWrapper remove() {
            this.lock.lock();

            try {
                if (this.prev != null) {
                    this.prev.next = this.next;
                }

                if (this.next != null) {
                    this.next.prev = this.prev;
                }

                this.next = null;
                this.prev = null;
            } finally {
                this.lock.unlock();
            }

            return this.handle;
        }

        public TaskNode(Lock lock, Runnable runnable) {
            this.runnable = runnable;
            this.lock = lock;
            this.handle = new RunnableWrapper(new WeakReference(runnable), new WeakReference(this));
        }
    }

    public static final class RunnableWrapper implements Runnable {
        public final WeakReference<Runnable> runnableRef;
        public final WeakReference<TaskNode> nodeRef;

        @Override
        public void run() {
            Runnable runnable = this.runnableRef.get();
            SafeHandler.TaskNode node = this.nodeRef.get();
            // The node is unlinked before the task runs; if the runnable was already collected,
            // only the unlinking happens.
            if (node != null) {
                node.remove();
            }

            if (runnable != null) {
                runnable.run();
            }

        }

        public RunnableWrapper(WeakReference<Runnable> runnableWeakReference, WeakReference<TaskNode> nodeWeakReference) {
            this.runnableRef = runnableWeakReference;
            this.nodeRef = nodeWeakReference;
        }
    }
}
