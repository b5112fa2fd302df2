/*
 * Stand-in for androidx.databinding's ObservableLong (databinding-runtime is not served): a long value
 * whose callbacks are told when set() changes it.
 */
package androidx.databinding;

public class ObservableLong extends BaseObservable {

    private long value;

    public ObservableLong() {
    }

    public ObservableLong(long value) {
        this.value = value;
    }

    public long get() {
        return value;
    }

    public void set(long value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
