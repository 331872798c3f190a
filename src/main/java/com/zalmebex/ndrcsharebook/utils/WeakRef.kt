package com.zalmebex.ndrcsharebook.utils

import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Holds the value weakly, so a suspended caller does not keep it alive.
 */
class WeakRef<T>(any: T) {

  private val weakRef: WeakReference<T> = WeakReference(any)

  // Cancels the calling coroutine once the referenced object has been collected
  suspend operator fun invoke(): T? = suspendCoroutine { continuation ->
    if (null == weakRef.get()) {
      throw CancellationException()
    }
    continuation.resume(weakRef.get())
  }
}
