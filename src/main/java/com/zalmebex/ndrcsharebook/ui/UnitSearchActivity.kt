/*
 * Runs a keyword search for units and shows the paged results in a RecyclerView inside a
 * TwinklingRefreshLayout. A pull-down refresh or the search button resets page to 1, and load-more
 * advances it; both send the trimmed search text through getList to the presenter. The presenter
 * answers through refreshStart, getListSuccess or refreshStop, which share items, page and
 * totalPage. Tapping a result sends its id through selectUnit, saves it with CONST.saveUnit, sets
 * result code 1202 and closes the screen.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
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
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.binder.unitsearch.UnitSearchViewBinder
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.model.unit.Unit
import com.zalmebex.ndrcsharebook.mvp.presenter.UnitSearchPresenter
import com.zalmebex.ndrcsharebook.mvp.view.UnitSearchView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zhy.http.okhttp.OkHttpUtils
import java.lang.ref.WeakReference
import me.drakeet.multitype.MultiTypeAdapter

class UnitSearchActivity : BaseActivity<UnitSearchView, UnitSearchPresenter<UnitSearchView>>(),
    UnitSearchView {

    /**
     * The single backing list for the adapter, holding either Unit rows or one EmptyBottom
     * placeholder. It is reassigned to adapter.items after each change.
     */
    private val items = ArrayList<Any>()
    private var adapter: MultiTypeAdapter = MultiTypeAdapter()
    /**
     * One-based page sent as the first request parameter. A failed load-more rolls it back in
     * refreshStop.
     */
    private var page = 1
    /**
     * Set only from the page-1 response, then compared with page to decide when to disable
     * load-more.
     */
    private var totalPage = 0
    /**
     * Set by pull-down refresh and consumed by refreshStart, so only the first start after a
     * pull-down shows the loading placeholder.
     */
    private var isDownRefresh = true
    private var isUnitRefresh = false
    /**
     * Stays true until the first stopRefresh, which then shows an empty list with no placeholder
     * row.
     */
    private var isFirst = true
    private var isRefresh = false
    /**
     * Read from the launching intent, defaulting to 0 when the key or the extras are missing, and
     * sent as the second request parameter.
     */
    private var mark = 0


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unit_search)
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        val bundle = intent.extras
        if (null != bundle)
            mark = bundle.getInt("mark", 0)
    }


    override fun createPresenter(): UnitSearchPresenter<UnitSearchView> {
        return UnitSearchPresenter()
    }


    private fun initClick() {
        findViewById<View>(R.id.view_back)?.setOnClickListener(FastClick(this))
        findViewById<TextView>(R.id.tv_search)?.setOnClickListener(FastClick(this))
        findViewById<ImageView>(R.id.img_ed_clear)?.setOnClickListener(FastClick(this))
        initEditTextClick()
    }

    /**
     * Shows the clear icon only while the field has text, including text cleared through
     * clearEditText.
     */
    private fun initEditTextClick() {
        findViewById<EditText>(R.id.ed_search)?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    isShowClearImg(true)
                } else {
                    isShowClearImg(false)
                }
            }
        })
    }


    private fun isShowClearImg(isShow: Boolean) {
        if (isShow) {
            findViewById<ImageView>(R.id.img_ed_clear)?.visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.img_ed_clear)?.visibility = View.GONE
        }
    }

    private fun initData() {
        setData()
    }


    private fun setData() {
        setTopView(findViewById(R.id.view_top_top))
        initRecyclerView()
    }


    private fun initRecyclerView() {
        adapter = MultiTypeAdapter()
        val binder = UnitSearchViewBinder()
        // Uses the same window-width-based size as the EmptyBottom rows; a window width of 1080
        // gives 1080 * 17 / 10 = 1836.
        val bottom = MainEmptyViewBinder(Utils.getWinWidth() * 17 / 10, R.color.white)
        binder.setLis(object : UnitSearchViewBinder.OnClickLis {
            override fun click(view: View, unit: Unit, position: Int) {
                // Sends the selection request before the unit is stored and the screen closes with
                // result code 1202.
                selectUnit(unit.id)
                CONST.saveUnit(unit)
                setResult(1202)
                endOneDownOutActivity()
            }
        })

        adapter.register(Unit::class.java, binder)
        adapter.register(EmptyBottom::class.java, bottom)
        val manager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recycler_view)?.layoutManager = manager
        findViewById<RecyclerView>(R.id.recycler_view)?.adapter = adapter

        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setFloatRefresh(true)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableOverScroll(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOverScrollBottomShow(false)

        // Both callbacks read the search text at the moment they fire, so load-more pages use
        // whatever the field currently holds.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                page = 1
                isDownRefresh = true
                getList((findViewById<EditText>(R.id.ed_search)?.text).toString().trim())
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                LogUtils.e("-------------->>")
                page += 1
                getList((findViewById<EditText>(R.id.ed_search)?.text).toString().trim())
            }
        })

        // Starts a refresh as soon as the list is built. With the field still empty, getList calls
        // refreshStop(1), which is how isFirst gets cleared.
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.startRefresh()
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * Wraps the unit id as the only request parameter.
     */
    private fun selectUnit(officeId: String) {
        val param = ArrayList<Any>()
        param.add(officeId)
        if (null != mPresenter) {
            mPresenter?.selectUnit(param)
        }
    }

    /**
     * Parameters go in the order page, mark, key. A null or empty key sends no request and stops
     * the refresh with no message.
     */
    private fun getList(key: String?) {
        if (key != null && "" != key) {
            val param = ArrayList<Any>()
            param.add(page.toString())
            param.add(mark.toString())
            param.add(key)
            if (null != mPresenter) {
                mPresenter?.getList(param)
            }
        } else {
            refreshStop(1)
            LogUtils.e("------11111111111----->>")
        }
    }

    /**
     * Page 1 replaces the list and re-enables load-more. Later pages append to it and end the
     * load-more animation.
     */
    override fun getListSuccess(total: Int, list: List<Unit>) {
        if (page == 1) {
            // With total 3, pages 1 and 2 keep load-more on and page 3 turns it off.
            totalPage = total
            items.clear()
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(true)
            items.addAll(list)
            adapter.items = items
            adapter.notifyDataSetChanged()
        } else {
            items.addAll(list)
            adapter.items = items
            adapter.notifyDataSetChanged()
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        }
        LogUtils.e("------page------>>" + page)
        LogUtils.e("------totalPage------>>" + totalPage)
        // Load-more is turned off once page reaches or passes the total from the first page's
        // response.
        if (page >= totalPage) {
            LogUtils.e("------------>>")
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
        }
    }


    /**
     * The back key is routed to back() rather than super.onKeyDown, so the hint keyboard is hidden
     * and pending requests are cancelled before the screen ends.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var result = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            result = false
            back()
        } else {
            result = super.onKeyDown(keyCode, event)
        }
        return result
    }

    /**
     * Holds the activity weakly and ignores clicks once it is finishing, so queued clicks cannot
     * act on a closed screen.
     */
    private class FastClick(aty: UnitSearchActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<UnitSearchActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (null != aty && !aty.isFinishing) {
                when (v.id) {
                    R.id.view_back -> {
                        aty.back()
                    }
                    R.id.tv_search -> {
                        aty.searchClick()
                    }
                    R.id.img_ed_clear -> {
                        aty.clearEditText()
                    }
                }
            }
        }
    }

    fun back() {
        Utils.hideKey(findViewById(R.id.tv_search))
        // Cancels OkHttpUtils requests tagged with this activity, so a late response does not
        // update the list.
        OkHttpUtils.getInstance().cancelTag(this)
        endOneDownOutActivity()
    }


    /**
     * Resets page to 1 but leaves isDownRefresh alone, so a button search does not show the
     * loading placeholder.
     */
    fun searchClick() {
        Utils.hideKey(findViewById(R.id.tv_search))
        OkHttpUtils.getInstance().cancelTag(this)
        page = 1
        val contentStr = (findViewById<EditText>(R.id.ed_search)?.text).toString()
        var startIndex = 0
        var endIndex = contentStr.length - 1

        // trim leading and trailing whitespace / control characters
        var startFound = false
        // Worked example: "  ab " gives startIndex=2, endIndex=3, so the result is "ab". Input
        // that is empty or all blank leaves startIndex = endIndex + 1, which yields "" and makes
        // getList clear the list.
        while (startIndex <= endIndex) {
            // The scan reads from the front until it finds a character above the space, then
            // switches to reading from the back.
            val match: Boolean = (contentStr[if (!startFound) startIndex else endIndex] <= ' ')
            if (!startFound) {
                if (!match)
                    startFound = true
                else
                    startIndex++
            } else {
                if (!match)
                    break
                else
                    endIndex--
            }
        }
        // endIndex is inclusive, hence the +1 for subSequence.
        getList(contentStr.subSequence(startIndex, endIndex + 1).toString())
    }

    fun clearEditText() {
        findViewById<EditText>(R.id.ed_search)?.setText("")
    }

    /**
     * The parameter mark hides the field of the same name. On page 1, a mark of 1 (the empty-key
     * case in getList) clears the list silently, while any other value shows a no-results message.
     * On a later page, it undoes the load-more increment so the next load-more retries the same
     * page.
     */
    override fun refreshStop(mark: Int) {
        if (page == 1) {
            if (mark == 1)
                stopRefresh("")
            else
                stopRefresh("没有找到相关的结果")
        } else {
            --page
            findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishLoadmore()
        }
    }

    /**
     * After the first call, the cleared list gets one EmptyBottom row carrying content, and
     * load-more is turned off until the next page-1 success.
     */
    private fun stopRefresh(content: String) {
        items.clear()
        if (!isFirst) {
            val bottom = EmptyBottom(content, Utils.getWinWidth() * 17 / 10)
            items.add(bottom)
        }
        if (isFirst)
            isFirst = false
        LogUtils.e("-----isFirst----->>$isFirst")
        LogUtils.e("-----content----->>$content")
        adapter.items = items
        adapter.notifyDataSetChanged()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.finishRefreshing()
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setAutoLoadMore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refreshLayout)?.setEnableLoadmore(false)
    }

    /**
     * Replaces the list with a single loading row only when a pull-down refresh set isDownRefresh,
     * then clears the flag so later starts leave the list as it is.
     */
    override fun refreshStart() {
        if (isDownRefresh) {
            isDownRefresh = false
            items.clear()
            val bottom = EmptyBottom("正在加载...", Utils.getWinWidth() * 17 / 10)
            items.add(bottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }
}
