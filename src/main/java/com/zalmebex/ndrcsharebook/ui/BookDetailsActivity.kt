/*
 * Builds a book's detail page as one RecyclerView whose rows live in items and are drawn by a
 * MultiTypeAdapter, plus top and bottom bars for collecting, recommending, sharing, borrowing,
 * reserving and commenting. A refresh calls getTop, whose success rebuilds the header rows and
 * calls getMiddle for one page of the tab chosen by mark (comments, borrow records or recommend
 * records); the chain ends in getBottom, which appends up to three similar books. getTop,
 * getMiddle and getBottom each return early while isRefresh is set and set it before asking
 * mPresenter, and the success and refreshStop callbacks or MyHandler messages clear it again.
 * Comment JSON is flattened on ThreadPool by BookDetailsRunnable and handed to MyHandler on the
 * main thread, which edits items, redraws and schedules the next step after a short delay. page
 * and totalPage drive paging, and several handlers find rows by counting from the end of items, so
 * the row order built here must be kept.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.Group
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent
import com.flyco.dialog.listener.OnOperItemClickL
import com.gyf.barlibrary.ImmersionBar
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.book.BookBorrowRecordViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookBottomTopNoMostViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookBottomTopViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookBottomViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookChoiceViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookCommentBottomViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookCommentContentViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookCommentViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookRecommendRecordViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookTopViewBinder
import com.zalmebex.ndrcsharebook.model.bookdetail.BookBottom
import com.zalmebex.ndrcsharebook.model.bookdetail.BookChoice
import com.zalmebex.ndrcsharebook.model.bookdetail.BookInfo
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecord
import com.zalmebex.ndrcsharebook.model.bookdetail.MainBottom
import com.zalmebex.ndrcsharebook.model.bookdetail.MainBottomNoMost
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecord
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookType
import com.zalmebex.ndrcsharebook.model.borrow.BorrowSuccess
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentBottom
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.comment.MyCommentItem
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.presenter.BookDetailsPresenter
import com.zalmebex.ndrcsharebook.mvp.view.BookDetailsView
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.DelCommentDialog
import com.zalmebex.ndrcsharebook.view.fldialog.ReplyCommentDialog
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.qrcode.SimpleCaptureActivity
import com.zhy.android.percent.support.PercentLinearLayout
import java.lang.ref.WeakReference
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class BookDetailsActivity : BaseActivity<BookDetailsView, BookDetailsPresenter<BookDetailsView>>(), BookDetailsView {

    var isBackGround: Boolean = false // 是否走了onStop() false否 true是

    /**
     * Latest book data from getTopSuccess or continueAndReserveBookSuccess; after setChoiceData it
     * is also items[0], and setCollection and setRecommend write isCollect and isRecommend back
     * into it so the header row and the icons agree.
     */
    internal var info: BookInfo? = null
    /**
     * Taken from the intent extra "id"; setID may replace it with the id the server returns, and
     * every request below sends it trimmed, or "" when null.
     */
    var id: String? = ""
    /**
     * True exactly when the last setCollection call got "0"; collectionOrCancel sends 1 when it is
     * true and 0 when it is false.
     */
    private var isSC: Boolean = false // 是否收藏
    private var isTJ: Boolean = false // 是否推荐

    /**
     * Mirrors borrowButton: 0 can borrow, 1 can return, 2 lent out, 3 e-book with the button
     * hidden. choiceBorrow and the no-argument setBorrow branch on it.
     */
    private var jyStatus: Int = 0
    /**
     * Mirrors yudingButton, 0 to 4, as set in setReserve(info); choiceReserve and the no-argument
     * setReserve branch on it.
     */
    private var ydStatus: Int = 0
    /**
     * Read from the intent; only decides whether leaving the page sets result code 1156 or 1304.
     */
    private var isCollection: Boolean = false

    private var continueBook: String? = null // 续借提示语

    // 适配器
    private var items = mutableListOf<Any>()      // 全部
    /**
     * Draws items; each change to items is followed by setItems and a notify call, since the
     * adapter is not told otherwise. After setChoiceData the list is BookInfo at 0, BookChoice at
     * 1, then middle rows, then footer rows.
     */
    private var adapter = MultiTypeAdapter()

    /**
     * Intent extra "mark", -1 when absent; the no-argument setBorrow borrows straight away only
     * when it is 1 and sends any other value to the scanner.
     */
    private var scanMark = -1
    /**
     * Sent with getTop and borrowBook; goBookDetails opens the next detail page with an empty
     * value.
     */
    private var cutUrl: String? = ""
    /**
     * Lets startRefresh show the full-height loading placeholder only once, on the first load.
     */
    private var isFirst = true
    /**
     * Also returned by the RecyclerView touch listener, so touches on the list are consumed while
     * a request is running.
     */
    private var isRefresh = false // 是否在刷新 true是

    /**
     * Sent with getMiddle as a string; reset to 1 on every full reload.
     */
    private var page = 1 // 当前第几页
    /**
     * Updated only when the page-1 answer arrives in getMiddleSuccess; later pages keep the value
     * from that first answer.
     */
    private var totalPage = 1 // 一共多少页

    /**
     * Sent to getMiddle and used by getMiddleSuccess to pick the parser. The parameters named mark
     * in judge, comment and BookDetailsRunnable are separate values.
     */
    private var mark: Int = 1 // 1评论攻略  2借阅记录  3推荐记录

    /**
     * Set from info.id in setTopChoice and passed as "readid" when the return-book screen is
     * opened.
     */
    private var readId: String? = null

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it runs
     * on the main thread; the runnables and messages below depend on that to change items and
     * views.
     */
    private val mHandler = MyHandler(this)

    /**
     * Created once and reused for every reply; replyComment clears its text and sets a new
     * listener on each use.
     */
    private var replyDialog: ReplyCommentDialog? = null

    /**
     * getIntentData must run before initData, because initData starts the first refresh, which
     * sends id and cutUrl. onResume also calls getTop, and the isRefresh guard keeps overlapping
     * calls from sending a second request.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_details)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        getIntentData()
        initClick()
        initData()
    }

    /**
     * Resets any earlier bar setup before the dark status-bar font is applied, so repeated calls
     * do not stack settings.
     */
    override fun initImmersionBar() {
        mImmersionBar?.reset()
        mImmersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.1f)
        mImmersionBar?.init()
    }

    /**
     * Without extras every field keeps its initial value: id "", scanMark -1, isCollection false,
     * cutUrl "".
     */
    private fun getIntentData() {
        val extras = intent.extras
        if (extras != null) {
            id = extras.getString("id", "")
            scanMark = extras.getInt("mark", -1)
            isCollection = extras.getBoolean("isCollection", false)
            cutUrl = extras.getString("cut_url", "")
        }
    }

    override fun createPresenter(): BookDetailsPresenter<BookDetailsView> {
        return BookDetailsPresenter()
    }

    /**
     * 点击事件
     */
    private fun initClick() {
        // Each view gets its own FastClick, and all of them are routed through one id switch in
        // onFastClick; a view missing from the layout is skipped by the safe call.
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_share)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_recommend)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_collection)?.setOnClickListener(FastClick(this))
        findViewById<PercentLinearLayout>(R.id.comment_rl)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_borrow)?.setOnClickListener(FastClick(this))
        findViewById<PercentLinearLayout>(R.id.reserve_rl)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_choice_one)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_choice_two)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_choice_three)?.setOnClickListener(FastClick(this))
        initRecycleViewClick()
    }

    /**
     * Holds the activity only weakly and drops clicks once it is gone or finishing, so a click
     * that arrives late cannot reach a dead screen.
     */
    private class FastClick(aty: BookDetailsActivity) : OnClickFastListener() {

        private val atyInstance: WeakReference<BookDetailsActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) return
            // The three choice views switch the middle tab; clickOne, clickTwo and clickThree
            // ignore taps on the tab already shown.
            when (v.getId()) {

                R.id.comment_rl -> aty.writeComment() // 写点评
                R.id.img_collection -> aty.collectionOrCancel() // 收藏
                R.id.img_recommend -> aty.choiceCollection() // 推荐
                R.id.img_share -> aty.toShareActivity() // 分享
                R.id.reserve_rl -> aty.choiceReserve() // 预订
                R.id.tv_borrow -> aty.choiceBorrow() // 借阅
                R.id.view_back -> aty.endThisActivityForResult() // 退出该页

                R.id.view_choice_one -> aty.clickOne() // 点击事件

                R.id.view_choice_three -> aty.clickThree() // 点击事件

                R.id.view_choice_two -> aty.clickTwo() // 点击事件
            }
        }
    }

    /**
     * Replaces id only when Utils.isTextNull(info?.id) returns true. trim { it <= ' ' } strips
     * leading and trailing characters whose code is at or below a space, the same trimming used
     * throughout.
     */
    private fun setID(info: BookInfo?) {
        if (Utils.isTextNull(info?.id)) {
            this.id = info?.id?.trim { it <= ' ' }
            LogUtils.e("---id--->>" + this.id)
        }
    }

    /**
     * 预订
     */
    fun choiceReserve() {
        // ydStatus 2 opens the renew dialog; 0 and 1 go through judge(2) to setReserve, which
        // reserves on 0 and asks before cancelling on 1. Values 3 and 4 do nothing here.
        LogUtils.e("-----choiceReserve$ydStatus")
        if (ydStatus == 2) { // 续借
            continueDialog()
        } else if (ydStatus == 0 || ydStatus == 1) { // 去预定
            judge(2)
        }
    }

    /**
     * 借阅
     */
    fun choiceBorrow() {
        // jyStatus 0 goes through judge(1) to a borrow confirmation; 1 opens the return screen
        // with request code 1166. Values 2 and 3 do nothing on tap.
        if (jyStatus == 0) {  // 去借阅
            judge(1)
        } else if (jyStatus == 1) { // 归还
            val intent = Intent(this, ChoiceBookshelvesActivity::class.java)
            intent.putExtra("id", id)
            intent.putExtra("readid", readId)
            startOneActivityForResult(intent, 1166)
        }
    }

    /**
     * 推荐
     */
    fun choiceCollection() {
        // A recommended book asks for confirmation before cancelling; otherwise the recommend
        // screen opens.
        if (isTJ) { // 取消推荐
            cancelRecommend()
        } else { // 推荐
            toRecommendActivity()
        }
    }

    /**
     * 退出Activity
     */
    fun endThisActivityForResult() {
        // The result code tells the caller whether the page was opened from a collection list
        // (1156) or not (1304); every exit path, the back key included, goes through here.
        if (isCollection) {
            setResult(1156)
        } else {
            setResult(1304)
        }
        endOneActivity()
    }

    /**
     * Opens sharing only when both Utils.isTextNull checks return true, passing the trimmed id and
     * name with from_mark 3.
     */
    private fun toShareActivity() {
        if (info == null) return
        if (Utils.isTextNull(info?.id)) {
            if (Utils.isTextNull(info?.name)) {
                val intent = Intent(this, ShareSingleChoiceActivity::class.java)
                intent.putExtra("id", info?.id?.trim { it <= ' ' })
                intent.putExtra("title", info?.name?.trim { it <= ' ' })
                intent.putExtra("from_mark", 3)
                startOneActivity(intent)
            }
        }
    }

    private fun initRecycleViewClick() {
        // Returning isRefresh from the touch listener consumes every touch on the list while a
        // request is running, so rows cannot be tapped while items is being rebuilt.
        findViewById<RecyclerView>(R.id.recycler_view).setOnTouchListener { _: View, _: MotionEvent -> isRefresh }
        findViewById<RecyclerView>(R.id.recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                val firstVisiableChildView = layoutManager.findFirstVisibleItemPosition()
                // Position 0 is the BookInfo header; once it scrolls out of view the pinned
                // group_top copy of the tabs is shown, and it is hidden again when the header
                // returns.
                if (firstVisiableChildView >= 1) {
                    isShowTop(true)
                } else {
                    isShowTop(false)
                }
            }
        })
    }

    private fun getDistance(recyclerView: RecyclerView): Int {
        val manager = recyclerView.layoutManager as LinearLayoutManager
        val itemView = recyclerView.getChildAt(0)
        val firstItem = manager.findFirstVisibleItemPosition()
        val itemCount = manager.itemCount
        val totalHeight = recyclerView.height

        // Estimates how far the list has scrolled, assuming every row has the height of the first
        // visible child. Example: first visible position 2, child height 300 px, decorated bottom
        // 120 px gives 3 * 300 - 120 = 780 px.
        return (firstItem + 1) * itemView.height - manager.getDecoratedBottom(itemView)
    }

    /**
     * Visibility is written only when it actually changes, since onScrolled calls this for every
     * scroll step.
     */
    private fun isShowTop(isShow: Boolean) {
        val group: Group? = findViewById<Group>(R.id.group_top)
        if (isShow) {
            if (group != null && group.visibility == View.GONE) {
                findViewById<Group>(R.id.group_top)?.visibility = View.VISIBLE
            }
        } else {
            if (group != null && group.visibility == View.VISIBLE) {
                findViewById<Group>(R.id.group_top)?.visibility = View.GONE
            }
        }
    }

    /**
     * 初始化数据
     */
    private fun initData() {
        // Only delegates to setData; all first loading starts from the refresh layout set up in
        // initRecycleView.
        setData()
    }

    private fun setData() {
        //顶部
        setTopView(findViewById(R.id.view_top_top))
        setTopPhoto()
        //初始化内容
        initRecycleView()
        //初始化隐藏按钮
        val isOpen = if (CONST.userInfo?.isOpenClient == null) false else (CONST.userInfo?.isOpenClient == 1)
        // The share icon stays visible only when isOpenClient is exactly 1, and a null userInfo or
        // field hides it. The elvis return ends setData here if the layout has no img_share.
        findViewById<ImageView>(R.id.img_share) ?: return
        findViewById<ImageView>(R.id.img_share)?.visibility = if (isOpen) View.VISIBLE else View.GONE
    }

    /**
     * 初始化内容
     */
    private fun initRecycleView() {
        //借阅记录
        val borrowRecordBinder = BookBorrowRecordViewBinder()
        //空不够显示底部需要填充的内容
        val emptyBinder = BookEmptyViewBinder()
        //底部标题
        val bottomTopBinder = BookBottomTopViewBinder(0)
        //底部标题
        val bottomTopNoMostBinder = BookBottomTopNoMostViewBinder()
        //底部
        val bottomBinder = BookBottomViewBinder()
        //三种选择
        val choiceBinder = BookChoiceViewBinder(0)
        //评论底部
        val commentBottomBinder = BookCommentBottomViewBinder()
        //评论文字内容
        val commentContentBinder = BookCommentContentViewBinder()
        //评论评论
        val commentBinder = BookCommentViewBinder()
        //推荐记录
        val recommendRecordBinder = BookRecommendRecordViewBinder()
        //顶部
        val topBinder = BookTopViewBinder()

        //点击相似推荐
        bottomBinder.setLis(object : BookBottomViewBinder.OnClickLis {
            // All three similar-book slots open a new detail page for their own id and end this
            // one, so detail pages replace each other instead of stacking.
            override fun oneClick(view: View, id: String, position: Int) {
                goBookDetails(id)
            }

            override fun twoClick(view: View, id: String, position: Int) {
                goBookDetails(id)
            }

            override fun threeClick(view: View, id: String, position: Int) {
                goBookDetails(id)
            }
        })
        //评论点击事件
        commentBinder.setLis(object : BookCommentViewBinder.OnClickLis {
            // Whether a tapped comment is deleted or replied to depends on its isDelete flag,
            // checked in clickComment.
            override fun commentClick(view: View, commentItem: CommentItem, position: Int) {
                clickComment(commentItem, position)
            }
        })
        //评论评论
        commentContentBinder.setLis(object : BookCommentContentViewBinder.OnClickLis {
            // Whether the tap likes or unlikes is decided by the item's isToped value in
            // clickGood.
            override fun goodClick(view: View, circleItem: CircleItem, position: Int) {
                clickGood(circleItem, position)
            }

            // Tapping the comment icon on a top-level post opens the reply dialog with mark 1,
            // which commentSuccess later turns into an insert directly under that post.
            override fun commentClick(view: View, circleItem: CircleItem, position: Int) {
                replyComment(circleItem, position)
            }
        })
        // The footer MainBottom row acts as a "load next page" button; the comment tab pages this
        // way, not by pull-up.
        bottomTopBinder.setLis(object : BookBottomTopViewBinder.OnClickLis {
            override fun bottomClick(view: View, mainBottom: MainBottom, position: Int) {
                checkMost()
            }
        })
        // The tab row inside the list uses the same handlers as the pinned tab copy, so both views
        // switch tabs the same way.
        choiceBinder.setLis(object : BookChoiceViewBinder.OnClickLis {
            override fun oneClick(view: View, bookChoice: BookChoice, position: Int) {
                clickOne()
            }

            override fun twoClick(view: View, bookChoice: BookChoice, position: Int) {
                clickTwo()
            }

            override fun threeClick(view: View, bookChoice: BookChoice, position: Int) {
                clickThree()
            }
        })
        // Tapping the header opens the linked e-book, if it has one, and ends this page.
        topBinder.setLis(object : BookTopViewBinder.OnClickLis {
            override fun click(view: View, bookInfo: BookInfo, position: Int) {
                //点击电子图书
                toEBookDetails(bookInfo)
            }
        })

        // MultiTypeAdapter picks a binder by the row's class, so items may hold only these eleven
        // model classes.
        adapter.register(BorrowRecord::class.java, borrowRecordBinder)
        adapter.register(MainBottom::class.java, bottomTopBinder)
        adapter.register(MainBottomNoMost::class.java, bottomTopNoMostBinder)
        adapter.register(BookBottom::class.java, bottomBinder)
        adapter.register(BookChoice::class.java, choiceBinder)
        adapter.register(CommentBottom::class.java, commentBottomBinder)
        adapter.register(CircleItem::class.java, commentContentBinder)
        adapter.register(CommentItem::class.java, commentBinder)
        adapter.register(RecommendRecord::class.java, recommendRecordBinder)
        adapter.register(BookInfo::class.java, topBinder)
        adapter.register(EmptyBottom::class.java, emptyBinder)
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = manager
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter

        // Load-more starts off; getTopSuccess, refresh and the first-page handlers switch it on
        // when a tab can page by pull-up.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false) // 是否启用加载更多
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableOverScroll(false) // 是否允许越界回弹（调到最底部显示更多内容）
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setFloatRefresh(true) // 是否悬浮刷新，即Head是否随着手指的移动而移动
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false) //滑到底部是否自动加载更多
        // Pull-down resets paging and reloads everything starting with getTop; pull-up goes
        // through the same checkMost as the footer row.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                getTop()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                checkMost()
            }

        })
        // Starts the first load; the refresh listener above turns it into a getTop call.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.startRefresh()
    }

    //底部查看更多
    fun checkMost() {
        //查看更多
        if (isRefresh || page >= totalPage) {
            // Nothing is fetched while a request is running or once the last page is loaded, but
            // the load-more spinner is still closed so it does not hang.
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
            return
        }
        // Example: page 1 of totalPage 3 becomes page 2, and getMiddle sends "2" with the current
        // mark.
        page++
        LogUtils.e("-----page----->>$page")
        LogUtils.e("-----totalPage----->>$totalPage")
        if (page <= totalPage) {
            getMiddle()
        }
    }

    /**
     * Acts only when Utils.isTextNull(relationBook) returns true; the e-book page replaces this
     * one instead of being pushed on top of it.
     */
    private fun toEBookDetails(bookInfo: BookInfo) {
        if (Utils.isTextNull(bookInfo.relationBook)) {
            val intent = Intent(this, EBookDetailsActivity::class.java)
            intent.putExtra("id", bookInfo.relationBook?.trim { it <= ' ' })
            startOneActivity(intent)
            BaseApplication.getInstance().endActivity(this)
        }
    }

    override fun onStop() {
        super.onStop()
        isBackGround = true
    }

    /**
     * Reloads from page 1 and turns pull-up load-more on; it does nothing if the refresh layout is
     * not in the current view tree.
     */
    fun refresh() {
        if (findViewById<TwinklingRefreshLayout>(R.id.refreshLayout) != null) {
            page = 1
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
            getTop()
        }
    }

    /**
     * 跳转书籍
     */
    private fun goBookDetails(s: String) {
        // cut_url is sent empty, so the new page's getTop and borrowBook carry no cut URL.
        val intent = Intent(this, BookDetailsActivity::class.java)
        intent.putExtra("id", s.trim { it <= ' ' })
        intent.putExtra("cut_url", "")
        startOneActivity(intent)
        BaseApplication.getInstance().endActivity(this)
    }

    /**
     * isDelete "0" marks a comment the user may delete, which gets the delete sheet; any other
     * value, once trimmed, opens a reply to that comment.
     */
    private fun clickComment(commentItem: CommentItem, position: Int) {
        if (commentItem.isDelete.trim { it <= ' ' } == "0") { // 删除
            delComment(commentItem, position)
        } else { // 回复
            replyComment(commentItem, position)
        }
    }

    /**
     * 删除评论
     */
    private fun delComment(commentItem: CommentItem, position: Int) {
        // A one-entry sheet; any item click dismisses it and sends the delete request for this
        // comment and its list position.
        val strings = arrayOf("删除")
        val dialog = DelCommentDialog(this, strings, null)
        dialog.isTitleShow(false)
                .itemTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_f33c3c))
                .show()
        dialog.setOnOperItemClickL(OnOperItemClickL { _, _, _, _ ->
            dialog.dismiss()
            remove(commentItem, position)
        })
    }

    /**
     * 回复评论
     */
    private fun replyComment(model: Any, position: Int) {
        // mark becomes 1 for a post (CircleItem) and 2 for a reply to a CommentItem; comment sends
        // it to mPresenter and commentSuccess uses it to choose threadAddComment or
        // threadAddReply.
        var mark = 1
        if (replyDialog == null) replyDialog = ReplyCommentDialog(this, null)
        replyDialog?.getmContentEd()?.setText("")
        // For a CommentItem the dialog is shown only when the trimmed userName is not empty, and
        // the hint names the user being answered.
        if (model is CommentItem) {
            if (!TextUtils.isEmpty(model.userName?.trim { it <= ' ' })) {
                if (replyDialog != null)
                    replyDialog!!.hintText("回复 " + model.userName?.trim { it <= ' ' })?.show()
            }
            mark = 2
        } else if (model is CircleItem) {
            LogUtils.e("------circleItem----->>$model")
            if (replyDialog != null)
                replyDialog!!.hintText("我来说两句~")?.show()
        }
        // The listener is set again on each call, so the reused dialog always sends to the latest
        // model and position.
        if (replyDialog != null) {
            val replyMark = mark
            replyDialog!!.setLis(object : ReplyCommentDialog.onClickLis {
                override fun send(view: View, s1: String) {
                    // Only an exactly empty text is refused with a toast; anything else is sent as
                    // typed.
                    if ("" == s1) {
                        ToastUtil.showToast("请输入内容?")
                    } else {
                        comment(replyMark, model, s1, position)
                    }
                }

            })
        }
    }

    /**
     * 点赞
     */
    private fun clickGood(circleItem: CircleItem?, position: Int) {
        // isToped "1" means not yet liked, so the tap likes; any other value cancels the like.
        // goodSuccess and goodCancelSuccess flip the value between "0" and "1".
        if (circleItem == null || circleItem.isToped == null) {
            ToastUtil.showToast("获取数据出错?")
            return
        }
        if (circleItem.isToped!!.trim { it <= ' ' } == "1") {
            good(circleItem, position)
        } else {
            goodCancel(circleItem, position)
        }
    }

    /**
     * Rebuilds items from scratch as header, tab row and a loading placeholder a quarter of the
     * screen high; getMiddle's answer later removes or replaces that placeholder as the last row.
     */
    private fun setChoiceData() {
        items.clear()
        LogUtils.e("------------------->>")
        val bookChoice = BookChoice()
        bookChoice.borrow = if (info?.borrowNum == null) 0 else info?.borrowNum!!
        bookChoice.comment = if (info?.commentNum == null) 0 else info?.commentNum!!
        bookChoice.recommend = if (info?.recommendNum == null) 0 else info?.recommendNum!!
        bookChoice.mark = mark
        // info must already be set, which getTopSuccess does before calling here; null counts were
        // turned into 0 just above.
        items.add(info!!)
        items.add(bookChoice)
        items.add(EmptyBottom("正在加载...", Utils.winHeight / 4))
    }

    /**
     * A null xjnotify keeps the previous text, and continueDialog falls back to its own default
     * text when none was ever set.
     */
    private fun setContinueInfo(info: BookInfo) {
        if (info.xjnotify != null) {
            continueBook = info.xjnotify?.trim { it <= ' ' }
        }
    }

    /**
     * Highlights the active tab in the pinned header according to mark, then writes each tab's
     * label and count from info.
     */
    private fun setTopChoice(info: BookInfo?) {

        when (mark) {

            1 // 评论攻略
            -> setTopChoiceOne()

            2 // 借阅记录
            -> setTopChoiceTwo()

            else // 推荐记录
            -> setTopChoiceOther()
        }
        findViewById<TextView>(R.id.tv_one)?.text = "谏言献策"
        findViewById<TextView>(R.id.tv_one_count)?.text = "（${info?.commentNum}）"
        findViewById<TextView>(R.id.tv_two)?.text = "借阅记录"
        findViewById<TextView>(R.id.tv_two_count)?.text = "（${info?.borrowNum}）"
        findViewById<TextView>(R.id.tv_three)?.text = "推荐记录"
        findViewById<TextView>(R.id.tv_three_count)?.text = "（${info?.recommendNum}）"
        // readId follows the server's id so the return-book screen receives the current record.
        if (info?.id != null) {
            readId = info?.id?.trim { it <= ' ' }
        }
    }

    /**
     * Third tab active: its text and underline turn red, the other two get gray text and a white
     * underline. The two methods below do the same for the second and first tab.
     */
    private fun setTopChoiceOther() {

        findViewById<TextView>(R.id.tv_one)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        findViewById<View>(R.id.view_one)?.setBackgroundResource(R.color.white)
        findViewById<TextView>(R.id.tv_two)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        findViewById<View>(R.id.view_two)?.setBackgroundResource(R.color.white)
        findViewById<TextView>(R.id.tv_three)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
        findViewById<View>(R.id.view_three)?.setBackgroundResource(R.color.bg_e71b11)
    }

    private fun setTopChoiceTwo() {
        findViewById<TextView>(R.id.tv_one)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        findViewById<View>(R.id.view_one)?.setBackgroundResource(R.color.white)
        findViewById<TextView>(R.id.tv_two)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
        findViewById<View>(R.id.view_two)?.setBackgroundResource(R.color.bg_e71b11)
        findViewById<TextView>(R.id.tv_three)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        findViewById<View>(R.id.view_three)?.setBackgroundResource(R.color.white)
    }

    private fun setTopChoiceOne() {
        findViewById<TextView>(R.id.tv_one)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
        findViewById<View>(R.id.view_one)?.setBackgroundResource(R.color.bg_e71b11)
        findViewById<TextView>(R.id.tv_two)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        findViewById<View>(R.id.view_two)?.setBackgroundResource(R.color.white)
        findViewById<TextView>(R.id.tv_three)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        findViewById<View>(R.id.view_three)?.setBackgroundResource(R.color.white)
    }

    /**
     * Each icon is updated only when the server sent that field; a missing field leaves the icon
     * and flag as they were.
     */
    private fun setTop(info: BookInfo?) {
        if (info?.isCollect != null) {
            setCollection(info.isCollect?.trim { it <= ' ' })
        }
        if (info?.isRecommend != null) {
            setRecommend(info.isRecommend?.trim { it <= ' ' })
        }
    }

    /**
     * "0" means recommended. Any other value, null included, shows the gray icon and normalizes
     * info.isRecommend to "1", so info always holds one of the two values.
     */
    private fun setRecommend(isRecommend: String?) {
        if ("0" == isRecommend) {
            isTJ = true
            info?.isRecommend = "0"
            findViewById<ImageView>(R.id.img_recommend)?.setImageResource(R.drawable.recommend_red)
        } else {
            isTJ = false
            info?.isRecommend = "1"
            findViewById<ImageView>(R.id.img_recommend)?.setImageResource(R.drawable.recommend_gray)
        }
    }

    /**
     * Same rule as setRecommend: "0" means collected, and anything else becomes "1" in info with
     * the gray icon.
     */
    private fun setCollection(isCollection: String?) {
        if ("0" == isCollection) {
            isSC = true
            info?.isCollect = "0"
            findViewById<ImageView>(R.id.img_collection)?.setImageResource(R.drawable.collection_red)
        } else {
            isSC = false
            info?.isCollect = "1"
            findViewById<ImageView>(R.id.img_collection)?.setImageResource(R.drawable.collection_gray)
        }
    }

    /**
     * Refreshes both bottom buttons from the same info so their status fields match the latest
     * server answer.
     */
    private fun setBottom(info: BookInfo?) {
        setReserve(info)
        setBorrow(info)
    }

    /**
     * A value other than "0" to "3" leaves jyStatus and the button unchanged from the previous
     * answer.
     */
    private fun setBorrow(info: BookInfo?) {
        if (info?.borrowButton != null) {
            if ("0" == info.borrowButton?.trim { it <= ' ' }) {  // 可以借书
                jyStatus = 0
                findViewById<TextView>(R.id.tv_borrow)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_borrow)?.text = resources.getString(R.string.borrow)
                findViewById<TextView>(R.id.tv_borrow)?.setBackgroundResource(R.color.bg_f54545)
            } else if ("1" == info.borrowButton?.trim { it <= ' ' }) { // 归还

                jyStatus = 1
                findViewById<TextView>(R.id.tv_borrow)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_borrow)?.text = resources.getString(R.string.return_book)
                findViewById<TextView>(R.id.tv_borrow)?.setBackgroundResource(R.color.bg_f54545)
            } else if ("2" == info.borrowButton?.trim { it <= ' ' }) { // 已经借走

                // A lent-out book still shows the borrow label, but with a gray line background,
                // and choiceBorrow does nothing when it is tapped.
                jyStatus = 2
                findViewById<TextView>(R.id.tv_borrow)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_borrow)?.text = resources.getString(R.string.borrow)
                findViewById<TextView>(R.id.tv_borrow)?.setBackgroundResource(R.drawable.right_line_cccccc)
            } else if ("3" == info.borrowButton?.trim { it <= ' ' }) { // 电子书

                jyStatus = 3
                findViewById<TextView>(R.id.tv_borrow)?.visibility = View.GONE
            }
        }
    }

    /**
     * Reserve button states follow yudingButton; a value other than "0" to "4" leaves ydStatus and
     * the button as they were.
     */
    private fun setReserve(info: BookInfo?) {
        if (info?.yudingButton != null) {
            if ("0" == info.yudingButton?.trim { it <= ' ' }) {  // 可预定
                ydStatus = 0
                findViewById<PercentLinearLayout>(R.id.reserve_rl)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_reserve)?.text = resources.getString(R.string.reserve)
                // Arguments are top icon, text color, background and whether the icon is dropped;
                // states with an icon use the smaller 13sp text.
                setReserveBtn(R.drawable.reserve_top, R.color.bg_999999, R.drawable.top_line_dddddd, false)
            } else if ("1" == info.yudingButton) {  // 取消预定
                ydStatus = 1
                findViewById<PercentLinearLayout>(R.id.reserve_rl)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_reserve)?.text = resources.getString(R.string.reserve_canle)
                setReserveBtn(0, R.color.white, R.color.text_hint, true)
            } else if ("2" == info.yudingButton) {  // 续借
                ydStatus = 2
                findViewById<PercentLinearLayout>(R.id.reserve_rl)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_reserve)?.text = resources.getString(R.string.continue_book)
                setReserveBtn(0, R.color.white, R.color.text_hint, true)
            } else if ("3" == info.yudingButton) {  // 其他人预订
                ydStatus = 3
                findViewById<PercentLinearLayout>(R.id.reserve_rl)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_reserve)?.text = resources.getString(R.string.reserve)
                setReserveBtn(R.drawable.reserve_top_white, R.color.white, R.color.text_hint, false)
            } else if ("4" == info.yudingButton) {  // 电子书
                ydStatus = 4
                findViewById<PercentLinearLayout>(R.id.reserve_rl)?.visibility = View.GONE
            }
        }
    }

    /**
     * Ends paging for the borrow and recommend tabs: load-more is switched off, a no-more header
     * row is added and the similar books are requested. isRefresh is cleared first because
     * getBottom returns early while it is set.
     */
    private fun moreToLike() {
        isRefresh = false
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
        val nomost = MainBottomNoMost("", 0)
        items.add(nomost)
        getBottom()
    }

    /**
     * Runs on ThreadPool. Each post is followed by its replies and a CommentBottom separator; for
     * example two posts, the first with two replies, give six rows: C1, r1, r2, separator, C2,
     * separator.
     */
    private fun mostGetComment(adsArray: JSONArray) {
        val comments = mutableListOf<Any>()
        try {
            val list = mutableListOf<CircleItem>()

            var i = 0
            val length = adsArray.length()
            while (i < length) {
                val jsonObject = adsArray.getJSONObject(i)
                val item = CircleItem(jsonObject)
                list.add(item)
                i++
            }
            var j = 0
            val size = list.size
            while (j < size) {
                comments.add(list[j])
                if (list[j].getItems() != null) {
                    val itemList = list[j].getItems()
                    if (itemList != null && itemList.size > 0) {
                        comments.addAll(itemList)
                    }
                }
                comments.add(CommentBottom("空"))
                j++
            }
            // Message 2 reaches pageNoOneData on the main thread, where items is changed; on a
            // JSONException no message is sent.
            val message = Message.obtain()
            message.what = 2
            message.obj = comments
            mHandler.sendMessage(message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * 第一页数据需要拼接
     */
    private fun oneGetComment(adsArray: JSONArray) {
        // Same flattening as mostGetComment, but message 1 sends the rows to pageIsOneData, which
        // replaces the loading placeholder.
        val comments = mutableListOf<Any>()
        try {
            val list = mutableListOf<CircleItem>()

            var i = 0
            val length = adsArray.length()
            while (i < length) {
                val jsonObject = adsArray.getJSONObject(i)
                val item = CircleItem(jsonObject)
                LogUtils.e("-----circleItem---->>$item")
                list.add(item)
                i++
            }
            var j = 0
            val size = list.size
            while (j < size) {
                comments.add(list[j])
                if (list[j].getItems() != null) {
                    val intelist = list[j].getItems()
                    if (intelist != null && intelist.size > 0) {
                        comments.addAll(intelist)
                    }
                }
                comments.add(CommentBottom("空"))
                j++
            }
            val message = Message.obtain()
            message.what = 1
            message.obj = comments
            mHandler.sendMessage(message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * 中间内容刷新停止刷新
     */
    private fun stopMiddleRefresh() {
        // Handles refreshStop(1) for the middle section: the last row, the loading placeholder
        // from setChoiceData, is dropped and a short row one seventeenth of the screen high takes
        // its place.
        isRefresh = false
        // Requires items to be non-empty, which setChoiceData ensures before getMiddle is sent.
        items.removeAt(items.size - 1)
        if (mark == 1) {
            items.add(EmptyBottom("暂无评论", Utils.winHeight / 17, 1))
        } else {
            items.add(EmptyBottom("暂无记录", Utils.winHeight / 17, 1))
        }
        val nomost = MainBottomNoMost("", 0)
        items.add(nomost)
        getBottom()
    }

    /**
     * 停止刷新
     */
    private fun stopBottomRefresh() {
        // Shows items as they stand and closes the pull-down spinner; no similar-book row is
        // added.
        isRefresh = false
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
    }

    /**
     * 停止刷新
     */
    private fun stopRefresh(content: String) {
        // A whole-page failure replaces every row with one message row, hides the action buttons,
        // then re-applies the share-icon rule.
        items.clear()
        // Height is one and a half screen widths; with winWidth 1080 the row is 1620 px high.
        items.add(EmptyBottom(content, Utils.winWidth * 15 / 10))
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        hideBtn()
        //初始化隐藏按钮
        val isOpen = if (CONST.userInfo?.isOpenClient == null) false else (CONST.userInfo?.isOpenClient == 1)
        findViewById<ImageView>(R.id.img_share) ?: return
        findViewById<ImageView>(R.id.img_share)?.visibility = if (isOpen) View.VISIBLE else View.GONE
    }

    private fun hideBtn() {

        findViewById<PercentLinearLayout>(R.id.bottom_rl)?.visibility = View.GONE
        findViewById<ImageView>(R.id.img_share)?.visibility = View.GONE
        findViewById<ImageView>(R.id.img_recommend)?.visibility = View.GONE
        findViewById<ImageView>(R.id.img_collection)?.visibility = View.GONE
    }

    private fun setTopPhoto() {
        setCommentBtn(R.drawable.mt_comment) // 评论
    }

    /**
     * 设置预定图片 文字 背景
     */
    private fun setReserveBtn(reserveTop: Int, color: Int, bg: Int, isNull: Boolean) {
        // isNull true removes the top icon and uses the 15sp size; otherwise the icon is scaled to
        // a dp_22 square above the text. px2sp turns the pixel dimension into sp because
        // setTextSize without a unit takes sp.
        if (isNull) {
            findViewById<TextView>(R.id.tv_reserve)?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            findViewById<TextView>(R.id.tv_reserve)?.setTextSize(ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_15)))
        } else {
            var drawable = resources.getDrawable(reserveTop, null)
            drawable = Utils.zoomDrawable(drawable,
                    resources.getDimensionPixelSize(R.dimen.dp_22),
                    resources.getDimensionPixelSize(R.dimen.dp_22))
            findViewById<TextView>(R.id.tv_reserve)?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
            findViewById<TextView>(R.id.tv_reserve)?.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dp_1))
            findViewById<TextView>(R.id.tv_reserve)?.setTextSize(ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_13)))
        }
        findViewById<TextView>(R.id.tv_reserve)?.setTextColor(resources.getColor(color))
        findViewById<PercentLinearLayout>(R.id.reserve_rl)?.setBackgroundResource(bg)
    }

    /**
     * 评论按钮
     */
    private fun setCommentBtn(commentTop: Int) {
        // Scales the icon to a dp_22 square above the comment label with the same padding and text
        // size as the reserve button.
        var drawable = resources.getDrawable(commentTop, null)
        drawable = Utils.zoomDrawable(drawable,
                resources.getDimensionPixelSize(R.dimen.dp_22),
                resources.getDimensionPixelSize(R.dimen.dp_22))
        findViewById<TextView>(R.id.tv_comment)?.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null)
        findViewById<TextView>(R.id.tv_comment)?.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dp_1))
        findViewById<TextView>(R.id.tv_comment)?.setTextSize(ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_13)))
    }

    /**
     * 返回键退出该页
     *
     * @param keyCode  键编号
     * @param keyEvent 键事件
     * @return 返回键时false
     */
    override fun onKeyDown(keyCode: Int, keyEvent: KeyEvent): Boolean {
        // Back always goes through endThisActivityForResult, so the caller gets 1156 or 1304
        // however the page is left.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endThisActivityForResult()
            return false
        }
        return super.onKeyDown(keyCode, keyEvent)
    }

    /**
     * Removing pending messages and posted runnables keeps delayed steps from running after
     * destroy; work still running on ThreadPool is caught by the weak reference and isFinishing
     * checks.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }

    private fun clearHandler() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Main-thread dispatcher for parsed data and delayed steps. It holds the activity weakly and
     * drops messages once it is finishing. Chains: 1, then after 300 ms 4 and getBottom; 2, then
     * after 300 ms 3; 11, then after 200 ms 10.
     */
    private class MyHandler(activity: BookDetailsActivity) : Handler() {

        private val atyInstance: WeakReference<BookDetailsActivity> = WeakReference(activity)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) return
            when (msg.what) {
                1 // 获得第一页的数据并处理
                -> pageIsOneData(msg, aty)
                2 // 获得比一页多的数据并处理
                -> pageNoOneData(msg, aty)
                3 // 停止刷新
                -> stopLoadMore(aty)
                4 // 获得底部数据
                -> getBottomData(aty)
                10 -> hideKey(aty)
                11 // 刷新recyclerView
                -> refreshRecyclerView(aty)
            }
        }

        /**
         * Redraws after a comment was added or removed, then hides the keyboard 200 ms later
         * through message 10.
         */
        private fun refreshRecyclerView(aty: BookDetailsActivity) {
            aty.adapter.setItems(aty.items)
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(10, 200)
        }

        // 获得比一页多的数据并处理
        fun pageNoOneData(msg: Message, aty: BookDetailsActivity) {
            // Later comment pages are inserted before the last two rows, the "load more"
            // MainBottom and the BookBottom added by getBottomSuccess. Example: with 20 rows the
            // new rows go in at index 18.
            val circleItems = msg.obj as MutableList<Any>
            if (!circleItems.isEmpty()) {
                aty.items.addAll(aty.items.size - 2, circleItems)
                if (aty.page == aty.totalPage) {
                    LogUtils.e("------比一页多------>>")
                    val mainBottom = MainBottom("没有更多了")
                    // On the last page the old "load more" footer at size - 2 is removed and a
                    // no-more MainBottom goes in just before the BookBottom.
                    aty.items.removeAt(aty.items.size - 2)
                    aty.items.add(aty.items.size - 1, mainBottom)
                }
            }
            aty.adapter.setItems(aty.items)
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(3, 300)
        }

        // 获得第一页的数据并处理
        fun pageIsOneData(msg: Message, aty: BookDetailsActivity) {
            // The loading placeholder is replaced only when the page has comments; an empty first
            // page keeps it.
            val comments = msg.obj as MutableList<Any>
            if (!comments.isEmpty()) {// 不为空
                // The last row is the placeholder added by setChoiceData, since nothing else is
                // appended before this message.
                aty.items.removeAt(aty.items.size - 1)
                aty.items.addAll(comments)
            }
            // A single page gets the no-more footer here; with more pages getBottomSuccess adds
            // the "load more" footer instead.
            if (aty.page == aty.totalPage) {
                LogUtils.e("------只有一页------>>")
                LogUtils.e("-----size------>>" + aty.items.size)
                val mainBottom = MainBottom("没有更多了")
                aty.items.add(mainBottom)
            }
            // After 300 ms message 4 asks for the similar books, which are then appended after
            // these rows.
            sendEmptyMessageDelayed(4, 300)
        }

        /**
         * Clears isRefresh so taps and paging work again; on the last page it also closes the
         * spinner and switches pull-up off.
         */
        fun stopLoadMore(aty: BookDetailsActivity) {
            aty.isRefresh = false
            if (aty.page == aty.totalPage) {
                aty.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                aty.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
                aty.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
            }
        }

        /**
         * isRefresh is cleared first because getMiddle left it set and getBottom would otherwise
         * return at once.
         */
        fun getBottomData(aty: BookDetailsActivity) {
            aty.isRefresh = false
            aty.getBottom()
        }

        fun hideKey(aty: BookDetailsActivity) {
            Utils.hideKey(aty.findViewById<View>(R.id.view_back))
        }
    }

    /**
     * The value of mark picks the job: 0 delete, 1 reply, 5 new comment, all posted to mHandler; 3
     * and 4 parse comment pages and are run through ThreadPool. Only 3 and 4 run off the main
     * thread.
     */
    private class BookDetailsRunnable(aty: BookDetailsActivity, // 弱引用atyInstance
                                      private val any: Any?, private val mark: Int) : Runnable {

        /**
         * A weak reference lets the activity be collected while the job waits in a queue.
         */
        private val atyInstance: WeakReference<BookDetailsActivity> = WeakReference(aty)

        override fun run() {

            val aty = atyInstance.get()
            if (aty == null || aty.isFinishing) return
            when (mark) {
                0 // 删除评论
                -> remove(aty, any)
                1 // 回复
                -> addReply(aty, any)
                3 // 多页评论
                -> aty.mostGetComment(any as JSONArray)
                4 // 第一页评论处理
                -> aty.oneGetComment(any as JSONArray)
                5 // 添加评论
                -> addComments(aty, any)
            }
        }

        /**
         * 删除评论
         */
        private fun remove(aty: BookDetailsActivity, any: Any?) {
            // any carries the list position sent back through removeSuccess; that row is removed
            // first and its neighbors are fixed afterwards.
            if (any == null) return
            var delPosition = any as Int
            aty.items.removeAt(delPosition)
            if (delPosition > 0) { //如果不是0
                if (aty.items[delPosition - 1] !is CommentItem) { // 上一条不是评论item
                    val o1 = aty.items[delPosition]
                    if (o1 is CommentItem) { //如果删除的下一条还是评论
                        // The reply now first under its post takes the first-reply flag that the
                        // deleted row had.
                        o1.isIs_top = true
                        aty.items[delPosition] = o1
                    }
                }
            }
            if (aty.items.size - 1 < delPosition) return // 如果现有的items总数 小于 删除的评论

            // Walks back from the deleted slot to the owning CircleItem and lowers its itemCount
            // by one. It stops at a MyCommentItem without changing anything. This walk mutates
            // items on the main thread via mHandler; the adapter only sees the change when message 11
            // is handled.
            while (delPosition >= 0) {
                val obj = aty.items[delPosition]
                if (obj is CircleItem) {
                    LogUtils.e("-----4342342---->>")
                    // Example: itemCount " 3 " trims to "3" and becomes "2"; a value Utils.isNum
                    // rejects is left unchanged, but message 11 is still sent.
                    val itemCount = obj.itemCount!!.trim { it <= ' ' }
                    if (Utils.isNum(itemCount)) {
                        LogUtils.e("-----4543535---->>")
                        obj.itemCount = (itemCount.toInt() - 1).toString()
                        // Removing and re-adding at the same index puts the changed post back in
                        // its place.
                        aty.items.removeAt(delPosition)
                        aty.items.add(delPosition, obj)
                    }
                    aty.mHandler.sendEmptyMessage(11)
                    return
                } else if (obj is MyCommentItem) {
                    aty.mHandler.sendEmptyMessage(11)
                    return
                }
                delPosition--
            }
        }

        /**
         * 回复评论
         */
        private fun addReply(aty: BookDetailsActivity, any: Any?) {
            // The list is [position, CommentItem], the order threadAddReply builds. The walk goes
            // back from the tapped reply to its owning post, inserts the new reply right after it
            // as the new first reply and raises the post's itemCount.
            if (any == null) return
            val list = any as MutableList<Any>
            var position = list[0] as Int
            val items = list[1] as CommentItem
            if (aty.items.size - 1 < position) { // 现有的评论总数 小于 添加的数在整数中的位置
                aty.mHandler.sendEmptyMessage(11)
                return
            }
            // Example: [Post(itemCount 2), r1, r2, separator] with position 2 walks to index 0,
            // inserts at 1 and ends as [Post(3), new, r1, r2, separator].
            while (position >= 0) {
                val obj = aty.items[position]
                if (obj is CircleItem) {
                    val i = position + 1
                    if (i > 0) {
                        val o1 = aty.items[i]
                        // The new reply becomes first under the post, and the reply that was first
                        // loses its flag.
                        items.isIs_top = true
                        if (o1 is CommentItem) {
                            o1.isIs_top = false
                            aty.items[i] = o1
                        }
                    }
                    aty.items.add(i, items)

                    val itemCount = obj.itemCount!!.trim { it <= ' ' }
                    if (Utils.isNum(itemCount)) {
                        obj.itemCount = (itemCount.toInt() + 1).toString()
                        aty.items.removeAt(position)
                        aty.items.add(position, obj)
                    }
                    aty.mHandler.sendEmptyMessage(11)
                    return
                } else if (obj is MyCommentItem) {
                    aty.mHandler.sendEmptyMessage(11)
                    return
                }
                position--
            }
        }

        /**
         * 添加评论
         */
        private fun addComments(aty: BookDetailsActivity, any: Any?) {
            // The list is [CommentItem, position], reversed from addReply; position is that of the
            // tapped post, from replyComment with mark 1.
            if (any == null) return
            val list = any as MutableList<Any>
            val comment = list[0] as CommentItem
            var position = list[1] as Int
            val positionNext = position + 1
            // When the row at position is not a CommentItem, here the post itself, the new comment
            // becomes the first reply and the old first reply loses the flag.
            if (positionNext > 0) {
                if (aty.items[position] !is CommentItem) {
                    comment.isIs_top = true
                    val o1 = aty.items[positionNext]
                    if (o1 is CommentItem) {
                        o1.isIs_top = false
                        aty.items[positionNext] = o1
                    }
                }
            }
            // The comment is inserted before the range check below, so it is in items even when
            // the count walk is skipped.
            aty.items.add(positionNext, comment)
            if (aty.items.size - 1 < position) {// 现有的评论总数 小于 添加的数在整数中的位置
                aty.mHandler.sendEmptyMessage(11)
                return
            }
            // The walk starts at the tapped post, so it usually finds the CircleItem at once.
            // Example: [Post(0), separator] with position 0 ends as [Post(1), new, separator].
            while (position >= 0) {
                val any = aty.items[position]
                if (any is CircleItem) {
                    val itemCount = any.itemCount!!.trim { it <= ' ' }
                    if (Utils.isNum(itemCount)) {
                        any.itemCount = (itemCount.toInt() + 1).toString()
                        aty.items.removeAt(position)
                        aty.items.add(position, any)
                    }
                    aty.mHandler.sendEmptyMessage(11)
                    return
                } else if (any is MyCommentItem) {
                    aty.mHandler.sendEmptyMessage(11)
                    return
                }
                position--
            }
        }
    }

    private fun collectionOrCancel() {
        // Sends [trimmed id, 1 if now collected so the request cancels, else 0]; the icon changes
        // only in collectionOrCancelSuccess.
        val data = mutableListOf<Any>()
        if (this.id == null) return
        this.id?.trim { it <= ' ' }?.let { data.add(it) }
        data.add(if (isSC) 1 else 0)
        mPresenter?.collectionOrCancel(data)
    }

    /**
     * Flips the state from the local flag rather than from a server value; setCollection sets isSC
     * again to the same value.
     */
    override fun collectionOrCancelSuccess() {
        if (isSC) {
            isSC = false
            setCollection("1")
        } else {
            isSC = true
            setCollection("0")
        }
    }

    /**
     * 取消推荐
     */
    private fun recommendCancel() {
        // Sends only the trimmed book id; returns at once when id is null.
        val data = mutableListOf<Any>()
        if (this.id == null) return
        this.id?.trim { it <= ' ' }?.let { data.add(it) }
        mPresenter?.recommendCancel(data)
    }

    /**
     * After the icon turns gray, the page switches to the recommend-record tab and reloads so the
     * list no longer shows this user's record.
     */
    override fun recommendCancelSuccess() {
        isTJ = false
        setRecommend("1")
        clickRecommend()
    }

    /**
     * 删除评论
     */
    private fun remove(commentItem: CommentItem, position: Int) {
        // Sends [trimmed comment id, list position]; the position comes back in removeSuccess to
        // find the row.
        val data = mutableListOf<Any>()
        if (commentItem.id == null) return
        commentItem.id?.trim { it <= ' ' }?.let { data.add(it) }
        data.add(position)
        mPresenter?.remove(data)
    }

    /**
     * Posting lets the list edit run on the main thread after the current callback finishes.
     */
    override fun removeSuccess(position: Int) {
        mHandler.post(BookDetailsRunnable(this, position, 0))
    }

    /**
     * 评论
     */
    private fun comment(mark: Int, model: Any, content: String, position: Int) {
        // A post sends its own id as commentId and an empty isAuthor; a reply sends its commentId
        // and the author's userId. If model is neither, both stay empty.
        var isAuthor = ""
        var commentId = ""
        if (model is CircleItem) {
            val circleItem = model
            commentId = if (circleItem.id == null) "" else circleItem.id!!.trim { it <= ' ' }
        }
        if (model is CommentItem) {
            val commentItem = model
            isAuthor = if (commentItem.userId == null) "" else commentItem.userId!!.trim { it <= ' ' }
            commentId = if (commentItem.commentId == null) "" else commentItem.commentId!!.trim { it <= ' ' }
        }
        // Order read by mPresenter: mark, position, commentId, content, isAuthor. mark and
        // position come back in commentSuccess.
        val data = mutableListOf<Any>()
        data.add(mark)
        data.add(position)
        data.add(commentId)
        data.add(content)
        data.add(isAuthor)
        mPresenter?.comment(data)
    }

    /**
     * The dialog is closed first; mark 1 inserts under a post, any other mark inserts a reply.
     */
    override fun commentSuccess(commentItem: CommentItem, mark: Int, position: Int) {
        replyDialog?.dismiss()
        if (mark == 1) // 评论
            threadAddComment(commentItem, position)
        else // 回复
            threadAddReply(commentItem, position)

    }

    private fun threadAddReply(commentItem: CommentItem, position: Int) {
        // [position, comment] is the order addReply reads; threadAddComment below uses the reverse
        // order.
        val list = mutableListOf<Any>()
        list.add(position)
        list.add(commentItem)
        mHandler.post(BookDetailsRunnable(this, list, 1))
    }

    private fun threadAddComment(commentItem: CommentItem, position: Int) {
        // [comment, position] is the order addComments reads.
        val list = mutableListOf<Any>()
        list.add(commentItem)
        list.add(position)
        mHandler.post(BookDetailsRunnable(this, list, 5))
    }

    /**
     * 点赞
     */
    private fun good(circleItem: CircleItem, position: Int) {
        // Sends [trimmed id, item, position]; the item and position come back in goodSuccess so
        // the same row can be updated.
        if (circleItem.id == null) return
        val data = mutableListOf<Any>()
        data.add(circleItem.id!!.trim { it <= ' ' })
        data.add(circleItem)
        data.add(position)
        mPresenter?.good(data)
    }

    override fun goodSuccess(circleItem: CircleItem, position: Int) {
        circleItem.isToped = "0"
        // Example: topCount " 4" trims to "4" and becomes "5", and the row at position is redrawn.
        // A count Utils.isNum rejects leaves the list as it was, although isToped is already set
        // on the item.
        val topCount = circleItem.topCount!!.trim { it <= ' ' }
        if (Utils.isNum(topCount)) {
            circleItem.topCount = (topCount.toInt() + 1).toString()
            items[position] = circleItem
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun goodCancel(circleItem: CircleItem, position: Int) {
        if (circleItem.id == null) return
        val data = mutableListOf<Any>()
        data.add(circleItem.id!!.trim { it <= ' ' })
        data.add(circleItem)
        data.add(position)
        mPresenter?.goodCancel(data)
    }

    override fun goodCancelSuccess(circleItem: CircleItem, position: Int) {
        circleItem.isToped = "1"
        val topCount = circleItem.topCount!!.trim { it <= ' ' }

        if (Utils.isNum(topCount)) {
            circleItem.topCount = (topCount.toInt() - 1).toString()
            items[position] = circleItem
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 借阅
     */
    private fun borrowBook() {
        // Both id and cutUrl are checked for null first, so the fallbacks below never apply; the
        // request sends [trimmed id, cutUrl].
        if (this.id == null || this.cutUrl == null) return
        val data = mutableListOf<Any>()
        data.add(if (this.id == null) "" else this.id!!.trim { it <= ' ' })
        data.add(if (this.cutUrl == null) "" else this.cutUrl!!)
        mPresenter?.setBdRefresh()
        mPresenter?.borrowBook(data)
    }

    /**
     * CONST.IsChangeBorrow is set before the success screen opens, so other screens reading it see
     * the borrow change.
     */
    override fun borrowBookSuccess(successInfo: BorrowSuccess) {
        CONST.IsChangeBorrow = true
        LogUtils.e("----CONST.IsChangeBorrow--->>" + CONST.IsChangeBorrow)
        val intent = Intent(this, BorrowSuccessActivity::class.java)
        intent.putExtra("borrowSuccess", successInfo)
        startOneActivity(intent)
    }

    /**
     * 续借
     */
    private fun continueBook() {
        // Sends [trimmed user id, trimmed book id] and returns when either is null.
        if (CONST.userInfo?.id == null || this.id == null) return
        val data = mutableListOf<Any>()
        data.add(CONST.userInfo?.id?.trim { it <= ' ' } ?: "")
        data.add(if (this.id == null) "" else this.id!!.trim { it <= ' ' })
        mPresenter?.continueBook(data)
    }

    /**
     * 预订
     */
    private fun reserveBook() {
        // Sends only the trimmed book id; continueAndReserveBookSuccess later updates the buttons.
        LogUtils.e("------reserveBook" + (this.id == null))
        if (this.id == null) return
        val data = mutableListOf<Any>()
        this.id?.trim { it <= ' ' }?.let { data.add(it) }
        mPresenter?.reserveBook(data)
    }

    /**
     * Used for both renew and reserve answers: the buttons and icons are refreshed and rows 0 and
     * 1 are overwritten in place, so the middle and footer rows stay.
     */
    override fun continueAndReserveBookSuccess(bookInfo: BookInfo) {
        info = bookInfo
        setBottom(info)
        setTop(info)
        // info is the bookInfo just assigned, so the !! cannot fail here.
        items[0] = info!!
        setChoice()
        adapter.setItems(items)
        adapter.notifyItemChanged(0, 1)
    }

    /**
     * Sends only the trimmed book id; the answer's handler is not among the callbacks in this
     * file.
     */
    private fun reserveCancel() {
        val data = mutableListOf<Any>()
        if (this.id == null) return
        this.id?.trim { it <= ' ' }?.let { data.add(it) }
        mPresenter?.reserveCancel(data)
    }

    /**
     * isRefresh is cleared before leaving for the login screen.
     */
    override fun exitLogin() {
        isRefresh = false
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * mark 0 shows one full-page message, 1 ends the middle section and loads similar books, 2
     * shows the list as built; isRefresh is cleared first in every case.
     */
    override fun refreshStop(mark: Int, msg: String) {
        isRefresh = false
        when (mark) {
            0 -> stopRefresh(msg)
            1 -> stopMiddleRefresh()
            2 -> stopBottomRefresh()
        }
    }

    /**
     * Only the first load shows a placeholder five sixths of the screen high; later refreshes keep
     * the current rows until getTopSuccess rebuilds them.
     */
    override fun startRefresh() {
        if (isFirst) {
            isFirst = false
            items.clear()
            items.add(EmptyBottom("正在加载...", Utils.winHeight * 5 / 6))
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Sends [trimmed id, trimmed cutUrl], using "" for null values.
     */
    private fun getTop() {
        if (isRefresh) return
        isRefresh = true
        val data = mutableListOf<Any>()
        data.add(this.id?.trim { it <= ' ' } ?: "")
        data.add(this.cutUrl?.trim { it <= ' ' } ?: "")
        mPresenter?.getTop(data)
    }

    /**
     * Order matters: info and id are set first, then buttons, icons, tabs and renew text, then
     * setChoiceData rebuilds items, and only then getMiddle asks for the tab content.
     */
    override fun getTopSuccess(bookInfo: BookInfo) {
        isRefresh = false
        info = bookInfo
        setID(info)
        setBottom(info)
        setTop(info)
        setTopChoice(info)
        setContinueInfo(info!!)
        setChoiceData()
        // Only the borrow and recommend tabs switch pull-up load-more on here; the comment tab
        // pages through the footer row.
        if (mark != 1) {
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        }
        // getBookTypeList does not touch isRefresh, so getMiddle is still sent.
        getBookTypeList()
        getMiddle()
    }

    /**
     * Sends a fixed id string; the answer only sets info.typeName in getBookTypeListSuccess.
     */
    private fun getBookTypeList() {
        val data = mutableListOf<Any>()
        data.add("147d8ba08804440c8ac4a0107ce5e4f7")
        mPresenter?.getBookTypeList(data)
    }

    /**
     * Copies the name of the matching type into info; nothing is redrawn here, so the header shows
     * it the next time it is bound.
     */
    override fun getBookTypeListSuccess(list: List<BorrowBookType>) {
        for (borrowBookType in list) {
            val booktypeid = borrowBookType.booktypeid
            if (booktypeid == info?.typeid) {
                info?.typeName = borrowBookType.booktypenames
            }
        }
    }

    /**
     * Sends [trimmed user id, trimmed book id, page as a string, mark as an Int], with "" for null
     * ids.
     */
    private fun getMiddle() {
        if (isRefresh) return
        isRefresh = true
        val data = mutableListOf<Any>()
        data.add(CONST.userInfo?.id?.trim { it <= ' ' } ?: "")
        data.add(this.id?.trim { it <= ' ' } ?: "")
        data.add(page.toString())
        data.add(mark)
        mPresenter?.getMiddle(data)
    }

    /**
     * any is a JSONObject for comments and a list for the other tabs, so mark must not change
     * between sending and receiving.
     */
    override fun getMiddleSuccess(total: Int, any: Any) {
        if (page == 1) {
            totalPage = total
            when (mark) {

                1 // 评论攻略
                -> onePageGetComment(any as JSONObject)

                2 // 借阅记录
                -> onePageGetBorrows(any as MutableList<BorrowRecord>)

                else // 推荐
                -> onePageGetRecommends(any as MutableList<RecommendRecord>)
            }
        } else {
            when (mark) {

                1 // 评论攻略
                -> mostPageGetComment(any as JSONObject)

                2 // 借阅记录
                -> mostPageGetBorrows(any as MutableList<BorrowRecord>)

                else // 推荐
                -> mostPageGetRecommends(any as MutableList<RecommendRecord>)
            }
        }
    }

    /**
     * Parsing and flattening go to ThreadPool with job 3; the result comes back as message 2.
     */
    private fun mostPageGetComment(jsonObject: JSONObject) {
        val adsArray = jsonObject.getJSONArray("content")
        if (adsArray != null) {
            ThreadPool.go(BookDetailsRunnable(this, adsArray, 3))
        }
    }

    /**
     * Job 4 on ThreadPool; the result comes back as message 1.
     */
    private fun onePageGetComment(jsonObject: JSONObject) {
        val adsArray = jsonObject.getJSONArray("content")
        if (adsArray != null) {
            ThreadPool.go(BookDetailsRunnable(this, adsArray, 4))
        }
    }

    /**
     * These tabs have no footer rows until the last page, so records go straight to the end of
     * items.
     */
    private fun mostPageGetRecommends(recommendRecords: MutableList<RecommendRecord>) {
        isRefresh = false
        items.addAll(recommendRecords)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        if (page >= totalPage) {
            moreToLike()
        }
    }

    /**
     * Removes the loading placeholder, shows the records and closes the pull-down spinner.
     */
    private fun onePageGetRecommends(recommendRecords: MutableList<RecommendRecord>) {
        items.removeAt(items.size - 1)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
        items.addAll(recommendRecords)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        // Message 3 clears isRefresh and, on the last page, switches load-more off after 300 ms.
        mHandler.sendEmptyMessageDelayed(3, 300)
        if (page >= totalPage) {
            moreToLike()
        }
    }

    /**
     * Same as mostPageGetRecommends for borrow records: append, redraw, close the load-more
     * spinner, and finish with the similar books on the last page.
     */
    private fun mostPageGetBorrows(borrowRecords: MutableList<BorrowRecord>) {
        isRefresh = false
        items.addAll(borrowRecords)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        if (page >= totalPage) {
            moreToLike()
        }
    }

    /**
     * Same as onePageGetRecommends for borrow records: drop the placeholder, add the rows and
     * finish with the similar books when there is a single page.
     */
    private fun onePageGetBorrows(borrowRecords: MutableList<BorrowRecord>) {
        items.removeAt(items.size - 1)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
        items.addAll(borrowRecords)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        mHandler.sendEmptyMessageDelayed(3, 300)
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            moreToLike()
        }
    }

    /**
     * Sends only the trimmed book id; the guard keeps it from overlapping a middle request.
     */
    private fun getBottom() {
        if (isRefresh) return
        isRefresh = true
        val data = mutableListOf<Any>()
        data.add(this.id?.trim { it <= ' ' } ?: "")
        mPresenter?.getBottom(data)
    }

    /**
     * Appends the footer rows that pageNoOneData counts from the end: an optional "load more"
     * MainBottom, then the BookBottom.
     */
    override fun getBottomSuccess(books: MutableList<MainBook>) {
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        LogUtils.e("----page--->>$page")
        LogUtils.e("----totalPage--->>$totalPage")
        // Example: page 1 of 3 adds the "load more" footer; page 3 of 3 adds none.
        if (page < totalPage) {
            val mainBottom = MainBottom("点击查看更多")
            items.add(mainBottom)
        }
        val bookBottom = BookBottom()
        // Fills up to three books; slots without a book keep their defaults.
        if (books.size > 0) {
            bookBottom.oneId = books[0].id
            bookBottom.onePhoto = books[0].img
            bookBottom.oneName = books[0].name
            bookBottom.oneAuthor = books[0].author
        }
        if (books.size > 1) {
            bookBottom.twoId = books[1].id
            bookBottom.twoPhoto = books[1].img
            bookBottom.twoName = books[1].name
            bookBottom.twoAuthor = books[1].author
        }
        if (books.size > 2) {
            bookBottom.threeId = books[2].id
            bookBottom.threePhoto = books[2].img
            bookBottom.threeName = books[2].name
            bookBottom.threeAuthor = books[2].author
        }
        // Message 3, 300 ms later, clears isRefresh and closes load-more on the last page.
        items.add(bookBottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        mHandler.sendEmptyMessageDelayed(3, 300)
    }

    /**
     * 写点评
     */
    private fun writeComment() {
        // Request code 1122; onActivityResult reacts only to the result code the screen sends
        // back.
        val intent = Intent(this, BookWriteCommendActivity::class.java)
        intent.putExtra("id", id)
        startOneActivityForResult(intent, 1122)
    }

    /**
     * 第一排点击事件
     */
    private fun clickComment() {
        // Unlike clickOne, this reloads the comment tab even when it is already shown;
        // onActivityResult calls it for result code 1165.
        if (!isRefresh) {
            page = 1
            totalPage = 1
            mark = 1
            LogUtils.e("------mark--->>" + mark)
            getTop()
        }
    }

    /**
     * 第一排点击事件
     */
    private fun clickThree() {
        // Ignored on the current tab or while a request is running; otherwise paging is reset and
        // getTop rebuilds the whole list.
        if (mark != 3) {
            if (!isRefresh) {
                LogUtils.e("------mark--->>" + mark)
                page = 1
                totalPage = 1
                mark = 3
                getTop()
            }
        }
    }

    /**
     * 第一排点击事件
     */
    private fun clickTwo() {
        // Same rule as clickThree for the borrow-record tab.
        if (mark != 2) {
            if (!isRefresh) {
                page = 1
                totalPage = 1
                mark = 2
                LogUtils.e("------mark--->>" + mark)
                getTop()
            }
        }
    }

    /**
     * 第一排点击事件
     */
    private fun clickOne() {
        // Same rule as clickThree for the comment tab.
        if (mark != 1) {
            if (!isRefresh) {
                page = 1
                totalPage = 1
                mark = 1
                LogUtils.e("------mark--->>" + mark)
                getTop()
            }
        }
    }

    /**
     * Like clickThree but reloads even when the recommend tab is already shown, so a new or
     * removed recommendation appears.
     */
    private fun clickRecommend() {
        if (!isRefresh) {
            LogUtils.e("------mark--->>" + mark)
            page = 1
            totalPage = 1
            mark = 3
            getTop()
        }
    }

    /**
     * The recommendation is removed only after the right button confirms; the left button just
     * closes the dialog.
     */
    private fun cancelRecommend() {
        val dialog = TwoBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent("亲,确定取消推荐?")
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                dialog.dismiss()
            }

            override fun RightClick(view: View) {
                dialog.dismiss()
                recommendCancel()
            }
        })
    }

    /**
     * 推荐
     */
    private fun toRecommendActivity() {
        // Shares request code 1122 with writeComment; the result code alone tells them apart.
        val intent = Intent(this, RecommendBookActivity::class.java)
        intent.putExtra("id", id)
        startOneActivityForResult(intent, 1122)
    }

    /**
     * Each return to the page reloads page 1; getTop skips it if a request is already running.
     */
    override fun onResume() {
        super.onResume()
        if (findViewById<RecyclerView>(R.id.recycler_view) != null) {
            page = 1
            getTop()
        }
    }

    /**
     * Only resultCode is checked, not requestCode: 1165 reloads comments, 1166 marks the book
     * recommended and shows that tab, 1167 reloads everything.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            1165 -> clickComment()
            1166 -> backToSetRecommend()
            1167 -> backToGetData()
        }
    }

    /**
     * The recommended state is set locally without asking the server, then the recommend tab is
     * loaded.
     */
    private fun backToSetRecommend() {
        isTJ = true
        setRecommend("0")
        clickRecommend()
    }

    /**
     * isRefresh is cleared first so getTop cannot be skipped because of a flag left set earlier.
     */
    private fun backToGetData() {
        if (findViewById<RecyclerView>(R.id.recycler_view) != null) {
            isRefresh = false
            page = 1
            getTop()
        }
    }

    override fun showDialog() {
        getDialog().show()
    }

    override fun dismissDialog() {
        getDialog().dismiss()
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
     * 借阅
     */
    private fun setBorrow() {
        // No-argument overload, reached from choiceBorrow only with jyStatus 0. scanMark 1
        // confirms and borrows directly; any other value confirms and opens the scanner.
        LogUtils.e("---from--->>$scanMark")
        if (jyStatus == 2) { // 已经借走了
            ToastUtil.showToast("该书籍已经被借出去?")
        } else if (jyStatus == 0) { // 可以借书
            if (scanMark == 1) { // 直接借走
                confirmDialog(1)
            } else { // 扫码借阅
                confirmDialog(2)
            }
        }
    }

    /**
     * Returns when id is null or "". The scanner gets mark 1 while ydStatus is 1 and mark 2
     * otherwise, plus sourceId, or "" when missing.
     */
    private fun goScan() {
        if ("" == id || id == null) return
        val intent = Intent(this, SimpleCaptureActivity::class.java)
        if (ydStatus == 1) {
            intent.putExtra("mark", 1)
        } else {
            intent.putExtra("mark", 2)
        }
        intent.putExtra("id", id)
        intent.putExtra("sourceId", if (info?.sourceId == null) "" else info!!.sourceId!!.trim { it <= ' ' })
        startOneActivity(intent)
    }

    /**
     * borrowType 1 calls borrowBook after confirming; any other value opens the scanner.
     */
    private fun confirmDialog(borrowType: Int) {
        val dialog = TwoBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent("亲,确定要借阅吗?")
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                dialog.dismiss()
            }

            override fun RightClick(view: View) {
                dialog.dismiss()
                if (borrowType == 1) {
                    borrowBook()
                } else {
                    goScan()
                }
            }

        })
    }

    /**
     * 预订
     */
    private fun setReserve() {
        // ydStatus 2 and 4 have no branch here; choiceReserve sends renewals to continueDialog
        // before this is reached.
        when (ydStatus) {

            0 // 可预定
            -> reserveBook()

            1 //取消预定
            -> reserveDialog()

            3 // 已被别人预定
            -> ToastUtil.showToast("该书已被别人预定?")
        }
    }

    /**
     * 1 means borrow, anything else reserve; this mark parameter hides the tab field of the same
     * name.
     */
    private fun judge(mark: Int) {
        if (mark == 1) {
            setBorrow()
        } else {
            setReserve()
        }
    }

    /**
     * The reservation is cancelled only after the right button confirms.
     */
    private fun reserveDialog() {
        val dialog = TwoBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent("亲,确定取消预定吗?")
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                dialog.dismiss()
            }

            override fun RightClick(view: View) {
                dialog.dismiss()
                reserveCancel()
            }
        })
    }

    /**
     * 续借
     */
    private fun continueDialog() {
        // The dialog text is the server's renew notice when one was received, else a default.
        if (ydStatus == 2) {
            val dialog = TwoBtnTitleDialog(this)
            dialog.setmTitle("提示")
            dialog.setmContent(if (continueBook == null) "亲,确定续借三天?" else continueBook!!)
            dialog.setmLeft("取消")
            dialog.setmRight("确定")
            dialog.show()
            // The dialog cannot be dismissed by an outside touch or the back key, so it ends only
            // through one of its two buttons.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
                override fun LeftClick(view: View) {
                    dialog.dismiss()
                }

                override fun RightClick(view: View) {
                    dialog.dismiss()
                    continueBook()
                }
            })
        } else {
            ToastUtil.showToast("亲,您已续借过?")
        }
    }

    /**
     * Refreshes the pinned tabs and rebuilds the in-list tab row from the current info; items must
     * already hold at least two rows, as setChoiceData ensures.
     */
    private fun setChoice() {
        setTopChoice(info)
        val bookChoice = BookChoice()
        bookChoice.borrow = if (info?.borrowNum == null) 0 else info!!.borrowNum!!
        bookChoice.comment = if (info?.commentNum == null) 0 else info?.commentNum!!
        bookChoice.recommend = if (info?.recommendNum == null) 0 else info?.recommendNum!!
        bookChoice.mark = mark
        items[1] = bookChoice
    }
}
