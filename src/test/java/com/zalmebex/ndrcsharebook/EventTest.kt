package com.zalmebex.ndrcsharebook

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lcw.library.imagepicker.activity.ImagePickerActivity
import com.zalmebex.ndrcsharebook.ui.ActThinkingActivity
import com.zalmebex.ndrcsharebook.ui.MainActivity
import com.zalmebex.ndrcsharebook.ui.RecommendVideoActivity
import com.zalmebex.ndrcsharebook.ui.WebActivity2
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.net.URLDecoder

/** The 思享汇 event screen, what it opens, and the event video upload with its recommendation. */
@Config(qualifiers = "h2000dp") // a tall screen: the event's header and its rows, and the home list down to the event
class EventTest : AppTest() {
    private val event = "思享汇:数字经济专题讲座"
    private val question = "请问讲座有回放吗?"

    /** Taps the list row (or the view itself when it is in no list) that shows [text]. */
    private fun tap(root: View, text: String) {
        var v = viewWithText(root, text)!!
        while (v.parent !is RecyclerView && v.parent is View && !v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /** From the home page: taps the event's news row. */
    private fun openEvent(main: MainActivity = loggedInMain()): ActThinkingActivity {
        idleUntil("the event on the home page") { event in visibleTexts(main) }
        // the home page reloads its list as its channel tabs show
        settle()
        tap(main.window.decorView, event)
        val act = follow(main, ActThinkingActivity::class.java)
        idleUntil("the event's questions") { question in visibleTexts(act) }
        // and the event screen asks for its QR code beside its questions
        settle()
        return act
    }

    /** The intent of the [cls] screen that [from] starts for a result (the record of earlier starts is passed over). */
    private fun startedForResult(from: Activity, cls: Class<*>): Intent {
        var next: Intent? = null
        idleUntil("${cls.simpleName} to start") { next = shadowOf(from).nextStartedActivityForResult?.intent; next?.component?.className == cls.name }
        return next!!
    }

    private fun scan(main: MainActivity, text: String): SimpleCaptureActivity {
        Thread.sleep(600)
        main.findViewById<View>(R.id.scan_img).performClick()
        val scanner = follow(main, SimpleCaptureActivity::class.java)
        scan(scanner, text)
        return scanner
    }



    /** The event opens from its home news row with its header and questions; its video tab shows its videos. */
    @Test
    fun openEvent_headerAndTabs() {
        val act = openEvent()
        val texts = visibleTexts(act)
        assertTrue(texts.containsAll(listOf("思享汇", event, "王教授", "2020-06-01 14:00", "未填报")))
        // no video account, no floating upload button
        assertFalse(act.findViewById<View>(R.id.layout).isShown)
        act.findViewById<View>(R.id.tv_click_video).performClick()
        idleUntil("the event's videos") { "讲座回放" in visibleTexts(act) }
        assertTrue(question !in visibleTexts(act))
    }

    /** A question is asked from the bar shown on first open; an empty one is refused; the new one heads the list. */
    @Test
    fun askQuestion_headsTheList() {
        val act = openEvent()
        val bar = act.findViewById<View>(R.id.lly_thinking_ask)
        tap(bar, "发送")
        assertEquals("请输入内容", latestToast())
        val input = (bar as ViewGroup).getChildAt(0).let { (it as ViewGroup).getChildAt(0) as EditText }
        input.setText("会后能拿到讲义吗?")
        tap(bar, "发送")
        idleUntil("the question in the list") { input.text.isEmpty() && "会后能拿到讲义吗?" in visibleTexts(act) }
        assertEquals("提问成功", latestToast())
        val texts = visibleTexts(act)
        assertTrue(texts.indexOf("会后能拿到讲义吗?") < texts.indexOf(question))
    }

    /** Scanning the event's code signs in and opens the event; a second scan is refused. */
    @Test
    fun scanEventCode_signsInOnce() {
        val main = loggedInMain()
        val scanner = scan(main, "http://books.example:8081/sxh?sxhid=n3")
        val next = follow(scanner, ActThinkingActivity::class.java)
        assertEquals("n3", next.intent.getStringExtra("id"))
        assertEquals("签到成功", latestToast())
        assertTrue(scanner.isFinishing)
        idleUntil("the event's header") { next.findViewById<View>(R.id.tv_click_person) != null }
        next.findViewById<View>(R.id.tv_click_person).performClick()
        // 张三 asked the question shown before: the participants show in its place
        idleUntil("me among the participants") { visibleTexts(next).let { "张三" in it && question !in it } }

        follow(scan(main, "http://books.example:8081/sxh?sxhid=n3"), ActThinkingActivity::class.java)
        assertEquals("您已签到", latestToast())
    }

    /** The event's QR code is shown in a dialog. */
    @Test
    fun qrCode_shownInDialog() {
        val act = openEvent()
        act.findViewById<View>(R.id.img_qrcode).performClick()
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<ImageView>(R.id.qrcode) != null)
    }

    /** Error path of the sign-in and the QR code: the code of an unknown event still opens the screen with the server's message; it has no QR code. */
    @Test
    fun unknownEventCode_noQrCode() {
        val scanner = scan(loggedInMain(), "sxhid=n404")
        val act = follow(scanner, ActThinkingActivity::class.java)
        assertEquals("活动不存在", latestToast())
        act.findViewById<View>(R.id.img_qrcode).performClick()
        assertEquals("二维码获取失败", latestToast())
    }

    /** The questionnaire page records the answers; back on the event the header shows 已填报. */
    @Test
    fun questionnaire_filledShowsOnEvent() {
        val act = openEvent()
        tap(act.window.decorView, "未填报")
        val intent = startedForResult(act, WebActivity2::class.java)
        assertEquals(220, intent.getIntExtra("iseIn", 0))
        val controller = Robolectric.buildActivity(WebActivity2::class.java, intent).setup()
        // what the page's script does: read its #/?.. parameters, post the answers, then call the screen's bridge
        val page = intent.getStringExtra("url")!!
        assertTrue(page.contains("/sxh_question/"))
        val hash = page.substringAfter("#/?").split("&").associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val body = FormBody.Builder().add("informationId", hash["id"]!!).add("q1", "满意").add("q2", "希望多办几期").build()
        val answer = OkHttpClient().newCall(Request.Builder().url(hash["serverUrl"] + "m=App&c=Information&a=Fill&token=" + hash["token"])
            .post(body).build()).execute().body()!!.string()
        assertEquals(NetInfo.NET_OPERATION_SUCCESS, JSONObject(answer).getInt("status"))
        controller.get().setSur("1")
        Thread.sleep(600)
        controller.get().findViewById<View>(R.id.view_back).performClick()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()

        shadowOf(act).receiveResult(intent, Activity.RESULT_CANCELED, null)
        idleUntil("the event again, filled") { visibleTexts(act).let { question in it && "已填报" in it } }
    }

    /** An event video shows its publisher and opens in the H5 player, which the page can close. */
    @Test
    fun eventVideo_opensWithPublisher() {
        val act = openEvent()
        act.findViewById<View>(R.id.tv_click_video).performClick()
        idleUntil("the event's videos") { "讲座回放" in visibleTexts(act) }
        assertTrue("发布者:管理员 时间:2020-06-02 10:00" in visibleTexts(act))
        tap(act.window.decorView, "讲座回放")
        val intent = startedForResult(act, WebActivity2::class.java)
        assertTrue(intent.getStringExtra("url")!!.contains("/video_h5/index.html?id=ev1"))
        assertEquals(222, intent.getIntExtra("iseIn", 0))
        val controller = Robolectric.buildActivity(WebActivity2::class.java, intent).setup()
        controller.get().back()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
    }

    /** A user with a video account uploads a picked video for the event from the floating button and recommends it (empty text refused); the server holds both. */
    @Test
    fun uploadVideo_recommendReachesServer() {
        val act = openEvent(loggedInMain("13800000001", "admin123"))
        val button = act.findViewById<ViewGroup>(R.id.layout).getChildAt(0)
        assertTrue(button.isShown)
        val t = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5f, 5f, 0))
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 5f, 5f, 0))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.lly_choosePhoto).performClick()
        val pick = startedForResult(act, ImagePickerActivity::class.java)
        val picker = Robolectric.buildActivity(ImagePickerActivity::class.java, pick).setup().get()
        // the system's content picker hands back a video
        val video = File(RuntimeEnvironment.getApplication().filesDir, "clip.mp4").apply { writeBytes(ByteArray(5000) { (it % 97).toByte() }) }
        shadowOf(picker).receiveResult(shadowOf(picker).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(video)))
        idleUntil("the picker to finish") { picker.isFinishing }
        shadowOf(act).receiveResult(pick, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val rec = follow(act, RecommendVideoActivity::class.java)

        Thread.sleep(600)
        rec.findViewById<View>(R.id.submit).performClick()
        assertEquals("内容不能为空", latestToast())
        rec.type(R.id.et_content, "讲座精彩片段")
        Thread.sleep(600)
        rec.findViewById<View>(R.id.submit).performClick()
        idleUntil("the recommendation to be confirmed", 30) { "你已成功提交!点击确定返回" in dialogTexts() }

        val recommended = server.table("recs").last().asJsonObject
        assertEquals("讲座精彩片段", recommended["content"].asString)
        val stored = server.table("vods").map { it.asJsonObject }.single { it["vid"].asString == recommended["linkId"].asString }
        assertEquals(5000, stored["size"].asInt)
    }
}
