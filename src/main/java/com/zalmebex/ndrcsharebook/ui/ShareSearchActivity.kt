/*
 * Searches contacts by the text typed into the search field and shares one item, given by the id
 * and title in the launch intent, with one or more of them. Typing or pulling down runs
 * firstGetData, which asks the presenter to search; its callbacks fill the main list with results
 * or with a single EmptyBottom placeholder. In single mode a tap on a user opens the send dialog
 * at once. In multi mode taps collect users in a horizontal strip (userItems, userAdapter), and
 * the status button, once anyone is chosen, gathers the selection on a pool thread and passes it
 * through MyHandler to the same dialog. Leaving by back returns the selection as a ShareSave with
 * result code 1204; a successful send closes this screen and up to two earlier choice screens.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.support.v4.util.ArrayMap
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.share.ShareCUserViewBinder
import com.zalmebex.ndrcsharebook.binder.share.ShareTitleViewBinder
import com.zalmebex.ndrcsharebook.binder.share.ShareUserViewBinder
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.share.ShareSave
import com.zalmebex.ndrcsharebook.model.share.ShareTitle
import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.mvp.presenter.ShareSearchPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ShareSearchView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.utils.thread.ThreadPool
import com.zalmebex.ndrcsharebook.view.fldialog.OneBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.fldialog.ShareSendDialog
import java.lang.ref.WeakReference
import me.drakeet.multitype.MultiTypeAdapter

/**
 * 分享
 */
class ShareSearchActivity : BaseActivity<ShareSearchView,ShareSearchPresenter<ShareSearchView>>(),ShareSearchView{

    /**
     * Share target id from the "id" extra, "" when the key is missing and null when there are no
     * extras; shareContent sends "" in the null case.
     */
    private var shareId:String? = null
    private var isRefresh = false
    /**
     * Selection handed in through the "userItems" extra; initStatus uses it to reopen in multi
     * mode with those users already chosen.
     */
    private var shareSave: ShareSave? = null
    /**
     * Item title, shown after a tag prefix as the dialog message.
     */
    private var title:String? = null
    /**
     * Binder for user rows in the main list; it holds the selected-users map and the single/multi
     * flag, and MyHandler.multiChoice reads the selected id string from it.
     */
    internal var userViewBinder: ShareUserViewBinder? = null
    /**
     * Backing list of the main adapter: search results, or exactly one EmptyBottom placeholder.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter = MultiTypeAdapter()
    /**
     * Users chosen in multi mode, shown in the horizontal strip; its size also drives the status
     * button text.
     */
    private var userItems: MutableList<ShareUser> = ArrayList()
    private var userAdapter = MultiTypeAdapter()
    /**
     * Stays -1 when the extra is absent; 6 selects the "[个人名片]" prefix, any other value "[链接]",
     * and the value is also sent as a string with the share request.
     */
    private var fromMark = -1
    //单选
    private var isSingle = true
    /**
     * False only in multi mode with at least one chosen user; the status button then means "done"
     * and starts sending instead of switching back to single mode.
     */
    private var canSetSingle = true
    /**
     * Main-thread handler: what 2 carries the selected users list, what 10 hides the keyboard.
     */
    private val mHandler = MyHandler(this)
    /**
     * Lets refreshStart show the loading placeholder only once per search started by firstGetData.
     */
    private var isDownRefresh = true//是否为下拉刷新

    /**
     * Order matters: the layout must be set before any findViewById, and intent data must be read
     * before initData because initStatus uses shareSave.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_search)
        getIntentData()
        initClick()
        initData()
    }

    /**
     * Reads id, title, source mark and any earlier selection from the extras; with no extras every
     * field keeps its default.
     */
    private fun getIntentData() {
        val bundle = intent.extras
        if(bundle!=null){
            shareId = bundle.getString("id","")
            title = bundle.getString("title","")
            fromMark = bundle.getInt("from_mark",-1)
            shareSave = bundle.get("userItems") as ShareSave
            LogUtils.e("-----id---->>${shareId}")
            LogUtils.e("-----title---->>${title}")
            LogUtils.e("-----from_mark---->>${fromMark}")
        }
    }

    override fun createPresenter(): ShareSearchPresenter<ShareSearchView> {
        return ShareSearchPresenter()
    }

