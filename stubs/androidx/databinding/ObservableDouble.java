/*
 * Stand-in for androidx.databinding's ObservableDouble (databinding-runtime is not served): a double value
 * whose callbacks are told when set() changes it.
 */
package androidx.databinding;

public class ObservableDouble extends BaseObservable {

    private double value;

    public ObservableDouble() {
    }

    public ObservableDouble(double value) {
        this.value = value;
    }

    public double get() {
        return value;
    }

    public void set(double value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
