/*
 * Shows one e-book's reading page in a web view, with top-bar buttons to go back, share, recommend
 * or cancel a recommendation, and collect or uncollect the book. onCreate reads the book from the
 * launching intent, wires the four buttons to one dispatching listener, then sets the button
 * icons, loads the book's read URL and asks the presenter to record a read. Recommend and
 * collection state live in isTJ and isSC. They start from the book's string flags and flip when
 * the presenter reports success, or when the recommend screen returns result 1166. Back first
 * walks the web view's history and only then finishes with result 1167.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent
import android.widget.ImageView
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.model.ebook.EBookInfo
import com.zalmebex.ndrcsharebook.model.user.User
import com.zalmebex.ndrcsharebook.mvp.presenter.ReadNDPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ReadNDView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import com.zalmebex.ndrcsharebook.view.progresswebview.ProgressWebView
import com.zhy.http.okhttp.OkHttpUtils
import java.lang.ref.WeakReference

class ReadNDActivity:BaseActivity<ReadNDView,ReadNDPresenter<ReadNDView>>(),ReadNDView
{
    private var isRefresh:Boolean = false
    private var book:EBookInfo? = null
    //是否已收藏
    private var isSC:Boolean = false
    //是否已推荐
    private var isTJ:Boolean = false
    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_read_nd)
        getIntentData()
        initClick()
        initData()
    }
    private fun getIntentData()
    {
        val bd:Bundle? = intent.extras
        if (null == bd) return
        // The cast needs a "book" entry of type EBookInfo whenever extras exist. With no extras at
        // all, book stays null, and later steps return early or fall back to empty strings.
        book = bd.get("book") as EBookInfo
        LogUtils.e("----book-->>"+book?.toString())
    }
    override fun createPresenter(): ReadNDPresenter<ReadNDView> = ReadNDPresenter()


    private fun initClick()
    {
        val backTView:View? = this.findViewById(R.id.view_back)
        // Each button gets its own listener from FastClick, and all of them dispatch on the
        // clicked view's id.
        backTView?.setOnClickListener(FastClick(this@ReadNDActivity))
        val shareImg:ImageView? = this.findViewById(R.id.img_share)
        shareImg?.setOnClickListener(FastClick(this@ReadNDActivity))
        val recommendImg:ImageView? = this.findViewById(R.id.img_recommend)
        recommendImg?.setOnClickListener(FastClick(this@ReadNDActivity))
        val collectionImg:ImageView? = this.findViewById(R.id.img_collection)
        collectionImg?.setOnClickListener(FastClick(this@ReadNDActivity))
    }
    // Acts as a toggle: an already recommended book asks for confirmation before cancelling,
    // otherwise the recommend screen opens.
    fun recommend()
    {
        if (isTJ == true){
            cancelRecommend()
        }else{
            toRecommendActivity()
        }
    }
    private fun cancelRecommend(){
        var dialog: TwoBtnTitleDialog = TwoBtnTitleDialog(this)
        dialog.setmTitle("提示")
        dialog.setmContent("亲,确定取消推荐?")
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        // The confirm button only asks the presenter to cancel. isTJ and the icon change later, in
        // recommendCancelSuccess.
        dialog.setLis(object :TwoBtnTitleDialog.onClickLis{
            override fun LeftClick(view: View) {
                dialog.dismiss()
            }
            override fun RightClick(view: View) {
                dialog.dismiss()
                recommendCancel()
            }
        })
    }
    private fun toRecommendActivity(){
        // Returns when book or its id is null. The trim drops leading and trailing characters up
        // to and including space, so control characters go too.
        val id:String? = book?.id ?: return
        val intent:Intent = Intent(this,RecommendBookActivity::class.java)
        intent.putExtra("id",id!!.trim { it <= ' ' })
        intent.putExtra("mark",1)
        // onActivityResult never checks this request code 1122; it reacts to resultCode 1166
        // alone.
        startOneActivityForResult(intent, 1122)
    }
    // Same behaviour as the hardware back key in keyBack: step back in the page history first, and
    // leave only when there is none.
    fun back(){
        val webView:ProgressWebView = this.findViewById(R.id.webview)
        if (webView.canGoBack()){
            webView.goBack()
        }else {
            setResult(1167)
            endOneActivity()
        }
    }
    private fun toShareActivity()
    {
        // Sharing needs both id and title; if either is null, nothing opens.
        book ?: return
        val id = book!!.id
        val title = book!!.title
        if (null == id || null == title) return
        var intent:Intent = Intent(this@ReadNDActivity,ShareSingleChoiceActivity::class.java)
        intent.putExtra("id",id!!.trim { it <= ' ' })
        intent.putExtra("title",title!!.trim { it <= ' ' })
        intent.putExtra("from_mark",2)
        startOneActivity(intent)
    }

    private fun initData()
    {
        setData()
    }
    private fun setData()
    {
        val userInfo:User? = CONST.getUserInfo()
        val shareImg:ImageView? = this.findViewById(R.id.img_share)
        // The elvis binds tighter than ==, so a missing user or flag counts as 0 and hides share;
        // only a value of 1 shows it.
        if (userInfo?.isOpenClient ?: 0 ==1){
            shareImg?.visibility = View.VISIBLE
        }else{
            shareImg?.visibility = View.GONE
        }
        // Icons and flags are set from the book before the page starts loading.
        setTop(book)
        setTopView(this.findViewById(R.id.view_top))
        setUrlAndTitle()
        setWebViewAtt()
        addReadCount()
    }
    private fun setWebViewAtt()
    {
        var webView:ProgressWebView = this.findViewById(R.id.webview)
        // A null book or URL loads an empty string.
        val url:String = book?.readUrl?.trim { it <= ' ' } ?: ""
        webView.loadUrl(url)
        webView.setFocusable(true)
        webView.setFocusableInTouchMode(true)
    }
    private fun setUrlAndTitle(){}
    private fun destroyWebView()
    {
        var webView:ProgressWebView? = this.findViewById(R.id.webview)
        if (null == webView) return
        // The view is detached from its parent before being stopped and destroyed, and any
        // Throwable from destroy is swallowed.
        val parent:ViewParent? = webView.getParent()
        if (null != parent){
            (parent as ViewGroup).removeView(webView)
        }
        webView?.stopLoading()
        webView.getSettings().setJavaScriptEnabled(false)
        webView?.clearView()
        webView?.removeAllViews()
        try{
            webView?.destroy()
        }catch(ignore:Throwable){}
    }



    override fun onDestroy()
    {
        super.onDestroy()
        // Runs after super.onDestroy, and looks the web view up again by id.
        destroyWebView()
    }

    private fun setTop(info:EBookInfo?)
    {
        if (null == info)  return
        // Each flag is applied only when present, so a missing flag leaves that icon as the
        // layout's default and its boolean false.
        if (null != info.isCollection) setCollection(info.isCollection?.trim { it <= ' ' } ?: "")
        if (null != info.isRecommend) setRecommend(info.isRecommend?.trim { it <= ' ' } ?: "")
    }
    //设置推荐状态
    private fun setRecommend(isRecommend:String?)
    {
        // "0" means recommended. Any other value, including "1" or an empty string, shows the gray
        // icon and clears isTJ.
        if ("0" == isRecommend){
            isTJ = true
            val recommendImg:ImageView? = this.findViewById(R.id.img_recommend)
            recommendImg?.setImageResource(R.drawable.recommend_red)
        }else{
            isTJ = false
            val recommendImg:ImageView? = this.findViewById(R.id.img_recommend)
            recommendImg?.setImageResource(R.drawable.recommend_gray)
        }
    }

    private fun setCollection(isCollection:String?)
    {
        // Same encoding as setRecommend: "0" means collected.
        if ("0" == isCollection){ //已收藏
            isSC = true
            val shoucangImg:ImageView? = this.findViewById(R.id.img_collection)
            shoucangImg?.setImageResource(R.drawable.collection_red)
        }else{      //未收藏
            isSC = false
            val shoucangImg:ImageView? = this.findViewById(R.id.img_collection)
            shoucangImg?.setImageResource(R.drawable.collection_gray)
        }
    }
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            return keyBack()
        }
        // Keys other than back go to the default handling.
        return super.onKeyDown(keyCode, event)
    }
    // Returns false in both branches, so the key-down is reported as not consumed.
    private fun keyBack():Boolean{
        var webView:ProgressWebView = this.findViewById(R.id.webview)
        if (webView.canGoBack()){
            webView.goBack()
        }else{
            setResult(1167)
            endOneActivity()
        }
        return false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.e("------resultCode----->>"+resultCode)
        // Any returned result cancels OkHttp requests tagged with this activity, whatever the
        // result code.
        OkHttpUtils.getInstance().cancelTag(this)
        isRefresh = false
        // 1166 from the recommend screen marks the book recommended without a presenter call.
        if (resultCode == 1166){
            isTJ = true
            setRecommend("0")
        }
    }

    // Holds the activity through a WeakReference, so the listener does not keep it alive. Clicks
    // arriving after the activity is gone or finishing are ignored.
    private fun FastClick(aty:ReadNDActivity):OnClickFastListener
    {
        return object :OnClickFastListener(){
            private val atyInstance = WeakReference<ReadNDActivity>(aty)
            override fun onFastClick(v: View) {
                val atyInst = atyInstance.get()
                if (atyInst == null || atyInst.isFinishing) return
                when (v.id) {
                    R.id.view_back->{atyInst.back()}
                    R.id.img_share->{atyInst.toShareActivity()}
                    R.id.img_recommend->{atyInst.recommend()}
                    R.id.img_collection->{atyInst.collectionOrCancel()}
                    else->{}
                }
            }
        }
    }


    override fun showDialog()
    {
        getDialog(). show()
    }

    override fun dismissDialog()
    {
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

    override fun exitLogin() {
        endToLogin(this,NetInfo.NET_EXIT_LOGIN)
    }
    private fun addReadCount(){
        var params:MutableList<Any> = mutableListOf()
        // Sends a one-item list with the trimmed id, or with an empty string when book or its id
        // is null, since there is no guard here.
        val bookId:String = book?.id?.trim() ?: ""
        params.add(bookId)
        getMPresenter()?.addReadCount(params)
    }
    //取消推荐
    private fun recommendCancel(){
        // Unlike addReadCount, a missing id sends nothing.
        if (null == book?.id) return
        var params:MutableList<Any> = mutableListOf()
        val bookId:String = book?.id?.trim() ?: ""
        params.add(bookId)
        getMPresenter()?.recommendCancel(params)
    }
    override fun recommendCancelSuccess() {
        isTJ = false
        setRecommend("1")
    }
    //收藏或取消
    private fun collectionOrCancel(){
        if (null == book?.id) return
        var params:MutableList<Any> = mutableListOf()
        val bookId:String = book?.id?.trim() ?: ""
        params.add(bookId)
        // The list is [id, mark], where mark asks for the opposite of the current state. Example:
        // isSC true gives [id, 1], and on success isSC becomes false with the gray icon.
        var mark:Int = if (isSC) 1 else 0
        params.add(mark)
        getMPresenter()?.collectionOrCancel(params)
    }
    // Flips using isSC at the moment the callback runs. A second request sent before this arrives
    // would carry the same mark as the first.
    override fun collectionOrCancelSuccess() {
        //是否已收藏
        if (isSC){  //取消收藏
            isSC = false
            setCollection("1")
        }else{  //收藏成功
            isSC = true
            setCollection("0")
        }
    }
}
