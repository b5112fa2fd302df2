package com.zero.support.core.observable;

import androidx.lifecycle.MutableLiveData;

/**
 * A value that can be observed; getValue gives the current one.
 */
public class Observable<T> extends MutableLiveData<T> {
}
