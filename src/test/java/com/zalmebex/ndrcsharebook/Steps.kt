package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.app.Dialog
import android.os.Looper
import android.support.v4.view.GravityCompat
import android.support.v4.view.ViewPager
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.NumberPicker
import android.widget.TextView
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import com.zhy.http.okhttp.OkHttpUtils
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/* Steps of a person using the app's screens, shared by the tests. */

/** Runs the main looper, letting the app's delayed messages (its handlers wait 100-500 ms) come due, until [done] holds. */
internal fun await(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20000
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        if (done()) return
        Thread.sleep(20)
    }
    fail("timed out waiting for $what")
}

/**
 * Runs the app, its delayed messages included, until no request and no pool task has been on its way for 600 ms of
 * its clock: what the screens show then is what no request that they sent earlier can still change. The main looper
 * waits while a pool task runs, as the tasks change lists that the screens lay out.
 */
internal fun settle() {
    val calls = OkHttpUtils.getInstance().okHttpClient.dispatcher()
    val pool = ThreadPool.instances as ThreadPoolExecutor?
    fun pooled() = pool != null && (pool.activeCount > 0 || pool.queue.isNotEmpty())
    fun busy() = calls.runningCallsCount() + calls.queuedCallsCount() > 0 || pooled()
    var quiet = 0
    val end = System.currentTimeMillis() + 20000
    while (quiet < 12) {
        if (System.currentTimeMillis() > end) fail("timed out waiting for the app's requests to end")
        val before = busy()
        while (pooled() && System.currentTimeMillis() < end) Thread.sleep(5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        quiet = if (before || busy()) 0 else quiet + 1
        if (quiet == 0) Thread.sleep(20)
    }
}

internal fun views(root: View): Sequence<View> = sequence {
    if (!root.isShown) return@sequence
    yield(root)
    if (root is ViewGroup) for (i in 0 until root.childCount) yieldAll(views(root.getChildAt(i)))
}

internal fun texts(root: View?): List<String> =
    if (root == null) emptyList() else views(root).filterIsInstance<TextView>().map { it.text.toString() }.filter { it.isNotBlank() }.toList()

/** A person's tap, a moment after the last one (the app's click filter lets through only taps more than 500 ms apart), on [v] or the nearest view around it that listens for clicks; a view that is not shown can't be tapped. */
internal fun tap(v: View?) {
    if (!v!!.isShown) fail("$v is not shown")
    moment()
    var x: View? = v
    while (x != null && !x.hasOnClickListeners()) x = x.parent as? View
    (x ?: v).performClick()
}

private fun moment() {
    Thread.sleep(510)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(510))
}

/** Taps the shown text [text] under [root], that is the nearest view holding it that reacts to taps (or its list row). */
internal fun tapText(root: View, text: String) {
    var v: View = shownText(root, text) ?: return fail("'$text' is not shown in ${texts(root)}")
    while (!v.hasOnClickListeners()) {
        val list = v.parent as? AdapterView<*>
        if (list != null) {
            moment()
            list.performItemClick(v, list.getPositionForView(v), 0)
            return
        }
        v = v.parent as? View ?: return fail("'$text' does not react to taps")
    }
    tap(v)
}

/** The first view showing [text] under [root], laid out first. */
internal fun viewWithText(root: View, text: String): View? {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    return shownText(root, text)
}

internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

/** The dialog on screen, if one shows. */
internal fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** Taps the confirming button of the dialog on screen, once it is attached and listens. */
internal fun confirmDialog() {
    shadowOf(Looper.getMainLooper()).idle()
    tap(dialog()!!.findViewById(R.id.tv_dialog_confirm))
}

internal fun dialogTexts(): List<String> = texts(dialog()?.window?.decorView)

/** Taps [button] on the dialog in front, once it is on the screen (its buttons are wired when its window attaches). */
internal fun answer(button: String) {
    shadowOf(Looper.getMainLooper()).idle()
    tapText(dialog()!!.window!!.decorView, button)
}

/** Turns the picker's wheel to [index], once it shows (a loading dialog may come first), and confirms; gives the choices the wheel offered. */
internal fun pick(index: Int): List<String> {
    fun wheels() = dialog()?.window?.decorView?.let { views(it).filterIsInstance<NumberPicker>().toList() }.orEmpty()
    await("the picker") { wheels().isNotEmpty() }
    val wheel = wheels().first()
    wheel.value = index
    answer("确定")
    return wheel.displayedValues.toList()
}

/** The camera and decoder are a device: the scanner's result handler gets the decoded [text], as they hand it on. */
internal fun scan(scanner: SimpleCaptureActivity, text: String) {
    SimpleCaptureActivity::class.java.getDeclaredMethod("finishWithResult", String::class.java)
        .apply { isAccessible = true }.invoke(scanner, text)
}

/** Hands [from]'s result to [to], the screen that started it, as Android does when [from] has closed. */
internal fun returnTo(to: Activity, from: Activity) {
    if (!from.isFinishing) fail("${from.javaClass.simpleName} is still open")
    shadowOf(to).receiveResult(from.intent, shadowOf(from).resultCode, shadowOf(from).resultIntent)
}

fun tapText(activity: Activity, text: String) = tapText(activity.window.decorView, text)

/** The shown text view under [root] whose text is [text], or null. */
fun shownText(root: View, text: String): TextView? = views(root).filterIsInstance<TextView>().firstOrNull { it.text.toString() == text }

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
    for (list in views(root).filterIsInstance<RecyclerView>().toList()) for (i in 0 until (list.adapter?.itemCount ?: 0)) {
        list.scrollToPosition(i)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        shownText(root, text)?.let { return it }
    }
    error("no \"$text\" in the lists on the screen")
}

/** Whether [text] is in the shown lists under [root], scrolling them as a person does. */
fun listShows(root: View, text: String) = runCatching { scrollTo(root, text) }.isSuccess

/** Whether [main]'s drawer of business classes is open. */
fun drawerOpen(main: Activity) = main.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END)

/** The list row that holds [v]. */
fun rowOf(v: View): View = if (v.parent is RecyclerView) v else rowOf(v.parent as View)
