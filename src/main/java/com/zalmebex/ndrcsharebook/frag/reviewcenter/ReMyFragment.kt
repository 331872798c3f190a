/*
 * Shows a paged list of comment posts, each followed by its replies and a footer row, and lets the
 * user like, reply to, delete and open the item each post links to. Requests go to ReMyPresenter
 * as positional argument lists, and results return through the ReMyView callbacks overridden here.
 * A page of JSON is parsed on ThreadPool by RMFRunnable, then handed to MyHandler, which fills
 * items and redraws the MultiTypeAdapter on the handler's thread. Row edits after a successful
 * reply or delete are also posted to mHandler, and they change items in place instead of
 * reloading. The fields page, totalPage, isRefresh and isDownRefresh are shared across these
 * paths. Loading starts only once the view exists and the fragment is visible.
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
import android.widget.AdapterView
import com.flyco.dialog.listener.OnOperItemClickL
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
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.ReMyPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.ReMyView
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
import kotlinx.android.synthetic.main.fragment_re_my.*
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

/**
 * @文件描述 我的评论
 */
class ReMyFragment : BaseFragment<ReMyView, ReMyPresenter<ReMyView>>(), ReMyView {

    /**
     * Set once the view exists. lazyLoad needs it together with isRMVisible, so no request runs
     * before the RecyclerView and refresh layout are bound.
     */
    private var isPrepared: Boolean = false
    private var isRMVisible: Boolean = false


    /**
     * Guard that lets only one list request run at a time; see getComments for who clears it.
     */
    private var isRefresh: Boolean = false
    /**
     * Modal progress dialog built in createDialog; showDialog and dismissDialog toggle it.
     */
    private var dialog: SpotsDialog? = null

    /**
     * Built on the first reply and reused afterwards; see replyComment.
     */
    private var replyDialog: ReplyCommentDialog? = null

    /**
     * Page count from the page-one response. When page reaches it, load-more is switched off and
     * an end row is added.
     */
    private var totalPage: Int = 0
    /**
     * Flat row list that the adapter and every row edit share. Posts, replies, footers and
     * placeholders sit here in display order, so a position passed by a binder indexes straight
     * into it.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter: MultiTypeAdapter = MultiTypeAdapter()

    /**
     * Fixed list kind, sent as the first request argument for every page.
     */
    private var type: String = "3"

