/*
 * Shows one book's details in a single RecyclerView. The book row comes first, then a paged tab of
 * comments, borrow records or recommend records chosen by mark, then a footer and three
 * recommended books. Each reload chains getTop, getMiddle for the current page and getBottom
 * through BookDetailsPresenter callbacks. The isRefresh flag lets only one step of that chain run
 * at a time, and it also swallows touches on the list. items holds the adapter rows, and decItems
 * gets a BookChoice as rows are added, which BDPowerGroupListener reads to draw the sticky tab
 * header. Comment JSON is parsed on ThreadPool by BookDetailsRunnable and handed back through
 * MyHandler message codes, which also sequence the delayed follow-up steps.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.TextView
import com.flyco.dialog.listener.OnOperItemClickL
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.PowerGroupListener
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
import kotlinx.android.synthetic.main.activity_book_details_two.*
import me.drakeet.multitype.MultiTypeAdapter
import java.lang.ref.WeakReference
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Implements BookDetailsView, so the presenter made in createPresenter reports each request's
 * outcome through the override methods of this class. Borrow, reserve, renew, collect, recommend,
 * comment and like actions call the presenter and redraw from the state that comes back.
 */
class BookDetailsTwoActivity : BaseActivity<BookDetailsView, BookDetailsPresenter<BookDetailsView>>(), BookDetailsView {
    /**
     * Built once in initRecycleView around BDPowerGroupListener. Its cached header views are
     * cleared after list changes so the tab counts and highlight are drawn again.
     */
    private var decoration: PowerfulStickyDecoration? = null
    /**
     * Latest book from getTopSuccess or continueAndReserveBookSuccess. It stays null until the
     * first top request succeeds, and the info!! uses run only in methods reached after that.
     */
    internal var info: BookInfo? = null
    private var isBackGround: Boolean = false
    /**
     * Read from the launching intent. It only picks the result code in endThisActivityForResult:
     * 1156 when true and 1304 otherwise.
     */
    private var isCollection: Boolean = false
    /**
     * True while a getTop, getMiddle or getBottom step is running. Those three return at once
     * while it is set, the tab clicks ignore input, and the RecyclerView touch listener consumes
     * every touch.
     */
    private var isRefresh: Boolean = false
    /**
     * Collected state. Server value "0" maps to true in setCollection, and collectionOrCancel
     * sends 1 when true and 0 when false.
     */
    private var isSC: Boolean = false
    /**
     * Recommended state. When true, img_recommend asks to cancel the recommendation instead of
     * opening RecommendBookActivity.
     */
    private var isTJ: Boolean = false
    /**
     * Borrow button mode copied from borrowButton "0" to "3". choiceBorrow acts only on 0, which
     * confirms a borrow, and on 1, which opens ChoiceBookshelvesActivity.
     */
    private var jyStatus: Int = 0
    /**
     * Set from the top book id in setTopChoice and passed as readid to ChoiceBookshelvesActivity.
     */
    private var readId: String?= null
    /**
     * Created on the first reply and reused. Its text is cleared and its send listener replaced on
     * every replyComment call.
     */
    private var replyDialog: ReplyCommentDialog? = null
    /**
     * Reserve button mode from yudingButton "0" to "4". choiceReserve treats 2 as renew and sends
     * 0 or 1 through setReserve, and goScan gives the scanner mark 1 only when it is 1.
     */
    private var ydStatus: Int =0
    /**
     * Adapter rows. After a load, index 0 is the BookInfo, then come the tab records, then an
     * optional MainBottom or MainBottomNoMost footer and a BookBottom last. Several methods index
     * from the end, so this tail order matters.
     */
    private var items: MutableList<Any> = ArrayList()
    /**
     * Gets a BookChoice through addDecToItems as rows are added. Index 0 has decType 0 for the
     * book row and later entries have decType 1; BDPowerGroupListener reads them by adapter
     * position.
     */
    private var decItems: MutableList<BookChoice> = ArrayList()
    private var adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * Book id sent with the requests. It comes from the intent extra and is replaced by the
     * returned book id in setID.
     */
    var id: String? = ""
    /**
     * Intent extra "mark", default -1. Only the value 1 makes the borrow confirmation call
     * borrowBook directly instead of opening the scanner.
     */
    private var scanMark: Int = -1
    /**
     * Intent extra "cut_url", sent with getTop and borrowBook. goBookDetails opens the next book
     * with it empty.
     */
    private var cutUrl: String? = ""
    /**
     * Lets startRefresh show its tall loading row on the first load only.
     */
    private var isFirst: Boolean = true

    /**
     * 1-based page of the current tab. Reloads reset it to 1, and only checkMost advances it.
     */
    private var page: Int = 1
    /**
     * Page count taken from the page-1 getMiddleSuccess of a load. Tab changes reset it to 1, so
     * checkMost cannot step past page 1 before the real count arrives.
     */
    private var totalPage: Int = 1
    /**
     * Current tab: 1 is comments, 2 is borrow records, and any other value is recommend records.
     * It is sent to getMiddle and stored in each BookChoice to pick the highlighted tab.
     */
    private var mark: Int = 1
    /**
     * Created on the main thread with the activity, so its messages run on the UI thread. They run
     * after any runOnUiThread posts queued before them.
     */
    private val mHandler: MyHandler = MyHandler(this)

