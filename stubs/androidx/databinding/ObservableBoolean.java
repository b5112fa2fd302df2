/*
 * Stand-in for androidx.databinding's ObservableBoolean (databinding-runtime is not served): a boolean value
 * whose callbacks are told when set() changes it.
 */
package androidx.databinding;

public class ObservableBoolean extends BaseObservable {

    private boolean value;

    public ObservableBoolean() {
    }

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public boolean get() {
        return value;
    }

    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
