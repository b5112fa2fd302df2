package app.qualavik;

import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's event bus: one LiveData a key. An observer added after resetGeneration() gets only the
 * values posted from then on, not the one the key holds already.
 */
public class LiveDataBus {

    private static final LiveDataBus INSTANCE = new LiveDataBus();

    private final Map<String, BusLiveData<?>> bus = new HashMap<>();

    public static LiveDataBus get() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> BusLiveData<T> with(String key) {
        BusLiveData<?> data = bus.get(key);
        if (data == null) {
            data = new BusLiveData<>();
            bus.put(key, data);
        }
        return (BusLiveData<T>) data;
    }

    public static class BusLiveData<T> extends MutableLiveData<T> {

        private int generation;
        private boolean skipHeld;
        private final Map<Observer<? super T>, Observer<T>> wrappers = new HashMap<>();

        /** Sets the value on the main thread, or posts it there. */
        public void post(T value) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                setValue(value);
            } else {
                postValue(value);
            }
        }

        @Override
        public void setValue(T value) {
            generation++;
            super.setValue(value);
        }

        public void resetGeneration() {
            skipHeld = true;
        }

        @Override
        public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {
            final int from = skipHeld ? generation : 0;
            skipHeld = false;
            Observer<T> wrapper = value -> {
                if (generation > from) {
                    observer.onChanged(value);
                }
            };
            wrappers.put(observer, wrapper);
            super.observe(owner, wrapper);
        }

        @Override
        public void removeObserver(@NonNull Observer<? super T> observer) {
            Observer<T> wrapper = wrappers.remove(observer);
            if (wrapper == null) {
                wrappers.values().remove(observer);
            }
            super.removeObserver(wrapper != null ? wrapper : observer);
        }
    }
}
