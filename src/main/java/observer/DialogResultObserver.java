package observer;

import androidx.lifecycle.Observer;

/** Gets the result of a dialog, an activity started for a result or a permission request. */
public interface DialogResultObserver<T> extends Observer<T> {
}
