/*
 * Shows the detail screen for one e-book, named by the "id" extra, as a single RecyclerView list
 * fed by a MultiTypeAdapter over the shared `items` list. Loading runs through the presenter in
 * three chained stages. getTop fetches the book info and rebuilds the head of the list. getMiddle
 * fetches one page of comments, read records or recommend records, chosen by `mark`. getBottom
 * appends three related books. Each stage returns early while `isRefresh` is set, sets it before
 * calling the presenter, and has it cleared again on its success or refreshStop path. Comment
 * pages are parsed on a ThreadPool thread by EBookDetailsRunnable and handed back through
 * MyHandler messages, which splice rows into `items` and chain to the next stage. Comment, reply,
 * delete and like results edit `items` in place by adapter position and then hand the list to the
 * adapter again.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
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
import com.zalmebex.ndrcsharebook.binder.ebook.EBookTopViewBinder
import com.zalmebex.ndrcsharebook.model.bookdetail.BookBottom
import com.zalmebex.ndrcsharebook.model.bookdetail.BookChoice
import com.zalmebex.ndrcsharebook.model.bookdetail.BorrowRecord
import com.zalmebex.ndrcsharebook.model.bookdetail.MainBottom
import com.zalmebex.ndrcsharebook.model.bookdetail.MainBottomNoMost
import com.zalmebex.ndrcsharebook.model.bookdetail.RecommendRecord
import com.zalmebex.ndrcsharebook.model.comment.CircleItem
import com.zalmebex.ndrcsharebook.model.comment.CommentBottom
import com.zalmebex.ndrcsharebook.model.comment.CommentItem
import com.zalmebex.ndrcsharebook.model.comment.MyCommentItem
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.main.MainBook
import com.zalmebex.ndrcsharebook.mvp.presenter.EBookDetailsPresenter
import com.zalmebex.ndrcsharebook.mvp.view.EBookDetailsView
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
import com.zhy.android.percent.support.PercentLinearLayout
import com.zhy.http.okhttp.OkHttpUtils
import com.zhy.http.okhttp.callback.StringCallback
import java.lang.ref.WeakReference
import me.drakeet.multitype.MultiTypeAdapter
import okhttp3.Call
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class EBookDetailsActivity : BaseActivity<EBookDetailsView, EBookDetailsPresenter<EBookDetailsView>>(), EBookDetailsView{

    /**
     * Read from the "isCollection" extra; its only use is in back(), where it decides whether
     * result 1156 is set.
     */
    private var isCollection = false
    /**
     * Book id from the "id" extra. It is trimmed and sent as the first element of every presenter
     * request list, and "" is sent when it is null. The collect, recommend-cancel and delete
     * actions return early when it is null.
     */
    var id:String? = null
    /**
     * Set to true when onStop runs; nothing in this class sets it back to false.
     */
    var isBackGround = false
    /**
     * Collected state mirrored from info.isCollection, where "0" means collected; setCollection
     * keeps it in step with the icon.
     */
    private var isSC = false
    /**
     * Recommended state mirrored from info.isRecommend, where "0" means recommended;
     * recommendClick uses it to choose between the cancel dialog and the recommend screen.
     */
    private var isTJ = false

    /**
     * The one list the adapter shows. After setChoiceData it is [EBookInfo, BookChoice,
     * placeholder], and later code removes the last element on the assumption that it is still
     * that placeholder row.
     */
    private var items = mutableListOf<Any>()
    private var adapter = MultiTypeAdapter()
    /**
     * Lets startRefresh show its full-screen loading row only on the first refresh.
     */
    private var isFirst = true
    /**
     * 1-based page of the middle section. It is reset to 1 on every tab switch or reload, and
     * choiceMost advances it only while it is below totalPage.
     */
    private var page = 1
    /**
     * Page count from the first-page middle response; getMiddleSuccess sets it only when page is
     * 1.
     */
    private var totalPage = 1
    /**
     * Busy flag shared by getTop, getMiddle and getBottom. While it is true, the list's touch
     * listener also consumes every touch.
     */
    private var isRefresh = false
    /**
     * Selected middle tab: 1 loads comments (JSONObject payload), 2 loads read records
     * (BorrowRecord) and any other value loads recommend records (RecommendRecord).
     */
    private var mark = 1
    /**
     * Last book info from getTopSuccess; null until the first successful getTop, and the code
     * after that uses `info!!`.
     */
    internal var info: EBookInfo? = null
    /**
     * Created the first time a reply is opened and reused afterwards; replyComment clears its text
     * and replaces its listener each time.
     */
    private var replyDialog: ReplyCommentDialog? = null
    /**
     * Holds the activity only weakly; onDestroy removes its pending messages.
     */
    private val mHandler = MyHandler(this)

    /**
     * getIntentData must run before initData, because initRecycleView ends by starting a refresh
     * whose requests read `id`.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ebook_details)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        getIntentData()
        initClick()
        initData()
    }

    /**
     * Rebuilds the immersion bar with dark status-bar icons; the previous instance is reset first.
     */
    override fun initImmersionBar() {
        mImmersionBar?.reset()
        mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(true,0.1f)
        mImmersionBar?.init()
    }

    override fun onStop() {
        super.onStop()
        isBackGround = true
    }

    /**
     * Reloads from page 1 and re-enables load-more before fetching the top. It does nothing if the
     * layout has no refresh view.
     */
    fun refresh() {
        if(null == findViewById<TwinklingRefreshLayout>(R.id.refreshLayout))
            return
        page = 1
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
        getTop()
    }

    /**
     * With no extras, `id` stays null and `isCollection` stays false. A missing "id" key yields ""
     * rather than null.
     */
    private fun getIntentData() {
        val bundle = intent.extras

        if (bundle != null) {
            id = bundle.getString("id", "")
            isCollection = bundle.getBoolean("isCollection", false)
        }
    }

    override fun createPresenter(): EBookDetailsPresenter<EBookDetailsView> = EBookDetailsPresenter<EBookDetailsView>()

    /**
     * Every control shares one FastClick wrapper type, which dispatches on the view id, so a new
     * control also needs a branch in FastClick.onFastClick.
     */
    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_share)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_recommend)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_collection)?.setOnClickListener(FastClick(this))
        findViewById<PercentLinearLayout>(R.id.comment_rl)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_readBook)?.setOnClickListener(FastClick(this))
        findViewById<PercentLinearLayout>(R.id.contact_rl)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_choice_one)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_choice_two)?.setOnClickListener(FastClick(this))
        findViewById<View>(R.id.view_choice_three)?.setOnClickListener(FastClick(this))
        initRecyclerViewClick()
    }

    /**
     * If the book is already recommended, this asks for confirmation to cancel; otherwise it opens
     * the recommend screen, whose result is handled in onActivityResult.
     */
    private fun recommendClick() {
        LogUtils.e("---isTJ--->>"+isTJ)
        if(isTJ){
            cancelRecommend()
        }else {
            toRecommendActivity()
        }
    }

    /**
     * Opens the provider's contact page only when userId is non-blank after trimming; otherwise it
     * shows a prompt dialog.
     */
    private fun toUserInfo() {
        if (null != info?.userId && "" != info?.userId?.trim { it <= ' ' }) {
            val intent = Intent(this, UserMailListInfoActivity::class.java)
            intent.putExtra("id", info?.userId?.trim { it <= ' ' })
            startOneActivity(intent)
        }else{
            showPromptDlg("亲,请联系管理员联系提供者.")
        }
    }

    /**
     * One-button dialog that cannot be dismissed by back or by an outside touch, so its only
     * button is the way out.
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
            override fun RightClick(view: View) {
                dialog.dismiss()
            }

        })
    }

    /**
     * Needs both id and title from the loaded info, so it does nothing before getTopSuccess has
     * run.
     */
    private fun toShareActivity() {
        if(null != info?.id && null != info?.title) {
            val intent = Intent(this@EBookDetailsActivity, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", info?.id?.trim { it <= ' ' })
            intent.putExtra("title", info?.title?.trim { it <= ' ' })
            intent.putExtra("from_mark", 2)
            startOneActivity(intent)
        }
    }

    /**
     * The touch listener returns true while isRefresh is set, which blocks row clicks while
     * `items` is being rebuilt. The scroll listener shows the pinned `group_top` tabs once the
     * first visible position is 1 or more, meaning the book header row at position 0 has scrolled
     * away.
     */
    private fun initRecyclerViewClick() {
        findViewById<RecyclerView>(R.id.recycler_view).setOnTouchListener(object : View.OnTouchListener{
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                if(isRefresh){
                    return true
                }
                return false
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view)?.addOnScrollListener(object : RecyclerView.OnScrollListener(){
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val manager = recyclerView.layoutManager as LinearLayoutManager
                val pos = manager.findFirstVisibleItemPosition()

                if (pos >= 1) {
                    isShowTop(true)
                } else {
                    isShowTop(false)
                }
            }
        })
    }

    /**
     * Changes visibility only when it actually differs, so repeated scroll callbacks do not
     * reassign it.
     */
    private fun isShowTop(isShow: Boolean) {
        if(isShow){
            if(null != findViewById<Group>(R.id.group_top) && findViewById<Group>(R.id.group_top).visibility == View.GONE )
                findViewById<Group>(R.id.group_top)?.visibility = View.VISIBLE
        }else{
            if(null != findViewById<Group>(R.id.group_top) && findViewById<Group>(R.id.group_top).visibility == View.VISIBLE )
                findViewById<Group>(R.id.group_top)?.visibility = View.GONE
        }
    }

    /**
     * Holds the activity weakly and drops clicks once it is finishing. It extends
     * OnClickFastListener, whose onFastClick is the callback overridden here.
     */
    private class FastClick internal constructor(aty: EBookDetailsActivity) : OnClickFastListener() {
        private var mInstance: WeakReference<EBookDetailsActivity>? = null
        init{
            mInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            val activity = mInstance?.get()
            if (activity != null && !activity.isFinishing) {
                when (v.id) {
                    R.id.view_back -> activity.back()
                    R.id.img_share -> activity.toShareActivity()
                    R.id.img_recommend -> activity.recommendClick()
                    R.id.img_collection -> activity.collectionOrCancel()
                    R.id.comment_rl -> activity.writeComment()
                    R.id.tv_readBook -> activity.goReadEBook()
                    R.id.contact_rl -> activity.toUserInfo()
                    R.id.view_choice_one -> activity.clickOne()
                    R.id.view_choice_two -> activity.clickTwo()
                    R.id.view_choice_three -> activity.clickThree()
                }
            }
        }
    }

    private fun initData() {
        setData()
    }

    /**
     * The share icon is shown only when CONST.userInfo?.isOpenClient is 1. The early return fires
     * only when the icon view is missing.
     */
    private fun setData() {
        setTopView(findViewById(R.id.view_ebook_activity_title))
        setTopPhoto()
        initRecycleView()
        if(CONST.userInfo?.isOpenClient == 1)
            (findViewById<ImageView>(R.id.img_share) ?: return).visibility = View.VISIBLE
        else
            (findViewById<ImageView>(R.id.img_share) ?: return).visibility = View.GONE
    }

    /**
     * Maps each row model class to one binder; a class added to `items` without a binder here has
     * no view for the adapter to create. Load-more starts disabled and is enabled later by the
     * paging code.
     */
    private fun initRecycleView() {
        val borrowBinder = BookBorrowRecordViewBinder()
        val emptyBinder = BookEmptyViewBinder()
        val bottomTopBinder = BookBottomTopViewBinder(1)
        val bottomTopNoMostBinder = BookBottomTopNoMostViewBinder()
        val bottomBinder = BookBottomViewBinder()
        val choiceBinder = BookChoiceViewBinder(1)
        val commentBottomBinder = BookCommentBottomViewBinder()
        val commentContentBinder = BookCommentContentViewBinder()
        val commentBinder = BookCommentViewBinder()
        val recommendBinder = BookRecommendRecordViewBinder()
        val eBookTopBinder = EBookTopViewBinder()

        // All three related-book slots open another e-book detail screen with the id passed in
        // `s`.
        bottomBinder.setLis(object : BookBottomViewBinder.OnClickLis{
            override fun oneClick(view: View, s: String, position: Int) {
                goBookDetails(s)
            }

            override fun twoClick(view: View, s: String, position: Int) {
                goBookDetails(s)
            }

            override fun threeClick(view: View, s: String, position: Int) {
                goBookDetails(s)
            }

        })
        commentBinder.setLis(object : BookCommentViewBinder.OnClickLis{
            override fun commentClick(view: View, mCircleItem: CommentItem, position: Int) {
                clickComment(mCircleItem,position)
            }

        })
        commentContentBinder.setLis(object : BookCommentContentViewBinder.OnClickLis{
            override fun goodClick(view: View, mCircleItem: CircleItem, position: Int) {
                clickGood(mCircleItem,position)
            }

            override fun commentClick(view: View, mCircleItem: CircleItem, position: Int) {
                replyComment(mCircleItem,position)
            }

        })
        // The "see more" row does the same as a pull-up load-more.
        bottomTopBinder.setLis(object : BookBottomTopViewBinder.OnClickLis{
            override fun bottomClick(view: View, mMainBottom: MainBottom, position: Int) {
                choiceMost()
            }
        })

        // Tab clicks inside the list go to the same handlers as the pinned tabs above the list.
        choiceBinder.setLis(object : BookChoiceViewBinder.OnClickLis{
            override fun oneClick(view: View, mBookChoice: BookChoice, position: Int) {
                clickOne()
            }

            override fun twoClick(view: View, mBookChoice: BookChoice, position: Int) {
                clickTwo()
            }

            override fun threeClick(view: View, mBookChoice: BookChoice, position: Int) {
                clickThree()
            }

        })
        // The header row opens the linked paper book.
        eBookTopBinder.setLis(object : EBookTopViewBinder.OnClickLis{
            override fun click(view: View, mEBookInfo: EBookInfo, position: Int) {
                toBookDetails(mEBookInfo)
            }

        })
        adapter.register(BorrowRecord::class.java, borrowBinder)
        adapter.register(MainBottom::class.java, bottomTopBinder)
        adapter.register(MainBottomNoMost::class.java,bottomTopNoMostBinder)
        adapter.register(BookBottom::class.java, bottomBinder)
        adapter.register(BookChoice::class.java, choiceBinder)
        adapter.register(CommentBottom::class.java, commentBottomBinder)
        adapter.register(CircleItem::class.java, commentContentBinder)
        adapter.register(CommentItem::class.java, commentBinder)
        adapter.register(RecommendRecord::class.java, recommendBinder)
        adapter.register(EBookInfo::class.java, eBookTopBinder)
        adapter.register(EmptyBottom::class.java, emptyBinder)
        val manager = LinearLayoutManager(this)//创建布局管理器
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = manager//设置布局管理器
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter//设置适配器
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setFloatRefresh(true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableOverScroll(false)
        // Pull-down reloads the current tab from page 1; pull-up asks for the next middle page.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                checkRefresh()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                choiceMost()
            }
        })
        // Starts the first load as soon as the list is set up.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.startRefresh();
    }

    /**
     * Keeps `mark`, so a pull-down reloads the tab that is already selected.
     */
    fun checkRefresh() {
        page = 1
        getTop()
    }

    /**
     * Finishes the load-more spinner without a request while busy or on the last page. For
     * example, totalPage 3: page 1 becomes 2 and fetches, page 2 becomes 3 and fetches, page 3
     * stops here.
     */
    fun choiceMost() {
        if (isRefresh || page >= totalPage) {
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
            return
        }
        page++
        LogUtils.e("-----page----->>"+page)
        LogUtils.e("-----totalPage----->>"+totalPage)
        if (page <= totalPage) {
            getMiddle()
        }
    }

    /**
     * Runs only when relationBookId is set. It opens the linked paper book with an empty cut_url
     * and ends this screen.
     */
    private fun toBookDetails(mEBookInfo: EBookInfo) {
        if(null != mEBookInfo.relationBookId){
            val intent = Intent(this@EBookDetailsActivity, BookDetailsActivity::class.java)
            intent.putExtra("id", mEBookInfo.relationBookId?.trim { it <= ' ' })
            intent.putExtra("cut_url", "")
            startOneActivity(intent)
            BaseApplication.getInstance().endActivity(this)
        }

    }

    /**
     * Replaces this screen with a new instance for the chosen related e-book, so the back stack
     * does not grow with each hop.
     */
    private fun goBookDetails(s: String) {
        val intent = Intent(this@EBookDetailsActivity, EBookDetailsActivity::class.java)
        intent.putExtra("id", s.trim { it <= ' ' })
        startOneActivity(intent)
        BaseApplication.getInstance().endActivity(this);
    }

    /**
     * An isDelete of "0" opens the delete menu, any other value opens a reply, and null shows an
     * error toast.
     */
    private fun clickComment(mCircleItem:CommentItem, position:Int) {
        when {
            null != mCircleItem.isDelete -> when {
                "0" == mCircleItem.isDelete?.trim { it <= ' ' } -> delComment(mCircleItem,position)
                else -> replyComment(mCircleItem,position)
            }
            else -> ToastUtil.showToast("获取数据出错?")
        }
    }

    /**
     * A one-entry menu; tapping its entry dismisses it and asks the presenter to delete the reply
     * at `position`.
     */
    private fun delComment(mCircleItem:CommentItem,position:Int) {
        val strings = arrayOf("删除")
        val dialog = DelCommentDialog(this, strings, null)// 可传空

        dialog.isTitleShow(false)
                .itemTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_f33c3c))
                .show()
        dialog.setOnOperItemClickL { _, _, _, _ ->
            dialog.dismiss()
            remove(mCircleItem,position)
        }
    }


    /**
     * commentMark is 1 for a new comment under a CircleItem and 2 for a reply to a CommentItem. It
     * travels through comment() and back into commentSuccess, which picks the list edit to run.
     * For a CommentItem the dialog is shown only when userName is non-blank after trimming.
     */
    private fun replyComment(model: Any?, position: Int) {
        if(null == replyDialog){
            replyDialog = ReplyCommentDialog(this,null)
        }
        replyDialog?.getmContentEd()?.setText("")
        var commentMark = 1
        if(model is CommentItem) {
            if (!TextUtils.isEmpty(model.userName?.trim { it <= ' ' })) {
                replyDialog?.apply {
                    hintText("回复 ${model.userName?.trim()}")?.show()
                }

            }
            commentMark = 2
        }else if(model is CircleItem){
            LogUtils.e("------circleItem----->>"+model.toString())
            replyDialog?.hintText("我来说两句~")?.show()
        }
        replyDialog?.setLis(object : ReplyCommentDialog.onClickLis{
            override fun send(view: View, s: String) {
                if("" == s){
                    ToastUtil.showToast("请输入内容?")
                }else{
                    comment(commentMark,model,s,position)
                }
            }
        })
    }

    /**
     * An isToped of "1" sends a like and any other non-null value cancels it. goodSuccess and
     * goodCancelSuccess set the opposite value afterwards, so repeated taps alternate.
     */
    private fun clickGood(model: CircleItem, position: Int) {
        when {
            null != model.isToped -> when {
                "1" == model.isToped?.trim { it <= ' ' } -> good(model, position)
                else -> goodCancel(model, position)
            }
            else -> ToastUtil.showToast("获取数据出错?")
        }
    }

    /**
     * Rebuilds the list from scratch as header, tab row and a loading placeholder of a quarter of
     * the window width. Counts default to 0 when info is null, but `info!!` requires getTopSuccess
     * to have set it.
     */
    private fun setChoiceData() {
        items.clear()
        LogUtils.e("------------------->>")
        val choice = BookChoice()
        choice.borrow = info?.readNum ?: 0
        choice.comment = info?.commentNum ?: 0
        choice.recommend = info?.recommendNum ?: 0
        choice.mark = mark
        items.add(info!!)
        items.add(choice)
        val bottom = EmptyBottom("正在加载...", Utils.getWinWidth()/4)
        items.add(bottom)
    }

    /**
     * Highlights the pinned tab that matches `mark` and writes each label with its count from
     * info.
     */
    private fun setTopChoice(info:EBookInfo?) {
        when (mark) {
            1 -> setTopChoiceIsOne()
            2 -> setTopChoiceIsTwo()
            else -> setTopChoiceThree()
        }
        findViewById<TextView>(R.id.tv_one)?.text = "谏言献策"
        findViewById<TextView>(R.id.tv_one_count)?.text = "（${info?.commentNum}）"
        findViewById<TextView>(R.id.tv_two)?.text = "阅读记录"
        findViewById<TextView>(R.id.tv_two_count)?.text = "（${info?.readNum}）"
        findViewById<TextView>(R.id.tv_three)?.text = "推荐记录"
        findViewById<TextView>(R.id.tv_three_count)?.text = "（${info?.recommendNum}）"
    }

    /**
     * The selected tab gets red text and a red underline; the other two get gray text and a white
     * underline. The two methods below do the same for tabs two and one.
     */
    private fun setTopChoiceThree() {
        findViewById<TextView>(R.id.tv_one)?.setTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_5c6781))
        findViewById<View>(R.id.view_one)?.setBackgroundResource(R.color.white)
        findViewById<TextView>(R.id.tv_two)?.setTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_5c6781))
        findViewById<View>(R.id.view_two)?.setBackgroundResource(R.color.white)
        findViewById<TextView>(R.id.tv_three)?.setTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_e71b11))
        findViewById<View>(R.id.view_three)?.setBackgroundResource(R.color.bg_e71b11)
    }

    private fun setTopChoiceIsTwo() {
        findViewById<TextView>(R.id.tv_one)?.setTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_5c6781))
        findViewById<View>(R.id.view_one)?.setBackgroundResource(R.color.white)
        findViewById<TextView>(R.id.tv_two)?.setTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_e71b11))
        findViewById<View>(R.id.view_two)?.setBackgroundResource(R.color.bg_e71b11)
        findViewById<TextView>(R.id.tv_three)?.setTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_5c6781))
        findViewById<View>(R.id.view_three)?.setBackgroundResource(R.color.white)
    }

    private fun setTopChoiceIsOne() {
        findViewById<TextView>(R.id.tv_one)?.setTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_e71b11))
        findViewById<View>(R.id.view_one)?.setBackgroundResource(R.color.bg_e71b11)
        findViewById<TextView>(R.id.tv_two)?.setTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_5c6781))
        findViewById<View>(R.id.view_two)?.setBackgroundResource(R.color.white)
        findViewById<TextView>(R.id.tv_three)?.setTextColor(ContextCompat.getColor(BaseApplication.getMContext(), R.color.bg_5c6781))
        findViewById<View>(R.id.view_three)?.setBackgroundResource(R.color.white)
    }

    /**
     * Applies the collect and recommend flags after trimming, and only for the flags the server
     * sent.
     */
    private fun setTop(info: EBookInfo){
        info.isCollection?.let { setCollection(it.trim { c -> c <= ' ' }) }
        info.isRecommend?.let { setRecommend(it.trim { c -> c <= ' ' }) }
    }

    /**
     * Writes the normalized flag back into info so that rows bound from info later show the same
     * state as the icon.
     */
    private fun setRecommend(it: String) {
        if ("0" == it) {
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
     * Same scheme as setRecommend: "0" means collected and any other value is stored as "1".
     */
    private fun setCollection(it: String) {
        if ("0" == it) { //收藏
            isSC = true
            info?.isCollection = "0"
            findViewById<ImageView>(R.id.img_collection)?.setImageResource(R.drawable.collection_red)
        } else {
            isSC = false
            info?.isCollection = "1"
            findViewById<ImageView>(R.id.img_collection)?.setImageResource(R.drawable.collection_gray)
        }
    }

    /**
     * Closes the record tabs after their last page: it turns off load-more, adds the "no more"
     * divider and fetches related books. isRefresh is cleared first so that getBottom's busy check
     * passes.
     */
    private fun moreToLike() {
        isRefresh = false
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
        val most = MainBottomNoMost("", 1)
        items.add(most)
        getBottom()
    }

    //多页情况下评论
    private fun mostGetComment(adsArray: JSONArray) {
        // Runs on a ThreadPool thread for pages after the first. It flattens each CircleItem into
        // itself, its reply CommentItems and a CommentBottom, then posts the rows as message 2.
        // For example, two comments where the first has two replies give [C1, r1, r2, Bottom, C2,
        // Bottom]. A JSONException is printed and no message is sent.
        val list = mutableListOf<Any>()
        try {
            val groupl = mutableListOf<CircleItem>()
            for (i in 0 until adsArray.length()) { //遍历数组里面的对象
                val newsObject = adsArray.getJSONObject(i)
                groupl.add(CircleItem(newsObject))
            }
            val size = groupl.size
            for (i in 0 until size) {
                list.add(groupl[i])
                val commentItems = groupl[i].getItems()
                if (null != commentItems) {
                    if (commentItems.size > 0)
                        list.addAll(commentItems)
                }
                val commentBottom = CommentBottom("空")
                list.add(commentBottom)

            }
            val message = Message.obtain()
            message.what = 2
            message.obj = list
            mHandler.sendMessage(message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    //单页情况下评论
    private fun oneGetComment(adsArray: JSONArray) {
        // The first-page version of mostGetComment. It flattens the rows the same way but posts
        // them as message 1, so MyHandler replaces the placeholder instead of inserting above the
        // bottom rows.
        val list = mutableListOf<Any>()
        try {
            val groupl = mutableListOf<CircleItem>()
            for (i in 0 until adsArray.length()) { //遍历数组里面的对象
                val newsObject = adsArray.getJSONObject(i)
                groupl.add(CircleItem(newsObject))
            }
            val size = groupl.size
            for (i in 0 until size) {
                list.add(groupl[i])
                val commentItems = groupl[i].getItems()
                if (null != commentItems) {
                    if (commentItems.size > 0)
                        list.addAll(commentItems)
                }
                val commentBottom = CommentBottom("空")
                list.add(commentBottom)

            }
            val message = Message.obtain()
            message.what = 1
            message.obj = list
            mHandler.sendMessage(message)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Middle stage stopped: the loading placeholder at the end is swapped for a "no comments" row
     * on tab 1 or a "no records" row on the other tabs, followed by the divider. Related books are
     * then fetched.
     */
    private fun stopMiddleRefresh() {
        isRefresh = false
        items.removeAt(items.size - 1)
        if (mark == 1) {
            val bottom = EmptyBottom("暂无评论", Utils.getWinHeight()/17, 1)
            items.add(bottom)
        } else {
            val bottom = EmptyBottom("暂无记录", Utils.getWinHeight()/17, 1)
            items.add(bottom)
        }
        val most = MainBottomNoMost("", 1)
        items.add(most)
        getBottom()
    }

    /**
     * Bottom stage stopped: the rows gathered so far are handed to the adapter as they are.
     */
    private fun stopBottomRefresh() {
        isRefresh = false
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
    }

    /**
     * Top stage stopped: the whole list becomes one "no data" row 1.5 window widths tall, and the
     * bottom bar and action icons are hidden. hideBtn also hides share, so the share rule from
     * setData is applied again afterwards.
     */
    private fun stopRefresh() {
        items.clear()
        val bottom = EmptyBottom("没有资料", Utils.getWinWidth()*15/10)
        items.add(bottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        hideBtn()
        if(CONST.userInfo?.isOpenClient == 1)
            (findViewById<ImageView>(R.id.img_share) ?: return).visibility = View.VISIBLE
        else
            (findViewById<ImageView>(R.id.img_share) ?: return).visibility = View.GONE
    }

    private fun hideBtn() {
        findViewById<PercentLinearLayout>(R.id.bottom_rl)?.visibility = View.GONE
        findViewById<ImageView>(R.id.img_share)?.visibility = View.GONE
        findViewById<ImageView>(R.id.img_recommend)?.visibility = View.GONE
        findViewById<ImageView>(R.id.img_collection)?.visibility = View.GONE
    }

    /**
     * Created in a field initializer, so the no-arg Handler binds to the looper of the thread
     * building the activity, and every message below edits `items` there. The what codes are 1 for
     * a first comment page, 2 for a later page, 3 to end load-more, 4 to fetch related books, 10
     * to hide the keyboard and 11 to redraw.
     */
    private class MyHandler internal constructor(aty: EBookDetailsActivity) : Handler() {
        private var mInstance: WeakReference<EBookDetailsActivity>? = null
        init {
            mInstance = WeakReference(aty)
        }
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = mInstance?.get()
            if (null != activity && !activity.isFinishing)
                when(msg.what){
                    1 -> pageIsOneData(msg,activity)
                    2 -> pageNoOneData(msg,activity)
                    3 -> stopLoadMore(activity)
                    4 -> getBottomData(activity)
                    10 -> hideKey(activity)
                    11 -> refreshRecyclerView(activity)
                }
        }

        /**
         * Hands the edited list to the adapter, then hides the keyboard 200 ms later, after a
         * reply or comment has been added.
         */
        private fun refreshRecyclerView(aty: EBookDetailsActivity) {
            aty.adapter.setItems(aty.items)
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(10,200)
        }

        /**
         * Drops the loading placeholder only when rows arrived, so an empty page keeps it. With
         * one page a "no more" row follows. The adapter is not notified here; getBottomSuccess
         * does that after message 4 fetches related books 300 ms later. For example, [info,
         * choice, placeholder] plus 6 rows gives 8 items, then 9 with the "no more" row.
         */
        fun pageIsOneData(msg: Message, aty: EBookDetailsActivity) {
            val list: List<Any> = msg.obj as List<Any>
            if (list.isNotEmpty()) {
                aty.items.removeAt(aty.items.size - 1)
                aty.items.addAll(list)
            }
            if (aty.page == aty.totalPage) {
                LogUtils.e("------只有一页------>>")
                LogUtils.e("-----size------>>"+aty.items.size)
                val bottom = MainBottom("没有更多了")
                aty.items.add(bottom)
            }
            sendEmptyMessageDelayed(4, 300)
        }

        /**
         * At this point the list ends with the "see more" row and the related-books row, so new
         * rows go just above those two. On the last page, removeAt(size-2) drops "see more" and
         * the "no more" row is inserted before the related books, giving [..., rows, NoMore,
         * Related].
         */
        fun pageNoOneData(msg: Message, aty: EBookDetailsActivity) {
            val list: List<Any> = msg.obj as List<Any>
            if (list.isNotEmpty()) {
                aty.items.addAll(aty.items.size - 2, list)
                if (aty.page == aty.totalPage) {
                    LogUtils.e("------比一页多------>>")
                    val bottom = MainBottom("没有更多了")
                    aty.items.removeAt(aty.items.size - 2)
                    aty.items.add(aty.items.size - 1, bottom)
                }
            }
            aty.adapter.setItems(aty.items)
            aty.adapter.notifyDataSetChanged()
            sendEmptyMessageDelayed(3, 300)
        }


        /**
         * Clears the busy flag. Only on the last page does it also finish the refresh spinner and
         * turn load-more off.
         */
        fun stopLoadMore(aty: EBookDetailsActivity) {
            aty.isRefresh = false
            if (aty.page == aty.totalPage) {
                aty.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
                aty.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
                aty.findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
            }
        }

        /**
         * Clears the busy flag first, because getBottom returns at once while it is still set.
         */
        fun getBottomData(aty: EBookDetailsActivity) {
            aty.isRefresh = false
            aty.getBottom()
        }

        /**
         * Any view in the window serves as the anchor for hiding the keyboard; the back view is
         * used here.
         */
        fun hideKey(aty: EBookDetailsActivity) {
            Utils.hideKey(aty.findViewById<View>(R.id.view_back))
        }

    }

    /**
     * Request code 1122; a result code of 1165 reloads the comments tab through clickComment().
     */
    private fun writeComment() {
        val intent = Intent(this@EBookDetailsActivity, BookWriteCommendActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("mark", 1)
        startOneActivityForResult(intent, 1122)
    }

    /**
     * Unlike clickOne, this also reloads when tab 1 is already selected, so a newly written
     * comment appears.
     */
    private fun clickComment() {
        LogUtils.e("-----isRefresh------>>"+isRefresh)
        if(!isRefresh) {
            page = 1
            totalPage = 1
            mark = 1
            LogUtils.e("------mark--->>"+mark)
            getTop()
        }
    }

    /**
     * Switches tab only when it differs and no load is running, resetting paging before refetching
     * the top. clickTwo and clickOne below follow the same rule for their tabs.
     */
    private fun clickThree() {
        LogUtils.e("----isRefresh-->>"+isRefresh)
        if(mark !=3 && !isRefresh) {
            LogUtils.e("------mark--->>"+mark)
            page = 1
            totalPage = 1
            mark = 3
            getTop()
        }
    }

    private fun clickTwo() {
        LogUtils.e("----isRefresh-->>"+isRefresh)
        if(mark !=2 && !isRefresh) {
            page = 1
            totalPage = 1
            mark = 2
            LogUtils.e("------mark--->>"+mark)
            getTop()
        }
    }

    private fun clickOne() {
        LogUtils.e("----isRefresh-->>"+isRefresh)
        if(mark !=1 && !isRefresh) {
            page = 1
            totalPage = 1
            mark = 1
            LogUtils.e("------mark--->>"+mark)
            getTop()
        }
    }
    /**
     * Forces a reload of the recommend-record tab even when it is already selected, after the
     * recommend state has changed.
     */
    private fun clickRecommend() {
        if(!isRefresh) {
            LogUtils.e("------mark--->>" + mark)
            page = 1
            totalPage = 1
            mark = 3
            getTop()
        }
    }

    /**
     * Two-button confirm: the left button only dismisses, and the right button sends the cancel
     * request.
     */
    private fun cancelRecommend(){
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
     * Shares request code 1122 with writeComment; onActivityResult tells the two apart by result
     * code (1166 here).
     */
    private fun toRecommendActivity() {
        val intent = Intent(this@EBookDetailsActivity, RecommendBookActivity::class.java)
        intent.putExtra("id", id)
        intent.putExtra("mark", 1)
        startOneActivityForResult(intent, 1122)
    }

    /**
     * The presenter calls showDialog and dismissDialog around its requests.
     */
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
     * Sends [id, flag], where the flag is 1 when the book is currently collected (so the request
     * cancels) and 0 otherwise. For example, isSC true gives [id, 1].
     */
    private fun collectionOrCancel() {
        if(null == id)
            return
        val list = mutableListOf<Any>()
        list.add(id?.trim() ?:"")
        list.add(if (isSC) 1 else 0)
        mPresenter?.collectionOrCancel(list)
    }

    /**
     * Flips the local state and icon to the opposite of the state the request was based on.
     */
    override fun collectionOrCancelSuccess() {
        if (isSC) { //取消收藏
            isSC = false
            setCollection("1")
        } else { //收藏成功
            isSC = true
            setCollection("0")
        }
    }

    /**
     * Sends only the trimmed id; success resets the icon and reloads the recommend tab.
     */
    private fun recommendCancel() {
        if(null == id)
            return
        val list = mutableListOf<Any>()
        list.add(id?.trim() ?:"")
        mPresenter?.recommendCancel(list)
    }

    /**
     * Besides the gray icon, this reloads tab 3 so the cancelled recommendation leaves the record
     * list.
     */
    override fun recommendCancelSuccess() {
        isTJ = false
        setRecommend("1")
        clickRecommend()
    }


    /**
     * Sends [id, position]; the presenter passes the position back to removeSuccess so the same
     * row can be removed.
     */
    private fun remove(mCircleItem: CommentItem, position: Int){
        if(null == mCircleItem.id)
            return
        val list = mutableListOf<Any>()
        list.add(mCircleItem.id?.trim() ?:"")
        list.add(position)
        mPresenter?.remove(list)
    }

    /**
     * The runnable posts the list edit back to the UI thread with runOnUiThread.
     */
    override fun removeSuccess(position: Int) {
        ThreadPool.go(EBookDetailsActivity.EBookDetailsRunnable(this,position,0))
    }

    /**
     * Sends [mark, position, id, content, receiverId]. The local `id` hides the book-id field. For
     * a CircleItem it is the circle's id with an empty receiver; for a CommentItem it is commentId
     * and the receiver is that reply's userId.
     */
    private fun comment(mark: Int, model: Any?, content: String, position: Int){
        var id = ""
        if(model is CircleItem)
            id = model.id?.trim() ?:""
        var receiverId = ""
        if(model is CommentItem) {
            id = model.commentId?.trim() ?:""
            receiverId = model.userId?.trim() ?:""
        }

        val list = mutableListOf<Any>()
        list.add(mark)
        list.add(position)
        list.add(id)
        list.add(content)
        list.add(receiverId)
        mPresenter?.comment(list)
    }

    /**
     * mark 1 inserts a first reply under a comment, and any other mark inserts a reply to a reply.
     */
    override fun commentSuccess(model: CommentItem, mark: Int, position: Int) {
        replyDialog?.dismiss()
        if(mark == 1){
            threadAddComment(model, position)
        }else{
            threadAddReply(model, position)
        }
    }

    /**
     * Packs [position, reply]; this is the reverse of threadAddComment's order, and each runnable
     * branch unpacks its own order.
     */
    private fun threadAddReply(model: CommentItem, position: Int) {
        val list = mutableListOf<Any>()
        list.add(position)
        list.add(model)
        ThreadPool.go(EBookDetailsActivity.EBookDetailsRunnable(this,list,1))
    }

    /**
     * Packs [reply, position] for the mark-5 branch of EBookDetailsRunnable.
     */
    private fun threadAddComment(model: CommentItem, position: Int) {
        val list = mutableListOf<Any>()
        list.add(model)
        list.add(position)
        ThreadPool.go(EBookDetailsActivity.EBookDetailsRunnable(this,list,5))
    }

    /**
     * Sends [id, item, position]; the item and position come back in goodSuccess.
     */
    private fun good(mCircleItem: CircleItem, position: Int){
        if(null == mCircleItem.id)
            return
        val list = mutableListOf<Any>()
        mCircleItem.id?.trim()?.let { list.add(it) }
        list.add(mCircleItem)
        list.add(position)
        mPresenter?.good(list)
    }

    /**
     * topCount must not be null, because `!!` throws. The count is bumped and the list redrawn
     * only when it is numeric, for example "12" becomes "13"; isToped changes either way.
     */
    override fun goodSuccess(model: CircleItem, position: Int) {
        model.isToped = "0"
        val count = model.topCount!!.trim { it <= ' ' }

        if (Utils.isNum(count)) {
            val counts = count.toInt()
            model.topCount = (counts + 1).toString()
            items.set(position,model)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    private fun goodCancel(mCircleItem: CircleItem, position: Int){
        if(null == mCircleItem.id)
            return
        val list = mutableListOf<Any>()
        mCircleItem.id?.trim()?.let { list.add(it) }
        list.add(mCircleItem)
        list.add(position)
        mPresenter?.goodCancel(list)
    }

    /**
     * Mirror of goodSuccess: isToped becomes "1" and a numeric count drops by one, for example
     * "12" becomes "11".
     */
    override fun goodCancelSuccess(model: CircleItem, position: Int) {
        model.isToped = "1"
        val count = model.topCount!!.trim { it <= ' ' }

        if (Utils.isNum(count)) {
            val counts = count.toInt()
            model.topCount = (counts - 1).toString()
            items.set(position,model)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Clears the busy flag before leaving for the login screen.
     */
    override fun exitLogin() {
        isRefresh = false
        endToLogin(this,NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * mark 0 is the top stage, 1 the middle stage and 2 the bottom stage. Each clears isRefresh
     * before its stop handler runs.
     */
    override fun refreshStop(mark: Int, msg: String) {
        isRefresh = false
        when(mark){
            0 -> stopRefresh()
            1 -> stopMiddleRefresh()
            2 -> stopBottomRefresh()
        }
    }

    /**
     * Only the first call replaces the list with a loading row 5/6 of the window height; later
     * refreshes keep the old rows until new data arrives.
     */
    override fun startRefresh() {
        if(isFirst) {
            isFirst = false
            items.clear()
            val bottom = EmptyBottom("正在加载...", Utils.getWinHeight()*5/6)
            items.add(bottom)
            adapter.setItems(items)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Sends [id]; the result arrives in getTopSuccess or refreshStop(0).
     */
    private fun getTop() {
        if(isRefresh)
            return
        isRefresh = true
        val list = mutableListOf<Any>()
        list.add(id?.trim() ?:"")
        mPresenter?.getTop(list)
    }

    /**
     * isRefresh is cleared before the chain continues, because getMiddle returns while it is set.
     * The list is rebuilt by setChoiceData before the middle rows are requested. Load-more is
     * enabled here only for the record tabs; comment paging enables it through the handler path.
     */
    override fun getTopSuccess(bookInfo: EBookInfo) {
        isRefresh = false
        info = bookInfo
        setTop(info!!)
        setTopChoice(info)
        setChoiceData()
        if(mark != 1) {
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        }
        getMiddle()
    }

    /**
     * Posts the book id and last read page together with the session token. Both callbacks are
     * empty, so the result is ignored.
     */
    private fun saveRead(info: EBookInfo?) {
        LogUtils.e("----info?.lastReadPage"+info?.lastReadPage)
        val param = Utils.getParams()
        param["id"] ="${info?.id}"
        param["lastPage"] = "${info?.lastReadPage}"
        OkHttpUtils.post()
                .url("http://library.example:8081/center?m=App&c=FileInfo&a=saveRead${Utils().getToken()}")
                .params(param)
                .build()
                .execute(object : StringCallback() {
                    override fun onError(call: Call, e: Exception, id: Int) {
                    }

                    override fun onResponse(response: String, id: Int) {
                    }

                })
    }

    /**
     * Sends [id, page as text, mark]; the presenter's reply goes to getMiddleSuccess.
     */
    private fun getMiddle() {
        if(isRefresh)
            return
        isRefresh = true
        val list = mutableListOf<Any>()
        list.add(id?.trim() ?:"")
        list.add(page.toString())
        list.add(mark)
        mPresenter?.getMiddle(list)
    }

    /**
     * totalPage is taken only from the page-1 reply. The payload type depends on `mark`, and the
     * casts below rely on that: a JSONObject for comments, or a list of BorrowRecord or
     * RecommendRecord.
     */
    override fun getMiddleSuccess(total: Int, any: Any) {
        if(page == 1) {
            totalPage = total
            when (mark) {
                1 -> onePageGetComment(any as JSONObject)
                2 -> onePageGetBorrows(any as MutableList<BorrowRecord>)
                else -> onePageGetRecommends(any as MutableList<RecommendRecord>)
            }
        }else {
            when (mark) {
                1 -> mostPageGetComment(any as JSONObject)
                2 -> mostPageGetBorrows(any as MutableList<BorrowRecord>)
                else -> mostPageGetRecommends(any as MutableList<RecommendRecord>)
            }
        }
    }

    /**
     * Parsing of the "content" array moves to a ThreadPool thread (runnable mark 4); getJSONArray
     * throws JSONException when the key is missing.
     */
    private fun onePageGetComment(obj: JSONObject) {
        val array = obj.getJSONArray("content")

        if(null != array)
            ThreadPool.go(EBookDetailsRunnable(this,array,4))
    }

    /**
     * Same as onePageGetComment but with runnable mark 3, which leads to message 2 and insertion
     * above the bottom rows.
     */
    private fun mostPageGetComment(obj: JSONObject) {
        LogUtils.e("----mostPageGetComment-------->>")
        val array = obj.getJSONArray("content")

        if(null != array)
            ThreadPool.go(EBookDetailsRunnable(this,array,3))

    }

    /**
     * Record pages are appended at the end, because related books are added only after the last
     * record page. Reaching the last page calls moreToLike.
     */
    private fun mostPageGetRecommends(recommendRecord: MutableList<RecommendRecord>) {
        isRefresh = false
        items.addAll(recommendRecord)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        if(page >= totalPage){
            moreToLike()
        }
    }

    /**
     * Drops the loading placeholder and appends the first record page. Message 3 clears the busy
     * flag 300 ms later unless moreToLike, which runs at once for a single page, has already
     * cleared it.
     */
    private fun onePageGetRecommends(recommendRecord: MutableList<RecommendRecord>) {
        items.removeAt(items.size - 1)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
        items.addAll(recommendRecord)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        mHandler.sendEmptyMessageDelayed(3, 300)
        if(page >= totalPage){
            moreToLike()
        }
    }

    /**
     * Same flow as mostPageGetRecommends, for read records.
     */
    private fun mostPageGetBorrows(borrowRecord: MutableList<BorrowRecord>) {
        isRefresh = false
        items.addAll(borrowRecord)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        if(page >= totalPage){
            moreToLike()
        }
    }

    /**
     * Same flow as onePageGetRecommends, for read records.
     */
    private fun onePageGetBorrows(borrowRecord: MutableList<BorrowRecord>) {
        items.removeAt(items.size - 1)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
        items.addAll(borrowRecord)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        mHandler.sendEmptyMessageDelayed(3, 300)
        if(page >= totalPage){
            LogUtils.e("------------>>")
            moreToLike()
        }
    }

    /**
     * Sends [id]; success goes to getBottomSuccess and failure to refreshStop(2).
     */
    private fun getBottom() {
        if(isRefresh)
            return
        isRefresh = true
        val list = mutableListOf<Any>()
        list.add(id?.trim() ?:"")
        mPresenter?.getBottom(list)
    }

    /**
     * Reads indices 0 to 2, so the reply must hold at least three books. The "see more" row is
     * added only while more middle pages remain, which is the pair pageNoOneData later inserts
     * above.
     */
    override fun getBottomSuccess(mainBooks: MutableList<MainBook>) {
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        if(page < totalPage){
            val b = MainBottom("点击查看更多")
            items.add(b)
        }
        val bottom = BookBottom()
        bottom.oneId = mainBooks[0].id
        bottom.onePhoto = mainBooks[0].img
        bottom.oneName = mainBooks[0].title
        bottom.oneAuthor = mainBooks[0].office
        bottom.twoId = mainBooks[1].id
        bottom.twoPhoto = mainBooks[1].img
        bottom.twoName = mainBooks[1].title
        bottom.twoAuthor = mainBooks[1].office
        bottom.threeId = mainBooks[2].id
        bottom.threePhoto = mainBooks[2].img
        bottom.threeName = mainBooks[2].title
        bottom.threeAuthor = mainBooks[2].office
        items.add(bottom)
        adapter.setItems(items)
        adapter.notifyDataSetChanged()
        mHandler.sendEmptyMessageDelayed(3, 300)
    }

    /**
     * Puts the comment and contact icons above their labels in the bottom bar.
     */
    private fun setTopPhoto(){
        setBtn(findViewById(R.id.tv_comment), R.drawable.mt_comment)
        setBtn(findViewById(R.id.tv_contact), R.drawable.contact_user)
    }

    /**
     * Scales the drawable to a dp_22 square and places it above the text. The sp_13 dimension
     * comes back in pixels, so it is converted to sp for textSize.
     */
    private fun setBtn(tx: TextView?, commentTop: Int) {
        if(null == tx)
            return
        resources.getDrawable(commentTop, null).run {
            val d = Utils.zoomDrawable(this, resources.getDimensionPixelSize(R.dimen.dp_22), resources.getDimensionPixelSize(R.dimen.dp_22))
            tx.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null)
            tx.compoundDrawablePadding = resources.getDimensionPixelSize(R.dimen.dp_1)
            tx.textSize = ConvertUtils.px2sp(resources.getDimension(R.dimen.sp_13))
        }
    }

    /**
     * Back is handled by back(); returning false keeps the default back handling from running as
     * well.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Result 1156 is set only when the screen was opened with isCollection true.
     */
    fun back() {
        if(isCollection)
            setResult(1156)
        endOneActivity()
    }

    /**
     * Removing pending messages stops the delayed 3, 4, 10 and 11 messages from running after the
     * screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }

    private fun clearHandler() {
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * A user whose role is "2" gets a prompt instead of a reader. A sourceType of "1" opens the
     * web reader with request code 11061, which triggers a reload on return. Otherwise a non-blank
     * readUrl picks ReadNDActivity and a non-null path picks ReadEbookActivity, both receiving the
     * whole info as "book". With neither set, nothing happens.
     */
    fun goReadEBook() {
        LogUtils.e("-----goReadEBook lastReadPage"+info?.lastReadPage)
        if ("2" == CONST.userInfo?.role) { //游客用户
            showPromptDlg("您当前是游客用户，贵单位加入示例阅读平台子站后即可阅读共享资料")
        } else {
            if ("1" == info?.sourceType) { //在网页中阅读
                val intent = Intent(this, WebActivity2::class.java)
                intent.putExtra("title", resources.getString(R.string.economic_indicator))
                // The token is appended to the bookId parameter, and the log line below strips it
                // out again.
                val token = Utils().getToken()
                val url = "http://library.example:11380/web_pdf/index.html?bookId=${info?.bookId}$token&lastReadPage=${info?.lastReadPage}&id=${info?.id}&serverUrl=http://library.example:8081/center?"
                // 日志中不输出 token
                LogUtils.d("------url=" + (token?.let { url.replace(it, "") } ?: url))
                intent.putExtra("url", url)
                intent.putExtra("bookId", info?.bookId)
                intent.putExtra("iseIn", 130)
                intent.putExtra("id", info?.id)
                intent.putExtra("sourceType", info?.sourceType)
                intent.putExtra("lastReadPage", info?.lastReadPage)
                startOneActivityForResult(intent, 11061)
            } else {
                if (null != info?.readUrl && "" != info?.readUrl?.trim()) {
                    val readEbook = Intent(this, ReadNDActivity::class.java)
                    readEbook.run {
                        putExtra("book", info!!)
                        startOneActivityForResult(this, 1166)
                    }
                } else if (null != info?.path) {
                    val readEbook = Intent(this, ReadEbookActivity::class.java)
                    readEbook.run {
                        putExtra("book", info!!)
                        startOneActivityForResult(this, 1166)

                    }
                }
            }
        }
    }

    /**
     * Branches on result code, not request code: 1165 reloads comments, 1166 marks the book
     * recommended, 1167 reloads the current tab. isRefresh is forced false first so none of these
     * reloads is blocked by a stale flag. Returning from the web reader also reloads after 500 ms.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("------resultCode----->>$resultCode")
        LogUtils.e("------resultCode----->>$requestCode")
        isRefresh = false
        when (resultCode) {
            1165-> clickComment()
            1166-> backSetRecommend()
            1167-> backGetData()
        }
        if (requestCode == 11061){
            Handler().postDelayed(object : Runnable{
                override fun run() {
                    LogUtils.e("----checkRefresh")
                    checkRefresh()
                }

            }, 500)
        }
    }

    /**
     * Recommend screen returned success: the icon turns red and the recommend-record tab is
     * reloaded.
     */
    private fun backSetRecommend() {
        isTJ = true
        setRecommend("0")
        clickRecommend()
    }


    /**
     * Reloads from page 1 on the current tab; it does nothing when the list view is missing.
     */
    private fun backGetData() {
        if(null == findViewById<RecyclerView>(R.id.recycler_view))
            return
        isRefresh = false
        page = 1
        getTop()
    }

    /**
     * Parsing marks 3 and 4 run on the ThreadPool thread and report through MyHandler. The list
     * edits for marks 0, 1 and 5 are posted with runOnUiThread, so `items` is only changed on the
     * UI thread. The activity is held weakly, and the task is skipped once the activity is
     * finishing.
     */
    private class EBookDetailsRunnable : Runnable {
        private var atyInstance: WeakReference<EBookDetailsActivity>? = null
        private var mark = 0//0是删除1是回复3是多页评论4是一页评论5是评论
        private var any: Any? = null

        constructor(aty: EBookDetailsActivity, any: Any?, mark: Int) {
            atyInstance = WeakReference(aty)
            this.mark = mark
            this.any = any
        }

        override fun run() {
            val activity = atyInstance?.get()
            if (null != activity && !activity.isFinishing)
                when (mark) {
                    0 -> activity.runOnUiThread { remove(activity,any) }
                    1 -> activity.runOnUiThread { addReply(activity,any) }
                    3 -> activity.mostGetComment(any as JSONArray)
                    4 -> activity.oneGetComment(any as JSONArray)
                    5 -> activity.runOnUiThread { addComments(activity,any) }
                }
        }

        /**
         * Removes the deleted reply row. If the row above is not a CommentItem, the removed reply
         * was the first under its comment, so the reply that moved up takes the isIs_top flag. It
         * then walks upward to the owning CircleItem, lowers a numeric itemCount ("3" becomes "2")
         * and sends message 11. Meeting a MyCommentItem first also ends the walk with a redraw.
         */
        private fun remove(aty: EBookDetailsActivity, any: Any?) {
            any ?: return
            val position = any as Int
            aty.items.removeAt(position)
            if(position > 0){
                if(aty.items[position - 1] !is CommentItem){
                    val mCommentItem = aty.items[position]

                    if(mCommentItem is CommentItem){
                        mCommentItem.isIs_top = true
                        aty.items.run {
                            set(position,mCommentItem)
                        }
                    }
                }
            }
            if(aty.items.size - 1 >= position){
                var i = 0
                while(position - i >= 0){
                    val o = aty.items[position-i]
                    if(o is CircleItem){
                        LogUtils.e("-----4342342---->>")
                        val count = o.itemCount!!.trim()

                        if (Utils.isNum(count)) {
                            LogUtils.e("-----4543535---->>")
                            val c = count.toInt()
                            o.itemCount = (c - 1).toString()

                            aty.items.removeAt(position-i)
                            aty.items.run {
                                add(position-i,o)
                            }
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    }else if(o is MyCommentItem){
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    }
                    i ++
                }
            }
        }

        /**
         * Unpacks [position, reply], where position is the reply that was answered. The walk
         * upward finds its CircleItem at index p. The new reply goes in at p+1 as the first reply
         * with isIs_top set, the old first reply loses the flag, and a numeric itemCount grows by
         * one. For example, with C at 5 and replies at 6 and 7, answering row 7 finds C with i=2,
         * inserts at 6 and moves the count from "2" to "3".
         */
        private fun addReply(aty: EBookDetailsActivity, any: Any?) {
            if (any == null) {
                return
            }
            val list = any as MutableList<Any>
            val position = list[0] as Int
            val mCommentItem = list[1] as CommentItem
            if(aty.items.size - 1 >= position){
                var i = 0
                while(position - i >= 0){
                    val o = aty.items[position-i]
                    if(o is CircleItem){
                        val top = position - i + 1
                        if(top > 0){
                            val mCommentItem1 = aty.items[top]
                            mCommentItem.isIs_top = true
                            if(mCommentItem1 is CommentItem){
                                mCommentItem1.isIs_top = false
                                aty.items.run {
                                    set(top,mCommentItem1)
                                }
                            }
                        }
                        aty.items.run {
                            add(top,mCommentItem)
                        }

                        val count = o.itemCount!!.trim()

                        if (Utils.isNum(count)) {
                            val c = count.toInt()
                            o.itemCount = (c + 1).toString()

                            aty.items.run {
                                removeAt(position-i)
                                add(position-i, o)
                            }
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    }else if(o is MyCommentItem){
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    }
                    i ++
                }
            }else{
                aty.mHandler.sendEmptyMessage(11)
            }
        }

        /**
         * Unpacks [reply, position], where position is the CircleItem itself, so the new reply
         * goes to position+1. When that row is not a CommentItem it becomes the first reply: it
         * takes isIs_top, and the former first reply loses it. The upward walk then normally stops
         * at i=0 on the CircleItem and raises a numeric itemCount by one before sending message
         * 11.
         */
        private fun addComments(aty: EBookDetailsActivity, any: Any?) {
            if (any == null) {
                return
            }
            val list = any as MutableList<Any>
            val mCommentItem = list[0] as CommentItem
            val position = list[1] as Int
            val top = position+1
            if(top > 0 ) {
                if(aty.items[position] !is CommentItem){
                    mCommentItem.isIs_top = true
                    val mCommentItem1 = aty.items[top]
                    if(mCommentItem1 is CommentItem){
                        mCommentItem1.isIs_top = false
                        aty.items.run {
                            set(top,mCommentItem1)
                        }
                    }
                }
            }
            aty.items.run {
                add(top,mCommentItem)
            }
            if(aty.items.size - 1 >= position){
                var i = 0
                while(position - i >= 0){
                    val o = aty.items[position-i]
                    if(o is CircleItem){
                        LogUtils.e("---000000--->>")
                        val count = o.itemCount!!.trim()

                        if (Utils.isNum(count)) {
                            LogUtils.e("---1111111--->>")
                            val c = count.toInt()
                            o.itemCount = (c + 1).toString()

                            aty.items.removeAt(position-i)
                            aty.items.run {
                                add(position-i,o)
                            }
                        }
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    }else if(o is MyCommentItem){
                        LogUtils.e("---2222222--->>")
                        aty.mHandler.sendEmptyMessage(11)
                        return
                    }
                    i ++
                }
            }else{
                LogUtils.e("---33333333--->>")
                aty.mHandler.sendEmptyMessage(11)
            }
        }

    }
}
