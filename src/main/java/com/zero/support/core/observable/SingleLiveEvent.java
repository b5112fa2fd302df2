package com.zero.support.core.observable;

import androidx.lifecycle.MutableLiveData;

/**
 * A live value for one-off events (messages): each value set is delivered to the observers.
 */
public class SingleLiveEvent<T> extends MutableLiveData<T> {
}
