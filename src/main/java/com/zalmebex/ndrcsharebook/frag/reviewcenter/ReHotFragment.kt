/*
 * Shows a paged feed of posts and their comments in a RecyclerView, and fetches pages through
 * ReHotPresenter once the view exists and the page is visible to the user. Each request to the
 * presenter is a positional list, and results come back through the ReHotView callbacks. JSON
 * pages are parsed on ThreadPool into a flat row list, then applied to items on MyHandler's thread
 * to either replace or extend it. Likes, comments, replies and comment deletions edit rows in
 * place and adjust the post's counters, while deleting a post reloads page 1. The isRefresh flag
 * blocks overlapping requests.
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
import com.zalmebex.ndrcsharebook.mvp.frag.presenter.ReHotPresenter
import com.zalmebex.ndrcsharebook.mvp.frag.view.ReHotView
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
import kotlinx.android.synthetic.main.fragment_re_hot.*
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.lang.ref.WeakReference

class ReHotFragment : BaseFragment<ReHotView,ReHotPresenter<ReHotView>>(),ReHotView{

    /**
     * Set by initUI during onViewCreated; lazyLoad fetches only when this and isRHVisible are both
     * true.
     */
    private var isPrepared: Boolean = false
    private var isRHVisible: Boolean = false
    /**
     * True from the moment getComments sends a request until MyHandler handles message 3, or until
     * refreshStop, stopRefresh or exitLogin clears it; while true, getComments and load-more do
     * nothing.
     */
    private var isRefresh: Boolean=false
    private var replyDialog: ReplyCommentDialog?=null  //评论弹窗
    /**
     * Assigned only from a page-1 response, then compared with page to decide when the last page
     * has been reached.
     */
    private var totalPage: Int=0 //总页数
    /**
     * Only when this is true does startRefresh swap the rows for a loading placeholder; it clears
     * itself there, so load-more requests keep the rows already shown.
     */
    private var isDownRefresh: Boolean=true //下拉刷新标志
    private var dialog: SpotsDialog?=null  //加载等待框

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_re_hot, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        createDialog()
        initUI()
        initClick()
        initData()
    }

    override fun createPresenter(): ReHotPresenter<ReHotView> = ReHotPresenter()


    private fun createDialog() {
        dialog= SpotsDialog(activity,R.style.Custom)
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
    /**
     * Shared row list behind the adapter, in the order post, its comments, its bottom row, next
     * post; every edit below relies on that order.
     */
    private var items: MutableList<Any>? = null  //适配器集合
    private var adapter:MultiTypeAdapter?=null    //适配器
    private var type: String?=null

    /**
     * Built at construction, so items, adapter and type outlive a destroyed view; type is always
     * sent as the first element of each fetch request.
     */
    init {
        items= ArrayList()
        adapter=MultiTypeAdapter()
        type="2"
    }

    private fun initRecyclerView() {
        val viewBinder = MainCommentContentViewBinder()  //内容对象
        val binderView = MainCommentViewBinder()  //评论对象
        val bottomView = MainCommentBottomViewBinder()  //底部对象
        val binderEmptyView = MainCommentBottomEmptyViewBinder()  //评论完成底部对象
        // Height is a fraction of the window height, e.g. 1920 * 33 / 40 = 1584 px.
        val emptyBinder = MainEmptyViewBinder(Utils.getWinHeight() * 33 / 40, R.color.white)  //空视图对象
        binderView.setLis(object : MainCommentViewBinder.OnClickLis{
            override fun commentClick(view: View, commentItem: CommentItem, position: Int) {
                clickComment(commentItem,position)
            }

        })
        viewBinder.setLis(object : MainCommentContentViewBinder.OnClickLis{
            override fun goodClick(view: View, circleItem: CircleItem, position: Int) {
                clickGood(circleItem,position)
            }

            override fun commentClick(view: View, circleItem: CircleItem, position: Int) {
                replyComment(circleItem,position)
            }

            override fun bookClick(view: View, circleItem: CircleItem, position: Int) {
                bjToDetails(circleItem)
            }

            override fun delClick(view: View, circleItem: CircleItem, position: Int) {
                delBJDialog(circleItem)
            }
        })
        // Each class that can appear in items needs a binder registered here, including the
        // placeholder and footer rows added later.
        adapter?.register(CircleItem::class.java,viewBinder)
        adapter?.register(CommentItem::class.java,binderView)
        adapter?.register(EmptyBottom::class.java,emptyBinder)
        adapter?.register(CommentBottom::class.java,bottomView)
        adapter?.register(CommentBottomEmpty::class.java,binderEmptyView)
        val manager = LinearLayoutManager(activity)
        rh_recycler_view?.setLayoutManager(manager)
        rh_recycler_view?.setAdapter(adapter)
        rh_refreshLayout?.setFloatRefresh(true)
        rh_refreshLayout?.setEnableOverScroll(false) //是否开启越界回弹功能 false
        rh_refreshLayout?.setOverScrollBottomShow(false)
        rh_refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Pull-to-refresh always restarts from page 1 and re-arms the loading placeholder.
                page=1
                isDownRefresh=true //下拉刷新标志置为true
                getComments()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                // If a fetch is already in flight, the footer is closed without advancing page, so
                // page stays in step with the request actually sent.
                if (isRefresh) {
                    rh_refreshLayout?.finishLoadmore()
                    return
                }
                // page is advanced before the request goes out; refreshStop rolls it back if the
                // request fails.
                page += 1
                getComments()
            }
        })
    }

    private fun clickComment(commentItem: CommentItem?, position: Int) {  //评论的点击
        // isDelete "0" opens the delete menu for the comment, any other value opens a reply, and
        // null shows an error toast.
        val code = commentItem?.isDelete
        if (null!=code){
            if ("0"==code.trim()) //我的评论  删除
                delComment(commentItem,position)
            else
                replyComment(commentItem,position)             //回复评论
        }else
            ToastUtil.showToast("获取数据出错?")

    }

    private fun clickGood(circleItem: CircleItem?, position: Int) {   //点赞的点击
        // isToped "1" means not yet liked, so the tap sends a like; any other value sends an
        // unlike.
        val code = circleItem?.isToped
        if (null!=code){
            if ("1"==code.trim()) //未点赞
                good(circleItem,position)  //点赞
            else
                goodCancel(circleItem,position)  //点赞取消
        }else
            ToastUtil.showToast("获取数据出错?")
    }

    private fun delBJDialog(circleItem: CircleItem?) {  //删除书籍
        val twoBtnDialog = TwoBtnTitleDialog(activity)
        twoBtnDialog.setmTitle("提示")
        twoBtnDialog.setmContent("确定删除?")
        twoBtnDialog.setmLeft("取消")
        twoBtnDialog.setmRight("确定")
        twoBtnDialog.show()
        twoBtnDialog.setCanceledOnTouchOutside(false)
        twoBtnDialog.setCancelable(false)
        twoBtnDialog.setLis(object : TwoBtnTitleDialog.onClickLis{
            override fun LeftClick(view: View) {
                twoBtnDialog.dismiss()
            }

            override fun RightClick(view: View) {
                twoBtnDialog.dismiss()
                removeComment(circleItem)
            }
        })
    }

    private fun bjToDetails(circleItem: CircleItem?) {  //去相应的详情
        // Navigation needs a non-null isToDetail and Utils.isTextNull(linkId) returning true;
        // otherwise the unavailable-book toast is shown.
        if (null!=circleItem?.isToDetail && Utils.isTextNull(circleItem.linkId)){
            if ("0"==circleItem.isToDetail!!.trim()){
                // type "1" opens the book page, "2" the e-book page, and any other value the
                // normative-document page; type is asserted non-null here.
                if ("1"==circleItem.type!!.trim()) //去书籍详情
                    goBookAct(circleItem)
                else if ("2"==circleItem.type!!.trim())
                    goEBookAct(circleItem)
                else
                    goNDAct(circleItem)
            }else
                ToastUtil.showToast("该书已下架或者已删除")
        }else
            ToastUtil.showToast("该书已下架或者已删除")
    }



    private fun goNDAct(circleItem: CircleItem) {  //去规范文档详情
        val i = Intent(activity, NormativeDocumentActivity::class.java)
        i.putExtra("id",circleItem.linkId!!.trim())  //唯一标识
        startActivity(i)
    }

    private fun goEBookAct(circleItem: CircleItem) {   //去电子书详情
        val i = Intent(activity, EBookDetailsActivity::class.java)
        i.putExtra("id",circleItem.linkId!!.trim())  //唯一标识
        startActivity(i)
    }

    private fun goBookAct(circleItem: CircleItem) {  //去书籍详情
        val i = Intent(activity, BookDetailsActivity::class.java)
        i.putExtra("id",circleItem.linkId!!.trim())  //唯一标识
        i.putExtra("cut_url","")
        startActivity(i)
    }

    private fun delComment(commentItem: CommentItem?,position: Int) {  //删除评论
        val ss = arrayOf("删除")
        val delDialog = DelCommentDialog(activity, ss, null)
        delDialog.isTitleShow(false).itemTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_f33c3c)).show()
        // The menu has a single entry, so tapping any item removes the comment.
        delDialog.setOnOperItemClickL { parent, view, index, id ->
            delDialog.dismiss()
            remove(commentItem,position)
        }
    }


    private fun replyComment(model: Any?, position: Int) {   //回复评论
        // One dialog is reused for all replies: its text is cleared on each open, and setLis below
        // replaces the listener so that send always uses the latest model and position.
        if (null==replyDialog) replyDialog= ReplyCommentDialog(activity,null)
        replyDialog?.getmContentEd()?.setText("")
        // mark is 1 when commenting on a post and 2 when replying to a comment; it travels through
        // comment() and comes back in commentSuccess.
        var mark=1  //1评论       2回复
        when (model) {
            is CommentItem -> {
                mark = 2
                // For a comment whose userName is blank, the dialog is not shown at all.
                if (!TextUtils.isEmpty(model.userName?.trim()))
                    replyDialog?.hintText("回复 ${model.userName?.trim()}")?.show()
            }
            is CircleItem -> {
                mark=1
                LogUtils.e("------circleItem----->>${model.toString()}")
                replyDialog?.hintText("我来说两句~")?.show()
            }
        }
        replyDialog?.setLis(object : ReplyCommentDialog.onClickLis{
            override fun send(v: View?, content: String?) {
                // Only an exactly empty string is rejected; whitespace-only content is sent.
                if ("" == content)
                    ToastUtil.showToast("请输入内容?")
                else
                    comment(mark,model,content!!,position)
            }

        })
    }




    /**
     * Runs on a ThreadPool thread. Parsed rows reach pageNoOneAddData as message 2. A
     * JSONException posts refreshStop, which undoes the page increment.
     */
    private fun mostAddComments(adsArray: JSONArray) {
        val objects: MutableList<Any>  = ArrayList()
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
     * Same as mostAddComments, except the rows go to pageIsOneAddData as message 1, which replaces
     * the list.
     */
    private fun oneAddComments(adsArray: JSONArray) {
        val objects: MutableList<Any> =ArrayList()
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
     * 添加动态
     */
    @Throws(JSONException::class)
    private fun addCommentToList(objects: MutableList<Any>?, adsArray: JSONArray) {
        // Example: two posts, with two comments and zero comments, become [post A, comment,
        // comment, bottom, post B, bottom].
        val circleItems: MutableList<CircleItem> =ArrayList()
        for (i in 0 until adsArray.length()) {
            val jsonObject:JSONObject=adsArray.getJSONObject(i)
            circleItems.add(CircleItem(jsonObject))
        }
        for (i in 0 until circleItems.size) {
            objects?.add(circleItems[i])
            //添加评论
            val items = circleItems[i].getItems()
            if (null != items) {
                if (items.size > 0) {
                    objects?.addAll(items)
                }
            }
            // Every post gets a bottom row, even when it has no comments.
            objects?.add(CommentBottom("空"))

        }

    }


    override fun onDestroyView() {
        super.onDestroyView()
        // Drops queued messages and posted edits so they do not touch views after this point.
        clearHandler()
    }


    private fun initUI() {
        isPrepared = true
    }


    /**
     * Visibility can be reported before the view exists; lazyLoad then returns early, and initData
     * tries again once the view is built.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        LogUtils.e("-----search----isVisibleToUser------->>$isVisibleToUser")
        if (isVisibleToUser) {
            isRHVisible = true
            lazyLoad()
        } else
            isRHVisible = false

    }

    private fun lazyLoad() {
        // Each time the page becomes visible with a view ready, it reloads from page 1.
        if (!isPrepared || !isRHVisible)  return
        page = 1
        isRefresh = false
        isDownRefresh=true //下拉刷新标志置为true
        getComments()
    }


    /**
     * Handler() binds to the looper of the thread that constructs the fragment; both RHFRunnable
     * and the parse methods use it to get back onto that thread.
     */
    private val mHandler = MyHandler(this)
    private fun clearHandler() {  //清空handler
        mHandler.removeCallbacksAndMessages(null)

    }
    /**
     * A nested (not inner) class that holds the fragment only through a WeakReference, so queued
     * messages do not keep it alive.
     */
    private class MyHandler(aty:ReHotFragment) : Handler(){
        private val atyInstance=WeakReference(aty)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty=atyInstance.get()
            // Messages arriving after the fragment is collected or while it is being removed are
            // ignored.
            if (null==aty || aty.isRemoving) return
            when (msg.what) {
                1 ->  pageIsOneAddData(msg,aty) //第一页添加数据
                2 ->  pageNoOneAddData(msg,aty)  //不是第一页添加数据
                3 ->  setRefresh(aty) //刷新状态
                10 -> hideKey(aty)//隐藏键盘
                11 ->  refreshRecyclerView(aty)
            }
        }

        fun hideKey(aty: ReHotFragment) {//隐藏键盘
            Utils.hideKey(aty.rh_recycler_view)
        }


        fun setRefresh(aty: ReHotFragment) {  //设置刷新状态
            aty.isRefresh=false   //取消刷新状态

        }

        /**
         * Appends a parsed page. When page equals totalPage, load-more is disabled and a
         * CommentBottomEmpty footer row is added; e.g. with totalPage 3, the footer appears after
         * page 3.
         */
        fun pageNoOneAddData(msg: Message, aty: ReHotFragment) {  //分页数据
            val data = msg.obj as List<Any>
            if (data.isNotEmpty()){
                aty.items!!.addAll(data)
                aty.rh_refreshLayout?.setEnableLoadmore(true)
                aty.rh_refreshLayout?.finishLoadmore()
            }
            if (aty.page==aty.totalPage){   //加载到最后一页  置为空
                LogUtils.e("------比一页多------>>")
                aty.rh_refreshLayout?.setEnableLoadmore(false)
                val empty= CommentBottomEmpty("空")
                aty.items!!.add(empty)
            }
            aty.adapter?.setItems(aty.items!!)
            aty.adapter?.notifyDataSetChanged()
            // Message 3 clears isRefresh 300 ms later, so pulls and load-mores during that window
            // are ignored.
            sendEmptyMessageDelayed(3,300)

        }



        /**
         * Replaces the rows only when the page is non-empty, and finishes the refresh header only
         * in that branch; an empty page leaves the earlier rows, such as the loading placeholder,
         * in place.
         */
        fun pageIsOneAddData(msg: Message, aty: ReHotFragment) { //第一页添加数据
            val data = msg.obj as List<Any>
            if (data.isNotEmpty()){//数据集合不是空的
                aty.items!!.clear()
                aty.rh_refreshLayout?.finishRefreshing()
                aty.rh_refreshLayout?.setEnableLoadmore(true)
                aty.items!!.addAll(data)
            }
            // A single-page feed (page 1, totalPage 1) gets the footer at once.
            if (aty.page==aty.totalPage){   //加载到最后一页  置为空
                LogUtils.e("------只有一页------>>")
                aty.rh_refreshLayout?.setEnableLoadmore(false)
                val empty= CommentBottomEmpty("空")
                aty.items!!.add(empty)
            }
            aty.adapter?.setItems(aty.items!!)
            aty.adapter?.notifyDataSetChanged()
            sendEmptyMessageDelayed(3,300)
        }

        /**
         * Message 11 redraws after row edits from RHFRunnable, then message 10 hides the keyboard
         * 200 ms later, after the reply dialog has been used.
         */
        private fun refreshRecyclerView(aty: ReHotFragment) { //刷新RecyclerView
            aty.adapter?.setItems(aty.items!!)
            aty.adapter?.notifyDataSetChanged()
            sendEmptyMessageDelayed(10,200)
        }

    }



    /**
     * Replaces all rows with the no-comments placeholder, whose height is width * 15 / 10, e.g.
     * 1080 px wide gives 1620 px, and closes whichever indicator matches the current page.
     */
    private fun stopRefresh() {  //停止刷新或者加载更多
        isRefresh=false   //可以刷新
        items!!.clear()
        val viewHeight= Utils.getWinWidth()* 15 /10   //根据屏幕宽度确定底部空视图的高度
        val bottom= EmptyBottom("暂无评论",viewHeight,1)
        items!!.add(bottom)
        adapter?.setItems(items!!)
        adapter?.notifyDataSetChanged()
        rh_refreshLayout?.setEnableLoadmore(false)
        if (1==page)
            rh_refreshLayout?.finishRefreshing()
        else
            rh_refreshLayout?.finishLoadmore()
    }

    override fun exitLogin() {  //退出登录
        isRefresh=false
        endToLogin(activity,NetInfo.NET_EXIT_LOGIN)
    }
    /**
     * 开始刷新
     */
    override fun startRefresh() {
        // Only the first call after isDownRefresh was set clears the rows and shows the loading
        // placeholder; later calls leave the list alone.
        if (isDownRefresh){
            isDownRefresh=false
            items!!.clear()
            val viewHeight= Utils.getWinWidth()* 15 /10   //根据屏幕宽度确定底部空视图的高度
            val bottom= EmptyBottom("正在加载...",viewHeight)
            items!!.add(bottom)
            adapter?.setItems(items!!)
            adapter?.notifyDataSetChanged()
        }
    }

    override fun refreshStop() {   //停止刷新
        isRefresh=false
        // On page 1 a failure shows the empty placeholder; otherwise page is decremented to undo
        // onLoadMore, e.g. a failed page 3 sets page back to 2, so the next load-more asks for
        // page 3 again.
        if (page==1)stopRefresh() else{
            page -= 1
            rh_refreshLayout?.finishLoadmore()
        }
    }

    private fun getComments() {  //获取评论
        if (isRefresh) return  //刷新不做操作
        isRefresh=true
        // Request layout: [type, page as a string].
        val list:MutableList<Any> = ArrayList()
        list.add(this@ReHotFragment.type!!)//类型
        list.add("${this@ReHotFragment.page}")//页数

        mPresenter?.getComments(list)
    }

    private var page:Int=1
    /**
     * Page 1 records the page count and is parsed by RHFRunnable as mark 3 (replace); later pages
     * use mark 4 (append).
     */
    override fun getCommentsSuccess(total: Int, adsArray: JSONArray) {
        if (this@ReHotFragment.page==1){  //第一页
            totalPage = total
            ThreadPool.go(RHFRunnable(this@ReHotFragment,adsArray,3))
        }else //不是第一页
            ThreadPool.go(RHFRunnable(this@ReHotFragment,adsArray,4))
    }

    override fun showDialog() { //展示等待框
        dialog?.show()
    }

    override fun dismissDialog() { //隐藏等待框
        dialog?.dismiss()
    }

    override fun showSuccess(msg: String) {  //操作成功
        ToastUtil.showToast(msg)
    }

    override fun showNetError() { //网络异常
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun showNetDataError() {//数据异常
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun getFail(msg: String) {  //请求失败
        ToastUtil.showToast(msg)
    }

    override fun removeSuccess(position: Int) { //删除评论
        ThreadPool.go(RHFRunnable(this@ReHotFragment,position,0))
    }

    private fun remove(commentItem: CommentItem?, position: Int) { //删除评论
        // Request layout: [trimmed comment id, row position, 1 if type is "1" else 2]; the
        // position comes back in removeSuccess to locate the row.
        if (null!=commentItem?.id){
            val list:MutableList<Any> = ArrayList()
            list.add(commentItem?.id!!.trim())  //唯一标识
            list.add(position)  //删除评论item  position
            list.add(if ("1"==commentItem?.type!!.trim()) 1 else 2)
            mPresenter?.remove(list)
        }
    }
    /**
     * mark is the value chosen in replyComment; 1 inserts a new comment under the post, and
     * anything else inserts a reply.
     */
    override fun commentSuccess(commentItem: CommentItem, mark: Int, position: Int) { //评论成功
        replyDialog?.dismiss()
        if (1==mark)  //评论
            threadAddComment(commentItem,position)
        else
            threadAddReply(commentItem,position)   //回复
    }

    private fun threadAddComment(commentItem: CommentItem, position: Int) { //给底部添加一条评论
        val list:MutableList<Any> =ArrayList()
        list.add(commentItem)  //评论对象
        list.add(position) //被评论的动态的position
        // Order is [comment, position], while threadAddReply uses [position, comment]; addComments
        // and addReply read them in those orders.
        ThreadPool.go(RHFRunnable(this@ReHotFragment,list,5))
    }

    private fun threadAddReply(commentItem: CommentItem, position: Int) {  //给底部添加一条回复
        val list:MutableList<Any> =ArrayList()
        list.add(position) //评论position
        list.add(commentItem) //评论对象
        ThreadPool.go(RHFRunnable(this@ReHotFragment,list,1))
    }

    /**
     * A post comment sends [1, type code, position, post id, content]; a reply sends [2, type
     * code, position, commentId, content, userId]. The type code is 1 for type "1" and 2
     * otherwise.
     */
    private fun comment(mark: Int, model: Any?,content:String,position: Int) { //评论
        val list:MutableList<Any> =ArrayList()
        if (mark==1){
            if (model is CircleItem){//评论
                val linkId=model.id?.trim() ?: ""
                list.add(1)
                list.add(if ("1"==model.type?.trim()) 1 else 2)
                list.add(position) //被评论的动态的position
                list.add(linkId)
                list.add(content)
            }
        }else{  //回复
            if (model is CommentItem){
                val linkId=model.commentId?.trim() ?: ""
                val userId=model.userId?.trim() ?: ""
                list.add(mark)
                list.add(if ("1"==model.type?.trim()) 1 else 2)
                list.add(position) //评论position
                list.add(linkId)
                list.add(content)
                list.add(userId)
            }
        }
        mPresenter?.comment(list)
    }



    /**
     * Marks the post as liked and increments its count, e.g. "12" becomes "13"; if the count is
     * not numeric, the flag still changes on the object but the list is not redrawn.
     */
    override fun goodSuccess(circleItem: CircleItem, position: Int) { //点赞成功
        //更改点赞标志
        circleItem.isToped = "0"  //已点赞
        //更改点赞数量
        val code = circleItem.topCount!!
        if (Utils.isNum(code.trim())){
            val endCode=Integer.parseInt(code.trim())+1
            circleItem.topCount = """$endCode"""
            items!![position] = circleItem
            adapter?.setItems(items!!)
            adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Same request layout as good: [id, post object, position, type code].
     */
    private fun goodCancel(circleItem: CircleItem?, position: Int) {  //点赞取消
        if (null==circleItem?.id) return
        val list: MutableList<Any> = ArrayList()
        list.add(circleItem?.id!!.trim())  //动态id
        list.add(circleItem!!)  //动态对象
        list.add(position)  //动态的position
        list.add(if ("1"==circleItem?.type!!.trim()) 1 else 2)
        mPresenter?.goodCancel(list)
    }
    /**
     * Reverses goodSuccess: sets the flag back to "1" and decrements a numeric count, e.g. "13"
     * becomes "12".
     */
    override fun goodCancelSuccess(circleItem: CircleItem, position: Int) {  //点赞取消成功
        //更改点赞标志
        circleItem.isToped = "1"  //未点赞
        //更改点赞数量
        val code = circleItem.topCount!!
        if (Utils.isNum(code.trim())){
            val endCode=Integer.parseInt(code.trim())-1
            circleItem.topCount = """$endCode"""
            items!![position] = circleItem
            adapter?.setItems(items!!)
            adapter?.notifyDataSetChanged()
        }
    }

    private fun good(circleItem: CircleItem?, position: Int) { //点赞
        if (null==circleItem?.id) return
        val list: MutableList<Any> =ArrayList()
        list.add(circleItem?.id!!.trim())
        list.add(circleItem!!)
        list.add(position)
        list.add(if ("1"==circleItem?.type!!.trim()) 1 else 2)
        mPresenter?.good(list)
    }

    /**
     * Request layout: [post id, type code]; on success the whole feed reloads instead of removing
     * rows.
     */
    private fun removeComment(circleItem: CircleItem?) {  //删除书籍 帖子 规范文档
        if (null==circleItem?.id) return
        val list: MutableList<Any> =ArrayList()
        list.add(circleItem?.id!!.trim())
        list.add(if ("1"==circleItem?.type!!.trim()) 1 else 2)
        mPresenter?.removeComment(list)
    }

    override fun removeCommentSuccess() {
        // Goes through getComments, which does nothing while another request is in flight;
        // isDownRefresh is not set, so no loading placeholder appears.
        page=1
        getComments() //重新获取数据
    }

    private fun initClick() {}

    /**
     * Runs on a ThreadPool thread and holds the fragment weakly. It does nothing if the fragment
     * is gone or hidden. Marks 3 and 4 parse there; marks 0 (remove a comment), 1 (add a reply)
     * and 5 (add a comment) post their row edits to the main thread.
     */
    private class RHFRunnable(aty:ReHotFragment,private val any: Any?, private val mark: Int) :Runnable{

        private val atyInstance=WeakReference(aty)

        override fun run() {
            val aty = atyInstance.get()
            if (null==aty || aty.isHidden) return
            when (mark) {
                0 -> aty.mHandler.post { remove(aty, any) }
                1 -> aty.mHandler.post { addReply(aty, any) }
                3 -> aty.oneAddComments(any as JSONArray) //第一页的数据
                4 -> aty.mostAddComments(any as JSONArray) //分页数据添加的
                5 -> aty.mHandler.post { addComments(aty, any) }
            }
        }

        /**
         * The position is the row of the comment being replied to. Example: rows [post0, c1, c2,
         * bottom] with a reply on c2. The walk goes from 2 back to 0, finds post0, clears c1's top
         * flag, and inserts the reply at 1, giving [post0, reply, c1, c2, bottom]. A count of "2"
         * then becomes "3".
         */
        private fun addReply(aty: ReHotFragment?, any: Any?) {  //给底部添加一条回复
            if (null==any) return
            val list: MutableList<Any> = any as MutableList<Any>
            var circlePosition = list.get(0) as Int   //动态position
            val item = list.get(1) as CommentItem
            // A position past the end of the list only triggers a redraw.
            if (aty!!.items!!.size-1>=circlePosition){
                // Walks back from the tapped row to its owning post; reaching a MyCommentItem
                // first stops the walk without editing anything.
                while (circlePosition>= 0) {
                    val row = aty.items!![circlePosition]  //添加底部评论的动态
                    if (row is CircleItem) {
                        val commentPosition = circlePosition + 1  //评论position
                        if (commentPosition > 0) {
                            val submitComment = aty.items!![commentPosition]
                            // The newest entry becomes the head comment, and the comment that was
                            // previously first loses that flag.
                            item.isIs_top = true  //最新一条评论置为头部
                            if (submitComment is CommentItem) {  //更改以前的标记
                                submitComment.isIs_top = false
                                aty.items!![commentPosition] = submitComment
                            }
                        }
                        aty.items!!.add(commentPosition, item)
                        //更改动态显示数量
                        val circleItem = row
                        val code = circleItem.itemCount!!
                        if (Utils.isNum(code.trim())) {
                            val endCode = Integer.parseInt(code.trim()) + 1
                            circleItem.itemCount = "$endCode"
                            // Removing and re-adding at the same index puts the updated post back
                            // in the same slot.
                            aty.items!!.removeAt(circlePosition)
                            aty.items!!.add(circlePosition, circleItem)
                        }
                        // Message 11 redraws the list and then hides the keyboard.
                        aty.mHandler.sendEmptyMessage(11)
                        break

                    }else if (row is MyCommentItem){
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    }
                    circlePosition--
                }
            }else aty.mHandler.sendEmptyMessage(11)

        }

        /**
         * The position is the post's own row. Example: rows [post0, bottom]. The row after the
         * post is not a comment, so only the new item is flagged as top. It is inserted at 1,
         * giving [post0, new, bottom], and the walk from 0 finds post0 and raises its count from
         * "0" to "1".
         */
        private fun addComments(aty: ReHotFragment?, any: Any?) { //给底部添加一条评论
            if (null==any) return
            val list: MutableList<Any> = any as MutableList<Any>
            val item = list.get(0) as CommentItem
            var circlePosition= list.get(1) as Int  //动态position
            val commentPosition = circlePosition + 1  //评论position
            if (commentPosition>0){
                val row = aty!!.items!![circlePosition]
                // A comment at the given position means the head-flag update is skipped; the item
                // is still inserted below.
                if (row !is CommentItem){  //说明不是重复点击的
                    item.isIs_top = true  //最新一条评论置为头部
                    val submitComment = aty.items!![commentPosition]
                    if (submitComment is CommentItem) {  //更改以前的标记
                        submitComment.isIs_top = false
                        aty.items!![commentPosition] = submitComment
                    }
                }
            }
            // The insertion happens in every case, even when the head-flag step above was skipped.
            aty!!.items!!.add(commentPosition, item)
            if (aty.items!!.size-1>=circlePosition){
                while (circlePosition >= 0) {   //更改动态显示的评论数
                    val row = aty.items!![circlePosition]  //添加底部评论的动态
                    if (row is CircleItem) {
                        LogUtils.e("---000000--->>")
                        //更改动态显示数量
                        val circleItem = row
                        val code = circleItem.itemCount!!
                        if (Utils.isNum(code.trim())) {
                            LogUtils.e("---1111111--->>")
                            val endCode = Integer.parseInt(code.trim()) + 1
                            circleItem.itemCount = "$endCode"
                            aty.items!!.removeAt(circlePosition)
                            aty.items!!.add(circlePosition, circleItem)
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    } else if (row is MyCommentItem){
                        LogUtils.e("---2222222--->>")
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    }
                    circlePosition--
                }
            }else{
                LogUtils.e("---33333333--->>")
                aty.mHandler.sendEmptyMessage(11)
            }
        }

        /**
         * The position is the deleted comment's row. Example: rows [post0, c1, c2, bottom] with c1
         * deleted. This gives [post0, c2, bottom]; the row before is the post, so c2 becomes the
         * head comment. The walk from 1 reaches post0 and lowers its count from "2" to "1".
         */
        private fun remove(aty: ReHotFragment?, any: Any?) {
            if (null==any) return
            var intValue = any as Int  //得到对象  position
            aty!!.items!!.removeAt(intValue)
            // Only when the removed comment was directly under its post (the row before is not a
            // comment) does the next comment get promoted to head.
            if (intValue>0){
                val previousRow = aty.items!![intValue - 1]
                if (previousRow !is CommentItem){  //说明已经是头部
                    val nextRow = aty.items!![intValue]
                    if (nextRow is CommentItem){
                        nextRow.isIs_top = true
                        aty.items!![intValue] = nextRow
                    }
                }
            }
            // After the removal, intValue points at the row that followed the deleted comment;
            // walking back from there reaches the owning post.
            if (aty.items!!.size-1>=intValue){
                while (intValue>=0) {
                    //判断上一个是评论还是动态
                    val row = aty.items!![intValue]
                    if (row is CircleItem) {
                        LogUtils.e("-----4342342---->>")
                        //更改动态显示数量
                        val circleItem = row
                        val code = circleItem.itemCount!!
                        if (Utils.isNum(code.trim())) {
                            LogUtils.e("-----4543535---->>")
                            val endCode=Integer.parseInt(code.trim())-1
                            circleItem.itemCount = "$endCode"
                            aty.items!!.removeAt(intValue)
                            aty.items!!.add(intValue, circleItem)
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        break

                    }else if (row is MyCommentItem){
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    }
                    intValue--
                }
            }
        }

    }

}
