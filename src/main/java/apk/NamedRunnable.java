package apk;

/**
 * Runnable that overrides the name of the thread it is running on. This is similar to
 * {@link java.util.concurrent.ThreadFactory}, but we do it at the runnable level rather than the thread level.
 * <p>
 * This is roughly equivalent to wrapping it with this code.
 *
 * <pre><code>
final String name = "hello";
Runnable runnable = new Runnable() { ... };
Thread thread = Thread.currentThread();
String originalName = thread.getName();
thread.setName(name);
try {
	runnable.run();
} finally {
	thread.setName(originalName);
}
</code></pre>
 */
public abstract class NamedRunnable implements Runnable {
    public final String threadName;

    public NamedRunnable(String threadName) {
        this.threadName = threadName;
    }

    @Override
    public final void run() {
        // The old name is restored in finally so pooled threads don't keep this task's name.
        String oldName = Thread.currentThread().getName();
        Thread.currentThread().setName(threadName);
        try {
            doWork();
        } catch (InterruptedException e) {
            // The interrupt flag is restored before onInterrupted, so the handler and later code
            // on this thread still see it.
            Thread.currentThread().interrupt();
            onInterrupted(e);
        } finally {
            Thread.currentThread().setName(oldName);
            // Runs in every case, after the name is restored. Exceptions other than
            // InterruptedException propagate after this call.
            onFinished();
        }
    }

    public abstract void doWork() throws InterruptedException;

    public abstract void onInterrupted(InterruptedException e);

    public abstract void onFinished();
}
