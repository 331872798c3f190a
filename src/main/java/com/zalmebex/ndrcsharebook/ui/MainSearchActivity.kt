/*
 * Search entry screen: it shows hot keywords and the user's history keywords as wrapping chip
 * lists, takes typed input, and opens MainSearchContentActivity for a chosen keyword, passing on
 * the "mark" value from its own launching intent. onCreate reads the intent, attaches click
 * handlers through a weakly held dispatcher, builds both lists and then asks the presenter for
 * data. getListSuccess and clearHistorySuccess are the view callbacks that fill or empty the
 * adapters. Each resume clears the search box and reloads the lists. Leaving, by key or by button,
 * hides the keyboard and cancels OkHttp requests tagged with this activity.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.google.android.flexbox.AlignItems
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.binder.hotandhistorykey.KeyViewBinder
import com.zalmebex.ndrcsharebook.model.search.HotAndHistorySearchItem
import com.zalmebex.ndrcsharebook.model.search.MainSearchKey
import com.zalmebex.ndrcsharebook.mvp.presenter.MainSearchPresenter
import com.zalmebex.ndrcsharebook.mvp.view.MainSearchView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zhy.http.okhttp.OkHttpUtils
import me.drakeet.multitype.MultiTypeAdapter
import java.lang.ref.WeakReference

class MainSearchActivity : BaseActivity<MainSearchView, MainSearchPresenter<MainSearchView>>(),MainSearchView {

    private var isRefresh = false

    /**
     * Hot and history keywords each get their own adapter. Both register MainSearchKey items in
     * the init methods below, and getListSuccess swaps their item lists.
     */
    private var hotAdapter = MultiTypeAdapter()
    private var historyAdapter = MultiTypeAdapter()

    /**
     * Taken from the launching intent's "mark" extra, 0 when absent, and forwarded unchanged with
     * every search started from this screen.
     */
    private var mark:Int=0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Every later findViewById lookup, including those in initClick and initData, needs this
        // layout to be set first.
        setContentView(R.layout.activity_main_search)

        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData(){
        val bundle=intent.extras
        if(bundle!=null){
            mark=bundle.getInt("mark",0)
        }
    }

    override fun createPresenter(): MainSearchPresenter<MainSearchView> {
        return MainSearchPresenter()
    }

    /**
     * Each view gets its own FastClick instance, and that instance dispatches by view id, so a new
     * clickable view also needs a branch in onFastClick.
     */
    private fun initClick() {
        val viewBack = findViewById<View>(R.id.view_back)
        viewBack?.setOnClickListener(FastClick(this))

        val tvSearch = findViewById<TextView>(R.id.tv_search)
        tvSearch?.setOnClickListener(FastClick(this))

        val imgEdClear = findViewById<ImageView>(R.id.img_ed_clear)
        imgEdClear?.setOnClickListener(FastClick(this))

        val imgTalk = findViewById<ImageView>(R.id.img_talk)
        imgTalk?.setOnClickListener(FastClick(this))


        val imgHistoryClear = findViewById<ImageView>(R.id.img_history_clear)
        imgHistoryClear?.setOnClickListener(FastClick(this))
        initEditTextClick()
     }

    /**
     * Toggles the clear icon on every text change. setText("") in clearEditText also fires
     * afterTextChanged, so clearing the box hides the icon too.
     */
    private fun initEditTextClick(){
        val edSearch = findViewById<EditText>(R.id.ed_search)
        edSearch?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                if(s.isNotEmpty()){
                    isShowClearImg(true)
                }else{
                    isShowClearImg(false)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Resume also runs right after onCreate, so on first start the list is requested here as
        // well as from initData. Later resumes, e.g. returning from the result screen, empty the
        // box and refetch.
        if(findViewById<RecyclerView>(R.id.history_recycler_view)!=null){
            clearEditText()
            getList()
        }
    }

    private fun isShowClearImg(isShow:Boolean){
        if(isShow){
            val imgEdClear = findViewById<ImageView>(R.id.img_ed_clear)
            imgEdClear?.visibility= View.VISIBLE
        }else{
            val imgEdClear = findViewById<ImageView>(R.id.img_ed_clear)
            imgEdClear?.visibility= View.GONE
        }
    }

    private fun initData(){
        setData()
        getList()
    }

    private fun setData(){
        setTopView(findViewById<View>(R.id.view_top_top))
        initHotRecycleView()
        initHistoryRecycleView()
    }

    /**
     * Tapping a history chip searches its keyword directly. The flexbox manager lays chips out
     * left to right, wraps them onto new lines and packs them toward the start.
     */
    private fun initHistoryRecycleView(){
        val keyViewBinder = KeyViewBinder()
        keyViewBinder.setLis(object :KeyViewBinder.OnClickLis{
            override fun click(view: View, key: MainSearchKey, position: Int) {
                toSearchContent(key.keyword)
            }
        })
        historyAdapter.register(MainSearchKey::class.java,keyViewBinder)
        val manager= FlexboxLayoutManager(this)
        //设置主轴排列方式
        manager.flexWrap = FlexWrap.WRAP
        manager.flexDirection = FlexDirection.ROW
        //设置子条目在交叉轴的对齐方式
         manager.alignItems = AlignItems.STRETCH
        //当前 使用 multiType包
        //设置内容在主轴的对齐方式
        manager.justifyContent = JustifyContent.FLEX_START
        findViewById<RecyclerView>(R.id.history_recycler_view)?.layoutManager=manager
        findViewById<RecyclerView>(R.id.history_recycler_view)?.adapter=historyAdapter
    }

    /**
     * key can be null when an item's keyword is null. It goes through as the "key" extra
     * unchanged, together with mark, and the screen opens through the base class's transition
     * helper.
     */
    private fun toSearchContent(key:String?){
        val intent=Intent(this,MainSearchContentActivity::class.java)
        intent.putExtra("key",key)
        intent.putExtra("mark",mark)
        startOneDownInActivity(intent)
    }

    /**
     * Same setup as the history list, but bound to hotAdapter and hot_recycler_view.
     */
    private fun initHotRecycleView(){
        val keyViewBinder = KeyViewBinder()
        keyViewBinder.setLis(object :KeyViewBinder.OnClickLis{
            override fun click(view: View, key: MainSearchKey, position: Int) {
                toSearchContent(key.keyword)
            }
        })
        hotAdapter.register(MainSearchKey::class.java,keyViewBinder)
        val manager= FlexboxLayoutManager(this)
        //设置主轴排列方式
        manager.flexWrap = FlexWrap.WRAP
        manager.flexDirection = FlexDirection.ROW
        //设置子条目在交叉轴的对齐方式
        manager.alignItems = AlignItems.STRETCH
        //当前 使用 multiType包
        //设置内容在主轴的对齐方式
        manager.justifyContent = JustifyContent.FLEX_START
        findViewById<RecyclerView>(R.id.hot_recycler_view)?.layoutManager=manager
        findViewById<RecyclerView>(R.id.hot_recycler_view)?.adapter=hotAdapter
    }

    /**
     * For the back key, back() runs and false is returned without calling super, so the base
     * class's default back handling does not run from here. All other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var isDown = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            isDown = false
        }
        return if (keyCode == KeyEvent.KEYCODE_BACK) isDown else super.onKeyDown(keyCode, event)
    }

    /**
     * Shared by the back key and the back view. It hides the keyboard using the search text view,
     * drops pending tagged requests, then closes with the base class's exit transition.
     */
    fun back() {
        Utils.hideKey(findViewById<TextView>(R.id.tv_search))
        OkHttpUtils.getInstance().cancelTag(this)
        this.endOneDownOutActivity()
    }

    fun talkClick(){
        startOneDownInActivity(Intent(this,SpeechSearchActivity::class.java))
    }
    /**
     * The decision rests on the adapter's displayed count, not on server data: with zero history
     * chips shown, only the toast appears and no clear request is made.
     */
    fun clearHistoryClick(){
        if(historyAdapter.itemCount!=0){
            clearHistory()
        }else{
            ToastUtil.showToast("没有搜索历史")
        }
    }


    /**
     * Blank or whitespace-only input such as "   " trims to "" and stops with a toast. Otherwise
     * the trimmed text, e.g. " java " becoming "java", is what gets searched.
     */
    fun searchClick() {
        Utils.hideKey(findViewById<TextView>(R.id.tv_search))
        OkHttpUtils.getInstance().cancelTag(this)
        val edSearch = findViewById<EditText>(R.id.ed_search)
        val strSear = edSearch?.text.toString().trim()
        if ("" == strSear) {
            ToastUtil.showToast("请输入关键字?")
            return
        }
        val search = findViewById<EditText>(R.id.ed_search)
        val key=search?.text.toString().trim()
        toSearchContent(key)
    }

    fun clearEditText(){
        val edSearchClear = findViewById<EditText>(R.id.ed_search)
        edSearchClear?.setText("")
    }

    /**
     * Holds the activity only weakly so that the listener does not keep it alive. Clicks arriving
     * after it is collected or finishing are ignored. The activity's handlers it calls are public
     * for this reason.
     */
    private class FastClick(aty: MainSearchActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<MainSearchActivity>?

        init {
            atyInstance = WeakReference(aty)
        }
        override fun onFastClick(v: View) {
            val aty = atyInstance?.get()
            if (aty == null || aty.isFinishing) {
                return
            }
            when (v.id) {
                R.id.view_back -> aty.back()
                R.id.tv_search -> aty.searchClick()
                R.id.img_ed_clear -> aty.clearEditText()
                R.id.img_talk -> aty.talkClick()
                R.id.img_history_clear -> aty.clearHistoryClick()
            }
        }
    }

    /**
     * These MainSearchView overrides turn request states into UI: the base class's loading dialog,
     * and toasts for messages and errors.
     */
    override fun showDialog() {
        getDialog().show()
    }

    override fun dismissDialog() {
        getDialog().dismiss()
    }

    override fun  showSuccess( msg:String) {
        ToastUtil.showToast(msg)
    }

    override fun showNetError() {
        ToastUtil.showToast("网络不通,请重试?")
    }

    override fun  showNetDataError() {
        ToastUtil.showToast("数据错误,请重试?")
    }

    override fun  getFail( msg:String) {
        ToastUtil.showToast(msg)
    }

    /**
     * Hands NetInfo.NET_EXIT_LOGIN to the base class's redirect to login.
     */
    override fun exitLogin() {
        this.endToLogin(this,NetInfo.NET_EXIT_LOGIN)
    }


    /***********************************  调取后台 **********************************/

    private fun getList(){
        // Without a presenter from the base class, nothing is requested. The matching view
        // callback for the reply is getListSuccess.
        if(getMPresenter()!=null){
            getMPresenter()?.getList()
        }
    }

    /**
     * A null or empty list leaves that adapter's current items untouched, so an empty history
     * reply does not remove chips already shown. Only clearHistorySuccess empties history.
     */
    override fun getListSuccess(item: HotAndHistorySearchItem) {
        if(item.list!=null&&item.list!!.isNotEmpty()){
            hotAdapter.setItems(item.list!!)
            hotAdapter.notifyDataSetChanged()
        }
        if(item.myList!=null&&item.myList!!.isNotEmpty()){
            LogUtils.e("-------有默认----->>")
            historyAdapter.setItems(item.myList!!)
            historyAdapter.notifyDataSetChanged()
        }
    }

    private fun clearHistory(){
        // Like getList, this is skipped when no presenter exists. On success, clearHistorySuccess
        // is the callback that updates the screen.
        if(getMPresenter()!=null){
            getMPresenter()?.clearHistory()
        }
    }

    /**
     * Replacing the items with a new empty list sets the history count to zero, so the next clear
     * tap only shows the "no history" toast.
     */
    override fun clearHistorySuccess() {
        historyAdapter.setItems(ArrayList<Any>())
        historyAdapter.notifyDataSetChanged()
    }
}
