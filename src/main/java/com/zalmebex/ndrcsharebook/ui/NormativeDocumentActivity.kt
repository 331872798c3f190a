/*
 * Shows the detail page for one normative document as a single RecyclerView backed by the mutable
 * items list. The list holds a header built from the document info, a three-tab strip, one paged
 * section for the selected tab (comments, BorrowRecord rows or RecommendRecord rows) and a list of
 * related documents. Loading runs in three chained presenter stages: getTop fetches the info and
 * rebuilds the list with a loading placeholder, its success calls getMiddle for one page of the
 * tab, and once that page is in, getBottom appends the related documents; failures come back
 * through refreshStop with the stage number. The isRefresh flag lets only one stage run at a time
 * and also blocks list touches. Comment JSON is flattened on ThreadPool, and that result, like
 * every later list edit after a comment, reply, deletion or like, reaches the main thread through
 * MyHandler messages or posted NDDetailsRunnable jobs, both of which hold the activity weakly.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.gyf.barlibrary.ImmersionBar
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.book.BookBorrowRecordViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookBottomTopNoMostViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookChoiceViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookCommentBottomViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookCommentContentViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookCommentViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.book.BookRecommendRecordViewBinder
import com.zalmebex.ndrcsharebook.binder.normativedocument.NDBottomTopViewBinder
import com.zalmebex.ndrcsharebook.binder.normativedocument.NDBottomViewBinder
import com.zalmebex.ndrcsharebook.binder.normativedocument.NDTopTwoViewBinder
import com.zalmebex.ndrcsharebook.binder.normativedocument.NDTopViewBinder
import com.zalmebex.ndrcsharebook.model.bookdetail.BookChoice
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecord
import com.zalmebex.ndrcsharebook.model.bookdetail.MainBottomNoMost
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecord
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentBottom
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.comment.MyCommentItem
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.model.ebook.EBookTwoInfo
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.normativedocument.NDBottom
import com.zalmebex.ndrcsharebook.model.normativedocument.NDBottomTop
import com.zalmebex.ndrcsharebook.mvp.presenter.NormativeDocumentPresenter
import com.zalmebex.ndrcsharebook.mvp.view.NormativeDocumentView
import com.zalmebex.ndrcsharebook.utils.ConvertUtils
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.DelCommentDialog
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.fldialog.ReplyCommentDialog
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import java.lang.ref.WeakReference
import kotlinx.android.synthetic.main.activity_normative_document.*
import me.drakeet.multitype.MultiTypeAdapter
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class NormativeDocumentActivity : BaseActivity<NormativeDocumentView, NormativeDocumentPresenter<NormativeDocumentView>>(), NormativeDocumentView {

    /**
     * Whether the document is currently collected; setCollection keeps it in step with the icon,
     * and collectionOrCancel sends 1 when it is true and 0 when it is false.
     */
    private var isSC: Boolean=false
    /**
     * Read from the launching intent; when true, leaving through backActivity or the back key sets
     * result COLLECTION_STATUS.
     */
    private var isCollection: Boolean=false
    /**
     * Whether the document is currently recommended; judgeRecommend uses it to choose between
     * cancelling and opening the recommend screen.
     */
    private var isTJ: Boolean=false
    var id: String? = null
    /**
     * Created during field initialisation on the main thread, so the no-arg Handler constructor
     * binds it to the main looper, and every message or posted job below runs there.
     */
    private val mHandler = MyHandler(this)
    /**
     * Set by backComment while the list smooth-scrolls to the top; FastClick drops taps while it
     * is true, and onReScroll clears it and loads the comments tab once position 0 is reached.
     */
    var isBackComment = false
    var isBackGround: Boolean = false
    /**
     * First visible adapter position from the last scroll; backComment uses it to decide whether
     * the list must scroll to the top first.
     */
    private var mCurrentPos: Int = 0
    private var isNullMiddle: Boolean = false
    /**
     * The one backing list for the adapter: each change edits this list, then assigns it to
     * adapter.items before notifyDataSetChanged. The last element is often a placeholder that a
     * later stage removes with removeAt(size - 1), so the order of appends matters.
     */
    private var items: MutableList<Any> = ArrayList()
    private val adapter = MultiTypeAdapter()
    /**
     * When true, startRefresh replaces the whole list with a tall loading placeholder; it starts
     * true, the first startRefresh clears it, and backGetData sets it again.
     */
    private var isDownRefresh = true
    /**
     * 1-based page of the current tab; totalPage is only updated from a first-page response.
     */
    private var page = 1
    private var totalPage = 1
    /**
     * Selected tab: 1 is comments (JSON parsed into CircleItem rows), 2 is BorrowRecord rows, and
     * any other value is RecommendRecord rows; it is sent with each getMiddle request.
     */
    private var mark = 1
    /**
     * Single-flight guard: while it is true, getTop, getMiddle and getBottom return at once, tab
     * switches are ignored and the list's touch listener consumes every touch.
     */
    private var isRefresh = false
    /**
     * Created once and reused for every reply; replyComment clears its text and replaces its send
     * listener on each call.
     */
    private var replyDialog: ReplyCommentDialog? = null
    /**
     * Set by getBottomSuccess to the index just after the NDBottomTop "more" row, so mostPosition
     * - 1 is that row; judgeMostComments inserts later comment pages there and moves the value
     * forward.
     */
    private var mostPosition: Int = -1
    /**
     * Latest document info from getTopSuccess and null until the first top load succeeds; share,
     * contact and read return early or show a prompt while the fields they need are missing.
     */
    internal var info: EBookInfo? = null
    /**
     * The id has to be read from the intent before initData, because initRecyclerView starts the
     * refresh whose getTop sends that id.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_normative_document)
        getIntentData()
        initClick()
        initData()
    }

    /**
     * Resets any earlier ImmersionBar before building a new one with a dark status-bar font, then
     * applies it.
     */
    override fun initImmersionBar() {
        if (mImmersionBar != null) {
            mImmersionBar!!.reset()
        }
        mImmersionBar = ImmersionBar.with(this)
                .statusBarDarkFont(true, 0.1f)
        if (mImmersionBar != null) {
            mImmersionBar!!.init()
        }
    }

    override fun onStop() {
        super.onStop()
        isBackGround = true
    }
    override fun createPresenter(): NormativeDocumentPresenter<NormativeDocumentView> {
        return NormativeDocumentPresenter()
    }

    /**
     * Public reload from the top: page goes back to 1 and load-more is re-enabled. Nothing happens
     * when refreshLayout is absent, and getTop itself returns while another request runs.
     */
    fun refresh() {
        if (refreshLayout != null) {
            page = 1
            refreshLayout?.setAutoLoadMore(false)
            refreshLayout?.setEnableLoadmore(true)
            getTop()
        }
    }

    /**
     * Missing extras leave id null and isCollection false; a missing "id" key gives an empty
     * string, which getTop still sends.
     */
    private fun getIntentData() {
        val extras = intent.extras
        if (extras != null) {
            id = extras.getString("id", "")
            isCollection = extras.getBoolean("isCollection", false)
        }
    }

    /**
     * Every header and floating-tab view gets its own FastClick, and FastClick routes the click by
     * view id.
     */
    private fun initClick() {
        view_back?.setOnClickListener(FastClick(this))
        img_share?.setOnClickListener(FastClick(this))
        img_recommend?.setOnClickListener(FastClick(this))
        img_collection?.setOnClickListener(FastClick(this))
        comment_rl?.setOnClickListener(FastClick(this))
        tv_readBook?.setOnClickListener(FastClick(this))
        contact_rl?.setOnClickListener(FastClick(this))
        cl_one?.setOnClickListener(FastClick(this))
        cl_two?.setOnClickListener(FastClick(this))
        cl_three?.setOnClickListener(FastClick(this))
        initRecyclerViewClick()
    }

    /**
     * Holds the activity through a weak reference, so a listener that outlives the activity does
     * nothing; clicks are dropped while the activity is finishing or while a scroll back to the
     * comments is pending.
     */
    private class FastClick : OnClickFastListener {

        private var atyInstance: WeakReference<NormativeDocumentActivity>? = null

        constructor(aty: NormativeDocumentActivity) : super() {
            atyInstance = WeakReference<NormativeDocumentActivity>(aty)
        }

        override fun onFastClick(v: View) {
            val mActivity = atyInstance?.get()
            if (mActivity != null) {
                if (mActivity.isFinishing || mActivity.isBackComment) return
                when (v.id) {
                    R.id.view_back -> mActivity.backActivity()
                    R.id.img_share -> mActivity.toShareActivity()
                    R.id.img_recommend -> mActivity.judgeRecommend()
                    R.id.img_collection -> mActivity.collectionOrCancel()
                    R.id.comment_rl -> mActivity.writeComment()
                    R.id.tv_readBook -> mActivity.goReadEBook()
                    R.id.contact_rl -> mActivity.toUserInfo()
                    R.id.cl_one -> mActivity.clickOne()
                    R.id.cl_two -> mActivity.clickTwo()
                    R.id.cl_three -> mActivity.clickThree()
                }
            }
        }
    }

    /**
     * isTJ true means the document is already recommended, so the button asks whether to cancel;
     * otherwise it opens RecommendBookActivity.
     */
    fun judgeRecommend(){
        if(isTJ){
            cancelRecommend()
        }else{
            toRecommendActivity()
        }
    }

    /**
     * Same steps as resultBack; used by the on-screen back view.
     */
    fun backActivity(){
        if(isCollection){
            setResult(COLLECTION_STATUS)
        }
        endOneActivity()
    }

    /**
     * A null or blank userId shows a one-button prompt instead of opening the provider's contact
     * page.
     */
    private fun toUserInfo() {
        if(info?.userId==null || ""==info?.userId?.trim()){
            showPromptDlg("亲,请联系管理员联系提供者.")
            return
        }
        val intent = Intent(this, UserMailListInfoActivity::class.java)
        intent.putExtra("id", info?.userId?.trim())
        startOneActivity(intent)
    }

    /**
     * The dialog can't be cancelled and outside touches don't close it, so only its single button
     * dismisses it.
     */
    private fun showPromptDlg(content: String) {
        val dialog = OneBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent(content)
        dialog.setmRight("确定")
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        dialog.setLis(object : OneBtnTitleDialog.onClickLis {
            override fun RightClick(view: View?) {
                dialog.dismiss()
            }
        })
    }

    /**
     * Needs both id and title; if either is missing the share button does nothing. from_mark 2 is
     * passed as given.
     */
    private fun toShareActivity() {
        if(info==null){
            return
        }
        if(info!!.id==null || info!!.title==null){
            return
        }
        val intent = Intent(this, ShareSingleChoiceActivity::class.java)
        intent.putExtra("id", info!!.id!!.trim())
        intent.putExtra("title", info!!.title!!.trim())
        intent.putExtra("from_mark", 2)
        startOneActivity(intent)
    }

    private fun initRecyclerViewClick() {
        // Block touches on the list while a request is running
        recycler_view?.setOnTouchListener(object : View.OnTouchListener {
            // Returning true consumes the touch so the RecyclerView never sees it; returning false
            // lets normal scrolling and item clicks through.
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                return isRefresh
            }
        })
        // Every scroll step goes to onReScroll, which keeps the floating header bars in step with
        // the row at the top of the list.
        recycler_view?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                onReScroll(recyclerView, dy)
            }
        })
    }

    /**
     * Picks a header mode from the type of the first visible row. Example: with an NDBottomTop row
     * at the top and the list scrolling down (dy > 0), mode 3 shows every bar and moves top_rl and
     * top_two_rl up by dy pixels; scrolling the other way uses mode 2 and moves only top_two_rl.
     * Position 0, or -1 when nothing is laid out, hides both bars.
     */
    fun onReScroll(recyclerView: RecyclerView?, dy: Int) {
        val manager = recyclerView?.layoutManager as LinearLayoutManager
        val findFirstVisibleItemPosition = manager.findFirstVisibleItemPosition()
        mCurrentPos = findFirstVisibleItemPosition
        // Modes: 0 hides top_rl and top_two_rl; 1 shows top_rl with the tab strip and hides
        // top_two_rl with view_like_most and tv_like; 2 shows top_rl without its tabs plus
        // top_two_rl; 3 shows all of them.
        if (findFirstVisibleItemPosition >= 1) {
            if (adapter.items[findFirstVisibleItemPosition] is NDBottomTop) {
                if (dy > 0) {
                    isShowTop(3)
                    top_rl.offsetTopAndBottom(-dy)
                    top_two_rl.offsetTopAndBottom(-dy)
                }else{
                    isShowTop(2)
                    top_two_rl.offsetTopAndBottom(-dy)
                }
            } else {
                // Related-document rows and the MainBottomNoMost divider use mode 2; any other row
                // past the header uses mode 1.
                if(adapter.items[findFirstVisibleItemPosition] is NDBottom||adapter.items[findFirstVisibleItemPosition] is MainBottomNoMost){
                    isShowTop(2)
                }else{
                    isShowTop(1)
                }
            }
        } else {
            isShowTop(0)
            // Completes backComment: the pending scroll has reached the top, so the flag is
            // cleared before the comments tab loads.
            if (isBackComment) {
                isBackComment = false
                clickComment()
            }
        }
    }



    /**
     * Sets left and right drawables, each scaled to dp_15 square, with dp_3 padding; a null view
     * is skipped.
     */
    private fun setIcon(textView:TextView?,left_icon:Int,right_icon:Int) {
        if(textView==null)return
        var drawable = BaseApplication.mContext.resources.getDrawable(left_icon, null)
        drawable = Utils.zoomDrawable(drawable, BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_15), BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_15))
        var rightDrawable = BaseApplication.mContext.resources.getDrawable(right_icon, null)
        rightDrawable = Utils.zoomDrawable(rightDrawable, BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_15), BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_15))
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null,rightDrawable,null)
        textView.compoundDrawablePadding = BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_3)
    }

    /**
     * Values outside 0 to 3 change nothing.
     */
    private fun isShowTop(is_show: Int) {
        when (is_show) {
            0 -> isShowTopOne()
            1 -> isShowTopTwo()
            2 -> isShowTopThree()
            3 -> isShowTopFour()
        }
    }

    /**
     * Mode 3: makes top_rl, its three tabs and divider, and the top_two_rl bar with its like views
     * all visible; each view is set only when its visibility differs.
     */
    private fun isShowTopFour() {
        if (top_rl?.visibility == View.GONE) {
            top_rl?.visibility = View.VISIBLE
        }
        if (cl_one?.visibility == View.GONE) {
            cl_one?.visibility = View.VISIBLE
        }
        if (cl_two?.visibility == View.GONE) {
            cl_two?.visibility = View.VISIBLE
        }
        if (cl_three?.visibility == View.GONE) {
            cl_three?.visibility = View.VISIBLE
        }
        if (view_top_bottom?.visibility == View.GONE) {
            view_top_bottom?.visibility = View.VISIBLE
        }

        if(top_two_rl?.visibility==View.GONE){
            top_two_rl?.visibility=View.VISIBLE
        }
        if(view_like_most?.visibility==View.GONE){
            view_like_most?.visibility=View.VISIBLE
        }
        if(tv_like?.visibility==View.GONE){
            tv_like?.visibility=View.VISIBLE
        }
    }

    /**
     * Mode 2: keeps top_rl but hides its three tabs and divider, and shows the top_two_rl bar with
     * its like views.
     */
    private fun isShowTopThree() {
        if (top_rl?.visibility == View.GONE) {
            top_rl?.visibility = View.VISIBLE
        }
        if (cl_one?.visibility == View.VISIBLE) {
            cl_one?.visibility = View.GONE
        }

        if (cl_two?.visibility == View.VISIBLE) {
            cl_two?.visibility = View.GONE
        }

        if (cl_three?.visibility == View.VISIBLE) {
            cl_three?.visibility = View.GONE
        }
        if (view_top_bottom?.visibility == View.VISIBLE) {
            view_top_bottom?.visibility = View.GONE
        }
        if(top_two_rl?.visibility==View.GONE){
            top_two_rl?.visibility=View.VISIBLE
        }
        if(view_like_most?.visibility==View.GONE){
            view_like_most?.visibility=View.VISIBLE
        }
        if(tv_like?.visibility==View.GONE){
            tv_like?.visibility=View.VISIBLE
        }
    }

    /**
     * Mode 1: shows top_rl with the three tabs and divider, and hides the top_two_rl bar with its
     * like views.
     */
    private fun isShowTopTwo() {
        if (top_rl?.visibility == View.GONE) {
            top_rl?.visibility = View.VISIBLE
        }
        if (cl_one?.visibility == View.GONE) {
            cl_one?.visibility = View.VISIBLE
        }
        if (cl_two?.visibility == View.GONE) {
            cl_two?.visibility = View.VISIBLE
        }
        if (cl_three?.visibility == View.GONE) {
            cl_three?.visibility = View.VISIBLE
        }
        if (view_top_bottom?.visibility == View.GONE) {
            view_top_bottom?.visibility = View.VISIBLE
        }
        if(top_two_rl?.visibility==View.VISIBLE){
            top_two_rl?.visibility=View.GONE
        }
        if(view_like_most?.visibility==View.VISIBLE){
            view_like_most?.visibility=View.GONE
        }
        if(tv_like?.visibility==View.VISIBLE){
            tv_like?.visibility=View.GONE
        }
    }

    /**
     * Mode 0: hides both bars; the tab views inside top_rl keep whatever visibility they last had.
     */
    private fun isShowTopOne() {
        if (top_rl?.visibility == View.VISIBLE) {
            top_rl?.visibility = View.GONE
        }
        if(top_two_rl?.visibility==View.VISIBLE){
            top_two_rl?.visibility=View.GONE
        }
    }



    private fun initData() {
        setData()
    }

    /**
     * Setup that runs before any data arrives; the share button is shown only when the stored user
     * info has isOpenClient equal to 1.
     */
    private fun setData() {
        setTopView(view_top_top)
        setIcon(tv_like,R.drawable.left_like,R.drawable.right_like)
        setTopPhoto()
        initRecyclerView()
        val userInfo = CONST.getUserInfo()
        if(img_share!=null) {
            img_share.visibility=if(userInfo?.isOpenClient==1) View.VISIBLE else View.GONE
        }
    }

    /**
     * Load-more starts disabled; getTopSuccess enables it only for tabs 2 and 3, and later comment
     * pages are fetched by tapping the NDBottomTop row.
     */
    private fun initRecyclerView() {
        registerAdapter()
        val manager = LinearLayoutManager(this)
        recycler_view?.layoutManager = manager
        recycler_view?.adapter = adapter
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                checkRefresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                checkMost()
            }
        })
        // Starts pull-to-refresh from code; its onRefresh callback runs checkRefresh, which issues
        // the first getTop.
        refreshLayout?.startRefresh()
    }

    /**
     * MultiTypeAdapter picks a binder by each item's class, so every object put into items must be
     * one of the classes registered here.
     */
    private fun registerAdapter() {
        val recordViewBinder = BookBorrowRecordViewBinder()
        val emptyViewBinder = BookEmptyViewBinder()
        val ebTopBinder = NDBottomTopViewBinder()
        val noMostViewBinder = BookBottomTopNoMostViewBinder()
        val ebBottomBinder = NDBottomViewBinder()
        val ebChoiceBinder = BookChoiceViewBinder(2)
        val bottomBinder = BookCommentBottomViewBinder()
        val contentBinder = BookCommentContentViewBinder()
        val commentBinder = BookCommentViewBinder()
        val bookRecommendRecordViewBinder = BookRecommendRecordViewBinder()
        val ebTopViewBinder = NDTopViewBinder()
        val ebTopTwoViewBinder = NDTopTwoViewBinder()
        // Tapping a related document opens it in place of this screen.
        ebBottomBinder.setLis(object : NDBottomViewBinder.OnClickLis {
            override fun click(view: View, id: String, position: Int) {
                goBookDetails(id)
            }
        })
        commentBinder.setLis(object : BookCommentViewBinder.OnClickLis {
            override fun commentClick(view: View, commentItem: CommentItem, position: Int) {
                clickComment(commentItem, position)
            }
        })
        contentBinder.setLis(object : BookCommentContentViewBinder.OnClickLis {
            override fun goodClick(view: View, circleItem: CircleItem, position: Int) {
                clickGood(circleItem, position)
            }

            override fun commentClick(view: View, circleItem: CircleItem, position: Int) {
                replyComment(circleItem, position)
            }
        })
        // Tapping the "more" row asks for the next comments page.
        ebTopBinder.setLis(object : NDBottomTopViewBinder.OnClickLis {
            override fun bottomClick(view: View, bottomTop: NDBottomTop, position: Int) {
                checkMost()
            }
        })
        // The tab row inside the list triggers the same tab switches as the floating cl_one to
        // cl_three views.
        ebChoiceBinder.setLis(object : BookChoiceViewBinder.OnClickLis {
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
        adapter.register(BorrowRecord::class.java, recordViewBinder)
        adapter.register(NDBottomTop::class.java, ebTopBinder)
        adapter.register(MainBottomNoMost::class.java, noMostViewBinder)
        adapter.register(NDBottom::class.java, ebBottomBinder)
        adapter.register(BookChoice::class.java, ebChoiceBinder)
        adapter.register(CommentBottom::class.java, bottomBinder)
        adapter.register(CircleItem::class.java, contentBinder)
        adapter.register(CommentItem::class.java, commentBinder)
        adapter.register(RecommendRecord::class.java, bookRecommendRecordViewBinder)
        adapter.register(EBookInfo::class.java, ebTopViewBinder)
        adapter.register(EBookTwoInfo::class.java, ebTopTwoViewBinder)
        adapter.register(EmptyBottom::class.java, emptyViewBinder)
    }

    /**
     * Pull-to-refresh keeps the current tab and restarts at page 1 from the top stage.
     */
    fun checkRefresh() {
        page = 1
        getTop()
    }

    /**
     * While a request runs or on the last page, load-more is ended without advancing page;
     * otherwise page is advanced and the next page requested.
     */
    private fun checkMost() {
        // Reached from the refresh layout's load-more callback and from taps on the NDBottomTop
        // row.
        if (isRefresh || page >= totalPage) {
            refreshLayout?.finishLoadmore()
            return
        }
        page++
        LogUtils.e("-----page----->>" + page)
        LogUtils.e("-----totalPage----->>" + totalPage)
        if (page > totalPage) {
            return
        }
        getMiddle()
    }

    /**
     * Opens a new instance of this screen for the related document, then ends this one through
     * BaseApplication so the two don't stack.
     */
    private fun goBookDetails(id: String) {
        val intent = Intent(this, NormativeDocumentActivity::class.java)
        intent.putExtra("id", id.trim())
        startOneActivity(intent)
        BaseApplication.getInstance().endActivity(this)
    }

    /**
     * isDelete "0" offers to delete the comment; any other value opens a reply to it; null shows
     * an error toast.
     */
    private fun clickComment(commentItem: CommentItem, position: Int) {
        if (commentItem.isDelete != null) {
            if ("0" == commentItem.isDelete?.trim()) {
                delComment(commentItem, position)
            } else {
                replyComment(commentItem, position)
            }
        } else {
            ToastUtil.showToast("获取数据出错?")
        }
    }

    /**
     * One-entry list dialog; choosing the entry dismisses it and sends the deletion for this row.
     */
    private fun delComment(commentItem: CommentItem, position: Int) {
        val ss = arrayOf("删除")
        val dialog = DelCommentDialog(this, ss, null)
        dialog.isTitleShow(false)
                .itemTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_f33c3c)).show()
        dialog.setOnOperItemClickL { parent, view, index, id ->
            dialog.dismiss()
            remove(commentItem, position)
        }
    }

    /**
     * The local mark is what comment later sends: 2 for a reply to a CommentItem, 1 for a new
     * comment under a CircleItem; it hides the tab field of the same name. For a CommentItem with
     * a blank userName the dialog isn't shown at all.
     */
    private fun replyComment(model: Any?, position: Int) {
        var mark = 1
        if (replyDialog == null) {
            replyDialog = ReplyCommentDialog(this, null)
        }
        replyDialog?.getmContentEd()?.setText("")
        if (model is CommentItem) {
            mark = 2
            if (!TextUtils.isEmpty(model.userName?.trim())) {
                replyDialog?.hintText("回复 " + model.userName?.trim())?.show()
            }
        } else if (model is CircleItem) {
            mark = 1
            LogUtils.e("------circleItem----->>" + model)
            replyDialog?.hintText("我来说两句~")?.show()
        }

        // The listener is replaced on every call, so a send always uses the model, position and
        // mark captured here; empty text only shows a toast.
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
     * isToped "1" sends a like and any other value a cancel; null shows an error toast.
     */
    private fun clickGood(circleItem: CircleItem, position: Int) {
        if (circleItem.isToped != null) {
            if ("1" == circleItem.isToped?.trim()) {
                good(circleItem, position)
            } else {
                goodCancel(circleItem, position)
            }
        } else {
            ToastUtil.showToast("获取数据出错?")
        }
    }

    /**
     * Rebuilds the list from scratch: the header, the tab row with its counts (0 when a count is
     * missing) and a loading placeholder a quarter of the window height tall, which the middle
     * stage removes as the last element.
     */
    private fun setChoiceData() {
        items.clear()
        val bookChoice = BookChoice()
        bookChoice.borrow = info?.readNum ?: 0
        bookChoice.comment = info?.commentNum ?: 0
        bookChoice.recommend = info?.recommendNum ?: 0
        bookChoice.mark=mark
        addOneView()
        items.add(bookChoice)
        val bottom = EmptyBottom("正在加载...", Utils.getWinHeight() / 4)
        items.add(bottom)
        LogUtils.e("----bookChoice--->>" + bookChoice)
    }

    /**
     * displayType 0 copies info into an EBookTwoInfo, turning null strings into "", so
     * NDTopTwoViewBinder draws it; any other type adds info itself for NDTopViewBinder. With info
     * null no header row is added.
     */
    private fun addOneView() {
        if(info==null)return
        if (info!!.displayType == 0) {
            val bookBean = EBookTwoInfo()
            bookBean.id = info!!.id ?: ""
            bookBean.userId = info!!.userId ?: ""
            bookBean.userName = info!!.userName ?: ""
            bookBean.relationBookId = info!!.relationBookId ?: ""
            bookBean.title = info!!.title ?: ""
            bookBean.officeName = info!!.officeName ?: ""
            bookBean.path = info!!.path ?: ""
            bookBean.img = info!!.img ?: ""
            bookBean.readNum = info!!.readNum
            bookBean.commentNum = info!!.commentNum
            bookBean.recommendNum = info!!.recommendNum
            bookBean.score = info!!.score ?: ""
            bookBean.author = info!!.author ?: ""
            bookBean.createDate = info!!.createDate ?: ""
            bookBean.xingNum = info!!.xingNum ?: ""
            bookBean.topNum = info!!.topNum ?: ""
            bookBean.isCollection = info!!.isCollection ?: ""
            bookBean.isRecommend = info!!.isRecommend ?: ""
            bookBean.writingNum = info!!.writingNum ?: ""
            bookBean.writingDate = info!!.writingDate ?: ""
            bookBean.keyWord = info!!.keyWord ?: ""
            bookBean.type = info!!.type ?: ""
            bookBean.readUrl = info!!.readUrl ?: ""
            bookBean.businessType = info!!.businessType ?: ""
            bookBean.publicType = info!!.publicType ?: ""
            items.add(bookBean)
        }else{
            items.add(info!!)
        }
    }

    /**
     * Highlights the tab for mark (1 the first, 2 the second, any other value the third) and
     * writes each tab's count from commentNum, readNum and recommendNum.
     */
    private fun setTopChoice(info: EBookInfo?) {
        when (mark) {
            1 -> setTopChoiceOne()
            2 -> setTopChoiceTwo()
            else -> setTopChoiceThree()
        }
        tv_one?.text = "谏言献策"
        tv_one_count?.text = "（" + info?.commentNum + "）"
        tv_two?.text = "阅读记录"
        tv_two_count?.text = "（" + info?.readNum + "）"
        tv_three?.text = "推荐记录"
        tv_three_count?.text = "（" + info?.recommendNum + "）"
    }

    /**
     * Third tab gets red text and a red underline; the other two get grey text and white
     * underlines. setTopChoiceTwo and setTopChoiceOne follow the same pattern for their tabs.
     */
    private fun setTopChoiceThree() {
        tv_one?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        view_one?.setBackgroundResource(R.color.white)
        tv_two?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        view_two?.setBackgroundResource(R.color.white)
        tv_three?.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
        view_three?.setBackgroundResource(R.color.bg_e71b11)
    }

    private fun setTopChoiceTwo() {
        tv_one.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        view_one.setBackgroundResource(R.color.white)
        tv_two.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
        view_two.setBackgroundResource(R.color.bg_e71b11)
        tv_three.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        view_three.setBackgroundResource(R.color.white)
    }

    private fun setTopChoiceOne() {
        tv_one.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_e71b11))
        view_one.setBackgroundResource(R.color.bg_e71b11)
        tv_two.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        view_two.setBackgroundResource(R.color.white)
        tv_three.setTextColor(ContextCompat.getColor(BaseApplication.mContext, R.color.bg_5c6781))
        view_three.setBackgroundResource(R.color.white)
    }

    /**
     * A null flag leaves its icon and state as they are.
     */
    private fun setTop(info: EBookInfo) {
        info.isCollection?.trim()?.let{setCollection(it)}
        info.isRecommend?.trim()?.let{setRecommend(it)}
    }

    /**
     * "0" means recommended: red icon and isTJ true; any other value is stored back into info as
     * "1" with a grey icon.
     */
    private fun setRecommend(isRecommend:String) {
        if("0"==isRecommend){
            isTJ=true
            info?.isRecommend="0"
            img_recommend.setImageResource(R.drawable.recommend_red)
        }else{
            isTJ=false
            info?.isRecommend="1"
            img_recommend.setImageResource(R.drawable.recommend_gray)
        }
    }

    /**
     * Same rule for collection: "0" is collected with a red icon, and anything else becomes "1"
     * with a grey one.
     */
    private fun setCollection(isCollection:String) {
        if("0"==isCollection){
            isSC=true
            info?.isCollection="0"
            img_collection.setImageResource(R.drawable.collection_red)
        }else{
            isSC=false
            info?.isCollection="1"
            img_collection.setImageResource(R.drawable.collection_gray)
        }
    }

    /**
     * Runs once a records tab has reached its last page: load-more is turned off, a
     * MainBottomNoMost divider is appended and the related documents are fetched. isRefresh is
     * cleared first so the guard in getBottom lets the request through.
     */
    private fun moreToLike() {
        isRefresh=false
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
        val bottom = MainBottomNoMost("", 2)
        items.add(bottom)
        getBottom()
    }

    /**
     * Runs on a ThreadPool thread and only builds a new list; the shared items list is edited
     * later on the main thread by judgeMostComments through message 2. Example: two comments, the
     * first with two replies, give [c1, r1, r2, CommentBottom, c2, CommentBottom]. A JSONException
     * drops the whole page and sends no message.
     */
    private fun mostGetComment(adsArray: JSONArray) {
        try {
            val list0 = ArrayList<Any>()
            val list = ArrayList<CircleItem>()
            var obj: JSONObject? = null
            val length = adsArray.length()
            for (i in 0 until length) {
                obj = adsArray.getJSONObject(i)
                val item = CircleItem(obj)
                list.add(item)
            }
            for (i in 0 until list.size) {
                list0.add(list[i])
                val obList = list[i].getItems()
                if (obList != null && !obList.isEmpty()) {
                    list0.addAll(obList)
                }
                list0.add(CommentBottom("空"))
            }
            val msg = Message.obtain()
            msg.what = 2
            msg.obj=list0
            mHandler.sendMessage(msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same flattening as mostGetComment, for the first page, delivered as message 1 to
     * judgeComments.
     */
    private fun oneGetComment(adsArray: JSONArray) {
        try {
            val list0 = ArrayList<Any>()
            val list = ArrayList<CircleItem>()
            var obj: JSONObject? = null
            val length = adsArray.length()
            for (i in 0 until length) {
                obj = adsArray.getJSONObject(i)
                val item = CircleItem(obj)
                list.add(item)
            }
            for (i in 0 until list.size) {
                list0.add(list[i])
                val obList = list[i].getItems()
                if (obList != null && !obList.isEmpty()) {
                    list0.addAll(obList)
                }
                list0.add(CommentBottom("空"))
            }
            val msg = Message.obtain()
            msg.what = 1
            msg.obj=list0
            mHandler.sendMessage(msg)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Stage 1 of refreshStop: the loading placeholder at the end is swapped for a short
     * empty-state row (one sixteenth of the window height, with text that depends on whether tab 1
     * is selected), then the divider is added and the related documents are still requested.
     */
    private fun stopMiddleRefresh() {
        isRefresh=false
        items.removeAt(items.size - 1)
        if (mark == 1) {
            val bottom = EmptyBottom("暂无评论", Utils.getWinHeight() / 17, 1)
            items.add(bottom)
        } else {
            val bottom = EmptyBottom("暂无记录", Utils.getWinHeight() / 17, 1)
            items.add(bottom)
        }
        val bottom = MainBottomNoMost("", 2)
        items.add(bottom)
        LogUtils.e("-----MainBottomNoMost------>>" + bottom)
        getBottom()
    }

    /**
     * Stage 2 of refreshStop: the related documents didn't load, so a trailing divider added for
     * them is dropped before the list is rebound and the refresh animation ends.
     */
    private fun stopBottomRefresh() {
        isRefresh=false
        if (items[items.size - 1] is MainBottomNoMost) {
            items.removeAt(items.size - 1)
        }
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
    }

    /**
     * Stage 0 of refreshStop: with no document info the whole list becomes one empty-state row one
     * and a half window widths tall (winWidth * 15 / 10), and the bottom bar and action icons are
     * hidden. The share icon is then shown again when the user has isOpenClient equal to 1.
     */
    private fun stopRefresh() {
        items.clear()
        val bottom = EmptyBottom("没有资料", Utils.getWinWidth()*15/10)
        items.add(bottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        hideBtn()
        val userInfo = CONST.getUserInfo()
        if(img_share!=null) {
            img_share.visibility=if(userInfo?.isOpenClient==1) View.VISIBLE else View.GONE
        }
    }

    private fun hideBtn() {
        bottom_rl?.visibility=View.GONE
        img_share?.visibility=View.GONE
        img_recommend?.visibility=View.GONE
        img_collection?.visibility=View.GONE
    }

    /**
     * Puts the comment and contact icons above their labels.
     */
    private fun setTopPhoto() {
        setBtn(tv_comment, R.drawable.mt_comment)
        setBtn(tv_contact, R.drawable.contact_user)
    }

    /**
     * Scales the top drawable to dp_22 square and converts the sp_13 dimension from pixels to sp,
     * since textSize is set in sp.
     */
    private fun setBtn(tx: TextView?, top: Int) {
        if (tx == null) return
        var drawable = resources.getDrawable(top, null)
        drawable = Utils.zoomDrawable(drawable, resources.getDimensionPixelSize(R.dimen.dp_22), resources.getDimensionPixelSize(R.dimen.dp_22))
        tx.setCompoundDrawablesWithIntrinsicBounds(
                null, drawable, null, null)
        tx.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.dp_1)
        tx.textSize = ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_13))
    }

    /**
     * The back key runs resultBack and returns false. Every other key is passed to the default
     * handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var is_exit = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            is_exit = false
            resultBack()
        }
        return if (is_exit) super.onKeyDown(keyCode, event) else false
    }

    /**
     * Sets COLLECTION_STATUS as the result when the screen was opened with isCollection, then
     * closes through endOneActivity.
     */
    private fun resultBack(){
        if(isCollection){
            setResult(COLLECTION_STATUS)
        }
        endOneActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }

    /**
     * A null token removes every pending message and posted job, so delayed messages 3, 4, 10 and
     * 11 and posted NDDetailsRunnable jobs don't run after destroy.
     */
    private fun clearHandler() {
        mHandler.removeCallbacksAndMessages(null)
    }


    /**
     * Users with role "2" only get a prompt. With a blank readUrl the document opens in
     * ReadEbookActivity when path is set, and nothing happens when path is null; with a readUrl it
     * opens in ReadNDActivity. Both use request code 1166.
     */
    fun goReadEBook(){
        val userInfo= CONST.getUserInfo()
        if("2"==userInfo?.role){
            showPromptDlg("您当前是游客用户，贵单位加入发改书吧子站后即可阅读共享资料")
            return
        }
        if(info?.readUrl==null || ""==info?.readUrl?.trim()){
            if(info?.path!=null){
                val intent=Intent(this,ReadEbookActivity::class.java)
                intent.putExtra("book",info!!)
                startOneActivityForResult(intent,1166)
            }
        }else{
            val intent=Intent(this,ReadNDActivity::class.java)
            intent.putExtra("book",info!!)
            startOneActivityForResult(intent,1166)
        }
    }

    /**
     * Dispatch is on resultCode, not requestCode, so any started screen that returns 1165, 1166 or
     * 1167 triggers the matching action. isRefresh is cleared first so the reloads these actions
     * start aren't blocked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("------resultCode----->>"+resultCode)
        isRefresh=false
        when(resultCode){
            1165->backComment()
            1166->resetRecommend()
            1167->backGetData()
        }
    }

    /**
     * Full reload: isDownRefresh makes the next startRefresh call replace the list with the
     * full-screen loading row.
     */
    private fun backGetData() {
        if (recycler_view != null) {
            isRefresh=false
            isDownRefresh = true
            page = 1
            getTop()
        }

    }

    /**
     * Marks the document recommended, then switches to the recommendation tab or reloads it.
     */
    private fun resetRecommend() {
        isTJ=true
        setRecommend("0")
        clickRecommend()
    }

    /**
     * If the list is scrolled, the comments load waits: the flag is set and onReScroll runs
     * clickComment once position 0 is visible.
     */
    private fun backComment() {
        if(mCurrentPos>0){
            isBackComment=true
            recycler_view?.smoothScrollToPosition(0)
        }else {
            clickComment()
        }
    }

    /**
     * onActivityResult ignores request code 1122; only the result codes it lists cause a reload.
     */
    private fun writeComment(){
        val intent=Intent(this,BookWriteCommendActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("mark", 1)
        startOneActivityForResult(intent,1122)
    }

    /**
     * Unlike clickOne, this reloads the comments tab even when it is already selected, though it
     * still does nothing while a request runs. totalPage is reset to 1 until the new first page
     * reports the real value.
     */
    private fun clickComment() {
        LogUtils.e("-----isRefresh------>>"+isRefresh)
        if (!isRefresh) {
            page = 1
            totalPage=1
            mark = 1
            LogUtils.e("------mark--->>"+mark)
            getTop()
        }
    }

    /**
     * Tab switches do nothing when the tab is already selected or a request is running; otherwise
     * they restart at page 1 from the top stage, so the document info is fetched again too.
     */
    private fun clickThree() {
        if(mark!=3) {
            if(!isRefresh){
                LogUtils.e("------mark--->>"+mark)
                page = 1
                totalPage=1
                mark = 3
                getTop()
            }
        }
    }

    private fun clickTwo() {
        if (mark != 2) {
            if (!isRefresh) {
                page = 1
                totalPage=1
                mark = 2
                LogUtils.e("------mark--->>"+mark)
                getTop()
            }
        }
    }

    private fun clickOne() {
        if (mark != 1) {
            if (!isRefresh) {
                page = 1
                totalPage=1
                mark = 1
                LogUtils.e("------mark--->>"+mark)
                getTop()
            }
        }
    }

    /**
     * Forces the recommendation tab (mark 3) to reload even when it is already selected.
     */
    private fun clickRecommend() {
        if (!isRefresh) {
            LogUtils.e("------mark--->>"+mark)
            page = 1
            totalPage=1
            mark = 3
            getTop()
        }
    }

    /**
     * Confirmation dialog; only the right button sends the cancellation.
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
     * Runs on the main looper and ignores messages once the activity is gone or finishing. Codes:
     * 1 first comments page, 2 later comments page, 3 end of loading, 4 fetch related documents,
     * 10 hide the keyboard, 11 rebind the list.
     */
    private class MyHandler(aty:NormativeDocumentActivity):Handler(){
        private var atyInstance: WeakReference<NormativeDocumentActivity>? = null
        init { atyInstance = WeakReference<NormativeDocumentActivity>(aty) }

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val mActivity=atyInstance?.get()
            if(mActivity!=null) {
                if(!mActivity.isFinishing){
                    when (msg.what) {
                        1 ->judgeComments(msg,mActivity)
                        2 ->judgeMostComments(msg,mActivity)
                        3 ->stopLoadMore(mActivity)
                        4 ->bottomData(mActivity)
                        10->Utils.hideKey(mActivity.view_back)
                        11->refreshRecyclerView(mActivity)
                    }
                }
            }
        }

        /**
         * Rebinds the whole list after an insert or removal, then hides the keyboard 200
         * ms later.
         */
        private fun refreshRecyclerView(aty: NormativeDocumentActivity) {
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(10,200)
        }


        /**
         * Arrives 300 ms after the first comments page; clears isRefresh so getBottom gets past
         * its guard.
         */
        fun bottomData(aty: NormativeDocumentActivity) {
            aty.isRefresh=false
            aty.getBottom()
        }

        /**
         * Clears the request flag; on the last page it also ends the refresh animation and turns
         * load-more off.
         */
        fun stopLoadMore(aty: NormativeDocumentActivity) {
            aty.isRefresh=false
            if(aty.page==aty.totalPage){
                aty.refreshLayout.finishRefreshing()
                aty.refreshLayout.setEnableLoadmore(false)
                aty.refreshLayout.setAutoLoadMore(false)
            }
        }
        /**
         * Inserts a later comments page just before the NDBottomTop row at mostPosition - 1, then
         * moves mostPosition past the new rows. Example: with that row at 10 (mostPosition 11),
         * six new rows fill 10 to 15, the row moves to 16 and mostPosition becomes 17. On the last
         * page the row is replaced by an NDBottomTop with "no more" text. Message 3 follows 300 ms
         * later.
         */
        fun judgeMostComments(msg: Message, aty: NormativeDocumentActivity) {
            val objs = msg.obj as List<Any>
            if(objs.isNotEmpty()){
                aty.items.addAll(aty.mostPosition-1,objs)
                aty.mostPosition+=objs.size
                if(aty.page==aty.totalPage){
                    LogUtils.e("------比一页多------>>")
                    val bottom= NDBottomTop("没有更多了")
                    aty.items.removeAt(aty.mostPosition-1)
                    aty.items.add(aty.mostPosition-1,bottom)
                }
            }
            aty.adapter.items = aty.items
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(3, 300)
        }

        /**
         * Swaps the loading placeholder for the first comments page; an empty page leaves the
         * placeholder in place. When this is the only page, an NDBottomTop and a MainBottomNoMost
         * close the section, and getBottomSuccess then adds no "more" row because page isn't below
         * totalPage. The list isn't rebound here: message 4 fetches the related documents 300 ms
         * later, and getBottomSuccess rebinds.
         */
        fun judgeComments(msg: Message, aty: NormativeDocumentActivity) {
            val objs = msg.obj as List<Any>
            if(objs.isNotEmpty()) {
                aty.items.removeAt(aty.items.size - 1)
                aty.items.addAll(objs)
            }
            if(aty.page==aty.totalPage){
                LogUtils.e("------只有一页------>>")
                LogUtils.e("-----size------>>"+aty.items.size)
                for(i in 0 until aty.items.size){
                    LogUtils.e("-----"+i+"------>>"+aty.items[i].toString())
                }
                val bottom= NDBottomTop("没有更多了")
                val moreBottom= MainBottomNoMost("没有更多了", 2)
                aty.items.add(bottom)
                aty.items.add(moreBottom)
            }
            sendEmptyMessageDelayed(4, 300)
        }
    }

    //推荐书籍
    private fun toRecommendActivity() {
        // Request 1122 with mark 1; whatever this screen returns is handled by its result code in
        // onActivityResult.
        val intent = Intent(this, RecommendBookActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("mark", 1)
        startOneActivityForResult(intent,1122)
    }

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

    //收藏或取消
    private fun collectionOrCancel(){
        // Payload is [trimmed id, 1 when currently collected, 0 when not]; the icon changes only
        // in collectionOrCancelSuccess.
        if(id==null){
            return
        }
        val objs=ArrayList<Any>()
        objs.add(id?.trim() ?: "")
        objs.add(if (isSC) 1 else 0)
        mPresenter?.collectionOrCancel(objs)
    }
    /**
     * Flips the local state once the server accepts: collected becomes "1" with a grey icon, and
     * not collected becomes "0" with a red one.
     */
    override fun collectionOrCancelSuccess() {
        if(isSC){
            isSC=false
            setCollection("1")
        }else{
            isSC=true
            setCollection("0")
        }
    }

    //取消推荐
    private fun recommendCancel(){
        if(id==null){
            return
        }
        // Payload is [trimmed id]; recommendCancelSuccess greys the icon and reloads the
        // recommendation tab.
        val objs=ArrayList<Any>()
        objs.add(id?.trim() ?: "")
        mPresenter?.recommendCancel(objs)
    }
    override fun recommendCancelSuccess() {
        isTJ=false
        setRecommend("1")
        clickRecommend()
    }

    //删除评论
    private fun remove(commentItem: CommentItem, position:Int) {
        // Sends [comment id, position]; removeSuccess then drops that row on the main thread.
        if (commentItem.id == null) return
        val list = ArrayList<Any>()
        list.add(commentItem.id?.trim() ?: "")
        list.add(position)
        mPresenter?.remove(list)
    }
    /**
     * Posting the removal keeps this item edit on the main thread, like every other change to
     * items.
     */
    override fun removeSuccess(position:Int) {
        mHandler.post(NDDetailsRunnable(this,position,0))
    }

    //评论或回复
    private fun comment(mark:Int,model:Any?,content:String,position:Int){
        // toId is the CircleItem's id for a new comment or the CommentItem's commentId for a
        // reply; toUserId is set only for replies. Payload is [mark, position, toId, content,
        // toUserId].
        var toId=""
        if (model is CircleItem) {
            toId = model.id?.trim() ?: ""
        }
        var toUserId=""
        if (model is CommentItem) {
            toId = model.commentId?.trim() ?: ""
            toUserId=model.userId?.trim() ?: ""
        }
        val list = ArrayList<Any?>()
        list.add(mark)
        list.add(position)
        list.add(toId)
        list.add(content)
        list.add(toUserId)
        mPresenter?.comment(list)
    }

    /**
     * mark echoes the value comment sent: 1 inserts a new comment under its CircleItem, and any
     * other value inserts a reply. Both go through posted NDDetailsRunnable jobs, whose payloads
     * list position and item in opposite orders.
     */
    override fun commentSuccess(commentItem:CommentItem,mark: Int,position:Int) {
        replyDialog?.dismiss()
        if (mark == 1) {
            threadAddComment(commentItem, position)
        }else{
            threadAddReply(commentItem, position)
        }
    }

    private fun threadAddReply(commentItem:CommentItem,position:Int) {
        val any=ArrayList<Any>()
        any.add(position)
        any.add(commentItem)
        mHandler.post(NDDetailsRunnable(this,any,1))
    }

    private fun threadAddComment(commentItem:CommentItem,position:Int) {
        val any=ArrayList<Any>()
        any.add(commentItem)
        any.add(position)
        mHandler.post(NDDetailsRunnable(this,any,5))
    }

    //点赞或取消点赞
    private fun good(circleItem: CircleItem,position:Int) {
        // Payload is [trimmed id, the item, position]; the same item and position come back in
        // goodSuccess.
        if (circleItem.id == null) return
        val list = ArrayList<Any>()
        list.add(circleItem.id?.trim() ?: "")
        list.add(circleItem)
        list.add(position)
        mPresenter?.good(list)
    }

    /**
     * Marks the item liked ("0") and adds one to a numeric topCount, so "12" becomes "13". A
     * non-numeric count still changes isToped but the list isn't rebound.
     */
    override fun goodSuccess(circleItem:CircleItem,position:Int) {
        circleItem.isToped="0"
        if (Utils.isNum(circleItem.topCount.trim())) {
            circleItem.topCount = (circleItem.topCount.trim().toInt() + 1).toString()
            items[position] = circleItem
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    private fun goodCancel(circleItem: CircleItem,position:Int) {
        if (circleItem.id == null) return
        val list = ArrayList<Any>()
        list.add(circleItem.id?.trim() ?: "")
        list.add(circleItem)
        list.add(position)
        mPresenter?.goodCancel(list)
    }

    /**
     * The reverse: isToped becomes "1" and a numeric topCount drops by one, so "13" becomes "12".
     */
    override fun goodCancelSuccess(circleItem:CircleItem,position:Int) {
        circleItem.isToped="1"
        if (Utils.isNum(circleItem.topCount.trim())) {
            circleItem.topCount = (circleItem.topCount.trim().toInt() - 1).toString()
            items[position] = circleItem
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    override fun exitLogin() {
        isRefresh=false
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }


    /**
     * mark is the stage that ended: 0 top, 1 middle, 2 bottom; any other value only clears the
     * flag.
     */
    override fun refreshStop(mark: Int, msg: String) {
        isRefresh=false
        when (mark) {
            0 -> stopRefresh()
            1 -> stopMiddleRefresh()
            2 -> stopBottomRefresh()
        }
    }

    /**
     * Only the first load and loads started by backGetData get the placeholder five sixths of the
     * window height tall; a pull-to-refresh keeps the current rows until getTopSuccess rebuilds
     * them.
     */
    override fun startRefresh() {
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val bottom = EmptyBottom("正在加载...", Utils.getWinHeight() * 5 / 6)
            items.add(bottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }


    /**
     * Stage 0, with payload [trimmed id]; returns without a request while another one runs.
     */
    private fun getTop() {
        if(isRefresh)return
        isRefresh=true
        val list = ArrayList<Any>()
        list.add(id?.trim() ?: "")
        mPresenter?.getTop(list)
    }
    /**
     * Clears the flag first so the guard in getMiddle passes. The list is rebuilt from info, and
     * load-more is enabled only for tabs 2 and 3.
     */
    override fun getTopSuccess(bookInfo: EBookInfo) {
        isRefresh=false
        info=bookInfo
        setTop(info!!)
        setTopChoice(info)
        setChoiceData()
        if(mark!=1){
            refreshLayout?.setEnableLoadmore(true)
            refreshLayout?.setAutoLoadMore(false)
        }
        // The middle stage always follows the top stage, so each tab switch or refresh fetches the
        // document info first.
        getMiddle()

    }

    /**
     * Stage 1, with payload [trimmed id, page as a string, mark].
     */
    private fun getMiddle() {
        if(isRefresh)return
        isRefresh=true
        val list = ArrayList<Any>()
        list.add(id?.trim() ?: "")
        list.add(page.toString())
        list.add(mark)
        mPresenter?.getMiddle(list)
    }
    /**
     * totalPage is taken only from page 1. The payload type follows the tab: a JSONObject for
     * comments, and a list of BorrowRecord or RecommendRecord otherwise. First pages replace the
     * placeholder; later pages are added to the list.
     */
    override fun getMiddleSuccess(total: Int, any: Any) {
        isNullMiddle=false
        if(page==1){
            totalPage=total
            when (mark) {
                1->{
                    onePageGetComment(any as JSONObject)
                }
                2->{
                    onePageGetBorrows(any as List<BorrowRecord>)
                }
                else -> {
                    onePageGetRecommends(any as List<RecommendRecord>)
                }
            }
        }else{
            when (mark) {
                1->{
                    mostPageGetComment(any as JSONObject)
                }
                2->{
                    mostPageGetBorrows(any as List<BorrowRecord>)
                }
                else -> {
                    mostPageGetRecommends(any as List<RecommendRecord>)
                }
            }
        }
    }

    /**
     * The "content" array is flattened off the main thread as job 2 and later inserted before the
     * "more" row; isRefresh stays set until message 3.
     */
    private fun mostPageGetComment(json: JSONObject) {
        val jsonArray = json.getJSONArray("content")
        if (jsonArray != null) {
            ThreadPool.go(NDDetailsRunnable(this,jsonArray,2))
        }
    }

    /**
     * Job 3; the result reaches judgeComments, and isRefresh stays set until bottomData clears it.
     */
    private fun onePageGetComment(json: JSONObject) {
        val jsonArray = json.getJSONArray("content")
        if (jsonArray != null) {
            ThreadPool.go(NDDetailsRunnable(this,jsonArray,3))
        }
    }

    /**
     * Later record pages go at the end of the list; on the last page moreToLike adds the divider
     * and the related documents after them.
     */
    private fun mostPageGetRecommends(recommendRecords: List<RecommendRecord>?) {
        isRefresh=false
        items.addAll(recommendRecords!!)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishLoadmore()
        if (page >= totalPage) {
            moreToLike()
        }
    }

    /**
     * Removes the loading placeholder left by setChoiceData before adding the first page; message
     * 3 clears isRefresh 300 ms later, and on the last page moreToLike starts the
     * related-documents request right away.
     */
    private fun onePageGetRecommends(recommendRecords: List<RecommendRecord>?) {
        items.removeAt(items.size - 1)
        refreshLayout?.finishRefreshing()
        refreshLayout?.setEnableLoadmore(true)
        items.addAll(recommendRecords!!)
        adapter.items = items
        adapter.notifyDataSetChanged()
        mHandler.sendEmptyMessageDelayed(3, 300)
        if (page >= totalPage) {
            moreToLike()
        }
    }

    private fun mostPageGetBorrows(borrowRecords: List<BorrowRecord>?) {
        isRefresh=false
        items.addAll(borrowRecords!!)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishLoadmore()
        if (page >= totalPage) {
            moreToLike()
        }
    }

    /**
     * Same steps as onePageGetRecommends, for reading records.
     */
    private fun onePageGetBorrows(borrowRecords: List<BorrowRecord>?) {
        items.removeAt(items.size - 1)
        refreshLayout?.finishRefreshing()
        refreshLayout?.setEnableLoadmore(true)
        items.addAll(borrowRecords!!)
        adapter.items = items
        adapter.notifyDataSetChanged()
        mHandler.sendEmptyMessageDelayed(3, 300)
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            moreToLike()
        }
    }

    /**
     * Stage 2, with payload [trimmed id].
     */
    private fun getBottom() {
        if(isRefresh)return
        isRefresh=true
        val list = ArrayList<Any>()
        list.add(id?.trim() ?: "")
        mPresenter?.getBottom(list)
    }
    /**
     * While more pages remain, an NDBottomTop "more" row and a MainBottomNoMost are added before
     * the related documents, and mostPosition is set to the divider's index. Example: with 8 rows
     * before, the "more" row lands at 8, mostPosition becomes 9 and the divider sits at 9. Related
     * documents always come last, and message 3 clears isRefresh 300 ms later.
     */
    override fun getBottomSuccess(list: List<NDBottom>) {
        refreshLayout?.finishRefreshing()
        if (page < totalPage) {
            val bottomTop = NDBottomTop("点击查看更多")
            val bottom = MainBottomNoMost("点击查看更多", 2)
            items.add(bottomTop)
            mostPosition=items.size
            items.add(bottom)
        }
        items.addAll(list)
        adapter.items = items
        adapter.notifyDataSetChanged()
        mHandler.sendEmptyMessageDelayed(3, 300)

    }

    /**
     * Work run on ThreadPool (2, 3) or posted to mHandler (0, 1, 5); mark picks the job. 0 removes the row at the Int position. 1 inserts
     * a reply, with payload [position, CommentItem]. 2 and 3 parse later and first comment pages.
     * 5 inserts a comment, with payload [CommentItem, position], the opposite order from 1. Holds
     * the activity weakly and does nothing once it is gone or finishing.
     */
    private class NDDetailsRunnable:Runnable{
        private var atyInstance: WeakReference<NormativeDocumentActivity>? = null
        private var any: Any?=null
        private var mark:Int=0
        constructor(aty:NormativeDocumentActivity,any: Any?,mark:Int) {
            atyInstance = WeakReference<NormativeDocumentActivity>(aty)
            this.any = any
            this.mark = mark
        }
        override fun run() {
            val mActivity=atyInstance?.get()
            if(mActivity!=null) {
                if(!mActivity.isFinishing){
                when (mark) {
                        0->remove(mActivity,any)
                        1->addReply(mActivity,any)
                        2->mActivity.mostGetComment(any as JSONArray)
                        3->mActivity.oneGetComment(any as JSONArray)
                        5->addComments(mActivity,any)
                    }
                }
            }
        }

        /**
         * Scans upward from position to the owning CircleItem and inserts the reply right after
         * it, so the newest reply comes first. The new reply takes the isIs_top flag from the
         * reply that was first, and a numeric itemCount on the CircleItem grows by one. Example:
         * [c1 "2", r1, r2, CommentBottom] with position 2 becomes [c1 "3", new, r1, r2,
         * CommentBottom]. Finding a MyCommentItem first, or a position past the end, only rebinds
         * through message 11.
         */
        private fun addReply(aty: NormativeDocumentActivity, any: Any?) {
            if(any==null)return
            any as List<*>
            val position=any[0] as Int
            val commentItem=any[1] as CommentItem
            var itemCommentItem:CommentItem? =null
            if (aty.items.size - 1 >= position) {
                for (i in position downTo 0) {
                    if (aty.items[i] is CircleItem) {
                        val circleItem = aty.items[i] as CircleItem
                        if(i+1>0){
                            commentItem.isIs_top=true
                            if(aty.items[i+1] is CommentItem){
                                itemCommentItem=aty.items[i+1] as CommentItem
                                itemCommentItem.isIs_top=false
                                aty.items[i+1]=itemCommentItem
                            }
                        }
                        aty.items.add(i+1,commentItem)
                        if (Utils.isNum(circleItem.itemCount.trim())) {
                            circleItem.itemCount = (circleItem.itemCount.trim().toInt() + 1).toString()
                            aty.items.removeAt(i)
                            aty.items.add(i, circleItem)
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    } else if (aty.items[i] is MyCommentItem) {
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    }
                }
            }else{
                aty.mHandler.sendEmptyMessage(11)
            }
        }

        /**
         * position is the tapped CircleItem's row, so the new comment goes right after it at
         * position + 1. It takes the isIs_top flag from the comment that was first, and a numeric
         * itemCount on the CircleItem grows by one. Example: [c1 "0", CommentBottom] with position
         * 0 becomes [c1 "1", new, CommentBottom]; message 11 then rebinds the list.
         */
        private fun addComments(aty: NormativeDocumentActivity,any: Any?){
            if(any==null)return
            any as List<*>
            val commentItem=any[0] as CommentItem
            val position=any[1] as Int
            var itemCommentItem:CommentItem? =null
            if(position+1>0){
                if(aty.items[position] !is CommentItem){
                    commentItem.isIs_top=true
                    if(aty.items[position+1] is CommentItem){
                        itemCommentItem=aty.items[position+1] as CommentItem
                        itemCommentItem.isIs_top=false
                        aty.items[position+1]=itemCommentItem
                    }
                }
            }
            aty.items.add(position+1,commentItem)
            if (aty.items.size - 1 >= position) {
                for (i in position downTo 0) {
                    if (aty.items[i] is CircleItem) {
                        LogUtils.e("---000000--->>")
                        val circleItem = aty.items[i] as CircleItem
                        if (Utils.isNum(circleItem.itemCount.trim())) {
                            LogUtils.e("---1111111--->>")
                            circleItem.itemCount = (circleItem.itemCount.trim().toInt() + 1).toString()
                            aty.items.removeAt(i)
                            aty.items.add(i, circleItem)
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    } else if (aty.items[i] is MyCommentItem) {
                        LogUtils.e("---2222222--->>")
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    }
                }
            }else{
                LogUtils.e("---33333333--->>")
                aty.mHandler.sendEmptyMessage(11)
            }
        }

        /**
         * After the row is removed, a reply that moves up to sit right below a non-CommentItem row
         * gets isIs_top. Then a numeric itemCount on the owning CircleItem drops by one and
         * message 11 rebinds. Example: deleting position 1 from [c1 "2", r1, r2, CommentBottom]
         * gives [c1 "1", r2, CommentBottom], with r2 now marked top.
         */
        private fun remove(aty: NormativeDocumentActivity, any: Any?) {
            if(any==null)return
            val position=any as Int
            aty.items.removeAt(position)
            var itemCommentItem:CommentItem? =null
            if (position > 0) {
                if (aty.items[position - 1] !is CommentItem) {
                    if (aty.items[position] is CommentItem) {
                        itemCommentItem=aty.items[position] as CommentItem
                        itemCommentItem.isIs_top=true
                        aty.items[position]=itemCommentItem
                    }
                }
            }
            if (aty.items.size - 1 >= position) {
                for (i in position downTo 0) {
                    if (aty.items[i] is CircleItem) {
                        LogUtils.e("-----4342342---->>")
                        val circleItem = aty.items[i] as CircleItem
                        if (Utils.isNum(circleItem.itemCount.trim())) {
                            LogUtils.e("-----4543535---->>")
                            circleItem.itemCount = (circleItem.itemCount.trim().toInt() - 1).toString()
                            aty.items.removeAt(i)
                            aty.items.add(i, circleItem)
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    } else if (aty.items[i] is MyCommentItem) {
                        aty.mHandler.sendEmptyMessage(11)
                        break
                    }
                }
            }
        }

    }

    companion object {
        /**
         * Result code set when the screen was opened with isCollection and the user then leaves it
         * through back.
         */
        private const val COLLECTION_STATUS = 1156
    }
}
