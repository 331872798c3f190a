/*
 * Stand-in of NYBus (com.mindorks.nybus, not served by any registry), written from the app's calls:
 * marks a one-argument method that receives the events posted on its channels. Kotlin, so that the
 * app's two forms, channelId = "x" and channelId = ["x", ...], both compile (see the pom's kotlinc flags).
 */
package com.mindorks.nybus.annotation

import com.mindorks.nybus.thread.NYThread

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.FUNCTION)
annotation class Subscribe(vararg val channelId: String = ["default"], val threadType: NYThread = NYThread.POSTING)
