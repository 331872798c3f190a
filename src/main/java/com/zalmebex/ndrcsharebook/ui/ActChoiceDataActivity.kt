/*
 * Shows a list of ActUserInfo entries to pick from (unit, office, position or level, chosen by the
 * "mark" extra) and returns the pick to the caller as an activity result. onCreate reads the
 * extras, sets the title and sets up the RecyclerView and the pull-to-refresh layout, whose
 * automatic refresh calls start and then getList, which asks the presenter. The presenter reports
 * back through startRefresh (loading row), getListSuccessStatus (real rows), stopRefresh (empty
 * row) or exitLogin. The items list and the adapter are shared by all these callbacks, and each
 * callback replaces the whole list.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.KeyEvent
import android.view.View

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.binder.actchoicedata.ActUserInfoViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.model.act.ActUserInfo
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.mvp.presenter.ActChoiceDataPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ActChoiceDataView
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import kotlinx.android.synthetic.main.activity_act_choice_data.*

import java.lang.ref.WeakReference

import me.drakeet.multitype.MultiTypeAdapter

class ActChoiceDataActivity : BaseActivity<ActChoiceDataView,ActChoiceDataPresenter<ActChoiceDataView>>(),ActChoiceDataView{

    /**
     * Selects both the title and how the pick is written back: 1 unit, 2 office, 5 position, 6
     * level; with any other value the title is left as laid out and no "info" extra is added.
     */
    private var mark = 0
    private var name: String? = null
    private var userInfo: ActUserInfo? = null

    private val items: MutableList<Any> = ArrayList()
    private val adapter = MultiTypeAdapter()
    private var isDownRefresh = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_act_choice_data)
        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData(){
        val bundle = intent.extras
        if (bundle != null){
            // Without extras, mark stays 0 and name and userInfo stay null.
            mark = bundle.getInt("mark",0)
            name = bundle.getString("name","")
            // A missing key gives null; a value of another type would throw ClassCastException.
            userInfo = bundle["act_user_info"] as ActUserInfo?
        }
    }

    override fun createPresenter(): ActChoiceDataPresenter<ActChoiceDataView> {
        return ActChoiceDataPresenter()
    }

    private fun initClick(){
        view_back?.setOnClickListener(FastClick(this))
    }

    private fun initData(){
        setTopTitle()
        setData()
        setTopView(view_top_top)
    }

    private fun setTopTitle(){
        when(mark){
            1->
                //选择单位
                tv_title?.text = resources.getString(R.string.choice_unit)
            2->
                //选择部门
                tv_title?.text = resources.getString(R.string.choice_office)
            5->
                //选择职务
                tv_title?.text = resources.getString(R.string.choice_post)
            6->
                //选择级别
                tv_title?.text = resources.getString(R.string.choice_level)
        }
    }

    private fun setData(){
        initRecyclerView()
    }

    private fun initRecyclerView(){
        val actUserInfoBinder = ActUserInfoViewBinder()
        // The empty-row binder is sized to 7/8 of the window height, e.g. 1600 px gives 1400 px.
        val emptyBottomBinder = MainEmptyViewBinder(Utils.getWinHeight() *7 / 8,R.color.white)
        actUserInfoBinder.setLis(object : ActUserInfoViewBinder.OnClickLis{
            override fun click(view: View, userInfo: ActUserInfo, position: Int) {
                back(userInfo)
            }
        })
        // Both row types are registered on one adapter so placeholders and real rows can share the
        // same list.
        adapter.register(ActUserInfo::class.java,actUserInfoBinder)
        adapter.register(EmptyBottom::class.java,emptyBottomBinder)
        val layoutManager = LinearLayoutManager(this)
        recycler_view?.layoutManager = layoutManager
        recycler_view?.adapter = adapter

        refreshLayout?.setFloatRefresh(true)
        refreshLayout?.setAutoLoadMore(false)
        // Only pull-down refresh is used; load-more and overscroll are turned off.
        refreshLayout?.setEnableLoadmore(false)
        refreshLayout?.setEnableOverScroll(false)
        refreshLayout?.setOverScrollBottomShow(false)
        refreshLayout?.setOnRefreshListener(object : RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                start()
            }
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                //nothing
            }
        })
        // Starts a refresh in code, which fires onRefresh, so the first load runs without the user
        // pulling.
        refreshLayout?.startRefresh()
    }

    fun start(){
        // Sets the flag back to true so the presenter's next startRefresh callback shows the
        // loading row again.
        isDownRefresh = true
        getList()
    }

    private fun back(info: ActUserInfo){
        // The launching intent is reused as the result, so its incoming extras go back together
        // with "info".
        val intent = intent
        // Mark 1 returns the picked item itself; marks 2, 5 and 6 write the picked id and name
        // into the passed-in userInfo and return that. For example, with mark 5 the pick's id and
        // name become positionId and positionName. If userInfo is null, the result is still set
        // but has no "info".
        when{
            mark == 1 ->
                intent.putExtra("info",info)
            mark == 2 && userInfo != null ->{
                userInfo?.officeId = info.id
                userInfo?.officeName = info.name
                intent.putExtra("info",userInfo)
            }
            mark == 5 && userInfo != null ->{
                userInfo?.positionId = info.id
                userInfo?.positionName = info.name
                intent.putExtra("info",userInfo)
            }
            mark == 6 && userInfo != null ->{
                userInfo?.levelId = info.id
                userInfo?.levelName = info.name
                intent.putExtra("info",userInfo)
            }
        }
        // The result is set with code 1133 before the screen finishes, so it reaches the caller.
        setResult(1133,intent)
        endOneActivity()
    }

    private fun getList(){
        // Builds the arguments in a fixed order: mark as text, name or "", and trimmed company id
        // or "". For example, mark 2, a null name and companyId " 12 " give ["2", "", "12"].
        val list: MutableList<String> = ArrayList()
        list.add("" + mark)
        list.add(name ?: "")
        list.add(userInfo?.companyId?.trim() ?: "")
        mPresenter?.getList(list)
    }

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)
    }

    override fun getListSuccessStatus(list: List<ActUserInfo>) {
        // Old rows or the placeholder are dropped and replaced by the new list, and the spinner is
        // stopped.
        items.clear()
        refreshLayout?.finishRefreshing()
        items.addAll(list)
        adapter.items = items
        adapter.notifyDataSetChanged()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            endOneActivity()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun startRefresh() {
        // Only the first startRefresh after start clears the list and shows the loading row; later
        // calls do nothing until start runs again.
        if(isDownRefresh){
            isDownRefresh = false
            items.clear()
            // The placeholder height is 15/10 of the window width in integer math, e.g. 1080 * 15
            // / 10 = 1620.
            val emptyBottom = EmptyBottom("正在加载...", Utils.getWinWidth() * 15/10)
            items.add(emptyBottom)
            adapter.items = items
            adapter.notifyDataSetChanged()
        }
    }

    override fun stopRefresh() {
        // Any rows shown earlier are replaced by the empty-content placeholder, and load-more is
        // kept off.
        items.clear()
        val emptyBottom = EmptyBottom("暂无内容", Utils.getWinWidth() * 15/10)
        items.add(emptyBottom)
        adapter.items = items
        adapter.notifyDataSetChanged()
        refreshLayout?.finishRefreshing()
        refreshLayout?.setAutoLoadMore(false)
        refreshLayout?.setEnableLoadmore(false)
    }

    /**
     * Same weak-reference pattern as in the other screens; only the back view is handled, and taps
     * are ignored once the activity is finishing.
     */
    private class FastClick(aty: ActChoiceDataActivity) : OnClickFastListener(){
        private val atyInstance: WeakReference<ActChoiceDataActivity>

        init {
            atyInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            val instance = atyInstance?.get()?: return
            if (instance.isFinishing) return
            when(v.id){
                R.id.view_back->{
                    instance.endOneActivity()
                }
            }
        }
    }

}
