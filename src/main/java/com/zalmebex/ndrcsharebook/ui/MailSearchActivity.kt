/*
 * Runs a name search over a mail list and shows the results in a multi-type RecyclerView with
 * pull-to-refresh. Tapping search validates the input, cancels requests tagged with this activity
 * and starts a refresh; the refresh listener hands the trimmed text to the presenter. The view
 * callbacks then change the shared items list: refreshStart shows a loading placeholder,
 * refreshStop shows a message placeholder, and searchListSuccess passes results through a weakly
 * referenced Handler that replaces the list. Row clicks open a call dialog, the share screen or
 * the user detail screen.
 */
package com.zalmebex.ndrcsharebook.ui

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.content.Intent
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.binder.maillist.MLSeaContentViewBinder
import com.zalmebex.ndrcsharebook.binder.maillist.MLSeaMoreViewBinder
import com.zalmebex.ndrcsharebook.binder.maillist.MailListSearchTitleViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.model.maillist.MLSeaMoreItem
import com.zalmebex.ndrcsharebook.model.maillist.MailListSearchItem
import com.zalmebex.ndrcsharebook.model.maillist.MailListUser
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.mvp.presenter.MailSearchPresenter
import com.zalmebex.ndrcsharebook.mvp.view.MailSearchView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.fldialog.TwoBtnTitleDialog
import com.zhy.http.okhttp.OkHttpUtils
import kotlinx.android.synthetic.main.activity_mail_search.*
import me.drakeet.multitype.MultiTypeAdapter
import java.lang.ref.WeakReference

class MailSearchActivity : BaseActivity<MailSearchView, MailSearchPresenter<MailSearchView>>(), MailSearchView {

