/*
 * Subscribes an observer to a LiveDataBus key for a lifecycle owner, dropping the same observer
 * first.
 */
package app.boot

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.qualavik.LiveDataBus

/**
 * 观察指定Key：若已有观察者则先移除该observer并重置Generation，再重新订阅
 */
fun observeKey(
    key: String,
    owner: LifecycleOwner,
    observer: Observer<in Any>
) {

    val event = LiveDataBus.get().with<Any>(key)

    // 如果发现key已经存在那么就先移除引用
    if (event.hasObservers()) {
        // removeObserver drops only this observer, so re-observing with another owner avoids
        // LiveData's exception for one observer on two lifecycles.
        event.removeObserver(observer)
    }

    // 重置LiveData对象的Generation
    event.resetGeneration()

    // 添加生命周期感知订阅
    event.observe(owner, observer)
}
