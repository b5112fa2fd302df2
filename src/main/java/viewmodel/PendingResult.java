package viewmodel;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import observer.DialogResultObserver;

/**
 * The answer to one request: observers added before it comes get it when it comes, later ones at
 * once; on the main thread.
 */
public class PendingResult<T> {

    private final List<DialogResultObserver<T>> observers = new ArrayList<>();
    private T value;
    private boolean done;

    public PendingResult<T> observe(DialogResultObserver<T> observer) {
        observers.add(observer);
        if (done) {
            observer.onChanged(value);
        }
        return this;
    }

    public void dispatch(final T value) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(() -> dispatch(value));
            return;
        }
        this.value = value;
        this.done = true;
        for (DialogResultObserver<T> observer : new ArrayList<>(observers)) {
            observer.onChanged(value);
        }
    }
}