    /**
     * Single backing list for the adapter; every change mutates it, reassigns it to adapter.items
     * and then calls notifyDataSetChanged.
     */
    private var items: MutableList<Any> = ArrayList()
    private var adapter = MultiTypeAdapter()
    /**
     * Search results pass through this Handler instead of touching the list directly. It holds the
     * activity only weakly.
     */
    private val mHandler = MyHandler(this)
    /**
     * Set true before each refresh and cleared by refreshStart, so the loading placeholder is
     * drawn once per refresh.
     */
    private var isDownRefresh = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_search)
        initClick()
        initData()
    }

    override fun createPresenter(): MailSearchPresenter<MailSearchView> = MailSearchPresenter()

    private fun initClick() {
        // All three views share the dispatch in FastClick, which switches on the view id.
        view_back?.setOnClickListener(FastClick(this))
        tv_search?.setOnClickListener(FastClick(this))
        img_ed_clear?.setOnClickListener(FastClick(this))
        initEditTextClick()
    }

    private fun initEditTextClick() {
        ed_search?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable) {
                // The clear icon is visible only while the field has text; clearEditText empties
                // the field, so this hides it again.
                if (s.length > 0) {
                    isShowClearImg(true)
                } else {
                    isShowClearImg(false)
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

        })
    }

    private fun isShowClearImg(isShow: Boolean) {
        if (isShow) {
            img_ed_clear?.visibility = View.VISIBLE
        } else {
            img_ed_clear?.visibility = View.GONE
        }
    }

    private fun initData() {
        setData()
        setTopView(view_top_top)
    }

    private fun setData() {
        // 设置列表
        initRecycleView()
    }

    private fun initRecycleView() {
        val binder = MailListSearchTitleViewBinder()
        val binder1 = MLSeaMoreViewBinder()
        val binder2 = MLSeaContentViewBinder()
        // Placeholder height is 33/40 of the window height, e.g. a 1600 px window gives 1320 px.
        val binder3 = MainEmptyViewBinder(Utils.getWinHeight() * 33 / 40, R.color.bg_f3f3f3)
        binder1.setLis(object : MLSeaMoreViewBinder.OnClickLis {
            override fun moreClick(view: View, item: MLSeaMoreItem, position: Int) {
                // Replaces the "more" row in place with its hidden entries. Position indexes items
                // directly because adapter.items is this same list. E.g. a more row at 3 holding 5
                // users leaves them at 3..7, and later rows move down by 4.
                items.removeAt(position)
                items.addAll(position, item.items)
                adapter.items = items
                adapter.notifyDataSetChanged()
            }
        })
        binder2.setLis(object : MLSeaContentViewBinder.OnClickLis {
            override fun childPhoneClick(view: View, item: MailListUser, position: Int) {
                // 打电话
                if (Utils.isTextNull(item.phone) && item.name != null) {
                    showTwoBtnDialog(item.phone?.trim() ?: "", item.name?.trim() ?: "")
                }
            }

            override fun childShareClick(view: View, item: MailListUser, position: Int) {
                toShareActivity(item)
            }

            override fun childClick(view: View, item: MailListUser, position: Int) {
                // Detail screen opens only when Utils.isTextNull(item.id) returns true.
                if (Utils.isTextNull(item.id)) {
                    toUserInfo(item.id?.trim() ?: "")
                }
            }
        })
        // 注册适配器
        adapter.register(MailListSearchItem::class.java, binder)
        adapter.register(MLSeaMoreItem::class.java, binder1)
        adapter.register(MailListUser::class.java, binder2)
        adapter.register(EmptyBottom::class.java, binder3)
        // 设置manager
        val manager = LinearLayoutManager(this)
        recycler_view?.layoutManager = manager
        recycler_view?.adapter = adapter
        // 下拉刷新
        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableOverScroll(false)
        // Only pull-down refresh is used; load-more and the bottom overscroll stay off, so
        // onLoadMore is left empty.
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                // Reached both by the pull gesture and by startRefresh in searchClick. The pull
                // path skips judgeEntry and passes whatever trimmed text is in the field.
                isDownRefresh = true
                searchList(ed_search?.text.toString().trim())
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
            }

        })
    }

    /**
     * 传递信息转发
     */
    private fun toShareActivity(item: MailListUser) {
        // Both id and name must pass Utils.isTextNull before the share screen is started with
        // their trimmed values.
        if (Utils.isTextNull(item.id)
                && Utils.isTextNull(item.name)) {
            val intent = Intent(this, ShareSingleChoiceActivity::class.java)
            intent.putExtra("id", item.id?.trim())
            intent.putExtra("title", item.name?.trim())
            intent.putExtra("from_mark", 6)
            startOneActivity(intent)
        }
    }

    private fun toUserInfo(id: String) {
        val intent = Intent(this, UserMailListInfoActivity::class.java)
        intent.putExtra("id", id)
        startOneActivity(intent)
    }

    /**
     * 显示弹框
     */
    private fun showTwoBtnDialog(phone: String, name: String) {
        val dialog = TwoBtnTitleDialog(this)
        dialog.setmTitle("提示")
        // Shows the name in the question and the number on its own line below.
        dialog.setmContent("确定拨打${name}电话吗?\n$phone")
        dialog.setmLeft("取消")
        dialog.setmRight("确定")
        dialog.show()
        dialog.setLis(object : TwoBtnTitleDialog.onClickLis {
            override fun LeftClick(view: View) {
                dialog.dismiss()
            }

            override fun RightClick(view: View) {
                //打电话
                callKF(phone)
                dialog.dismiss()
            }
        })
    }

    fun callKF(tel: String): Boolean {
        val uri = "tel:$tel"
        val intent = Intent(Intent.ACTION_CALL, Uri.parse(uri))
        // Returns true when CALL_PHONE is not granted, and then the permission is requested and
        // nothing is started. Returns false only after the call intent has been launched.
        if (ActivityCompat.checkSelfPermission(BaseApplication.mContext, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 0)
            return true
        }
        startActivity(intent)
        return false
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * 根据条件搜索
     */
    private fun searchList(name: String?) {
        // A null name ends the search without contacting the presenter.
        if (name == null) {
            return
        }
        val list: MutableList<Any> = ArrayList()
        // The query is sent as a one-element list holding the trimmed name.
        list.add(name)
        mPresenter?.searchList(list)
    }

    override fun searchListSuccess(list: List<Any>) {
        val message = Message.obtain()
        // what = 1 is the only code MyHandler acts on; any other message is ignored.
        message.what = 1
        message.obj = list
        mHandler.sendMessage(message)
    }

    /**
     * The no-argument Handler constructor binds to the looper of the creating thread. It is built
     * during activity construction, so results are applied on that thread.
     */
    private class MyHandler(aty: MailSearchActivity) : Handler() {
        private val atyInstance: WeakReference<MailSearchActivity> = WeakReference(aty)
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            val activity = atyInstance.get()
            // Drops the update if the activity has been collected or is finishing.
            if (activity != null && !activity.isFinishing) {
                if (msg.what == 1) {
                    val list = msg.obj as List<Any>
                    // Clearing first removes the loading placeholder, so the list ends up holding
                    // only the returned entries.
                    activity.items.clear()
                    activity.refreshLayout?.finishRefreshing()
                    activity.items.addAll(list)
                    activity.adapter.items = activity.items
                    activity.adapter.notifyDataSetChanged()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes queued result messages so none are delivered after destruction.
        mHandler.removeCallbacksAndMessages(null)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key goes through back(), so it hides the keyboard and cancels tagged requests,
        // the same as the on-screen back view.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            back()
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    /**
     * 点击事件 ---- 防抖动 ---- start
     */
    private class FastClick(aty: MailSearchActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<MailSearchActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val activity = atyInstance.get()
            if (activity != null && !activity.isFinishing) {
                when (v.id) {
                    R.id.view_back -> activity.back()
                    R.id.tv_search -> activity.searchClick()
                    R.id.img_ed_clear -> activity.clearEditText()
                }
            }
        }
    }

    fun back() {
        Utils.hideKey(tv_search)
        // OkHttpUtils cancelTag cancels requests tagged with this activity before it is ended.
        OkHttpUtils.getInstance().cancelTag(this)
        endOneActivity()
    }

    fun searchClick() {
        Utils.hideKey(tv_search)
        if (judgeEntry()) {
            // Cancels pending tagged requests before the new search starts. Setting isDownRefresh
            // makes refreshStart show the placeholder again; startRefresh then fires onRefresh,
            // which runs the search.
            OkHttpUtils.getInstance().cancelTag(this)
            isDownRefresh = true
            refreshLayout?.startRefresh()
        }
    }

    fun clearEditText() {
        ed_search?.setText("")
    }

    private fun judgeEntry(): Boolean {
        val input: String = ed_search?.text.toString()
        // Whitespace-only input counts as empty and shows a toast instead of searching.
        if ("" == input.trim()) {
            ToastUtil.showToast("请输入要搜索的姓名")
            return false
        }
        return true
    }

    /**
     * 点击事件 ---- 防抖动 ---- end
     */
    override fun refreshStop(msg: String) {
        items.clear()
        // Replaces the whole list with one message row sized at 17/10 of the window width, e.g.
        // 1080 px gives 1836.
        val bottom = EmptyBottom(msg, Utils.getWinWidth() * 17 / 10, 1)
        items.add(bottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        // Load-more is switched off again after every stop, matching the setup in initRecycleView.
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    override fun refreshStart() {
        // Only the first call after isDownRefresh is set changes the list; later calls do nothing
        // until the next search or pull.
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            // Loading row sized at 15/10 of the window width, e.g. 1080 px gives 1620.
            val bottom = EmptyBottom("正在加载...", Utils.getWinWidth() * 15 / 10)
            items.add(bottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

}
