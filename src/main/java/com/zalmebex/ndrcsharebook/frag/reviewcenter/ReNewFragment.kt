/*
 * Shows a paged feed of comment threads, lets the user like, reply to and delete entries, and
 * opens the linked book or document. A load starts in getComments, goes through the presenter, and
 * comes back in getCommentsSuccess. There a RNFRunnable on ThreadPool flattens the JSON into rows
 * and sends message 1 or 2 to MyHandler, which fills items and redraws the MultiTypeAdapter.
 * Message 3, sent 300 ms later, clears the isRefresh guard. After a successful reply, comment or
 * delete, a RNFRunnable is posted to mHandler to edit items in place and then sends message 11 to
 * redraw. The fragment's page, totalPage, items and isRefresh are shared by all of these paths.
 */
package com.zalmebex.ndrcsharebook.frag.reviewcenter

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.maincomment.MainCommentBottomEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.maincomment.MainCommentBottomViewBinder
import com.zalmebex.ndrcsharebook.binder.maincomment.MainCommentContentViewBinder
import com.zalmebex.ndrcsharebook.binder.maincomment.MainCommentViewBinder
import com.zalmebex.ndrcsharebook.frag.base.BaseFragment
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentBottom
import com.zalmebex.ndrcsharebook.model.comment.CommentBottomEmpty
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.comment.MyCommentItem
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.ReNewPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.ReNewView
import com.zalmebex.ndrcsharebook.ui.BookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.EBookDetailsActivity
import com.zalmebex.ndrcsharebook.ui.NormativeDocumentActivity
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.DelCommentDialog
import com.zalmebex.ndrcsharebook.view.fldialog.ReplyCommentDialog
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import dmax.dialog.SpotsDialog
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.fragment_re_new.*
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONArray
import org.json.JSONException

/**
 * Implements the ReNewView callbacks that the presenter invokes. Loading is lazy: it starts only
 * once both the view is ready and the page is visible to the user.
 */
