/*
 * Stand-in for androidx.databinding's ObservableShort (databinding-runtime is not served): a short value
 * whose callbacks are told when set() changes it.
 */
package androidx.databinding;

public class ObservableShort extends BaseObservable {

    private short value;

    public ObservableShort() {
    }

    public ObservableShort(short value) {
        this.value = value;
    }

    public short get() {
        return value;
    }

    public void set(short value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