    /**
     * Both buttons share one FastClick, which holds this activity only weakly.
     */
    private fun initClick(){
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_choice_stauts)?.setOnClickListener(FastClick(this))
        initEditTextClick()
    }

    /**
     * 监听键盘输入
     */
    private fun initEditTextClick(){
        // Every edit, including clearing the field, starts a new search; blank text just shows the
        // no-result placeholder.
        findViewById<EditText>(R.id.ed_search)?.addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable) {
                firstGetData()
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }

    /**
     * Dispatches clicks by view id; does nothing once the activity is collected or finishing.
     */
    private class FastClick(aty: ShareSearchActivity): OnClickFastListener() {
        private val atyInstance = WeakReference(aty)
        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            aty?.apply {
                if(!isFinishing){
                    when(v.id){
                        R.id.tv_choice_stauts ->{
                            choiceStatus()
                        }
                        R.id.view_back ->{
                            endThisActivity()
                        }
                    }
                }
            }
        }
    }

    /**
     * Three cases: single mode switches to multi; multi with no one chosen switches back to
     * single; multi with chosen users (button shows "完成(n)") starts the send flow through
     * getShareUserList.
     */
    fun choiceStatus(){
        if(!isSingle){
            if(canSetSingle){
                isSingle = !isSingle
                setStatus(isSingle)
            }else{
                getShareUserList()
            }
        }else{
            isSingle = !isSingle
            setStatus(isSingle)
        }
    }


    /**
     * Packs the binder's selected map (an empty ArrayMap if the binder is null) and the strip list
     * into a ShareSave, puts it as the "back" extra on this activity's own intent and returns it
     * with result code 1204.
     */
    private fun endThisActivity(){
        Utils.hideKey(findViewById<EditText>(R.id.ed_search))
        val save = ShareSave()
        save.users = userViewBinder?.users ?: ArrayMap()
        save.user_items = userItems
        intent.putExtra("back",save as Parcelable)
        setResult(1204,intent)
        endOneActivity()
    }

    /**
     * 获取被选中的个人
     */
    private fun getShareUserList(){
        // Reads the selection on a pool thread through SSRunnable with mark 0; the result comes
        // back to the main thread as handler message 2.
        ThreadPool.go(SSRunnable(this,"",0))
    }

    /**
     * 复选后的处理
     */
    private fun setShareUserList(){
        // Runs on the pool thread, so it only reads the binder and posts the list as message 2
        // instead of touching views; nothing happens if the binder is null.
        userViewBinder?.let {
            val users = it.getSelectedItem()
            val msg = Message.obtain()
            msg.what = 2
            msg.obj = users
            mHandler.sendMessage(msg)
        }
    }

    private fun initData() {
        setData()
    }



    /**
     * initRecyclerView must run before initStatus, since initStatus restores users into
     * userViewBinder and changeRecyclerViewStatus does nothing while the binder is null.
     */
    private fun setData(){
        setTopView(findViewById(R.id.view_top_top))
        setUserRecyclerView()
        initRecyclerView()
        initUserRecyclerView()
        initStatus()
    }

    /**
     * Opens in multi mode only when both the passed map and list are non-empty; the list is copied
     * into the strip and the map put in the binder, then setCSTextViewStatus turns the button into
     * "完成(n)".
     */
    private fun initStatus(){
        val users = shareSave?.users
        val userItems = shareSave?.user_items
        if(users!=null && userItems!=null && users.size>0 && userItems.size>0){
            isSingle = false
            this.userItems.addAll(userItems)
            userAdapter.items = this.userItems
            userAdapter.notifyDataSetChanged()
            userViewBinder?.users = users
        }else{
            isSingle = true
        }
        setStatus(isSingle)
        setCSTextViewStatus()
    }

    /**
     * 设置已选联系人列表的位置
     */
    private fun setUserRecyclerView(){
        // Height 0 means match constraints, so with top and bottom tied to ed_search the strip
        // takes the search field's height; constrainedWidth keeps the wrap-content width within
        // the constraints and the maximum below.
        val params = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT,0)
        params.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_35)
        params.constrainedWidth = true
        // The strip may grow to four fifths of the window minus its left margin and two small
        // margins. For example, with a 1080 px width this is 864 minus dp_35 and twice dp_5 in
        // pixels.
        params.matchConstraintMaxWidth = Utils.winWidth*4/5-resources.getDimensionPixelSize(R.dimen.dp_35)-resources.getDimensionPixelSize(R.dimen.dp_5)*2
        params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        params.bottomToBottom = R.id.ed_search
        params.topToTop = R.id.ed_search
        // The strip sits left of the search field while, in multi mode, setButtonPosition anchors
        // the field's left edge to the strip, so the two form one row.
        params.rightToLeft = R.id.ed_search
        findViewById<RecyclerView>(R.id.user_recycler_view)?.layoutParams=params
    }

    /**
     * The button shows the mode a tap would switch to: single mode shows the multi-choice label.
     * The strip and search icon swap visibility, then the field is re-anchored and the rows
     * rebound with the new flag.
     */
    private fun setStatus(is_single:Boolean){
        if(is_single){
            findViewById<TextView>(R.id.tv_choice_stauts)?.text = resources.getString(R.string.multi_choice)
            findViewById<RecyclerView>(R.id.user_recycler_view)?.visibility = View.GONE
            findViewById<ImageView>(R.id.img_search)?.visibility = View.VISIBLE
        }else{
            findViewById<TextView>(R.id.tv_choice_stauts)?.text = resources.getString(R.string.single_choice)
            findViewById<RecyclerView>(R.id.user_recycler_view)?.visibility = View.VISIBLE
            findViewById<ImageView>(R.id.img_search)?.visibility = View.GONE
        }
        setButtonPosition(is_single)
        changeRecyclerViewStatus(is_single)
    }

    /**
     * 改变单选多选状态
     */
    private fun changeRecyclerViewStatus(is_single:Boolean){
        // Rebinds the whole main list so every user row picks up the new flag; before
        // initRecyclerView creates the binder this does nothing.
        if (userViewBinder != null) {
            userViewBinder?.setIs_single(is_single)
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * 设置输入框的位置
     */
    private fun setButtonPosition(is_single:Boolean){
        // Both branches differ only in the left anchor: img_search in single mode, the strip in
        // multi mode. Height is winHeight/15 (1920 px gives 128) and minimum width winWidth/5
        // (1080 px gives 216).
        if(is_single){
            val params = ConstraintLayout.LayoutParams(0,Utils.winHeight/15)
            params.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            params.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            params.matchConstraintMinWidth =Utils.winWidth/5
            params.leftToRight = R.id.img_search
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToBottom = R.id.view_back
            findViewById<EditText>(R.id.ed_search)?.layoutParams=params
        }else{
            val params = ConstraintLayout.LayoutParams(0,Utils.winHeight/15)
            params.rightMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            params.leftMargin = resources.getDimensionPixelSize(R.dimen.dp_5)
            params.matchConstraintMinWidth =Utils.winWidth/5
            params.leftToRight = R.id.user_recycler_view
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            params.topToBottom = R.id.view_back
            findViewById<EditText>(R.id.ed_search)?.layoutParams=params
        }
    }

    /**
     * Registers title, user and bottom-spacer row types on the main adapter; the spacer is
     * winHeight*29/40 tall, 1392 px on a 1920 px window.
     */
    private fun initRecyclerView(){
        val titleViewBinder = ShareTitleViewBinder()
        userViewBinder = ShareUserViewBinder()
        val bottom = MainEmptyViewBinder(Utils.winHeight*29/40, R.color.white)
        userViewBinder?.setLis(object: ShareUserViewBinder.OnClickLis{
            // Single mode: the tapped user alone becomes the recipient list and its id the
            // recipient id string.
            override fun singleClick(view: View, user: ShareUser, position: Int) {
                LogUtils.e("------单选-------->>")
                val users = ArrayList<ShareUser>()
                users.add(user)
                showShareDialog( users, user.id)
            }

            // Appends to the strip, announces the insert at the last index and scrolls toward the
            // end, then refreshes the count on the button.
            override fun multiAddClick(view: View, user: ShareUser, position: Int) {
                userItems.add(user)
                userAdapter.items = userItems
                userAdapter.notifyItemInserted(userAdapter.itemCount - 1)
                findViewById<RecyclerView>(R.id.user_recycler_view)?.smoothScrollToPosition(userAdapter.itemCount)
                setCSTextViewStatus()
            }

            // Removes the user from the strip when the binder clears a selection, and refreshes
            // the count.
            override fun multiClearClick(view: View, user: ShareUser?, position: Int) {
                if(userItems.size>0){
                    userItems.remove(user)
                    userAdapter.items = userItems
                    LogUtils.e("----userAdapter.getItemCount()--->>${userAdapter.itemCount}")
                    userAdapter.notifyDataSetChanged()
                    setCSTextViewStatus()
                }
            }

            // Called when the binder refuses another selection; the dialog text states the limit
            // as 9.
            override fun multiWaringClick(view: View, user: ShareUser, position: Int) {
                showWaringDialog()
            }

        })
        adapter.register(ShareTitle::class.java,titleViewBinder)
        adapter.register(ShareUser::class.java,userViewBinder!!)
        adapter.register(EmptyBottom::class.java,bottom)
        (findViewById<RecyclerView>(R.id.recycler_view)?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        // Disabling change animations on this list keeps whole-list notifyDataSetChanged calls
        // from cross-fading rows.
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setFloatRefresh(true)
        //禁止自动加载更多
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        //关闭越界回弹
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableOverScroll(false)
        //关闭上拉加载
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
        //底部越界不显示
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOverScrollBottomShow(false)
        // Pull-down runs the same search as typing.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object :
                RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                firstGetData()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            }
        })
    }

    private fun showWaringDialog(){
        val oneBtnTitleDialog = OneBtnTitleDialog(this)
        oneBtnTitleDialog.setmTitle("提示")
        oneBtnTitleDialog.setmContent("亲,最多选择9个联系人")
        oneBtnTitleDialog.setmRight("确定")
        oneBtnTitleDialog.show()
    }

    /**
     * ids is the recipient id string sent with the share. The message is a tag prefix plus the
     * title, trimmed of leading and trailing control and space characters. The dialog stays open
     * after send until shareContentSuccess dismisses it.
     */
    private fun showShareDialog( items:List<ShareUser>, ids:String){
        val shareDialog = ShareSendDialog(this)
        shareDialog.setmItems(items)
        val msgBuffer = StringBuffer()
        if(fromMark == 6){
            msgBuffer.append("[个人名片]$title")
        }else{
            msgBuffer.append("[链接]$title")
        }
        shareDialog.setmContent(msgBuffer.toString().trim { it <= ' ' })
        shareDialog.setmLeft(resources.getString(R.string.cancel))
        shareDialog.setmRight(resources.getString(R.string.send))
        shareDialog.show()
        shareDialog.setLis(object : ShareSendDialog.OnClickLis{
            override fun leftClick(view: View) {
                Utils.hideKey(view)
            }

            override fun rightClick(view: View, message:String) {
                Utils.hideKey(view)
                shareContent(message, shareDialog, ids)
            }
        })
        // On any dismissal, message 10 hides the keyboard 100 ms later.
        shareDialog.setOnDismissListener {
            mHandler.sendEmptyMessageDelayed(10,100)
            shareDialog.dismiss()
        }
    }
    /**
     * 分享信息发送完成之后的处理
     */
    private fun shareContentEnd() {
        endOneActivity()
        val activity = BaseApplication.instance.currentActivity()
        if (activity is ShareUnitChoiceActivity) {
            BaseApplication.instance.endActivity(activity)
            val activity2 = BaseApplication.instance.currentActivity()
            if (activity2 is ShareSingleChoiceActivity) {
                BaseApplication.instance.endActivity(activity2)
            }
        }else if (activity is ShareSingleChoiceActivity) {
            BaseApplication.instance.endActivity(activity)
        }
    }

    /**
     * The local binder shadows the field, hence this@ShareSearchActivity below. Tapping a chip
     * removes that user from the strip, clears its check in the main list by user_id, and redraws
     * both lists and the count.
     */
    private fun  initUserRecyclerView(){
        val userViewBinder = ShareCUserViewBinder()
        userViewBinder.setLis(object : ShareCUserViewBinder.OnClickLis{
            override fun click(view: View, user: ShareUser, position: Int) {
                if(userItems.size>0){
                    userItems.remove(user)
                    userAdapter.notifyDataSetChanged()
                    this@ShareSearchActivity.userViewBinder?.clearItemChecked(user.user_id)
                    adapter.notifyDataSetChanged()
                    setCSTextViewStatus()
                }
            }
        })
        userAdapter.register(ShareUser::class.java,userViewBinder)
        // Horizontal, so chosen users line up beside the search field.
        val layoutManager = LinearLayoutManager(this@ShareSearchActivity,LinearLayoutManager.HORIZONTAL,false)
        (findViewById<RecyclerView>(R.id.user_recycler_view)?.itemAnimator as DefaultItemAnimator).supportsChangeAnimations = false
        findViewById<RecyclerView>(R.id.user_recycler_view)?.layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.user_recycler_view)?.adapter = userAdapter
    }

    /**
     * Button states: single mode shows multi_choice; multi with no one chosen shows single_choice;
     * multi with three chosen shows "完成(3)" and blocks the switch back.
     */
    private fun setCSTextViewStatus(){
        LogUtils.e("---is_single--->>${isSingle}")
        if(!isSingle){
            if(userItems.size==0){
                canSetSingle = true
                findViewById<TextView>(R.id.tv_choice_stauts)?.text = resources.getString(R.string.single_choice)
            }else{
                findViewById<TextView>(R.id.tv_choice_stauts)?.text = "完成(${userItems.size})"
                canSetSingle = false
            }
        }else{
            canSetSingle = true
            findViewById<TextView>(R.id.tv_choice_stauts)?.text = resources.getString(R.string.multi_choice)
        }
    }

    /**
     * ShareSearchView callbacks: progress dialog, toasts for results and errors, and forced
     * logout.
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

    override fun getFail(msg: String){
        ToastUtil.showToast(msg)
    }

    override fun exitLogin() {
        // Sends the user to login with the NET_EXIT_LOGIN code.
        endToLogin(this,NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * 分享信息
     */
    private fun shareContent( message:String, shareDialog: ShareSendDialog, ids:String){
        val strings = ArrayList<Any>()
        strings.add(shareId ?: "")
        strings.add(ids)
        strings.add(fromMark.toString())
        strings.add(message)
        strings.add(shareDialog)
        mPresenter?.shareContent(strings)
    }

    /**
     * Hides the keyboard and closes the dialog before ending the activity chain.
     */
    override fun shareContentSuccess(shareDialog:ShareSendDialog){
        Utils.hideKey(findViewById<EditText>(R.id.ed_search))
        shareDialog.dismiss()
        shareContentEnd()
    }

    /**
     * 搜索联系人
     */
    private fun searchShareUser(){
        if(findViewById<EditText>(R.id.ed_search)?.text.toString().trim().isEmpty()){
            refreshStop(2)
            return
        }
        val strings = ArrayList<Any>()
        strings.add(findViewById<EditText>(R.id.ed_search)?.text.toString().trim())
        mPresenter?.searchShareUser(strings)
    }

    /**
     * Replaces the main list wholesale with the results; an empty result leaves the list empty,
     * with no placeholder.
     */
    override fun searchShareUserSuccess( list: List<ShareUser>) {
        items.clear()
        items.addAll(list)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    /**
     * Removes pending messages so a delayed keyboard hide or a queued message 2 cannot run after
     * destroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        clearHandler()
    }

    /**
     * 移除handler中所有的消息和回调
     */
    private fun clearHandler(){
        mHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Back is consumed and routed through endThisActivity so the selection is returned; other keys
     * keep default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var flag = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            flag = false
            endThisActivity()
        }
        return if (flag) super.onKeyDown(keyCode, event) else false
    }

    /**
     * 刷新结束
     */
    override fun refreshStop(mark: Int) {
        items.clear()
        val emptyBottom = EmptyBottom("没有找到相关的结果", Utils.winWidth*15/10,mark)
        items.add(emptyBottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
    }

    /**
     * 开始刷新
     */
    override fun refreshStart() {
        if(isDownRefresh){
            isDownRefresh = false
            items.clear()
            val emptyBottom = EmptyBottom("正在加载...", Utils.winWidth*15/10)
            items.add(emptyBottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    /**
     * Marks the next refreshStart as the first of a new search, then searches.
     */
    private fun firstGetData(){
        isDownRefresh = true
        isRefresh = false
        searchShareUser()
    }

    /**
     * Holds the activity weakly and runs on a pool thread; mark 0 is the only handled case, and
     * nothing runs once the activity is gone or finishing.
     */
    private class SSRunnable(aty: ShareSearchActivity,private val any: Any?,private val mark:Int):Runnable{
        private val atyInstance = WeakReference(aty)
        override fun run() {
            val aty = atyInstance.get()
            aty?.apply {
                if(!isFinishing){
                    if(mark == 0){
                        setShareUserList()
                    }
                }
            }
        }
    }

    /**
     * Created with the activity, so it handles messages on the main thread; holds the activity
     * weakly and ignores messages once it is gone or finishing.
     */
    private class MyHandler(aty:ShareSearchActivity): Handler() {
        private val atyInstance = WeakReference(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val aty = atyInstance.get()
            aty?.apply {
                if(!isFinishing){
                    when(msg.what){
                        2 ->{
                            multiChoice(msg, aty)
                        }
                        10 ->{
                            hideKey(aty)
                        }
                    }
                }
            }
        }
        fun hideKey(aty: ShareSearchActivity){
            Utils.hideKey(aty.findViewById<View>(R.id.view_back))
        }
        @Suppress("UNCHECKED_CAST")
        fun multiChoice( msg: Message, aty: ShareSearchActivity){
            val users = msg.obj as List<ShareUser>
            if(users.isNotEmpty()){
                val id = aty.userViewBinder?.getSelectedItemId().toString().trim { it <= ' ' }
                aty.showShareDialog( users,id)
            }else{
                ToastUtil.showToast("你是多选状态,请选择至少一个联系人")
            }
        }
    }
}