class ReNewFragment : BaseFragment<ReNewView, ReNewPresenter<ReNewView>>(), ReNewView {
    /**
     * Progress dialog used by showDialog and dismissDialog. It is made non-cancelable in
     * createDialog, so only dismissDialog closes it.
     */
    private var dialog: SpotsDialog? = null
    /**
     * Set in initUI. lazyLoad needs this flag and isRNVisible both true, so a visibility hint that
     * arrives before the view exists starts no request.
     */
    private var isPrepared = false
    private var isRNVisible = false
    private var isRefresh = false
    private var replyDialog: ReplyCommentDialog? = null
    /**
     * Set only from the total passed with a page-one result. It is compared with page to decide
     * when to turn off load-more and append the end marker.
     */
    private var totalPage = 0
    /**
     * Flattened rows of CircleItem, CommentItem, CommentBottom and the placeholder types. Each
     * redraw assigns this same list to adapter.items, so row positions given by the binders are
     * indexes into it.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter = MultiTypeAdapter()
    /**
     * Sent as the first element of every comments request.
     */
    private var type = "1"
    private val mHandler = MyHandler(this)
    /**
     * The page number starts at 1. Load-more increments it before the request, and refreshStop
     * decrements it again if the request fails.
     */
    private var page = 1
    /**
     * One-shot flag read by startRefresh. It is set by onRefresh and lazyLoad so the loading
     * placeholder shows only on a fresh first page, and startRefresh clears it after use.
     */
    private var isDownRefresh = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_re_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initUI sets isPrepared before initData reaches lazyLoad. If the
        // fragment is already visible, the first load starts here.
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): ReNewPresenter<ReNewView> {
        return ReNewPresenter()
    }

    private fun createDialog() {
        dialog = SpotsDialog(activity, R.style.Custom)
        dialog?.setCanceledOnTouchOutside(false)
        dialog?.setCancelable(false)
    }

    private fun initData() {
        setData()
        lazyLoad()
    }

    private fun setData() {
        initRecycleView()
    }

    private fun initRecycleView() {
        val contentBinder = MainCommentContentViewBinder()
        val commentBinder = MainCommentViewBinder()
        val binderBottom = MainCommentBottomViewBinder()
        val binderBottomEmpty = MainCommentBottomEmptyViewBinder()
        // The empty-state row is sized to 33/40 of the window height; for example, 1600 px gives
        // 1320 px.
        val binderEmpty = MainEmptyViewBinder(Utils.getWinHeight() * 33 / 40, R.color.white)
        // Tapping a comment row goes to clickComment, which picks either delete or reply from the
        // row's isDelete value.
        commentBinder.setLis(object : MainCommentViewBinder.OnClickLis {
            override fun commentClick(view: View, commentItem: CommentItem, position: Int) {
                clickComment(commentItem, position)
            }
        })
        contentBinder.setLis(object : MainCommentContentViewBinder.OnClickLis {
            override fun goodClick(view: View, circleItem: CircleItem, position: Int) {
                clickGood(circleItem, position)
            }

            override fun commentClick(view: View, circleItem: CircleItem, position: Int) {
                replyComment(circleItem, position)
            }

            override fun bookClick(view: View, circleItem: CircleItem, position: Int) {
                bjToDetails(circleItem)
            }

            override fun delClick(view: View, circleItem: CircleItem, position: Int) {
                delBJDialog(circleItem, position)
            }
        })
        // Every class placed in items must be registered here, or the adapter has no binder for
        // that row.
        adapter.register(CircleItem::class.java, contentBinder)
        adapter.register(CommentItem::class.java, commentBinder)
        adapter.register(EmptyBottom::class.java, binderEmpty)
        adapter.register(CommentBottom::class.java, binderBottom)
        adapter.register(CommentBottomEmpty::class.java, binderBottomEmpty)
        val manager = LinearLayoutManager(activity)
        rn_recycler_view?.layoutManager = manager
        rn_recycler_view?.adapter = adapter
        rn_refreshLayout?.setFloatRefresh(true)
        rn_refreshLayout?.setEnableOverScroll(false)
        rn_refreshLayout?.setOverScrollBottomShow(false)
        // A pull-down refresh resets to page one and re-arms the loading placeholder. If a request
        // is already running, getComments returns without starting another.
        rn_refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getComments()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // If a request is still in flight, this load-more only closes the footer spinner
                // and leaves page unchanged.
                if (isRefresh) {
                    rn_refreshLayout?.finishLoadmore()
                    return
                }
                page++
                getComments()
            }
        })
    }

    /**
     * A trimmed isDelete of "0" opens the delete menu, and any other value opens the reply dialog.
     * A null item or null flag only shows an error toast.
     */
    private fun clickComment(commentItem: CommentItem?, position: Int) {
        val isDetele = commentItem?.isDelete
        if (commentItem == null || isDetele == null) {
            ToastUtil.showToast("获取数据出错?")
            return
        }
        if (isDetele.trim() == "0") {
            delComment(commentItem, position)
        } else {
            replyComment(commentItem, position)
        }
    }

    /**
     * A trimmed isToped of "1" sends a like, and any other value sends a cancel. goodSuccess sets
     * the flag to "0" and goodCancelSuccess sets it back to "1", so repeated taps alternate.
     */
    private fun clickGood(circleItem: CircleItem?, position: Int) {
        val isGood = circleItem?.isToped
        if (circleItem == null || isGood == null) {
            ToastUtil.showToast("获取数据出错?")
            return
        }
        if (isGood.trim() == "1") {
            good(circleItem, position)
        } else {
            goodCancel(circleItem, position)
        }
    }

    /**
     * The confirmation dialog cannot be cancelled, so the user must pick a button. Only the right
     * button calls removeComment, whose success reloads from page one.
     */
    private fun delBJDialog(circleItem: CircleItem, position: Int) {
        val dialog = TwoBtnTitleDialog(activity)
        dialog.setmTitle("提示")
        dialog.setmContent("确定删除?")
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                dialog.dismiss()
            }

            override fun RightClick(view: View) {
                dialog.dismiss()
                removeComment(circleItem)
            }
        })
    }

    /**
     * Navigation happens only when isToDetail trims to "0" and Utils.isTextNull(linkId) returns
     * true. Type "1" opens book details, "2" opens e-book details, and any other type opens the
     * normative document screen. Every other case shows the same toast.
     */
    private fun bjToDetails(circleItem: CircleItem?) {
        val isToDetail: String? = circleItem?.isToDetail
        if (circleItem != null && isToDetail != null && Utils.isTextNull(circleItem.linkId)) {
            if (isToDetail.trim() == "0") {
                when (circleItem.type.trim()) {
                    "1" -> goBookAct(circleItem)
                    "2" -> goEBookAct(circleItem)
                    else -> goNDAct(circleItem)
                }
            } else {
                ToastUtil.showToast("该书已下架或者已删除")
            }
        } else {
            ToastUtil.showToast("该书已下架或者已删除")
        }
    }

    private fun goNDAct(circleItem: CircleItem) {
        val intent = Intent(activity, NormativeDocumentActivity::class.java)
        intent.putExtra("id", circleItem.linkId.trim())
        startActivity(intent)
    }

    private fun goEBookAct(circleItem: CircleItem) {
        val intent = Intent(activity, EBookDetailsActivity::class.java)
        intent.putExtra("id", circleItem.linkId.trim())
        startActivity(intent)
    }

    private fun goBookAct(circleItem: CircleItem) {
        val intent = Intent(activity, BookDetailsActivity::class.java)
        intent.putExtra("id", circleItem.linkId.trim())
        // Book details also gets an empty cut_url extra, and the other two screens get only the
        // id.
        intent.putExtra("cut_url", "")
        startActivity(intent)
    }

    /**
     * Shows a one-entry menu, and clicking any entry deletes. The path is remove, then the
     * presenter, then removeSuccess, which posts RNFRunnable mark 0 with this position.
     */
    private fun delComment(commentItem: CommentItem, position: Int) {
        val ss = arrayOf("删除")
        val dialog = DelCommentDialog(activity, ss, null)
        dialog.isTitleShow(false).itemTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_f33c3c)).show()
        dialog.setOnOperItemClickL { _, _, _, _ ->
            dialog.dismiss()
            remove(commentItem, position)
        }
    }

    /**
     * The dialog is reused and its text cleared on each open. mark is 1 for a CircleItem (a new
     * comment) and 2 for a CommentItem (a reply). commentSuccess uses it
     * to choose the insert path.
     */
    private fun replyComment(model: Any?, position: Int) {
        // The dialog is created once and reused. Its listener is replaced on every open, so send
        // always uses the latest model and position.
        if (replyDialog == null) {
            replyDialog = ReplyCommentDialog(activity, null)
        }
        replyDialog?.getmContentEd()?.setText("")
        var mark = 1
        if (model is CommentItem) {
            val userName = model.userName?.trim()
            if (!TextUtils.isEmpty(userName)) {
                replyDialog?.hintText("回复 $userName")?.show()
            } else {
                replyDialog?.hintText("我来说两句~")?.show()
            }
            mark = 2
        } else if (model is CircleItem) {
            LogUtils.e("------circleItem----->>$model")
            replyDialog?.hintText("我来说两句~")?.show()
        }
        // The listener captures mark, model and position from this call. Only an exactly empty
        // string is rejected, and any other text goes to comment.
        replyDialog?.setLis(object : ReplyCommentDialog.onClickLis {
            override fun send(view: View?, s: String) {
                if ("" == s) {
                    ToastUtil.showToast("请输入内容?")
                } else {
                    comment(mark, model, s, position)
                }
            }
        })
    }

    /**
     * Runs on the ThreadPool thread from RNFRunnable mark 3. Rows go to the handler as message 1,
     * which replaces the list. On a parse error refreshStop is posted; with page 1 that shows the
     * "no comments" placeholder.
     */
    private fun oneAddComments(adsArray: JSONArray) {
        val objects = ArrayList<Any>()
        try {
            addCommentToList(objects, adsArray)
            val message = Message.obtain()
            message.what = 1
            message.obj = objects
            mHandler.sendMessage(message)
        } catch (e: JSONException) {
            e.printStackTrace()
            mHandler.post { refreshStop() }
        }
    }

    /**
     * Same as oneAddComments, but message 2 appends the rows. On a parse error refreshStop rolls
     * page back by one.
     */
    private fun mostAddComments(adsArray: JSONArray) {
        val objects = ArrayList<Any>()
        try {
            addCommentToList(objects, adsArray)
            val message = Message.obtain()
            message.what = 2
            message.obj = objects
            mHandler.sendMessage(message)
        } catch (e: JSONException) {
            e.printStackTrace()
            mHandler.post { refreshStop() }
        }
    }

    /**
     * Flattens each CircleItem into the row, then its items, then a CommentBottom footer. Example:
     * two circles with 2 and 0 items give 6 rows: Circle, C, C, Bottom, Circle, Bottom. A
     * JSONException aborts the whole page.
     */
    private fun addCommentToList(objects: MutableList<Any>, adsArray: JSONArray) {
        // All entries are parsed before any row is added, so a bad entry leaves objects empty and
        // no message is sent.
        val list = ArrayList<CircleItem>()
        for (i in 0 until adsArray.length()) {
            val jsonObject = adsArray.getJSONObject(i)
            val circleItem = CircleItem(jsonObject)
            list.add(circleItem)
        }
        for (i in 0 until list.size) {
            objects.add(list[i])
            val subItems = list[i].getItems()
            if (subItems != null) {
                if (subItems.size > 0) {
                    objects.addAll(subItems)
                }
            }
            // A footer is added after every circle, even one with no sub items.
            objects.add(CommentBottom("空"))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes pending messages and posted runnables. A RNFRunnable already running on
        // ThreadPool can still send to mHandler, where the weak reference and isRemoving checks
        // apply.
        clearHandler()
    }

    private fun initUI() {
        isPrepared = true
    }

    /**
     * Each time the page becomes visible, page one is reloaded through lazyLoad, provided the view
     * has been prepared.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            isRNVisible = true
            lazyLoad()
        } else {
            isRNVisible = false
        }
    }

    private fun lazyLoad() {
        if (isPrepared && isRNVisible) {
            page = 1
            // isRefresh is cleared before getComments, so a visibility reload is not blocked by a
            // request still in flight.
            isRefresh = false
            isDownRefresh = true
            getComments()
        }
    }

    private fun clearHandler() {
        // A null token removes every callback and message queued on this handler.
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Parses pages (3, 4) on ThreadPool; row edits (0, 1, 5) are posted to mHandler and run on the
     * main thread, then post message 11 so MyHandler redraws the adapter.
     * Mark 0 removes, 1 adds a reply, 3 and 4 flatten page one or a later page, 5 adds a top-level
     * comment. The fragment is held weakly and skipped once hidden.
     */
    private class RNFRunnable(aty: ReNewFragment, private val any: Any?, private val mark: Int?) : Runnable {
        private val atyInstance: WeakReference<ReNewFragment> = WeakReference<ReNewFragment>(aty)

        override fun run() {
            val fragment: ReNewFragment? = atyInstance.get()
            // Nothing is done once the fragment is gone or hidden. A skipped mark 3 or 4 sends no
            // message, so isRefresh stays set until the next reset by lazyLoad, stopRefresh or
            // exitLogin.
            if (fragment == null || fragment.isHidden) {
                return
            }
            when (mark) {
                0 -> remove(fragment, any)
                1 -> addReply(fragment, any)
                3 -> fragment.oneAddComments(any as JSONArray)
                4 -> fragment.mostAddComments(any as JSONArray)
                5 -> addComments(fragment, any)
            }
        }

        /**
         * The list is [position, reply]. It walks back from position to the nearest CircleItem at
         * index i and inserts the reply at i + 1 as the new top child, clearing isIs_top on the
         * previous first child. For example, with the circle at 3, the reply goes to 4 and the old
         * row 4 moves to 5. Reaching a MyCommentItem first only redraws. A position past the end
         * also only redraws.
         */
        private fun addReply(aty: ReNewFragment, any: Any?) {
            if (any == null) {
                return
            }
            @Suppress("UNCHECKED_CAST") val list = any as MutableList<Any>
            val intValue = list[0] as Int
            val item = list[1] as CommentItem //回复item
            if (aty.items.size - 1 < intValue) {
                aty.mHandler.sendEmptyMessage(11)
                return
            }
            for (i in intValue downTo 0) {
                val row = aty.items[i]
                //先找到该回复属于哪个评论
                if (row is CircleItem) {
                    if (i + 1 > 0) {
                        val commentPosition = i + 1
                        val submitComment = aty.items[commentPosition]
                        item.isIs_top = true
                        if (submitComment is CommentItem) {
                            submitComment.isIs_top = false
                            aty.items[commentPosition] = submitComment
                        }
                    }
                    aty.items.add(i + 1, item)
                    //跟新size
                    val itemCount = row.itemCount
                    // itemCount is a string, and only a numeric value is bumped, for example "2"
                    // to "3". removeAt and add at index i put the edited row back in the same
                    // slot.
                    if (Utils.isNum(itemCount.trim())) {
                        row.itemCount = (itemCount.trim().toInt() + 1).toString()
                        aty.items.removeAt(i)
                        aty.items.add(i, row)
                    }
                    aty.mHandler.sendEmptyMessage(11)
                    break
                } else if (row is MyCommentItem) {
                    aty.mHandler.sendEmptyMessage(11)
                    break
                }
            }
        }

        /**
         * The list is [comment, position], where position is the CircleItem row. The new comment
         * becomes the top child, and the row after the circle loses isIs_top if it is a
         * CommentItem. Example: [Circle("0"), Bottom] at 0 becomes [Circle("1"), C, Bottom]. The
         * backward walk then finds the circle and increments its count.
         */
        private fun addComments(aty: ReNewFragment, any: Any?) {
            if (any == null) {
                return
            }
            @Suppress("UNCHECKED_CAST") val list = any as MutableList<Any>
            val item = list[0] as CommentItem//评论item
            val intValue = list[1] as Int
            if (intValue + 1 > 0) {
                val row = aty.items[intValue]
                if (row !is CommentItem) {
                    item.isIs_top = true
                    val commentPosition = intValue + 1
                    val submitComment = aty.items[commentPosition]
                    if (submitComment is CommentItem) {
                        submitComment.isIs_top = false
                        aty.items[commentPosition] = submitComment
                    }
                }
            }
            aty.items.add(intValue + 1, item)
            if (aty.items.size - 1 < intValue) {
                LogUtils.e("---33333333--->>")
                aty.mHandler.sendEmptyMessage(11)
                return
            }
            for (i in intValue downTo 0) {
                val row = aty.items[i]
                if (row is CircleItem) {
                    LogUtils.e("---000000--->>")
                    //跟新size
                    val itemCount = row.itemCount
                    if (Utils.isNum(itemCount.trim())) {
                        LogUtils.e("---1111111--->>")
                        row.itemCount = (itemCount.trim().toInt() + 1).toString()
                        aty.items.removeAt(i)
                        aty.items.add(i, row)
                    }
                    aty.mHandler.sendEmptyMessage(11)
                    break
                } else if (row is MyCommentItem) {
                    LogUtils.e("---2222222--->>")
                    aty.mHandler.sendEmptyMessage(11)
                    break
                }
            }
        }

        /**
         * Removes the row at the given position. If the row now before that index is not a
         * CommentItem, the deleted row was the first child, so the row moving into its place
         * becomes top. Example: [Circle("2"), C1, C2, Bottom] with position 1 becomes
         * [Circle("1"), C2, Bottom], and C2 becomes top. The backward walk then decrements the
         * circle's count.
         */
        private fun remove(aty: ReNewFragment, any: Any?) {
            if (any == null) {
                return
            }
            val intValue = any as Int
            aty.items.removeAt(intValue)
            if (intValue > 0) {
                val previousRow = aty.items[intValue - 1]
                if (previousRow !is CommentItem) {
                    val nextRow = aty.items[intValue]
                    if (nextRow is CommentItem) {
                        nextRow.isIs_top = true
                        aty.items[intValue] = nextRow
                    }
                }
            }
            // When the index now lies past the end, this returns before the walk, and no message
            // 11 is sent from here.
            if (aty.items.size - 1 < intValue) {
                return
            }
            for (i in intValue downTo 0) {
                val row = aty.items[i]
                if (row is CircleItem) {
                    LogUtils.e("-----4342342---->>")
                    val itemCount = row.itemCount
                    if (Utils.isNum(itemCount.trim())) {
                        LogUtils.e("-----4543535---->>")
                        row.itemCount = (itemCount.trim().toInt() - 1).toString()
                        aty.items.removeAt(i)
                        aty.items.add(i, row)
                    }
                    aty.mHandler.sendEmptyMessage(11)
                    break
                } else if (row is MyCommentItem) {
                    aty.mHandler.sendEmptyMessage(11)
                    break
                }
            }
        }
    }

    /**
     * Handler() binds to the Looper of the thread that constructs the fragment. Message codes: 1
     * is page one, 2 is a later page, 3 releases the request guard, 10 hides the keyboard and 11
     * redraws.
     */
    private class MyHandler(aty: ReNewFragment) : Handler() {
        private val atyInstance: WeakReference<ReNewFragment> = WeakReference<ReNewFragment>(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val fragment: ReNewFragment? = atyInstance.get()
            // Messages that arrive after the fragment is collected or while it is being removed
            // are dropped.
            if (fragment == null || fragment.isRemoving) {
                return
            }
            when (msg.what) {
                1 -> pageIsOneAddData(msg, fragment)
                2 -> pageNoOneAddData(msg, fragment)
                3 -> setRefresh(fragment)
                10 -> hideKey(fragment)
                11 -> refreshRecyclerView(fragment)
            }
        }

        private fun refreshRecyclerView(aty: ReNewFragment) {
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            // Every row edit hides the soft keyboard 200 ms after the redraw, for example after
            // sending a reply.
            sendEmptyMessageDelayed(10, 200)
        }

        fun hideKey(aty: ReNewFragment) {
            Utils.hideKey(aty.rn_recycler_view)
        }

        fun setRefresh(aty: ReNewFragment) {
            aty.isRefresh = false
        }

        /**
         * Appends the parsed rows to items. When page equals totalPage, load-more is turned off
         * and a CommentBottomEmpty end marker is added; for example, totalPage 3 reached on page
         * 3.
         */
        fun pageNoOneAddData(msg: Message, aty: ReNewFragment) {
            @Suppress("UNCHECKED_CAST") val collection = msg.obj as List<Any>
            if (!collection.isEmpty()) {
                aty.items.addAll(collection)
                aty.rn_refreshLayout?.finishLoadmore()
                aty.rn_refreshLayout?.setEnableLoadmore(true)
            }
            if (aty.page == aty.totalPage) {
                LogUtils.e("------比一页多------>>")
                aty.rn_refreshLayout?.setEnableLoadmore(false)
                val commentBottomEmpty = CommentBottomEmpty("空")
                aty.items.add(commentBottomEmpty)
            }
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            // isRefresh stays true for 300 ms after the rows are shown. A load-more during that
            // window only closes its footer.
            sendEmptyMessageDelayed(3, 300)
        }

        /**
         * Replaces items only when the page has rows; with an empty page the current rows stay as
         * they are. If there is one page in total, the end marker is appended and load-more is
         * turned off.
         */
        fun pageIsOneAddData(msg: Message, aty: ReNewFragment) {
            @Suppress("UNCHECKED_CAST") val collection = msg.obj as List<Any>
            if (!collection.isEmpty()) {
                aty.items.clear()
                aty.rn_refreshLayout?.finishRefreshing()
                aty.rn_refreshLayout?.setEnableLoadmore(true)
                aty.items.addAll(collection)
            }
            if (aty.page == aty.totalPage) {
                LogUtils.e("------只有一页------>>")
                aty.rn_refreshLayout?.setEnableLoadmore(false)
                val commentBottomEmpty = CommentBottomEmpty("空")
                aty.items.add(commentBottomEmpty)
            }
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(3, 300)
        }
    }

    private fun stopRefresh() {
        isRefresh = false
        items.clear()
        // Placeholder width is 15/10 of the window width; for example, 1080 px gives 1620. It
        // replaces all rows and turns off load-more.
        val emptyBottom = EmptyBottom("暂无评论", Utils.getWinWidth() * 15 / 10, 1)
        items.add(emptyBottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        rn_refreshLayout?.setEnableLoadmore(false)
        // The page number decides which spinner to finish: page 1 finishes the pull refresh, and
        // any other page finishes the load-more footer.
        if (page == 1) {
            rn_refreshLayout?.finishRefreshing()
        } else {
            rn_refreshLayout?.finishLoadmore()
        }
    }

    override fun exitLogin() {
        // Releases the request guard before leaving for login, using NET_EXIT_LOGIN.
        isRefresh = false
        endToLogin(activity, NetInfo.NET_EXIT_LOGIN)
    }

    override fun startRefresh() {
        // Only a first-page load armed by onRefresh or lazyLoad swaps the rows for the loading
        // placeholder. Load-more pages and removeCommentSuccess reloads keep the current rows.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...", Utils.getWinWidth() * 15 / 10)
            items.add(emptyBottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * On page one a failure replaces the list with the empty placeholder. On later pages the page
     * number is rolled back and the guard released.
     */
    override fun refreshStop() {
        if (page == 1) {
            stopRefresh()
        } else {
            page--
            isRefresh = false
            rn_refreshLayout?.finishLoadmore()
        }
    }

    /**
     * isRefresh allows only one request at a time. It is cleared by message 3, stopRefresh,
     * refreshStop or exitLogin. The request list order is [type, page as string].
     */
    private fun getComments() {
        if (isRefresh) {
            return
        }
        isRefresh = true
        val list = ArrayList<Any>()
        list.add(type)
        list.add(page.toString())
        mPresenter?.getComments(list)
    }

    /**
     * totalPage is recorded only from a page-one result. Parsing runs on ThreadPool with mark 3
     * for page one and mark 4 for later pages.
     */
    override fun getCommentsSuccess(total: Int, adsArray: JSONArray) {
        if (page == 1) {
            totalPage = total
            ThreadPool.go(RNFRunnable(this, adsArray, 3))
        } else {
            ThreadPool.go(RNFRunnable(this, adsArray, 4))
        }
    }

    override fun showDialog() {
        dialog?.show()
    }

    override fun dismissDialog() {
        dialog?.dismiss()
    }

    override fun showSuccess(msg: String) {
        ToastUtil.showToast(msg)
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun getFail(msg: String) {
        ToastUtil.showToast(msg)
    }

    /**
     * The request list is [id, position, kind], where kind is 1 when the trimmed type is "1" and 2
     * otherwise. A null id returns without a request.
     */
    private fun remove(commentItem: CommentItem, position: Int) {
        val id = commentItem.id?.trim()
        if (id == null) {
            return
        }
        val list = ArrayList<Any>()
        list.add(id)
        list.add(position)
        list.add(if (commentItem.type.trim() == "1") 1 else 2)
        mPresenter?.remove(list)
    }

    override fun removeSuccess(position: Int) {
        // Posted to mHandler rather than ThreadPool, so the row removal runs on the handler's
        // thread.
        mHandler.post(RNFRunnable(this, position, 0))
    }

    /**
     * Mark 1 sends [1, kind, position, circle id, content], and mark 2 sends [2, kind, position,
     * commentId, content, userId]. Null ids become "". If the model does not match the mark, the
     * list stays empty but is still sent.
     */
    private fun comment(mark: Int, model: Any?, content: String, position: Int) {
        val list = ArrayList<Any>()
        if (mark == 1) {
            if (model is CircleItem) {
                val id: String = model.id?.trim() ?: ""
                list.add(mark)
                val cType = model.type?.trim()
                list.add(if ("1" == cType) 1 else 2)
                list.add(position)
                list.add(id)
                list.add(content)
            }
        } else {
            if (model is CommentItem) {
                val commentId: String = model.commentId?.trim() ?: ""
                val userId: String = model.userId?.trim() ?: ""
                list.add(mark)
                val cType = model.type?.trim()
                list.add(if ("1" == cType) 1 else 2)
                list.add(position)
                list.add(commentId)
                list.add(content)
                list.add(userId)
            }
        }
        mPresenter?.comment(list)
    }

    /**
     * Mark 1 inserts a new top-level comment under the circle at position. Any other mark inserts
     * a reply under the comment's parent circle.
     */
    override fun commentSuccess(commentItem: CommentItem, mark: Int, position: Int) {
        replyDialog?.dismiss()
        if (mark == 1) {
            threadAddComment(commentItem, position)
        } else {
            threadAddReply(commentItem, position)
        }
    }

    private fun threadAddComment(commentItem: CommentItem, position: Int) {
        val list = ArrayList<Any>()
        // The order is [comment, position], matching how addComments reads list[0] and list[1].
        list.add(commentItem)
        list.add(position)
        mHandler.post(RNFRunnable(this, list, 5))
    }

    private fun threadAddReply(commentItem: CommentItem, position: Int) {
        val list = ArrayList<Any>()
        // The order is [position, reply], the reverse of threadAddComment, matching addReply.
        list.add(position)
        list.add(commentItem)
        mHandler.post(RNFRunnable(this, list, 1))
    }

    private fun good(circleItem: CircleItem, position: Int) {
        val id = circleItem.id?.trim()
        if (id == null) {
            return
        }
        // The like request list is [id, circle, position, kind]. goodCancel builds the same
        // layout.
        val list = ArrayList<Any>()
        list.add(id)
        list.add(circleItem)
        list.add(position)
        list.add(if (circleItem.type.trim() == "1") 1 else 2)
        mPresenter?.good(list)
    }

    override fun goodSuccess(circleItem: CircleItem, position: Int) {
        // The flag is flipped even when topCount is not numeric. The count is then bumped (for
        // example "9" to "10") and the row redrawn only when topCount is numeric.
        circleItem.isToped = "0"
        val topCount = circleItem.topCount
        if (Utils.isNum(topCount.trim())) {
            circleItem.topCount = (topCount.trim().toInt() + 1).toString()
            items[position] = circleItem
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private fun goodCancel(circleItem: CircleItem, position: Int) {
        val id = circleItem.id?.trim()
        if (id == null) {
            return
        }
        val list = ArrayList<Any>()
        list.add(id)
        list.add(circleItem)
        list.add(position)
        list.add(if (circleItem.type.trim() == "1") 1 else 2)
        mPresenter?.goodCancel(list)
    }

    override fun goodCancelSuccess(circleItem: CircleItem, position: Int) {
        // Mirror of goodSuccess: the flag goes back to "1" and a numeric count drops by one, for
        // example "10" to "9".
        circleItem.isToped = "1"
        val topCount = circleItem.topCount
        if (Utils.isNum(topCount.trim())) {
            circleItem.topCount = (topCount.trim().toInt() - 1).toString()
            items[position] = circleItem
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private fun removeComment(circleItem: CircleItem) {
        val id = circleItem.id?.trim()
        if (id == null) {
            return
        }
        // The request list is [id, kind]. No position is sent, because success reloads everything.
        val list = ArrayList<Any>()
        list.add(id)
        list.add(if (circleItem.type.trim() == "1") 1 else 2)
        mPresenter?.removeComment(list)
    }

    override fun removeCommentSuccess() {
        // Reloads from page one. isDownRefresh is not set here, so the current rows stay until the
        // new page replaces them, and a request already in flight makes getComments return without
        // loading.
        page = 1
        getComments()
    }

    private fun initClick() {

    }
}
