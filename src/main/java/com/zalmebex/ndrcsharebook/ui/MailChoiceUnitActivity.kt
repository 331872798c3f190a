/*
 * Shows a list of units received through the "units" extra, with section headers, dividers and a
 * side index bar for jumping between sections. Tapping a unit does one of two things, chosen by
 * the mark extra. When mark is 1, it asks the presenter for that unit's users and sends them on to
 * ShareUnitChoiceActivity. Otherwise, it opens MailListTwoActivity for the next level of units.
 * mAllUnits is one list shared by the adapter and the section decoration, so it must be filled
 * before the RecyclerView is set up.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnit
import com.zalmebex.ndrcsharebook.model.maillist.MailListUnitContent
import com.zalmebex.ndrcsharebook.model.share.ShareUnitUserContent
import com.zalmebex.ndrcsharebook.model.share.ShareUser
import com.zalmebex.ndrcsharebook.mvp.presenter.MailChoiceUnitPresenter
import com.zalmebex.ndrcsharebook.mvp.view.MailChoiceUnitView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.picker.adapter.MailListUnitInnerListener
import com.zalmebex.ndrcsharebook.view.picker.adapter.MailListUnitListAdapter
import com.zalmebex.ndrcsharebook.view.picker.adapter.decoration.DividerItemDecoration
import com.zalmebex.ndrcsharebook.view.picker.adapter.decoration.MailListUnitSectionItemDecoration
import com.zalmebex.ndrcsharebook.view.picker.view.MailListUnitSideIndexBar
import kotlinx.android.synthetic.main.activity_mail_choice_unit.*

import java.lang.ref.WeakReference

/**
 * 单位-单位  选择 返回
 */