    /**
     * Handler() binds to the looper of the thread that builds the fragment. Parsed pages and
     * redraws reach items through it.
     */
    private val mHandler: MyHandler = MyHandler(this@ReMyFragment)
    /**
     * 1-based page of the latest request. It is raised before a load-more and rolled back if that
     * load fails.
     */
    private var page: Int = 1
    /**
     * True when the next startRefresh should replace the list with a loading placeholder;
     * startRefresh clears it.
     */
    private var isDownRefresh: Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_re_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // initUI must set isPrepared before initData calls lazyLoad, so a fragment that is already
        // visible loads here.
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): ReMyPresenter<ReMyView> {
        return ReMyPresenter()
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
        initRecyclerView()
    }

    private fun initRecyclerView() {
        // Each row class maps to exactly one binder, and a row of an unregistered class cannot be
        // shown.
        val contentView = MainCommentContentViewBinder()
        val commentView = MainCommentViewBinder()
        val commentBottom = MainCommentBottomViewBinder()
        val commentBBottom = MainCommentBottomEmptyViewBinder()
        // The empty-row height is 33/40 of the window height, for example 1920 * 33 / 40 = 1584.
        val emptyView = MainEmptyViewBinder(Utils.getWinHeight() * 33 / 40, R.color.white)

        // Taps on a reply row go to clickComment. Taps on a post's buttons go to the four handlers
        // below.
        commentView.setLis(object : MainCommentViewBinder.OnClickLis {
            override fun commentClick(view: View, commentItem: CommentItem, position: Int) {
                clickComment(commentItem, position)
            }

        })

        contentView.setLis(object : MainCommentContentViewBinder.OnClickLis {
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
                delBJDialog(circleItem)
            }
        })

        adapter.register(CircleItem::class.java, contentView)
        adapter.register(CommentItem::class.java, commentView)
        adapter.register(EmptyBottom::class.java, emptyView)
        adapter.register(CommentBottom::class.java, commentBottom)
        adapter.register(CommentBottomEmpty::class.java, commentBBottom)

        val manager = LinearLayoutManager(activity)
        rm_recycler_view?.layoutManager = manager
        rm_recycler_view?.adapter = adapter

        rm_refreshLayout?.setFloatRefresh(true)
        rm_refreshLayout?.setEnableOverScroll(false)
        rm_refreshLayout?.setOverScrollBottomShow(false)


        // Pull-down restarts at page one and asks for the loading placeholder; load-more only
        // advances the page.
        rm_refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getComments()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // While a request is pending, the extra load-more gesture is only closed, so page
                // is not raised twice.
                if (isRefresh) {
                    rm_refreshLayout?.finishLoadmore()
                    return
                }
                page++
                getComments()
            }
        })
    }

    private fun clickComment(commentItem: CommentItem?, position: Int) {
        // An isDelete that trims to "0" opens the delete menu, any other value opens the reply
        // dialog, and null shows an error toast. For example, " 0 " trims to "0" and leads to
        // delComment.
        when {
            commentItem?.isDelete == null -> ToastUtil.showToast("获取数据出错?")
            commentItem.isDelete?.trim { it <= ' ' } != "0" -> replyComment(commentItem, position)
            else -> delComment(commentItem, position)
        }
    }

    private fun clickGood(circleItem: CircleItem?, position: Int) {
        // An isToped of "1" sends a like and any other non-null value cancels one. goodSuccess and
        // goodCancelSuccess set the opposite value, so the two requests alternate.
        when {
            circleItem?.isToped == null -> ToastUtil.showToast("获取数据出错?")
            circleItem.isToped?.trim { it <= ' ' } != "1" -> goodCancel(circleItem, position)// 已赞
            else -> good(circleItem, position)//未赞
        }
    }

    /**
     * Confirms deletion of a whole post. Only the right button calls removeComment, and neither an
     * outside touch nor back closes the dialog.
     */
    private fun delBJDialog(circleItem: CircleItem) {
        val twoBtn = TwoBtnTitleDialog(activity)
        twoBtn.setmTitle("提示")
        twoBtn.setmContent("确定删除?")
        twoBtn.setmLeft("取消")
        twoBtn.setmRight("确定")
        twoBtn.show()
        twoBtn.setCanceledOnTouchOutside(false)
        twoBtn.setCancelable(false)
        twoBtn.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                twoBtn.dismiss()
            }

            override fun RightClick(view: View) {
                twoBtn.dismiss()
                removeComment(circleItem)
            }

        })
    }

    private fun bjToDetails(circleItem: CircleItem) {
        // The linked item opens only when isToDetail trims to "0" and Utils.isTextNull(linkId)
        // returns true; otherwise the same toast shows. A null isToDetail also gets the toast,
        // because the safe call yields null, which is not "0". After that, type "1" opens book
        // details, "2" the e-book screen, and anything else the normative document screen.
        when {
            circleItem.isToDetail?.trim { it <= ' ' } != "0" -> ToastUtil.showToast("该书已下架或者已删除")
            !Utils.isTextNull(circleItem.linkId) -> ToastUtil.showToast("该书已下架或者已删除")
            else -> when {
                circleItem.type.trim { it <= ' ' } == "1" -> goBookAct(circleItem)
                circleItem.type.trim { it <= ' ' } == "2" -> goEBookAct(circleItem)
                else -> goNDAct(circleItem)
            }
        }
    }

    private fun goNDAct(circleItem: CircleItem) {
        // Each of the three screens receives the trimmed linkId under the key "id".
        val intent = Intent(activity, NormativeDocumentActivity::class.java)
        intent.putExtra("id", circleItem.linkId.trim { it <= ' ' })
        startActivity(intent)
    }

    private fun goEBookAct(circleItem: CircleItem) {
        val intent = Intent(activity, EBookDetailsActivity::class.java)
        intent.putExtra("id", circleItem.linkId.trim { it <= ' ' })
        startActivity(intent)
    }

    private fun goBookAct(circleItem: CircleItem) {
        val intent = Intent(activity, BookDetailsActivity::class.java)
        intent.putExtra("id", circleItem.linkId.trim { it <= ' ' })
        // Only BookDetailsActivity also receives an empty cut_url extra.
        intent.putExtra("cut_url", "")
        startActivity(intent)
    }

    private fun delComment(commentItem: CommentItem, position: Int) {
        // A one-entry menu. Tapping its entry dismisses the menu and calls remove with the tapped
        // row's position.
        val ss = arrayOf("删除")
        val delDialog = DelCommentDialog(activity, ss, null)
        delDialog.isTitleShow(false)
                .itemTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_f33c3c))
                .show()
        delDialog.setOnOperItemClickL(object : OnOperItemClickL {
            override fun onOperItemClick(view: AdapterView<*>?, view1: View?, i: Int, l: Long) {
                delDialog.dismiss()
                remove(commentItem, position)
            }
        })
    }

    /**
     * One dialog is reused. Its text is cleared and its listener replaced on every open, so send
     * always uses the latest target and position. For a CommentItem with a blank user name, the
     * dialog shows the default hint. mark is 1 for a post and 2 for a reply.
     */
    private fun replyComment(target: Any?, position: Int) {

        if (replyDialog == null) replyDialog = ReplyCommentDialog(activity, null)
        replyDialog?.getmContentEd()?.setText("")

        var mark = 1
        when (target) {
            is CommentItem -> {
                mark = 2
                if (!TextUtils.isEmpty(target.userName?.trim()))
                    replyDialog?.hintText("回复 " + target.userName?.trim())?.show()
                else replyDialog?.hintText("我来说两句~")?.show()
            }
            is CircleItem -> {
                LogUtils.e("------circleItem----->>" + target.toString())
                replyDialog?.hintText("我来说两句~")?.show()
            }
        }

        // Input is not trimmed, so only an exactly empty string is refused. The dialog stays open
        // until commentSuccess dismisses it.
        replyDialog?.setLis(object : ReplyCommentDialog.onClickLis {
            override fun send(view: View?, content: String) {
                if ("" == content) ToastUtil.showToast("请输入内容?") else {
                    comment(mark, target, content, position)
                }
            }
        })
    }

    /**
     * Runs on ThreadPool for pages after the first. The rows go to MyHandler as message 2, so
     * items changes only on the handler's thread. A parse error posts refreshStop, which rolls
     * page back.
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
     * Same as mostAddComments, but for page one, sent as message 1. A parse error here reaches
     * stopRefresh and shows the empty placeholder.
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
     * Every element is parsed before any row is added, so a bad element throws with objects left
     * untouched. Each post is then followed by its replies and one CommentBottom footer. For
     * example, two posts with two and zero replies give six rows: post, reply, reply, footer,
     * post, footer.
     */
    @Throws(JSONException::class)
    private fun addCommentToList(objects: MutableList<Any>, adsArray: JSONArray) {
        val circleItems = ArrayList<CircleItem>()
        for (i in 0 until adsArray.length()) {
            val jsonObject: JSONObject = adsArray.getJSONObject(i)
            circleItems.add(CircleItem(jsonObject))
        }

        for (i in circleItems.indices) {
            objects.add(circleItems[i])
            val commentItems = circleItems[i].getItems()
            if (commentItems != null && commentItems.size > 0) {
                objects.addAll(commentItems)
            }
            val commentBottom = CommentBottom("空")
            objects.add(commentBottom)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropping queued work keeps delayed redraws, keyboard hides and row edits away from the
        // destroyed view. A dropped message 3 leaves isRefresh set until lazyLoad clears it.
        clearHandler()
    }

    private fun initUI() {
        isPrepared = true
    }


    /**
     * Each time the hint turns true, lazyLoad reloads from page one.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>$isVisibleToUser")
        when (isVisibleToUser) {
            true -> {
                isRMVisible = true
                lazyLoad()
            }
            else -> isRMVisible = false
        }
    }

    private fun lazyLoad() {
        // lazyLoad also clears isRefresh, so a guard left by an earlier dropped request cannot
        // block this reload.
        if (isPrepared && isRMVisible) {

            page = 1
            isRefresh = false
            isDownRefresh = true
            getComments()
        }
    }


    private fun clearHandler() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Used when page one fails. Every row is replaced by the "暂无评论" placeholder and load-more is
     * disabled. A window 1080 wide passes 1080 * 15 / 10 = 1620.
     */
    private fun stopRefresh() {
        isRefresh = false
        items.clear()
        val emptyBottom = EmptyBottom("暂无评论", Utils.getWinWidth() * 15 / 10, 1)
        items.add(emptyBottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        rm_refreshLayout?.setEnableLoadmore(false)
        if (page == 1) rm_refreshLayout?.finishRefreshing() else rm_refreshLayout?.finishLoadmore()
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
     * Deletes one reply. The presenter receives the id, the row position, and a type flag that is
     * 1 when type trims to "1" and 2 otherwise. A null item or id does nothing.
     */
    private fun remove(commentItem: CommentItem?, position: Int) {

        val id = commentItem?.id ?: return
        val list = ArrayList<Any>()
        list.add(id.trim())
        list.add(position)
        list.add(if ("1" == commentItem.type.trim()) 1 else 2)
        mPresenter?.remove(list)
    }

    override fun removeSuccess(position: Int) {
        // Code 0 removes the row at position on the handler's thread instead of reloading the
        // list.
        mHandler.post(RMFRunnable(this@ReMyFragment, position, 0))
    }

    // mark 1: comment on a post (CircleItem), otherwise: reply to a comment (CommentItem)
    private fun comment(mark: Int, model: Any?, content: String, position: Int) {
        // Positional arguments: mark, type flag, position, id, content, plus the userId at the end
        // for a reply. When model does not match mark, the list stays empty and is still passed
        // on.
        val list = ArrayList<Any>()
        if (mark == 1) {
            if (model is CircleItem) {
                val id = model.id?.trim() ?: ""
                list.add(mark)
                list.add(if ("1" == model.type?.trim()) 1 else 2)
                list.add(position)
                list.add(id)
                list.add(content)
            }
        } else if (model is CommentItem) {
            val commentId = model.commentId?.trim() ?: ""
            val userId = model.userId?.trim() ?: ""
            list.add(mark)
            list.add(if ("1" == model.type?.trim()) 1 else 2)
            list.add(position)
            list.add(commentId)
            list.add(content)
            list.add(userId)
        }
        mPresenter?.comment(list)
    }

    override fun commentSuccess(commentItem: CommentItem, mark: Int, position: Int) {

        // The new row is inserted locally, with no reload.
        replyDialog?.dismiss()
        when (mark) {
            1 -> threadAddComment(commentItem, position)
            else -> threadAddReply(commentItem, position)
        }
    }

    private fun threadAddComment(commentItem: CommentItem, position: Int) {
        // The order item, then position, matches what addComments reads.
        val list = ArrayList<Any>()
        list.add(commentItem)
        list.add(position)
        mHandler.post(RMFRunnable(this@ReMyFragment, list, 5))
    }

    private fun threadAddReply(commentItem: CommentItem, position: Int) {
        // The order is reversed here, position then item, which matches what addReply reads.
        val list = ArrayList<Any>()
        list.add(position)
        list.add(commentItem)
        mHandler.post(RMFRunnable(this@ReMyFragment, list, 1))
    }

    override fun exitLogin() {
        // The guard is released before switching to login with NetInfo.NET_EXIT_LOGIN.
        isRefresh = false
        endToLogin(activity, NetInfo.NET_EXIT_LOGIN)
    }

    override fun startRefresh() {
        // Only the first start after a pull-down or lazyLoad shows the "正在加载..." row. Clearing
        // isDownRefresh keeps load-more starts from wiping the rows already shown.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...", Utils.getWinWidth() * 15 / 10)
            items.add(emptyBottom)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * A failure on page one swaps in the empty placeholder. On later pages the counter is rolled
     * back and the guard released.
     */
    override fun refreshStop() {
        if (page == 1) stopRefresh() else {
            page--
            isRefresh = false
            rm_refreshLayout?.finishLoadmore()
        }
    }

    private fun getComments() {
        // Only one list request runs at a time. The guard is cleared by message 3, by stopRefresh,
        // by refreshStop, by exitLogin, or by lazyLoad.
        if (isRefresh) return else isRefresh = true

        // The presenter receives type, then the page as a string, for example ["3", "2"] for the
        // second page.
        val list = ArrayList<Any>()
        list.add(type)
        list.add(page.toString())
        mPresenter?.getComments(list)
    }

    override fun getCommentsSuccess(total: Int, adsArray: JSONArray) {
        // totalPage is updated only from page one. Parsing runs on ThreadPool with code 3 for page
        // one and code 4 for later pages.
        if (page == 1) {
            totalPage = total
            ThreadPool.go(RMFRunnable(this@ReMyFragment, adsArray, 3))
        } else ThreadPool.go(RMFRunnable(this, adsArray, 4))
    }


    private fun good(circleItem: CircleItem?, position: Int) {
        // Positional arguments: trimmed id, the item, its position, and a type flag (1 for type
        // "1", else 2).
        val id = circleItem?.id ?: return
        val list = ArrayList<Any>()
        list.add(id.trim())
        list.add(circleItem)
        list.add(position)
        list.add(if ("1" == circleItem.type.trim()) 1 else 2)
        mPresenter?.good(list)
    }

    override fun goodSuccess(circleItem: CircleItem, position: Int) {
        // isToped becomes "0" and the like count goes up, for example "12" to "13". The adapter
        // redraws only when the count is numeric, although isToped changes on the object either
        // way.
        circleItem.isToped = "0"
        val countText: String = circleItem.topCount?.trim()!!
        if (Utils.isNum(countText)) {
            val num = countText.toInt() + 1
            circleItem.topCount = num.toString() + ""
            items[position] = circleItem
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun goodCancel(circleItem: CircleItem?, position: Int) {
        val id = circleItem?.id ?: return
        val list = ArrayList<Any>()
        list.add(id.trim())
        list.add(circleItem)
        list.add(position)
        list.add(if ("1" == circleItem.type.trim()) 1 else 2)
        mPresenter?.goodCancel(list)
    }

    override fun goodCancelSuccess(circleItem: CircleItem, position: Int) {
        // The reverse of goodSuccess: isToped goes back to "1" and "13" becomes "12".
        circleItem.isToped = "1"
        val countText: String = circleItem.topCount?.trim()!!
        if (Utils.isNum(countText)) {
            val num = countText.toInt() - 1
            circleItem.topCount = num.toString() + ""
            items[position] = circleItem
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun removeComment(circleItem: CircleItem?) {
        // Deletes a whole post, passing its id and the type flag.
        val id = circleItem?.id ?: return
        val list = ArrayList<Any>()
        list.add(id.trim())
        list.add(if ("1" == circleItem.type.trim()) 1 else 2)
        mPresenter?.removeComment(list)
    }

    override fun removeCommentSuccess() {
        // Reloads from page one instead of editing rows. isDownRefresh is not set, so no loading
        // row appears, and nothing runs if a request is already pending.
        page = 1
        getComments()
    }

    private fun initClick() {}

    /**
     * Holds the fragment weakly and drops messages while the fragment is being removed. Codes: 1
     * adds page-one rows, 2 adds later-page rows, 3 releases the request guard, 10 hides the
     * keyboard, 11 redraws and then hides the keyboard.
     */
    private class MyHandler(aty: ReMyFragment) : Handler() {

        private val atyInstance: WeakReference<ReMyFragment> = WeakReference(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val myFragment: ReMyFragment = atyInstance.get() ?: return
            if (myFragment.isRemoving) return
            when (msg.what) {
                1 -> pageIsOneAddData(msg, myFragment)
                2 -> pageNoOneAddData(msg, myFragment)
                3 -> setRefresh(myFragment)
                10 -> hideKey(myFragment)
                11 -> refreshRecyclerView(myFragment)
            }
        }

        /**
         * Follows every row edit. The keyboard opened by the reply dialog is hidden 200 ms after
         * the redraw.
         */
        private fun refreshRecyclerView(aty: ReMyFragment) {
            aty.adapter.setItems(aty.items)
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(10, 200)
        }

        fun hideKey(aty: ReMyFragment) {
            Utils.hideKey(aty.rm_recycler_view)
        }

        fun setRefresh(aty: ReMyFragment) {
            // Reached 300 ms after a page is shown, so load-more gestures in that window are only
            // closed.
            aty.isRefresh = false
        }


        /**
         * Non-empty rows are appended and load-more is turned back on. When page equals totalPage,
         * load-more is switched off and an end row is added; with totalPage 3, that happens after
         * page 3.
         */
        fun pageNoOneAddData(msg: Message, aty: ReMyFragment) {
            val objects = msg.obj as List<Any>
            if (!objects.isEmpty()) {
                aty.items.addAll(objects)
                aty.rm_refreshLayout?.finishLoadmore()
                aty.rm_refreshLayout?.setEnableLoadmore(true)
            }

            if (aty.page == aty.totalPage) {
                LogUtils.e("------比一页多------>>")
                aty.rm_refreshLayout?.setEnableLoadmore(false)
                aty.items.add(CommentBottomEmpty("空"))
            }

            aty.adapter.setItems(aty.items)
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(3, 300)
        }

        /**
         * Rows are replaced only when page one has rows, so an empty page one leaves the current
         * rows, such as the loading placeholder, in place. If totalPage is 1, the end row follows
         * the posts.
         */
        fun pageIsOneAddData(msg: Message, aty: ReMyFragment) {
            val objects = msg.obj as List<Any>
            if (!objects.isEmpty()) {
                aty.items.clear()
                aty.rm_refreshLayout?.finishRefreshing()
                aty.rm_refreshLayout?.setEnableLoadmore(true)
                aty.items.addAll(objects)
            }

            if (aty.page == aty.totalPage) {
                LogUtils.e("------只有一页------>>")
                aty.rm_refreshLayout?.setEnableLoadmore(false)
                aty.items.add(CommentBottomEmpty("空"))
            }

            aty.adapter.setItems(aty.items)
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(3, 300)
        }

    }

    /**
     * Runs on ThreadPool for parsing and on the main thread for row edits, and is held only
     * weakly. Codes: 0 removes a reply row, 1 inserts a reply,
     * 3 parses page one, 4 parses a later page, 5 inserts a comment on a post. Redraws go back
     * through mHandler.
     */
    private class RMFRunnable(aty: ReMyFragment, private val any: Any?, private val mark: Int) : Runnable {

        private val atyInstance: WeakReference<ReMyFragment> = WeakReference(aty)

        override fun run() {
            // Nothing happens once the fragment is gone or hidden. A skipped code 3 or 4 never
            // reaches MyHandler, so isRefresh stays set until lazyLoad clears it.
            val myFragment: ReMyFragment = atyInstance.get() ?: return
            if (myFragment.isHidden) return
            when (mark) {
                0 -> remove(myFragment, any)
                1 -> addReply(myFragment, any)
                3 -> myFragment.oneAddComments(any as JSONArray)
                4 -> myFragment.mostAddComments(any as JSONArray)
                5 -> addComments(myFragment, any)
            }
        }

        /**
         * Walks back from the tapped reply to the nearest CircleItem header and inserts the new
         * reply right below it. For example, with rows [post, r1, r2, footer] and a tap on index
         * 2, the walk stops at 0, r1 loses its top flag, and the result is [post, new, r1, r2,
         * footer] with itemCount "2" becoming "3".
         */
        private fun addReply(aty: ReMyFragment, any: Any?) {
            if (any == null) return
            any as MutableList<*>
            val tappedPosition: Int = any[0] as Int
            val commentItem: CommentItem = any[1] as CommentItem

            // A tapped position past the end only redraws.
            if ((aty.items.size - 1) >= tappedPosition)
                for (i in tappedPosition downTo 0) {
                    val row: Any = aty.items[i]
                    if (row is CircleItem) {
                        var position = i + 1
                        if (position > 0) {
                            var submitComment: Any = aty.items[position]
                            commentItem.isIs_top = true
                            if (submitComment is CommentItem) {
                                submitComment.isIs_top = false
                                aty.items[position] = submitComment
                            }
                        }
                        aty.items.add(position, commentItem)

                        // The header sits at i, before the insert point i + 1, so its index is
                        // unchanged. The removeAt and add pair puts the same object back at i.
                        val countText = row.itemCount.trim()
                        if (Utils.isNum(countText)) {
                            val count = countText.toInt() + 1
                            row.itemCount = count.toString() + ""
                            aty.items.removeAt(i)
                            aty.items.add(i, row)
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    } else if (row is MyCommentItem) {
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    }
                }
            else aty.mHandler.sendEmptyMessage(11)
        }

        /**
         * circlePosition is the tapped post row, and the new comment goes directly below it. Rows
         * built by addCommentToList follow each post with at least a footer, so that index exists.
         * For example, for a post at 4 with its footer at 5, the comment takes index 5 and the
         * footer moves to 6; the footer is not a CommentItem, so nothing is demoted.
         */
        private fun addComments(aty: ReMyFragment, any: Any?) {
            if (any == null) return
            any as MutableList<*>
            val commentItem: CommentItem = any[0] as CommentItem
            val circlePosition: Int = any[1] as Int
            var position = circlePosition + 1
            if (position > 0) {
                val row: Any = aty.items[circlePosition]
                if (row !is CommentItem) {
                    commentItem.isIs_top = true
                    val submitComment: Any = aty.items[position]
                    if (submitComment is CommentItem) {
                        submitComment.isIs_top = false
                        aty.items[position] = submitComment
                    }
                }
            }

            aty.items.add(position, commentItem)

            // Walks back from circlePosition to the header to raise itemCount by one, then
            // redraws.
            if ((aty.items.size - 1) >= circlePosition) {
                for (i in circlePosition downTo 0) {
                    val row: Any = aty.items[i]
                    if (row is CircleItem) {
                        LogUtils.e("---000000--->>")
                        val countText = row.itemCount.trim()
                        if (Utils.isNum(countText)) {
                            LogUtils.e("---1111111--->>")
                            val count = countText.toInt() + 1
                            row.itemCount = count.toString() + ""
                            aty.items.removeAt(i)
                            aty.items.add(i, row)
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    } else if (row is MyCommentItem) {
                        LogUtils.e("---2222222--->>")
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    }
                }
            } else {
                LogUtils.e("---33333333--->>")
                aty.mHandler.sendEmptyMessage(11)
            }
        }

        /**
         * For example, removing index 1 from [post, r1, r2, footer] leaves [post, r2, footer]. The
         * row before is not a reply, so r2 becomes the top reply. The walk from index 1 then finds
         * the post at 0 and lowers itemCount from "2" to "1".
         */
        private fun remove(aty: ReMyFragment, any: Any?) {
            if (any == null) return
            any as Int

            aty.items.removeAt(any)

            // When the removed row was the first reply under its header, the next reply, if there
            // is one, takes over the top flag.
            if (any > 0) {
                val previousRow: Any = aty.items[any - 1]
                if (previousRow !is CommentItem) {
                    val nextRow: Any = aty.items[any]
                    if (nextRow is CommentItem) {
                        nextRow.isIs_top = true
                        aty.items[any] = nextRow
                    }
                }
            }


            // The walk starts at the row that moved into the removed slot and stops at the first
            // CircleItem or MyCommentItem.
            if ((aty.items.size - 1) >= any) for (i in any downTo 0) {
                val row: Any = aty.items[i]
                if (row is CircleItem) {
                    LogUtils.e("-----4342342---->>")
                    val countText = row.itemCount.trim()
                    if (Utils.isNum(countText)) {
                        LogUtils.e("-----4543535---->>")
                        val count = countText.toInt() - 1
                        row.itemCount = count.toString() + ""
                        aty.items.removeAt(i)
                        aty.items.add(i, row)
                    }
                    aty.mHandler.sendEmptyMessage(11)
                    return
                } else if (row is MyCommentItem) {
                    aty.mHandler.sendEmptyMessage(11)
                    return
                }
            }
        }


    }
}