    /**
     * Intent extras must be read before initData, because initRecycleView ends with startRefresh,
     * whose onRefresh calls getTop with id and cutUrl.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_book_details_two)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        getIntentData()
        initClick()
        initData()
    }

    /**
     * Replaces any earlier ImmersionBar with one for this activity that uses dark status-bar text.
     */
    override fun initImmersionBar() {
        mImmersionBar?.reset()
        mImmersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.1f)
        mImmersionBar?.init()
    }

    /**
     * Missing extras keep the defaults: id "", scanMark -1, isCollection false and cutUrl "".
     */
    private fun getIntentData() {
        this.intent?.apply {
            extras?.apply {
                id = getString("id", "")
                scanMark = getInt("mark", -1)
                isCollection = getBoolean("isCollection", false)
                cutUrl = getString("cut_url", "")
            }
        }
    }

    override fun createPresenter(): BookDetailsPresenter<BookDetailsView> {
        return BookDetailsPresenter()
    }

    /**
     * Every button gets its own FastClick, and FastClick dispatches on the view id.
     */
    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_share)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_recommend)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_collection)?.setOnClickListener(FastClick(this))
        findViewById<PercentLinearLayout>(R.id.comment_rl)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_borrow)?.setOnClickListener(FastClick(this))
        findViewById<PercentLinearLayout>(R.id.reserve_rl)?.setOnClickListener(FastClick(this))
        initRecycleViewClick()
    }
    /**
     * Holds the activity weakly so a listener cannot keep it alive, and it drops clicks once the
     * activity is finishing.
     */
    private class FastClick(aty: BookDetailsTwoActivity): OnClickFastListener() {
        private val atyInstance: WeakReference<BookDetailsTwoActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            atyInstance.get()?.apply {
                if (!isFinishing) {
                    when (v.id) {
                        R.id.comment_rl -> {
                            writeComment()
                        }
                        R.id.reserve_rl -> {
                            choiceReserve()
                        }
                        R.id.img_share -> {
                            toShareActivity()
                        }
                        R.id.img_recommend -> {
                            choiceCollection()
                        }
                        R.id.img_collection -> {
                            collectionOrCancel()
                        }
                        R.id.tv_borrow -> {
                            choiceBorrow()
                        }
                        R.id.view_back -> {
                            endThisActivityForResult()
                        }
                        R.id.cl_one -> {
                            clickOne()
                        }
                        R.id.cl_two -> {
                            clickTwo()
                        }
                        R.id.cl_three -> {
                            clickThree()
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces id with the trimmed server id when Utils.isTextNull passes for it; otherwise the
     * intent id stays.
     */
    private fun setID(info: BookInfo?) {
        if (Utils.isTextNull(info?.id)) {
            this.id = info?.id?.trim()
            LogUtils.e("---id--->>${this.id}")
        }
    }

    /**
     * ydStatus 2 asks to renew. 0 and 1 go through setReserve, which reserves on 0 and asks to
     * cancel on 1. Statuses 3 and 4 do nothing here.
     */
    fun choiceReserve() {
        if (ydStatus == 2) {
            continueDialog()
        } else if (ydStatus == 0 || ydStatus == 1) {
            judge(2)
        }
    }

    /**
     * Status 1 opens ChoiceBookshelvesActivity with request code 1166. onActivityResult dispatches
     * on the result code only, not on this request code.
     */
    fun choiceBorrow() {
        if (jyStatus == 0) {
            judge(1)
        } else if (jyStatus == 1) {
            val intent = Intent(this, ChoiceBookshelvesActivity::class.java)
            intent.putExtra("id", this.id)
            intent.putExtra("readid", this.readId)
            startOneActivityForResult(intent, 1166)
        }
    }

    /**
     * Toggles the recommendation: when recommended it cancels through a confirm dialog, otherwise
     * it opens RecommendBookActivity.
     */
    fun choiceCollection() {
        if (isTJ) {
            cancelRecommend()
        } else {
            toRecommendActivity()
        }
    }

    /**
     * Both the back key and the back view end the screen here, so the caller always gets 1156 or
     * 1304.
     */
    fun endThisActivityForResult() {
        if (isCollection) {
            setResult(1156)
        } else {
            setResult(1304)
        }
        endOneActivity()
    }

    /**
     * Does nothing until a book has loaded and both its id and name pass Utils.isTextNull.
     */
    private fun toShareActivity() {
        if (info != null && Utils.isTextNull(info?.id) && Utils.isTextNull(info?.name)) {
            val intent = Intent(this, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", info?.id?.trim())
            intent.putExtra("title", info?.name?.trim())
            intent.putExtra("from_mark", 3)
            startOneActivity(intent)
        }
    }

    /**
     * Returning isRefresh consumes touches while a request runs, so rows cannot be tapped or
     * scrolled while the list is being rebuilt.
     */
    private fun initRecycleViewClick() {
        recycler_view.setOnTouchListener(object: View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                return isRefresh
            }
        })
    }

    private fun initData() {
        setData()
    }

    /**
     * Sets up the title bar and the comment button before the list, because initRecycleView starts
     * the first load.
     */
    private fun setData() {
        setTopView(findViewById(R.id.view_top_top))
        setTopPhoto()
        initRecycleView()
    }

    /**
     * Registers one binder per row model class. MultiTypeAdapter picks the binder from each item's
     * class, so a new row type must be registered here before it is added to items.
     */
    private fun initRecycleView() {
        val bookBorrowRecordViewBinder = BookBorrowRecordViewBinder()
        val bookEmptyViewBinder = BookEmptyViewBinder()
        val bookBottomTopViewBinder = BookBottomTopViewBinder(0)
        val bookBottomTopNoMostViewBinder = BookBottomTopNoMostViewBinder()
        val bookBottomViewBinder = BookBottomViewBinder()
        val bookChoiceViewBinder = BookChoiceViewBinder(0)
        val bookCommentBottomViewBinder = BookCommentBottomViewBinder()
        val bookCommentContentViewBinder = BookCommentContentViewBinder()
        val bookCommentViewBinder = BookCommentViewBinder()
        val bookRecommendRecordViewBinder = BookRecommendRecordViewBinder()
        val bookTopViewBinder = BookTopViewBinder()
        // Each of the three recommended books opens a new details screen for its id.
        bookBottomViewBinder.setLis(object: BookBottomViewBinder.OnClickLis {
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
        // A tap on a reply either offers deletion or opens the reply dialog, depending on
        // isDelete.
        bookCommentViewBinder.setLis(object: BookCommentViewBinder.OnClickLis {
            override fun commentClick(view: View, commentItem: CommentItem, position: Int) {
                clickComment(commentItem, position)
            }
        })
        // On a top-level comment, the like button toggles the like and the comment button replies
        // to that whole comment.
        bookCommentContentViewBinder.setLis(object:BookCommentContentViewBinder.OnClickLis {
            override fun goodClick(view: View, circleItem: CircleItem, position: Int) {
                clickGood(circleItem, position)
            }

            override fun commentClick(view: View, circleItem: CircleItem, position: Int) {
                replyComment(circleItem, position)
            }

        })
        // The MainBottom footer acts as the load-more row for comments; tapping it loads the next
        // page.
        bookBottomTopViewBinder.setLis(object: BookBottomTopViewBinder.OnClickLis {
            override fun bottomClick(view: View, mainBottom: MainBottom, position: Int) {
                checkMost()
            }

        })
        // The tab row inside the list and the sticky header both switch tabs through clickOne,
        // clickTwo and clickThree.
        bookChoiceViewBinder.setLis(object: BookChoiceViewBinder.OnClickLis {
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
        // Tapping the book row opens the linked e-book when one is set.
        bookTopViewBinder.setLis(object: BookTopViewBinder.OnClickLis {
            override fun click(view: View, bookInfo: BookInfo, position: Int) {
                toEBookDetails(bookInfo)
            }

        })

        adapter.register(BorrowRecord::class.java, bookBorrowRecordViewBinder)
        adapter.register(MainBottom::class.java, bookBottomTopViewBinder)
        adapter.register(MainBottomNoMost::class.java, bookBottomTopNoMostViewBinder)
        adapter.register(BookBottom::class.java, bookBottomViewBinder)
        adapter.register(BookChoice::class.java, bookChoiceViewBinder)
        adapter.register(CommentBottom::class.java, bookCommentBottomViewBinder)
        adapter.register(CircleItem::class.java, bookCommentContentViewBinder)
        adapter.register(CommentItem::class.java, bookCommentViewBinder)
        adapter.register(RecommendRecord::class.java, bookRecommendRecordViewBinder)
        adapter.register(BookInfo::class.java, bookTopViewBinder)
        adapter.register(EmptyBottom::class.java, bookEmptyViewBinder)
        val manager = LinearLayoutManager(this)
        recycler_view?.layoutManager = manager
        recycler_view?.adapter = adapter
        // The sticky header gets the same tab callbacks as the in-list tab row.
        val listener = BDPowerGroupListener(this)
        listener.setLis(object: BDPowerGroupListener.OnClickLis {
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
        // Built once and reused. clearCache is called after list updates so the header views are
        // rebuilt with new counts.
        if (decoration == null) {
            decoration = PowerfulStickyDecoration.Builder
                    .init(listener)
                    .build()
        }
        recycler_view?.addItemDecoration(decoration!!)
        // Load-more starts off. getTopSuccess turns it on for tabs other than comments, and the
        // first record page turns it on again.
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        // Pull-to-refresh reloads page 1 of the current tab, and pull-up goes to checkMost. Both
        // are dropped by the callees while isRefresh is set.
        refreshLayout?.setOnRefreshListener(object: RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout) {
                this@BookDetailsTwoActivity.page = 1
                getTop()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout) {
                this@BookDetailsTwoActivity.checkMost()
            }
        })
        // Triggers onRefresh, which starts the first getTop.
        refreshLayout?.startRefresh()
    }

    /**
     * Reached from the comment footer row and from pull-up. Example: with page 2 and totalPage 3,
     * page becomes 3 and getMiddle asks for page 3. With page 3, it only ends the load-more
     * animation.
     */
    fun checkMost() {
        // While a request runs or on the last page, load-more is ended and page is left as is.
        // Otherwise page is advanced, so the request asks for the next page.
        if (isRefresh || page >= totalPage) {
            refreshLayout?.finishLoadmore()
            return
        }
        page++
        LogUtils.e("-----page----->>$page")
        LogUtils.e("-----totalPage----->>$totalPage")
        if (page <= totalPage) {
            getMiddle()
        }
    }

    //跳转电子资源详情
    private fun toEBookDetails(bookInfo: BookInfo) {
        // Runs only when relationBook passes Utils.isTextNull. This screen is ended after the
        // e-book screen starts.
        if (Utils.isTextNull(bookInfo.relationBook)) {
            val intent = Intent(this, EBookDetailsActivity::class.java)
            intent.putExtra("id", bookInfo.relationBook?.trim())
            startOneActivity(intent)
            BaseApplication.instance.endActivity(this)
        }
    }

    override fun onStop() {
        super.onStop()
        isBackGround = true
    }

    /**
     * Reloads from page 1 and turns load-more back on. It does nothing before the refresh layout
     * exists.
     */
    fun refresh() {
        if (refreshLayout != null) {
            page = 1
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(true)
            getTop()
        }
    }
    //跳转详情
    private fun goBookDetails(id: String) {
        // Opens the other book in a new instance of this activity with an empty cut_url, then ends
        // this instance.
        val intent = Intent(this, BookDetailsTwoActivity::class.java)
        intent.putExtra("id", id.trim())
        intent.putExtra("cut_url", "")
        startOneActivity(intent)
        BaseApplication.instance.endActivity(this)
    }
    //评论
    private fun clickComment(commentItem: CommentItem, position: Int) {
        // isDelete "0" marks a reply that may be deleted. Any other value, or null, opens the
        // reply dialog instead.
        if ("0" == commentItem.isDelete?.trim()) {
            delComment(commentItem, position)
        } else {
            replyComment(commentItem, position)
        }
    }
    //删除评论
    private fun delComment(commentItem: CommentItem, position: Int) {
        // One-entry menu; choosing it deletes with no further confirmation.
        var ss: Array<out String> = arrayOf("删除")
        val dialog = DelCommentDialog(this, ss, null)
        dialog.isTitleShow(false)
                .itemTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_f33c3c))
                .show()
        dialog.setOnOperItemClickL(object: OnOperItemClickL {
            override fun onOperItemClick(parent: AdapterView<*>?, view: View?, index: Int, id: Long) {
                // The menu index is ignored because the menu has only one entry.
                dialog.dismiss()
                this@BookDetailsTwoActivity.remove(commentItem, position)
            }

        })
    }
//回复评论
    private fun replyComment(model: Any, position: Int) {
        if (replyDialog == null) {
            replyDialog = ReplyCommentDialog(this, null)
        }
        // Cleared because the same dialog instance is reused for every reply.
        replyDialog?.getmContentEd()?.setText("")
        // markValue decides what commentSuccess does. 1 adds a reply directly under a CircleItem,
        // and 2 appends a reply to a CommentItem's thread.
        var markValue: Int = 1
        if (model is CommentItem) {
            if (TextUtils.isEmpty(model.userName?.trim())) {
                markValue = 2
            } else {
                markValue = 2
                replyDialog?.let {
                    it.hintText("回复 ${model.userName?.trim()}")?.show()
                }
            }
        } else if (model is CircleItem) {
            LogUtils.e("------circleItem----->>${model.toString()}")
            markValue = 1
            replyDialog?.let {
                it.hintText("我来说两句~")?.show()
            }
        }
        replyDialog?.let {
            // The listener is replaced on every call, so the latest model and position are the
            // ones sent.
            it.setLis(object: ReplyCommentDialog.onClickLis {
                override fun send(view: View, content: String) {
                    // Only the empty string is refused; whitespace-only content is still sent.
                    if ("" == content) {
                        ToastUtil.showToast("请输入内容?")
                    } else {
                        comment(markValue, model, content, position)
                    }
                }

            })
        }
    }

    /**
     * isToped "1" means not yet liked, so it likes. Any other value cancels the like, and null
     * stops with an error toast.
     */
    private fun clickGood(circleItem: CircleItem, position: Int) {
        if (circleItem.isToped != null) {
            if ("1" == circleItem.isToped!!.trim())
            {
                good(circleItem, position)
            } else {
                goodCancel(circleItem, position)
            }
        } else {
            ToastUtil.showToast("获取数据出错?")
        }
    }

    //设置内容集合
    private fun setChoiceData() {
        // Starts a fresh list after each top load: the book row plus a loading row a quarter of
        // the window tall. That loading row is the last item, and the first-page handlers and
        // stopMiddleRefresh remove it.
        items.clear()
        LogUtils.e("------------------->>")
        items.add(info!!)
        val bottom = EmptyBottom("正在加载...", Utils.getWinHeight() / 4)
        items.add(bottom)
    }

    /**
     * Renew prompt taken from a book's xjnotify; continueDialog uses its own default text while
     * this is null. A later book with a null xjnotify keeps the earlier text.
     */
    private var continueBook: String? = null
    /**
     * 续借提示信息
     */
    private fun setContinueInfo(info: BookInfo) {
        if (info.xjnotify != null) {
            continueBook = info.xjnotify!!.trim()
        }
    }

    /**
     * 记录阅读id并添加顶部分组数据
     */
    private fun setTopChoice(info: BookInfo?) {
        // readId and decItems are rebuilt on each top load. Clearing decItems here keeps it in
        // step with items, which setChoiceData clears in the same pass.
        if (info?.id != null) {
            readId = info.id!!.trim()
        }
        decItems.clear()
        addDecToItems(0, info)
    }

    /**
     * Appends one header entry with the book's three counts (0 when info is null) and the current
     * tab. getGroupView uses it to draw the counts and highlight for that row. The comment parsers
     * running on ThreadPool post this call with runOnUiThread.
     */
    private fun addDecToItems(decType: Int, info: BookInfo?) {
        val bookChoice = BookChoice()
        bookChoice.borrow = info?.borrowNum ?: 0
        bookChoice.comment = info?.commentNum ?: 0
        bookChoice.recommend = info?.recommendNum ?: 0
        bookChoice.mark = mark
        bookChoice.decType = decType
        decItems.add(bookChoice)
    }

    /**
     * Null flags leave the icons, isSC and isTJ as they were.
     */
    private fun setTop(info: BookInfo) {
        if (info.isCollect != null) {
            setCollection(info.isCollect!!.trim())
        }
        if (info.isRecommend != null) {
            setRecommend(info.isRecommend!!.trim())
        }
    }

    /**
     * "0" means recommended. Every other value, including null, is stored back as "1" and shown in
     * gray.
     */
    private fun setRecommend(isRecommend: String?) {
        if ("0" == isRecommend) {//推荐
            isTJ = true
            info?.isRecommend = "0"
            findViewById<ImageView>(R.id.img_recommend)?.setImageResource(R.drawable.recommend_red)
        } else {//没有推荐
            isTJ = false
            info?.isRecommend = "1"
            findViewById<ImageView>(R.id.img_recommend)?.setImageResource(R.drawable.recommend_gray)
        }
    }

    /**
     * "0" means collected. Any other value, including null, is stored as "1" and shows the gray
     * icon.
     */
    private fun setCollection(isCollection: String?) {
        if ("0" == isCollection) {//收藏
            isSC = true
            info?.isCollect = "0"
            findViewById<ImageView>(R.id.img_collection)?.setImageResource(R.drawable.collection_red)
        } else {//没有收藏
            isSC = false
            info?.isCollect = "1"
            findViewById<ImageView>(R.id.img_collection)?.setImageResource(R.drawable.collection_gray)
        }
    }

    private fun setBottom(info: BookInfo) {
        setReserve(info)
        setBorrow(info)
    }

    /**
     * Null or unknown borrowButton values leave jyStatus and the button as they were.
     */
    private fun setBorrow(info: BookInfo) {
        if (info.borrowButton != null) {
            if ("0" == info.borrowButton!!.trim()) {
                jyStatus = 0
                tv_borrow?.setVisibility(View.VISIBLE)
                tv_borrow?.setText(resources.getString(R.string.borrow))
                tv_borrow?.setBackgroundResource(R.color.bg_f54545)
                //借阅
            } else if ("1" == info.borrowButton!!.trim()) {
                jyStatus = 1
                tv_borrow?.setVisibility(View.VISIBLE)
                tv_borrow?.setText(resources.getString(R.string.return_book))
                tv_borrow?.setBackgroundResource(R.color.bg_f54545)
                //归还
            } else if ("2" == info.borrowButton!!.trim()) {
                jyStatus = 2
                tv_borrow?.setVisibility(View.VISIBLE)
                tv_borrow?.setText(resources.getString(R.string.borrow))
                tv_borrow?.setBackgroundResource(R.drawable.right_line_cccccc)
                //不可借阅 灰色
            } else if ("3" == info.borrowButton!!.trim()) {
                jyStatus = 3
                tv_borrow?.setVisibility(View.GONE)
                //隐藏
            }
        }
    }

    /**
     * Null values, or values outside "0" to "4", leave ydStatus and the button unchanged.
     */
    private fun setReserve(info: BookInfo) {
        if (info.yudingButton != null) {
            if ("0" == info.yudingButton!!.trim()) {
                ydStatus = 0
                reserve_rl?.setVisibility(View.VISIBLE)
                tv_reserve?.setText(resources.getString(R.string.reserve))
                setReserveBtn(R.drawable.reserve_top, R.color.bg_999999, R.drawable.top_line_dddddd, false)
                //预定  灰色
            } else if ("1" == info.yudingButton) {
                ydStatus = 1
                reserve_rl?.setVisibility(View.VISIBLE)
                tv_reserve?.setText(resources.getString(R.string.reserve_canle))
                setReserveBtn(0, R.color.white, R.color.text_hint, true)
                //取消预定
            } else if ("2" == info.yudingButton) {
                ydStatus = 2
                reserve_rl?.setVisibility(View.VISIBLE)
                tv_reserve?.setText(resources.getString(R.string.continue_book))
                setReserveBtn(0, R.color.white, R.color.text_hint, true)
                //续借
            } else if ("3" == info.yudingButton) {
                ydStatus = 3
                reserve_rl?.setVisibility(View.VISIBLE)
                tv_reserve?.setText(resources.getString(R.string.reserve))
                setReserveBtn(R.drawable.reserve_top_white, R.color.white, R.color.text_hint, false)
                //预定 白色
            } else if ("4" == info.yudingButton) {
                ydStatus = 4
                reserve_rl?.setVisibility(View.GONE)
                //隐藏
            }
        }
    }
    //没有更多记录时加载底部推荐
    private fun moreToLike() {
        isRefresh = false
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
        val empty = MainBottomNoMost("", 0)
        items.add(empty)
        getBottom()
    }

    /**
     * Runs on a ThreadPool thread for pages after the first. Each comment becomes its CircleItem,
     * then its replies, then a CommentBottom marker, with one type-1 header entry posted to the UI
     * thread per row. Those posts are queued before message 2, so decItems has grown by the time
     * pageNoOneData inserts the rows. Example: one comment with two replies gives four rows and
     * four entries.
     */
    private fun mostGetComment(adsArray: JSONArray) {
        val newItems = ArrayList<Any>()
        try {
            val list: MutableList<CircleItem> = ArrayList()
            val size: Int = adsArray.length()
            for (i in 0 until size) {
                val jsonObject: JSONObject = adsArray.getJSONObject(i)
                list.add(CircleItem(jsonObject))
            }

            for (i in list.indices) {
                newItems.add(list[i])
                runOnUiThread { addDecToItems(1, info) }
                val commentItems   = list[i].getItems()
                if (commentItems != null) {
                    if (commentItems.size > 0) {
                        newItems.addAll(commentItems)
                        runOnUiThread {
                            repeat(commentItems.size) {
                                addDecToItems(1, info)
                            }
                        }
                    }
                }
                // CommentBottom closes each thread. addReply searches forward for it to place a
                // new reply.
                newItems.add(CommentBottom("空"))
                runOnUiThread { addDecToItems(1, info) }
            }
            // A JSON error anywhere in the array skips this message, so no rows are added for the
            // page.
            val msg: Message = Message.obtain()
            msg.what = 2
            msg.obj = newItems
            mHandler.sendMessage(msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same parse as mostGetComment but for page 1. It sends message 1, so pageIsOneData replaces
     * the loading row instead of inserting before the footer.
     */
    private fun oneGetComment(adsArray: JSONArray) {
        val newItems = ArrayList<Any>()
        try {
            val list: MutableList<CircleItem> = ArrayList()
            val size: Int = adsArray.length()
            for (i in 0 until size) {
                val jsonObject: JSONObject = adsArray.getJSONObject(i)
                val circleItem:CircleItem = CircleItem(jsonObject)
                LogUtils.e("-----circleItem---->>${circleItem.toString()}")
                list.add(circleItem)
            }

            for (i in list.indices) {
                newItems.add(list[i])
                runOnUiThread { addDecToItems(1, info) }
                val commentItems   = list[i].getItems()
                if (commentItems != null) {
                    if (commentItems.size > 0) {
                        newItems.addAll(commentItems)
                        runOnUiThread {
                            repeat(commentItems.size) {
                                addDecToItems(1, info)
                            }
                        }
                    }
                }
                newItems.add(CommentBottom("空"))
                runOnUiThread { addDecToItems(1, info) }
            }
            val msg: Message = Message.obtain()
            msg.what = 1
            msg.obj = newItems
            mHandler.sendMessage(msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Handles refreshStop(1). It swaps the loading row for a short empty row worded by tab, one
     * seventeenth of the window height, adds the no-more footer and still loads the recommended
     * books. isRefresh must be clear first, because getBottom returns while it is set.
     */
    private fun stopMiddleRefresh() {
        isRefresh = false
        items.removeAt(items.size - 1)
        if (mark == 1) {
            val empty = EmptyBottom("暂无评论", Utils.getWinHeight() / 17, 1)
            items.add(empty)
        } else {
            val empty = EmptyBottom("暂无记录", Utils.getWinHeight() / 17, 1)
            items.add(empty)
        }
        val bottom = MainBottomNoMost("", 0)
        items.add(bottom)
        getBottom()
    }

    /**
     * Handles refreshStop(2): shows the rows built so far without the recommended-book block and
     * ends the pull-to-refresh animation.
     */
    private fun stopBottomRefresh() {
        isRefresh = false
        adapter.items = items
        adapter.notifyDataSetChanged()
        if (decoration != null) {//清除缓存
            decoration?.clearCache()
        }
        refreshLayout?.finishRefreshing()
    }

    /**
     * Handles refreshStop(0). The list becomes one message row 1.5 times the window width tall
     * (1080 px wide gives 1620 px), and hideBtn removes the bottom bar and the top actions.
     */
    private fun stopRefresh(content: String) {
        items.clear()
        val empty = EmptyBottom(content, Utils.getWinWidth() * 15 / 10)
        items.add(empty)
        adapter.items = items
        adapter.notifyDataSetChanged()
        if (decoration != null) {//清除缓存
            decoration?.clearCache()
        }
        refreshLayout?.finishRefreshing()
        hideBtn()
    }

    private fun hideBtn() {
        bottom_rl?.visibility = View.GONE
        img_share?.visibility = View.GONE
        img_recommend?.visibility = View.GONE
        img_collection?.visibility = View.GONE
    }

    private fun setTopPhoto() {
        setCommentBtn(R.drawable.mt_comment)
    }

    /**
     * When is_null is true, the top icon is dropped and the text uses sp_15. Otherwise id_top is
     * scaled to a dp_22 square above 13sp text. px2sp converts the dimension pixels because
     * setTextSize takes sp. Text color and background apply in both cases.
     */
    private fun setReserveBtn(id_top: Int, color: Int, bg: Int, is_null: Boolean) {
        if (is_null) {
            tv_reserve?.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            tv_reserve?.setTextSize(ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_15)))
        } else {
            val id = resources.getDrawable(id_top, null)
            val marker_id = Utils.zoomDrawable(id, resources.getDimensionPixelSize(R.dimen.dp_22), resources.getDimensionPixelSize(R.dimen.dp_22))
            tv_reserve?.setCompoundDrawablesWithIntrinsicBounds(null, marker_id, null, null)
            tv_reserve?.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dp_1))
            tv_reserve?.setTextSize(ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_13)))
        }
        tv_reserve?.setTextColor(resources.getColor(color))
        reserve_rl?.setBackgroundResource(bg)
    }

    /**
     * Same icon layout as the reserve button with an icon: a dp_22 square above sp_13 text.
     */
    private fun setCommentBtn(id_top: Int) {
        val id = resources.getDrawable(id_top, null)
        val marker_id = Utils.zoomDrawable(id, resources.getDimensionPixelSize(R.dimen.dp_22), resources.getDimensionPixelSize(R.dimen.dp_22))
        tv_comment?.setCompoundDrawablesWithIntrinsicBounds(null, marker_id, null, null)
        tv_comment?.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.dp_1))
        tv_comment?.setTextSize(ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_13)))
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var isNext: Boolean = true
        // Back always ends through endThisActivityForResult so a result code is set. Every other
        // key is passed on to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            endThisActivityForResult()
            isNext = false
        }
        return if (isNext) super.onKeyDown(keyCode, event) else isNext
    }

    /**
     * Drops pending MyHandler messages, such as the delayed 3, 4 and 10, so they do not run after
     * destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }
    private fun clearHandler() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Main-thread follow-ups keyed by what. 1 and 2 add parsed comment pages, 3 ends load-more, 4
     * starts the bottom request, 10 hides the keyboard and 11 redraws after a comment change. The
     * activity is held weakly and is ignored once finishing.
     */
    private class MyHandler(aty: BookDetailsTwoActivity): Handler() {
        private val atyInstance: WeakReference<BookDetailsTwoActivity> = WeakReference(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            atyInstance.get()?.apply {
                if (!isFinishing) {
                    when (msg.what) {
                        1 -> {
                            this@MyHandler.pageIsOneData(msg, this)
                        }
                        2 -> {
                            this@MyHandler.pageNoOneData(msg, this)
                        }
                        3 -> {
                            this@MyHandler.stopLoadMore(this)
                        }
                        4 -> {
                            this@MyHandler.getBottomData(this)
                        }
                        10 -> {
                            this@MyHandler.hideKey(this)
                        }
                        11 -> {
                            this@MyHandler.refreshRecyclerView(this)
                        }
                    }
                }
            }
        }

        /**
         * Redraws after a reply is added or deleted, then hides the keyboard 200 ms later through
         * message 10.
         */
        private fun refreshRecyclerView(aty: BookDetailsTwoActivity) {
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            if (aty.decoration != null) {//清除缓存
                aty?.decoration!!.clearCache()
            }
            sendEmptyMessageDelayed(10, 200)
        }
        //当不止一页时调用
        fun pageNoOneData(msg: Message, aty: BookDetailsTwoActivity) {
            // Later comment pages. The tail is the "more" MainBottom followed by the BookBottom,
            // so new rows go in at size - 2, ahead of both. On the last page, the "more" footer is
            // removed and a "no more" footer is placed before the BookBottom. Example: with the
            // tail at 10 and 11 and four new rows, the rows fill 10 to 13, the old footer at 14 is
            // removed, and the new footer takes 14 with the BookBottom at 15.
            val list = msg.obj as List<Any>
            if (list.isNotEmpty()) {
                aty.items.addAll(aty.items.size - 2, list)
                if (aty.page == aty.totalPage) {//最后一页时
                    LogUtils.e("------比一页多------>>")
                    val bottom = MainBottom("没有更多了")
                    aty.items.removeAt(aty.items.size - 2)
                    aty.items.add(aty.items.size - 1, bottom)
                    aty.addDecToItems(1, aty.info)
                }
            }
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            if (aty.decoration != null) {//清除缓存
                aty?.decoration!!.clearCache()
            }
            // Message 3 clears isRefresh after 300 ms, so checkMost stays blocked until then.
            sendEmptyMessageDelayed(3, 300)
        }
        //当只有一页就调用
        fun pageIsOneData(msg: Message, aty: BookDetailsTwoActivity) {
            // First comment page. The last row is still the loading row from setChoiceData, and
            // the parsed rows replace it; an empty page leaves it in place. The adapter is not
            // refreshed here, and the list is drawn once the bottom request returns.
            val list = msg.obj as List<Any>
            if (list.isNotEmpty()) {
                aty.items.removeAt(aty.items.size - 1)
                aty.items.addAll(list)
            }
            // When the first page is also the last, comments end with a "no more" footer.
            // Otherwise getBottomSuccess adds the "more" footer.
            if (aty.page == aty.totalPage) {//最后一页时
                LogUtils.e("------只有一页------>>")
                LogUtils.e("-----size------>>${aty.items.size}")
                val bottom = MainBottom("没有更多了")
                aty.items.add(bottom)
                aty.addDecToItems(1, aty.info)
            }
            LogUtils.e("-----pageIsOneData----->>${aty.decItems.size}")
            sendEmptyMessageDelayed(4, 300)
        }
        //停止加载更多
        fun stopLoadMore(aty: BookDetailsTwoActivity) {
            // Ends the busy state. On the last page it also ends the refresh animation and turns
            // load-more off, so pulling up does nothing.
            aty.isRefresh = false
            if (aty.page == aty.totalPage) {
                aty.refreshLayout?.finishRefreshing()
                aty.refreshLayout?.setEnableLoadmore(false)
                aty.refreshLayout?.setAutoLoadMore(false)
            }
        }
        //获取底部数据
        fun getBottomData(aty: BookDetailsTwoActivity) {
            // isRefresh is still set from getMiddle, so it has to be cleared here before
            // getBottom.
            aty.isRefresh = false
            aty?.getBottom()
        }
        //收起键盘
        fun hideKey(aty: BookDetailsTwoActivity) {
            Utils.hideKey(aty.findViewById<View>(R.id.view_back))
        }
    }

    /**
     * Feeds PowerfulStickyDecoration from decItems. Rows that share a group name form one group,
     * which gets one header view.
     */
    private class BDPowerGroupListener(aty: BookDetailsTwoActivity): PowerGroupListener {
        private val aty: BookDetailsTwoActivity = aty
        private var lis:OnClickLis? = null
        fun setLis(lis: OnClickLis) {
            this.lis = lis
        }

        /**
         * The name is the row's decType as text: "0" for the book row and "1" for the rows after
         * it. Rows with decType 1 therefore share one sticky tab header. Rows with no entry, and
         * every row while decItems is empty, get "".
         */
        override fun getGroupName(position: Int): String {
            LogUtils.e("------position---->>${position}")
            LogUtils.e("------size---->>${aty.decItems.size}")
            if (aty.decItems.size == 0) {
                return  ""
            } else if (position >= aty.decItems.size) {
                return ""
            } else {
                return aty.decItems[position].decType.toString()
            }
        }

        /**
         * Inflates a new header view on each call. Rows of type 1 get the three tabs with counts,
         * the tab matching choice.mark highlighted, and click listeners when lis is set. The book
         * row, rows without an entry and an empty decItems get the plain top divider instead.
         */
        override fun getGroupView(position: Int): View? {
            LogUtils.e("----------?>>")
            val view:View? = aty.layoutInflater.inflate(R.layout.recycler_book_decoration_choice_adapter, null, false)
            LogUtils.e("------view----?>>${view}")
            if (view == null) {
                return null
            } else if (aty.decItems.size == 0) {
                hideViewTop(view, false)
            } else if (position < aty.decItems.size && aty.decItems[position].decType != 0) {
                hideViewTop(view, true)
                val choice = aty.decItems[position]
                if (choice.mark == 1) {
                    setOne(view)
                } else if (choice.mark == 2) {
                    setTwo(view)
                } else {
                    setThree(view)
                }
                view.findViewById<TextView>(R.id.tv_one)?.setText("谏言献策")
                view.findViewById<TextView>(R.id.tv_one_count)?.setText("（${choice.comment}）")
                view.findViewById<TextView>(R.id.tv_two)?.setText("借阅记录")
                view.findViewById<TextView>(R.id.tv_two_count)?.setText("（${choice.borrow}）")
                view.findViewById<TextView>(R.id.tv_three)?.setText("推荐记录")
                view.findViewById<TextView>(R.id.tv_three_count)?.setText("（${choice.recommend}）")
                if (lis != null) {
                    view.findViewById<ConstraintLayout>(R.id.cl_one)?.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(view: View?) {
                            lis!!.oneClick(view!!, choice, position)
                        }
                    })
                    view.findViewById<ConstraintLayout>(R.id.cl_two)?.setOnClickListener(object:View.OnClickListener {
                        override fun onClick(view: View?) {
                            lis!!.twoClick(view!!, choice, position)
                        }

                    })
                    view.findViewById<ConstraintLayout>(R.id.cl_three)?.setOnClickListener(object:View.OnClickListener {
                        override fun onClick(view: View?) {
                            lis!!.threeClick(view!!, choice, position)
                        }

                    })
                }
            } else {
                hideViewTop(view, false)
            }
            return view
        }

        /**
         * When isHide is true, the tab row and bottom divider show and the top divider hides;
         * false does the reverse.
         */
        private fun hideViewTop(view: View, isHide: Boolean) {
            if (isHide) {
                view.findViewById<View>(R.id.view_dec_top)?.visibility = View.GONE
                view.findViewById<ConstraintLayout>(R.id.cl_one)?.visibility = View.VISIBLE
                view.findViewById<ConstraintLayout>(R.id.cl_two)?.visibility = View.VISIBLE
                view.findViewById<ConstraintLayout>(R.id.cl_three)?.visibility = View.VISIBLE
                view.findViewById<View>(R.id.view_dec_bottom)?.visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.view_dec_top)?.visibility = View.VISIBLE
                view.findViewById<ConstraintLayout>(R.id.cl_one)?.visibility = View.GONE
                view.findViewById<ConstraintLayout>(R.id.cl_two)?.visibility = View.GONE
                view.findViewById<ConstraintLayout>(R.id.cl_three)?.visibility = View.GONE
                view.findViewById<View>(R.id.view_dec_bottom)?.visibility = View.GONE
            }
        }

        /**
         * Highlights tab three with bg_e71b11 text and underline, while the other two tabs get
         * bg_5c6781 text and white underlines.
         */
        private fun setThree(view: View) {
            view.findViewById<TextView>(R.id.tv_one)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
            view.findViewById<View>(R.id.view_one_bottom)?.setBackgroundResource(R.color.white)
            view.findViewById<TextView>(R.id.tv_two)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
            view.findViewById<View>(R.id.view_two_bottom)?.setBackgroundResource(R.color.white)
            view.findViewById<TextView>(R.id.tv_three)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
            view.findViewById<View>(R.id.view_three_bottom)?.setBackgroundResource(R.color.bg_e71b11)
        }

        /**
         * Same pattern as setThree, with tab two highlighted.
         */
        private fun setTwo(view: View) {
            view.findViewById<TextView>(R.id.tv_one)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
            view.findViewById<View>(R.id.view_one_bottom)?.setBackgroundResource(R.color.white)
            view.findViewById<TextView>(R.id.tv_two)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
            view.findViewById<View>(R.id.view_two_bottom)?.setBackgroundResource(R.color.bg_e71b11)
            view.findViewById<TextView>(R.id.tv_three)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
            view.findViewById<View>(R.id.view_three_bottom)?.setBackgroundResource(R.color.white)
        }

        /**
         * Same pattern as setThree, with tab one highlighted.
         */
        private fun setOne(view: View) {
            view.findViewById<TextView>(R.id.tv_one)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
            view.findViewById<View>(R.id.view_one_bottom)?.setBackgroundResource(R.color.bg_e71b11)
            view.findViewById<TextView>(R.id.tv_two)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
            view.findViewById<View>(R.id.view_two_bottom)?.setBackgroundResource(R.color.white)
            view.findViewById<TextView>(R.id.tv_three)?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
            view.findViewById<View>(R.id.view_three_bottom)?.setBackgroundResource(R.color.white)
        }

        /**
         * Receivers get the header row's BookChoice. The activity's implementations ignore it and
         * switch by which tab was hit.
         */
        interface OnClickLis {
            fun oneClick(view: View, bookChoice: BookChoice, position: Int)

            fun twoClick(view: View, bookChoice: BookChoice, position: Int)

            fun threeClick(view: View, bookChoice: BookChoice, position: Int)
        }

    }

    /**
     * Runs on ThreadPool and holds the activity weakly. Codes 3 and 4 parse comment JSON on the
     * pool thread, while 0, 1 and 5 only hop back to the UI thread, where they edit items.
     */
    private class BookDetailsRunnable(aty: BookDetailsTwoActivity,val any: Any?,val mark: Int): Runnable {
        private val aty: WeakReference<BookDetailsTwoActivity> = WeakReference(aty)
        //0删除评论 1添加回复 3/4解析评论 5添加评论
        override fun run() {
            aty.get()?.apply {
                if (!isFinishing) {
                    when(this@BookDetailsRunnable.mark) {
                        3 -> {//非首页调用
                            mostGetComment(this@BookDetailsRunnable.any as JSONArray)
                        }
                        4 -> {//首页调用
                            oneGetComment(this@BookDetailsRunnable.any as JSONArray)
                        }
                        0 -> {
                            runOnUiThread { this@BookDetailsRunnable.remove(this, this@BookDetailsRunnable.any) }
                        }
                        1 -> {
                            runOnUiThread { this@BookDetailsRunnable.addReply(this, this@BookDetailsRunnable.any) }
                        }
                        5 -> {
                            runOnUiThread { this@BookDetailsRunnable.addComments(this, this@BookDetailsRunnable.any) }
                        }
                    }
                }

            }
        }

        /**
         * any is the adapter position from removeSuccess. Example: with a CircleItem at 1 whose
         * itemCount is "2", a top reply at 2, another reply at 3 and a CommentBottom at 4,
         * removing 2 shifts the second reply to 2. That reply becomes the top reply, and the
         * CircleItem's count drops to "1".
         */
        fun remove(aty: BookDetailsTwoActivity, any: Any?) {
            if (any == null) {
            } else {
                val position = any as Int
                aty.items.removeAt(position)
                if (position > 0) {//当删除是首个
                    if (aty.items[position - 1] !is CommentItem) {
                        if (aty.items[position] is CommentItem) {
                            aty.items[position] = (aty.items[position] as CommentItem).apply {
                                this.isIs_top = true
                            }
                        }
                    }
                }
                // When position is past the end of the list after the removal, no redraw message
                // is sent.
                if ((aty.items.size - 1) >= position) {
                    // 向前查找所属评论并将其回复数减一
                    for (i in position downTo 0) {
                        val model = aty.items[i]
                        if (model is CircleItem) {
                            LogUtils.e("-----4342342---->>")
                            // A non-numeric itemCount is left as it is, but the list is still
                            // redrawn.
                            if (Utils.isNum(model.itemCount!!.trim())) {
                                LogUtils.e("-----4543535---->>")
                                model.itemCount = (model.itemCount!!.trim().toInt() - 1).toString()
                                aty.items.removeAt(i)
                                aty.items.add(i, model)
                            }
                            aty.mHandler.sendEmptyMessage(11)
                            return
                        } else if (model is MyCommentItem) {
                            aty.mHandler.sendEmptyMessage(11)
                            return
                        }
                    }
                }
            }
        }

        /**
         * Reply to a reply, with payload [position, item] as built by threadAddReply. It is
         * inserted just before the first CommentBottom at or after position, at the end of that
         * thread, and the owning CircleItem's itemCount rises by one. Example: a thread at rows 5
         * to 8 with its marker at 8 and a reply at 6 puts the new row at 8 and moves the marker to
         * 9.
         */
        fun addReply(aty: BookDetailsTwoActivity, any: Any?) {
            if (any == null) {

            } else {
                val list = any as List<Any>
                val position = list[0] as Int
                val item = list[1] as CommentItem
                // Only the first CommentBottom is used. If none follows position, nothing is
                // inserted or redrawn.
                for (i in position until aty.items.size) {
                    if (aty.items[i] is CommentBottom) {
                        aty.items.add(i, item)
                        if ((aty.items.size - 1) >= i) {
                            // 向前查找所属评论并将其回复数加一
                            for (j in i downTo 0) {
                                val model = aty.items[j]
                                if (model is CircleItem) {
                                    if (Utils.isNum(model.itemCount!!.trim())) {
                                        model.itemCount = (model.itemCount!!.trim().toInt() + 1).toString()
                                        aty.items.removeAt(j)
                                        aty.items.add(j, model)
                                    }
                                    aty.mHandler.sendEmptyMessage(11)
                                    return
                                } else if (model is MyCommentItem) {
                                    aty.mHandler.sendEmptyMessage(11)
                                    return
                                }
                            }
                        }
                        break
                    }
                }
            }
        }

        /**
         * Reply to a CircleItem, with payload [item, circle position]. The new reply goes right
         * after the comment, at position + 1, and becomes the thread's top reply. Example: with a
         * CircleItem at 5 and its first reply at 6, the new reply takes 6 with isIs_top true. The
         * old reply moves to 7 with isIs_top false, and the CircleItem's count rises by one.
         */
        fun addComments(aty: BookDetailsTwoActivity, any: Any?) {
            if (any == null) {

            } else {
                val list:List<Any> = any as List<Any>
                val item = list[0] as CommentItem
                val position = list[1] as Int + 1
                if (position > 0 && aty.items[position - 1] !is CommentItem) {//当插入是首个
                    item.isIs_top = true
                    if (aty.items[position] is CommentItem) {
                        aty.items[position] = (aty.items[position] as CommentItem).apply {
                            this.isIs_top = false
                        }

                    }
                }
                aty.items.add(position, item)
                if ((aty.items.size - 1) >= (position - 1)) {
                    // 向前查找所属评论并将其回复数加一
                    for (i in (position - 1) downTo 0) {
                        val model = aty.items[i]
                        if (model is CircleItem) {
                            if (Utils.isNum(model.itemCount!!.trim())) {
                                model.itemCount = (model.itemCount!!.trim().toInt() + 1).toString()
                                aty.items.removeAt(i)
                                aty.items.add(i, model)
                            }
                            aty.mHandler.sendEmptyMessage(11)
                            return
                        } else if (model is MyCommentItem) {
                            aty.mHandler.sendEmptyMessage(11)
                            return
                        }
                    }
                } else {
                    aty.mHandler.sendEmptyMessage(11)
                }
            }
        }
    }

    /**
     * Acts on ydStatus 0 (reserve), 1 (confirm the cancel) and 3 (toast). Other statuses do
     * nothing.
     */
    private fun setReserve() {
        when (ydStatus) {
            0 -> {
                reserveBook()
            }
            1 -> {
                reserveDialog()
            }
            3 -> {
                ToastUtil.showToast("该书已被别人预定?")
            }
        }
    }

    /**
     * mark 1 is borrow, and anything else is reserve.
     */
    private fun judge(mark: Int) {
        if (mark == 1) {
            setBorrow()
        } else {
            setReserve()
        }
    }

    /**
     * Cancels the reservation only after the right button is pressed.
     */
    private fun reserveDialog() {
        val dialog = TwoBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent("亲,确定取消预定吗?")
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setLis(object: TwoBtnTitleDialog.onClickLis {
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
     * The text is the server's xjnotify when present. The dialog cannot be closed by back or by
     * outside taps, only by one of its two buttons.
     */
    private fun continueDialog() {
        if (ydStatus == 2) {
            val dialog = TwoBtnTitleDialog(this)
            dialog.setmTitle("提示")
            dialog.setmContent(continueBook ?: "亲,确定续借三天?")
            dialog.setmLeft("取消")
            dialog.setmRight("确定")
            dialog.show()
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            dialog.setLis(object: TwoBtnTitleDialog.onClickLis {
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
     * Refreshes only decItems[0] with the new counts after a renew or reserve. It needs decItems
     * to be non-empty, which holds once a top load has run setTopChoice.
     */
    private fun setChoice(){
        val bookChoice = BookChoice()
        bookChoice.borrow = info?.borrowNum ?: 0
        bookChoice.comment = info?.commentNum ?: 0
        bookChoice.recommend = info?.recommendNum ?: 0
        bookChoice.mark = mark
        bookChoice.decType = 0
        decItems[0] = bookChoice
    }

    /**
     * Reloads the current tab from page 1 on every return to the screen. Of this call and the
     * first startRefresh load, whichever comes second is dropped by getTop's isRefresh guard while
     * the other runs.
     */
    override fun onResume() {
        super.onResume()
        if (recycler_view != null) {
            page = 1
            getTop()
        }
    }

    /**
     * Dispatches on resultCode, not requestCode. 1167 reloads, 1166 marks the book recommended and
     * opens the recommend tab, and 1165 reloads the comments tab. Android delivers this before
     * onResume, so onResume's getTop is then dropped by the isRefresh guard.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(resultCode) {
            1167 -> {
                backToGetData()
            }
            1166 -> {
                backToSetRecommend()
            }
            1165 -> {
                clickComment()
            }
        }
    }

    /**
     * Marks the recommendation locally with no server round trip, then reloads on tab 3 so the new
     * record and counts show.
     */
    private fun backToSetRecommend() {
        isTJ = true
        setRecommend("0")
        clickRecommend()
    }

    /**
     * Forces isRefresh off, so the reload is not dropped even if an earlier request is still
     * marked as running.
     */
    private fun backToGetData() {
        if (findViewById<RecyclerView>(R.id.recycler_view) != null) {
            isRefresh = false
            page = 1
            getTop()
        }
    }

    /**
     * Only jyStatus 0 asks for confirmation. After it, scanMark 1 borrows directly and any other
     * value goes to the QR scanner.
     */
    private fun setBorrow() {
        LogUtils.e("---from--->>$scanMark")
        if (jyStatus == 2) {
            ToastUtil.showToast("该书籍已经被借出去?")
        } else if (jyStatus == 0) {
            if (scanMark == 1) {
                confirmDialog(1)
            } else {
                confirmDialog(2)
            }
        }
    }

    /**
     * Needs a non-empty id. The scanner gets mark 1 when ydStatus is 1 and mark 2 otherwise, plus
     * the id and the book's sourceId or "".
     */
    private fun goScan() {
        if (this.id != null && "" != this.id) {
            val intent = Intent(this, SimpleCaptureActivity::class.java)
            if (ydStatus == 1) {
                intent.putExtra("mark", 1)
            } else {
                intent.putExtra("mark", 2)
            }
            intent.putExtra("id", this.id)
            val sourceId = this.info?.sourceId?.trim() ?: ""
            intent.putExtra("sourceId", sourceId)
            startOneActivity(intent)
        }
    }


    /**
     * type 1 borrows through the presenter, and any other type opens the scanner.
     */
    private fun confirmDialog(type: Int) {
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
                if (type == 1) {
                    borrowBook()
                } else {
                    goScan()
                }
            }
        })
    }

    /**
     * Uses request code 1122. The comments tab reloads only when the result code is 1165.
     */
    private fun writeComment() {
        val intent: Intent = Intent(this, BookWriteCommendActivity::class.java)
        intent.putExtra("id", this.id)
        startOneActivityForResult(intent, 1122)
    }

    /**
     * Unlike clickOne, it reloads even when the comments tab is already shown, so a newly written
     * comment appears. It is skipped while a request runs.
     */
    private fun clickComment() {
        if (!isRefresh) {
            page = 1
            totalPage = 1
            mark = 1
            LogUtils.e("------mark--->>$mark")
            getTop()
        }
    }

    /**
     * A tab switch resets paging and reloads the top too, because getTopSuccess rebuilds items and
     * decItems from scratch. A click on the current tab, or during a request, is ignored.
     */
    private fun clickThree() {
        if (mark != 3) {
            if (!isRefresh) {
                LogUtils.e("------mark--->>$mark")
                page = 1
                totalPage = 1
                mark = 3
                getTop()
            }
        }
    }

    private fun clickTwo() {
        if (mark != 2) {
            if (!isRefresh) {
                page = 1
                totalPage = 1
                mark = 2
                LogUtils.e("------mark--->>$mark")
                getTop()
            }
        }
    }

    private fun clickOne() {
        if (mark != 1) {
            if (!isRefresh) {
                page = 1
                totalPage = 1
                mark = 1
                LogUtils.e("------mark--->>$mark")
                getTop()
            }
        }
    }

    /**
     * Forces the recommend tab and reloads it even if it is already shown. It runs after
     * recommending or cancelling.
     */
    private fun clickRecommend() {
        if (!isRefresh) {
            LogUtils.e("------mark--->>$mark")
            page = 1
            totalPage = 1
            mark = 3
            getTop()
        }
    }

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
     * Uses request code 1122. A result code of 1166 from this screen marks the book recommended in
     * onActivityResult.
     */
    private fun toRecommendActivity() {
        val intent = Intent(this, RecommendBookActivity::class.java)
        intent.putExtra("id", this.id)
        startOneActivityForResult(intent, 1122)
    }

    /**
     * Presenter hooks for the progress dialog and toast messages.
     */
    override fun showDialog() {
        dialog.show()
    }

    override fun dismissDialog() {
        dialog.dismiss()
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
     * Sends [id, 1] to undo a collection when collected and [id, 0] to collect otherwise. Nothing
     * is sent without an id.
     */
    private fun collectionOrCancel() {
        if (this.id == null) {

        } else {
            val list : MutableList<Any> = ArrayList()
            list.add(this.id?.trim() ?: "")
            list.add(if (isSC) 1 else  0)
            mPresenter?.collectionOrCancel(list)
        }
    }

    /**
     * Flips the local state only after this success callback, so a failed request leaves the icon
     * as it was.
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

    private fun recommendCancel() {
        if (this.id == null) {

        } else {
            val list : MutableList<Any> = ArrayList()
            list.add(this.id?.trim() ?: "")
            mPresenter?.recommendCancel(list)
        }
    }

    /**
     * After the server drops the recommendation, it switches to the recommend tab so the record
     * list reloads.
     */
    override fun recommendCancelSuccess() {
        isTJ = false
        setRecommend("1")
        clickRecommend()
    }

    /**
     * Payload is [comment id, adapter position]. removeSuccess gets a position back and drops that
     * row.
     */
    private fun remove(commentItem: CommentItem, position: Int) {
        if (commentItem.id == null) {

        } else {
            val list : MutableList<Any> = ArrayList()
            list.add(commentItem.id?.trim() ?: "")
            list.add(position)
            mPresenter?.remove(list)
        }
    }

    /**
     * Passes the row edit to ThreadPool with code 0, which posts it back to the UI thread.
     */
    override fun removeSuccess(position: Int) {
        ThreadPool.go(BookDetailsRunnable(this, position, 0))
    }

    /**
     * Payload is [mark, position, target id, content, reply-to user id]. For a CircleItem the
     * target is its id and the user id stays "". For a CommentItem the target is its commentId and
     * the user id is the replied user.
     */
    private fun comment(mark: Int, model: Any, content: String, position: Int) {
        var circleId =""
        if (model is CircleItem) {
            circleId = model.id?.trim() ?: ""
        }
        var commentUserId =""
        if (model is CommentItem) {
            circleId = model.commentId?.trim() ?: ""
            commentUserId = model.userId?.trim() ?: ""
        }

        val list : MutableList<Any> = ArrayList()
        list.add(mark)
        list.add(position)
        list.add(circleId)
        list.add(content)
        list.add(commentUserId)
        mPresenter?.comment(list)
    }

    /**
     * mark 1 (a reply to a CircleItem) goes to addComments, and any other mark goes to addReply.
     * Both make the list edit through ThreadPool and the UI thread.
     */
    override fun commentSuccess(commentItem: CommentItem, mark: Int, position: Int) {
        replyDialog?.let {
            it.dismiss()
        }
        if (mark == 1) {//添加评论
            threadAddComment(commentItem, position)
        } else {//为评论添加回复
            threadAddReply(commentItem, position)
        }
    }

    /**
     * Payload order [position, item] is what addReply unpacks; threadAddComment uses the reverse
     * order.
     */
    private fun threadAddReply(commentItem: CommentItem, position: Int) {
        val  list: MutableList<Any> = ArrayList()
        list.add(position)
        list.add(commentItem)
        ThreadPool.go(BookDetailsRunnable(this, list, 1))
    }

    private fun threadAddComment(commentItem: CommentItem, position: Int) {
        val list: MutableList<Any> = java.util.ArrayList()
        list.add(commentItem)
        list.add(position)
        ThreadPool.go(BookDetailsRunnable(this, list, 5))
    }

    /**
     * Payload is [id, item, position]. goodSuccess updates items at the position it receives.
     */
    private fun good(circleItem: CircleItem, position: Int) {
        if (circleItem.id == null) {

        } else {
            val list : MutableList<Any> = ArrayList()
            list.add(circleItem.id?.trim() ?: "")
            list.add(circleItem)
            list.add(position)
            mPresenter?.good(list)
        }
    }

    /**
     * Sets liked ("0"). When topCount is numeric, it raises the count by one, for example "12" to
     * "13", and redraws through the full list.
     */
    override fun goodSuccess(circleItem: CircleItem, position: Int) {
        circleItem.isToped = "0"
        if (Utils.isNum(circleItem.topCount!!.trim())) {
            circleItem.topCount = (circleItem.topCount!!.trim().toInt() + 1).toString()
            items[position] = circleItem
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private fun goodCancel(circleItem: CircleItem, position: Int) {
        if (circleItem.id == null) {

        } else {
            val list : MutableList<Any> = ArrayList()
            list.add(circleItem.id?.trim() ?: "")
            list.add(circleItem)
            list.add(position)
            mPresenter?.goodCancel(list)
        }
    }

    /**
     * Mirror of goodSuccess: "1" means not liked, and a numeric topCount drops by one, for example
     * "13" to "12".
     */
    override fun goodCancelSuccess(circleItem: CircleItem, position: Int) {
        circleItem.isToped = "1"
        if (Utils.isNum(circleItem.topCount!!.trim())) {
            circleItem.topCount = (circleItem.topCount!!.trim().toInt() - 1).toString()
            items[position] = circleItem
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Needs id and cutUrl to be non-null and sends both, with cutUrl possibly empty.
     */
    private fun borrowBook() {
        if (this.id != null && this.cutUrl != null) {
            val list : MutableList<Any> = ArrayList()
            list.add(this.id?.trim() ?: "")
            list.add(this.cutUrl ?: "")
            mPresenter?.borrowBook(list)
        }
    }

    /**
     * Sets the shared CONST.IsChangeBorrow flag before opening the success screen.
     */
    override fun borrowBookSuccess(successInfo: BorrowSuccess) {
        CONST.IsChangeBorrow = true
        LogUtils.e("----CONST.IsChangeBorrow--->>${CONST.IsChangeBorrow}")
        val intent = Intent(this, BorrowSuccessActivity::class.java)
        intent.putExtra("borrowSuccess", successInfo)
        startOneActivity(intent)
    }

    /**
     * Needs the signed-in user id from CONST.userInfo and the book id; the payload is [user id,
     * book id].
     */
    private fun continueBook() {
        if (CONST.userInfo?.id != null && this.id != null) {
            val list : MutableList<Any> = ArrayList()
            list.add(CONST.userInfo?.id?.trim() ?: "")
            list.add(this.id?.trim() ?: "")
            mPresenter?.continueBook(list)
        }
    }

    private fun reserveBook() {
        if (this.id == null) {

        } else {
            val list : MutableList<Any> = ArrayList()
            list.add(this.id?.trim() ?: "")
            mPresenter?.reserveBook(list)
        }
    }

    /**
     * Renew and reserve both return the updated book. Buttons, icons, row 0 and decItems[0] are
     * refreshed in place, and notifyItemChanged with payload 1 rebinds only the book row instead
     * of the whole list.
     */
    override fun continueAndReserveBookSuccess(bookInfo: BookInfo) {
        info = bookInfo
        setBottom(info!!)
        setTop(info!!)
        items[0] = info!!
        setChoice()
        adapter.items = items
        adapter.notifyItemChanged(0, 1)
    }

    private fun reserveCancel() {
        if (this.id == null) {

        } else {
            val list : MutableList<Any> = ArrayList()
            list.add(this.id?.trim() ?: "")
            mPresenter?.reserveCancel(list)
        }
    }

    /**
     * Clears the busy flag before leaving for the login screen.
     */
    override fun exitLogin() {
        isRefresh = false
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * mark names the step that stopped: 0 for top, 1 for tab records, 2 for recommended books. msg
     * is shown only for 0.
     */
    override fun refreshStop(mark: Int, msg: String ) {
        isRefresh = false
        when (mark) {
            0 -> stopRefresh(msg)
            1 -> stopMiddleRefresh()
            2 -> stopBottomRefresh()
        }
    }

    /**
     * Only the first load shows a loading row five sixths of the window height. Later loads keep
     * the old rows until they are replaced.
     */
    override fun startRefresh() {
        if (isFirst) {
            isFirst = false
            items.clear()
            val empty: EmptyBottom = EmptyBottom("正在加载...", Utils.getWinHeight() * 5 / 6)
            items.add(empty)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * First step of the chain; getTopSuccess clears isRefresh and calls getMiddle. The payload is
     * [id, cutUrl], both trimmed and "" when null.
     */
    private fun getTop() {
        if (isRefresh) {
            return
        }
        isRefresh = true
        val list : MutableList<Any> = ArrayList()
        list.add(this.id?.trim() ?: "")
        list.add(this.cutUrl?.trim() ?: "")
        mPresenter?.getTop(list)
    }

    /**
     * Builds the screen state in order: id, buttons, icons, header entry, renew text, then the two
     * starting rows. getBookTypeList runs beside the chain, and getMiddle continues it.
     */
    override fun getTopSuccess(bookInfo: BookInfo) {
        isRefresh = false
        info = bookInfo
        setID(info)
        setBottom(info!!)
        setTop(info!!)
        setTopChoice(info)
        setContinueInfo(info!!)
        setChoiceData()
        // Load-more is turned on here for the record tabs; the comments tab uses its footer row
        // instead.
        if (mark != 1) {
            refreshLayout?.setEnableLoadmore(true)
            refreshLayout?.setAutoLoadMore(false)
        }
        getBookTypeList()
        getMiddle()
    }

    /**
     * Sends a fixed type key. The result only fills info.typeName.
     */
    private fun getBookTypeList() {
        val list: MutableList<Any> = ArrayList()
        list.add("147d8ba08804440c8ac4a0107ce5e4f7")
        mPresenter?.getBookTypeList(list)
    }

    /**
     * No redraw is done here; the book row shows typeName the next time it is bound.
     */
    override fun getBookTypeListSuccess(list: List<BorrowBookType>) {
        for (i in list.indices) {
            if (list[i].booktypeid == info?.typeid) {
                info?.typeName = list[i].booktypenames
            }
        }
    }

    /**
     * Payload is [user id, book id, page as text, mark]; the result arrives in getMiddleSuccess.
     */
    private fun getMiddle() {
        if (isRefresh) {
            return
        }
        isRefresh = true
        val list : MutableList<Any> = ArrayList()
        list.add(CONST.userInfo?.id?.trim() ?: "")
        list.add(this.id?.trim() ?: "")
        list.add(page.toString())
        list.add(mark)
        mPresenter?.getMiddle(list)
    }

    /**
     * totalPage is taken only on page 1. any is a JSONObject for comments and a record list
     * otherwise, chosen by mark, and the cast fails if another shape arrives.
     */
    override fun getMiddleSuccess(total: Int, any: Any) {
        if (page == 1) {
            totalPage = total
            when (mark) {
                1 -> {
                    onePageGetComment(any as JSONObject)
                }
                2 -> {
                    onePageGetBorrows(any as List<BorrowRecord>)
                }
                else -> {
                    onePageGetRecommends(any as List<RecommendRecord>)
                }
            }
        } else {
            when (mark) {
                1 -> {
                    mostPageGetComment(any as JSONObject)
                }
                2 -> {
                    mostPageGetBorrows(any as List<BorrowRecord>)
                }
                else -> {
                    mostPageGetRecommends(any as List<RecommendRecord>)
                }
            }
        }
    }

    /**
     * Reads the "content" array and parses it on ThreadPool with code 3, for a later page.
     */
    private fun mostPageGetComment(jsonObject: JSONObject) {
        // 1评论
        val adsArray = jsonObject.getJSONArray("content")
        if (adsArray == null) {

        } else {
            ThreadPool.go(BookDetailsRunnable(this, adsArray, 3))
        }
    }

    /**
     * Reads the "content" array and parses it on ThreadPool with code 4, for the first page.
     */
    private fun onePageGetComment(jsonObject: JSONObject) {
        // 1评论
        val adsArray = jsonObject.getJSONArray("content")
        if (adsArray == null) {

        } else {
            ThreadPool.go(BookDetailsRunnable(this, adsArray, 4))
        }
    }

    /**
     * Later record pages are appended at the end of items, because the record tabs have no footer
     * until the last page. Load-more ends here, and the last page adds the footer and the
     * recommended books.
     */
    private fun mostPageGetRecommends(recommendRecords: List<RecommendRecord>) {
        // 推荐
        isRefresh = false
        items.addAll(recommendRecords)
        repeat(recommendRecords.size) {
            addDecToItems(1, info)
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
        if (decoration != null) {//清除缓存
            decoration?.clearCache()
        }
        refreshLayout?.finishLoadmore()
        if (page >= totalPage) {
            moreToLike()
        }
    }

    /**
     * First record page: removes the loading row, then appends the records with one header entry
     * each. Message 3 clears isRefresh after 300 ms. On a single-page tab, moreToLike clears it at
     * once and starts getBottom.
     */
    private fun onePageGetRecommends(recommendRecords: List<RecommendRecord>) {
        // 推荐
        items.removeAt(items.size - 1)
        refreshLayout?.finishRefreshing()
        refreshLayout?.setEnableLoadmore(true)
        items.addAll(recommendRecords)
        repeat(recommendRecords.size) {
            addDecToItems(1, info)
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
        if (decoration != null) {//清除缓存
            decoration?.clearCache()
        }
        mHandler.sendEmptyMessageDelayed(3, 300)
        if (page >= totalPage) {
            moreToLike()
        }
    }

    /**
     * Same steps as mostPageGetRecommends, for borrow records.
     */
    private fun mostPageGetBorrows(borrowRecords: List<BorrowRecord>) {
        // 借阅记录
        isRefresh = false
        items.addAll(borrowRecords)
        repeat(borrowRecords.size) {
            addDecToItems(1, info)
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
        if (decoration != null) {//清除缓存
            decoration?.clearCache()
        }
        refreshLayout?.finishLoadmore()
        if (page >= totalPage) {
            moreToLike()
        }
    }

    /**
     * Same steps as onePageGetRecommends, for borrow records.
     */
    private fun onePageGetBorrows(borrowRecords: List<BorrowRecord>) {
        // 借阅记录
        items.removeAt(items.size - 1)
        refreshLayout?.finishRefreshing()
        refreshLayout?.setEnableLoadmore(true)
        items.addAll(borrowRecords)
        repeat(borrowRecords.size) {
            addDecToItems(1, info)
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
        if (decoration != null) {//清除缓存
            decoration?.clearCache()
        }
        mHandler.sendEmptyMessageDelayed(3, 300)
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            moreToLike()
        }
    }

    /**
     * Last step of the chain, with payload [id]; getBottomSuccess adds the recommended books.
     */
    private fun getBottom() {
        if (isRefresh) {
            return
        }
        isRefresh = true
        val list : MutableList<Any> = ArrayList()
        list.add(this.id?.trim() ?: "")
        mPresenter?.getBottom(list)
    }

    /**
     * Adds the "more" footer while further comment pages remain, then one BookBottom built from
     * the first three books, so books needs at least three entries. Message 3 clears isRefresh
     * after 300 ms.
     */
    override fun getBottomSuccess(books: MutableList<MainBook>) {
        refreshLayout?.finishRefreshing()
        LogUtils.e("----page--->>$page")
        LogUtils.e("----totalPage--->>$totalPage")
        if (page < totalPage) {
            val more = MainBottom("点击查看更多")
            items.add(more)
        }

        val bookBottom = BookBottom()
        bookBottom.oneId = books[0].id
        bookBottom.onePhoto = books[0].img
        bookBottom.oneName = books[0].name
        bookBottom.oneAuthor = books[0].author
        bookBottom.twoId = books[1].id
        bookBottom.twoPhoto = books[1].img
        bookBottom.twoName = books[1].name
        bookBottom.twoAuthor = books[1].author
        bookBottom.threeId = books[2].id
        bookBottom.threePhoto = books[2].img
        bookBottom.threeName = books[2].name
        bookBottom.threeAuthor = books[2].author
        items.add(bookBottom)
        addDecToItems(1, info)
        adapter.items = items
        adapter.notifyDataSetChanged()
        if (decoration != null) {//清除缓存
            decoration?.clearCache()
        }
        mHandler.sendEmptyMessageDelayed(3, 300)
    }
}