class MailChoiceUnitActivity : BaseActivity<MailChoiceUnitView, MailChoiceUnitPresenter<MailChoiceUnitView>>()
        ,MailChoiceUnitView, MailListUnitInnerListener, MailListUnitSideIndexBar.OnIndexTouchedChangedListener{



    /**
     * Filled only in getIntentData and never changed afterward. The adapter and the section
     * decoration both read this same list instance.
     */
    private val mAllUnits = ArrayList<MailListUnit>()
    private var mAdapter: MailListUnitListAdapter? = null
    // 1-点击单位后加载该单位下的用户列表  其他-进入下一级单位列表
    private var mark : Int = 0
    /**
     * shareId, title and fromMark are read only when the incoming unit list is non-empty. They are
     * passed on unchanged when the user list loads.
     */
    private var shareId : String? = null
    private var title : String? = null
    /**
     * Stays -1 when there are no extras or the unit list is empty.
     */
    private var fromMark = -1

    /**
     * getIntentData must run before initData, because the adapter and decoration are built over
     * mAllUnits and the list is not refreshed later.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mail_choice_unit)
        getIntentData()
        initClick()
        initData()
    }


    private fun initData() {
        initRecyclerView()
        setTopView(view_top_top)
    }

    private fun initRecyclerView() {
        // The same manager is also passed to the adapter below, so both work with one layout
        // state.
        val mLayoutManager = LinearLayoutManager(this@MailChoiceUnitActivity, LinearLayoutManager.VERTICAL, false)
        cp_city_recyclerview?.layoutManager = mLayoutManager
        cp_city_recyclerview?.setHasFixedSize(true)
        // Indices 0 and 1 fix the drawing order: section headers first, then dividers.
        cp_city_recyclerview?.addItemDecoration(MailListUnitSectionItemDecoration(this@MailChoiceUnitActivity, mAllUnits), 0)
        cp_city_recyclerview?.addItemDecoration(DividerItemDecoration(this@MailChoiceUnitActivity), 1)

        mAdapter = MailListUnitListAdapter(this@MailChoiceUnitActivity, mAllUnits)
        mAdapter?.setInnerListener(this)
        mAdapter?.setLayoutManager(mLayoutManager)
        cp_city_recyclerview?.adapter = mAdapter
        cp_city_recyclerview?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // The location item is refreshed only when scrolling stops, not on every scroll
                // frame.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mAdapter?.refreshLocationItem()
                }
            }
        })
    }

    private fun getIntentData() {
        val data = intent
        val bundle = data.extras
        if(bundle != null){
            // The extras must carry "units" as a MailListUnitContent, because this non-null cast
            // fails otherwise.
            val unit = bundle.get("units") as MailListUnitContent
            // If the list is empty, no other extra is read, so mark stays 0 and a tap opens the
            // next level.
            if(unit.units.isNotEmpty()){
                mAllUnits.addAll(unit.units)
                mark = bundle.getInt("mark")
                shareId = bundle.getString("id")
                title = bundle.getString("title")
                fromMark = bundle.getInt("from_mark")
            }
        }
    }

    /**
     * super is not called for back, so back is handled only by endOneActivity. Every other key is
     * passed to super for default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return if(keyCode == KeyEvent.KEYCODE_BACK){
            endOneActivity()
            false
        }else{
            super.onKeyDown(keyCode, event)
        }
    }




    /**
     * Holds the activity weakly so the listener does not keep it alive. Clicks are ignored once
     * the activity has been collected or is finishing.
     */
    private class FastClick(aty : MailChoiceUnitActivity) : OnClickFastListener(){

        private val atyInstance = WeakReference(aty)

        override fun onFastClick(v: View) {
            val mActivity = atyInstance.get()
            if(mActivity != null){
                if(!mActivity.isFinishing){
                    when(v.id){
                        R.id.view_back ->{
                            mActivity.endOneActivity()
                        }

                    }
                }
            }
        }
    }

    private fun initClick() {
        cp_index_bar?.setOnIndexChangedListener(this)

         view_back?.setOnClickListener(FastClick(this))
    }

    /**
     * 点击单位
     */
    override fun dismiss(position: Int, data: MailListUnit) {
        // For example, mark 0 opens MailListTwoActivity with mark 1 for the tapped unit, while
        // mark 1 loads that unit's users instead.
        LogUtils.e("-----data--->>"+data.toString())
        if(mark != 1){
             val intent = Intent(this@MailChoiceUnitActivity,MailListTwoActivity::class.java)
            intent.putExtra("unit",data)
            intent.putExtra("mark",1)
            startOneActivity(intent)
        }else{
            getUnitUserList(data)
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

    override fun exitLogin() {
        endToLogin(this,NetInfo.NET_EXIT_LOGIN)
    }

    /**
     * 获取当前单位下的所有用户列表数据
     */
    private fun getUnitUserList(data: MailListUnit?){
        // A null unit or a unit without an id ends here, so the presenter is never called and
        // nothing happens.
        if(data?.id == null){
            return
        }
        // The whole unit object is placed in the list sent to the presenter, not just its id.
        val ids = ArrayList<Any>()
        ids.add(data)
        mPresenter?.getUnitUserList(ids)
    }



    /**
     * Presenter callback for getUnitUserList. It receives the users together with the unit that
     * was tapped.
     */
    override fun getUnitUserListSuccess(list: MutableList<ShareUser>, data : MailListUnit) {
        val shareUnitUserContent =  ShareUnitUserContent()
        shareUnitUserContent.units = list

        val intent = Intent(this@MailChoiceUnitActivity, ShareUnitChoiceActivity::class.java)
        intent.putExtra("units",shareUnitUserContent)
        // The share context read in getIntentData is passed on unchanged, with the tapped unit's
        // name added.
        intent.putExtra("id",shareId)
        intent.putExtra("title",title)
        intent.putExtra("from_mark",fromMark)
        intent.putExtra("name",data.name)
        startOneActivity(intent)
    }

    override fun createPresenter(): MailChoiceUnitPresenter<MailChoiceUnitView> {
        return MailChoiceUnitPresenter()
    }

    /**
     * Only the index letter is used to scroll. The position reported by the side bar is ignored.
     */
    override fun onIndexChanged(index: String, position: Int) {
        mAdapter?.scrollToSection(index)
    }


}
