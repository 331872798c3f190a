/* What a person does on the screens (look for a text, tap, scroll a list) and what the device does meanwhile (frames, time), for the job tests. */
package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The shown text view under [root] whose text is [text], or null. */
fun shownText(root: View, text: String): TextView? {
    if (!root.isShown) return null
    if (root is TextView && root.text.toString() == text) return root
    if (root is ViewGroup) for (i in 0 until root.childCount) shownText(root.getChildAt(i), text)?.let { return it }
    return null
}

/** Taps [v] as a person does: later than the click filter's 500 ms, on the nearest view that listens for clicks. */
fun tap(v: View) {
    Thread.sleep(600)
    var x: View? = v
    while (x != null && !x.hasOnClickListeners()) x = x.parent as? View
    (x ?: v).performClick()
}

fun tapText(root: View, text: String) = tap(shownText(root, text) ?: error("no \"$text\" on the screen"))

fun tapText(activity: Activity, text: String) = tapText(activity.window.decorView, text)

/** The window of the dialog shown last, if it is still showing. */
fun shownDialog(): View? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView

/** Lets the app's time run on (animations, delayed messages) and network answers arrive, until [done] holds. */
fun settleUntil(what: String, seconds: Int = 20, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what (last toast: ${org.robolectric.shadows.ShadowToast.getTextOfLatestToast()})")
}

fun shows(root: View, vararg texts: String) = texts.all { shownText(root, it) != null }

fun shows(activity: Activity, vararg texts: String) = shows(activity.window.decorView, *texts)

/** Taps the tab titled [title] and plays the frames a device draws while [pager] scrolls to that page (its scroll takes at most 600 ms). */
fun tapTab(root: View, pager: ViewPager, title: String) {
    tapText(root, title)
    repeat(50) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16)); pager.computeScroll() }
}

/** Scrolls the shown lists under [root] row by row, as a person looks for [text], until it is on the screen. */
fun scrollTo(root: View, text: String): TextView {
    shownText(root, text)?.let { return it }
    val lists = mutableListOf<RecyclerView>()
    fun walk(v: View) {
        if (!v.isShown) return
        if (v is RecyclerView) lists.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    for (list in lists) for (i in 0 until (list.adapter?.itemCount ?: 0)) {
        list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        shownText(root, text)?.let { return it }
    }
    error("no \"$text\" in the lists on the screen")
}

/** Waits until [from] starts an activity and checks that it is [cls]; the intent it sent. */
fun <T : Activity> started(from: Activity, cls: Class<T>): Intent {
    var next: Intent? = null
    settleUntil("${cls.simpleName} to start") { next = shadowOf(from).nextStartedActivity; next != null }
    org.junit.Assert.assertEquals(cls.name, next!!.component!!.className)
    return next!!
}

/** Whether [text] is in the shown lists under [root], scrolling them as a person does. */
fun listShows(root: View, text: String) = runCatching { scrollTo(root, text) }.isSuccess

/** The list row that holds [v]. */
fun rowOf(v: View): View = if (v.parent is RecyclerView) v else rowOf(v.parent as View)
