/*
 * Base for presenters that need coroutines and lifecycle callbacks. Coroutines started with launch
 * run on Dispatchers.IO under one shared Job, named by coroutineName.
 */
package com.galtenor.kxqp.ui.presenter.base

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class BasePresenterWithCoroutine<T : BasePresenterWithCoroutine.PresenterView>(val view: T) : CoroutineScope,
    LifecycleEventObserver {
    private val job = Job()
    /**
     * The getter builds a new context on each access but always reuses the same job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.IO + job + CoroutineName(coroutineName())

    open fun coroutineName(): String {
        return "coroutine"
    }

    /**
     * Runs during base construction, so a subclass override of attachView runs before that
     * subclass's own property initializers.
     */
    init {
        attachView(view)
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

    }

    open fun attachView(view: T) {
    }

    interface PresenterView {}
}
