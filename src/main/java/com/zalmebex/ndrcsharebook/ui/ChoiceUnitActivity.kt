/*
 * Lets the user pick a unit from a list passed in the launching intent, or open a search screen
 * for one. getIntentData reads the "all_city" list and the "mark" value, and the sectioned
 * RecyclerView is built only when that list has nationalDRC data. The adapter reports a pick back
 * through dismiss. When the picked id differs from CONST.unit, dismiss copies the pick into
 * CONST.unit, clears the cached classifications, saves the unit, notifies the presenter and sets
 * result 1202. A 1202 result coming back from the search screen is passed on, and this screen then
 * closes.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.TextView

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.mvp.presenter.ChoiceUnitPresenter
import com.zalmebex.ndrcsharebook.mvp.view.ChoiceUnitView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zalmebex.ndrcsharebook.view.picker.adapter.CityListAdapter
import com.zalmebex.ndrcsharebook.view.picker.adapter.InnerListener
import com.zalmebex.ndrcsharebook.view.picker.adapter.decoration.DividerItemDecoration
import com.zalmebex.ndrcsharebook.view.picker.adapter.decoration.SectionItemDecoration
import com.zalmebex.ndrcsharebook.view.picker.model.AllUnits
import com.zalmebex.ndrcsharebook.view.picker.model.CommonUnit

import kotlinx.android.synthetic.main.activity_choice_unit.*

import java.lang.ref.WeakReference

/**
 * Description: 选择单位
 */
class ChoiceUnitActivity : BaseActivity<ChoiceUnitView, ChoiceUnitPresenter<ChoiceUnitView>>(),
        ChoiceUnitView, InnerListener {

    /**
     * Unit data from the "all_city" extra; it stays null when the extra is missing, and then
     * initData never runs.
     */
    private var mAllList: AllUnits? = null
    private var mAdapter: CityListAdapter? = null
    /**
     * Comes from the "mark" extra, defaults to 0, and is forwarded unchanged to the search screen.
     */
    private var mark = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_choice_unit)

        // This must run before the nationalDRC check because it fills mAllList; initClick also
        // runs before the check, so close and search still work without data.
        getIntentData()

        initClick()

        // Without nationalDRC the current-unit text, the top view, the search icon and the list
        // are all left unset.
        if (mAllList?.nationalDRC == null){
            return
        }

        initData()

    }

    private fun initData() {
        // The name is trimmed and shown after the "当前:" prefix; with no current unit the text view
        // keeps its layout text.
        if (CONST.unit != null){
            tv_unit.text = "当前:  ${CONST.unit?.name?.trim()}"
        }

        setTopView(view_top_top)

        setIcon(tv_search, R.drawable.main_search)

        initRecyclerView()

    }


    private fun initRecyclerView() {
        val mLayoutManager = LinearLayoutManager(this@ChoiceUnitActivity, LinearLayoutManager.VERTICAL, false)
        //为RecyclerView配置
        cp_city_recyclerview?.layoutManager = mLayoutManager
        cp_city_recyclerview?.setHasFixedSize(true)

        // The section decoration sits at index 0 and the divider at index 1, so RecyclerView
        // applies them in that order.
        cp_city_recyclerview?.addItemDecoration(SectionItemDecoration(this@ChoiceUnitActivity,
                datas = listOf(CommonUnit("常用", "", "常用", true))), 0)
        cp_city_recyclerview?.addItemDecoration(DividerItemDecoration(this@ChoiceUnitActivity), 1)

        // The adapter gets this activity as its InnerListener, which is how a pick reaches
        // dismiss, and it shares the same layout manager.
        mAdapter = CityListAdapter(this@ChoiceUnitActivity, mAllList)
        mAdapter?.setInnerListener(this@ChoiceUnitActivity)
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

    /**
     * Holds the activity through a WeakReference so the listener does not keep it alive; clicks
     * are ignored once it is gone or finishing.
     */
    private class FastClick(aty: ChoiceUnitActivity) : OnClickFastListener() {
        private val atyInstance: WeakReference<ChoiceUnitActivity> = WeakReference(aty)

        override fun onFastClick(v: View) {
            val activityInstance = atyInstance.get()

            if (activityInstance != null && !activityInstance.isFinishing) {
                when (v.id) {
                    //返回
                    R.id.view_close -> activityInstance.endOneDownOutActivity()

                //搜索
                    R.id.view_search -> activityInstance.searchClick()

                }
            }
        }
    }

    private fun initClick() {
        view_search?.setOnClickListener(FastClick(this@ChoiceUnitActivity))
        view_close?.setOnClickListener(FastClick(this@ChoiceUnitActivity))
    }

    override fun createPresenter(): ChoiceUnitPresenter<ChoiceUnitView> {
        return ChoiceUnitPresenter()
    }

    private fun getIntentData() {
        val bundle = this@ChoiceUnitActivity.intent.extras ?: return

        // If the extra is absent or null, the method returns before reading mark, so mark stays 0.
        mAllList = bundle.get("all_city") as AllUnits? ?: return

        mark = bundle.getInt("mark",0)
    }

    /**
     * The back key closes the screen with endOneDownOutActivity instead of super, so the default
     * back handling never runs; all other keys go to super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        var isBack = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBack = false
            endOneDownOutActivity()
        }
        return if (isBack) super.onKeyDown(keyCode, event) else false
    }

    /**
     * A null view is ignored; otherwise the icon is scaled to dp_15 by dp_15, placed on the left
     * with dp_1 padding, and loaded through BaseApplication.mContext resources.
     */
    private fun setIcon(textView: TextView?, icon: Int) {

        if (textView == null) {
            return
        }

        val drawable = BaseApplication.mContext.resources.getDrawable(icon, null)

        textView.setCompoundDrawablesWithIntrinsicBounds(Utils.zoomDrawable(drawable,
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_15),
                BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_15)), null, null, null)
        textView.compoundDrawablePadding = (BaseApplication.mContext.resources.getDimensionPixelSize(R.dimen.dp_1))
    }

    fun searchClick(){
        // Request code 1111 is not checked in onActivityResult; only the result code 1202 matters
        // there.
        startOneDownInActivityForResult(Intent(this@ChoiceUnitActivity, UnitSearchActivity::class.java).putExtra("mark",mark), 1111)
    }


    /**
     * If data or CONST.unit is null, the method returns without even closing. Ids are compared
     * after trimming, so a current id "12" and a picked " 12" count as the same unit: the screen
     * closes with no result.
     */
    override fun dismiss(position: Int, data: com.zalmebex.ndrcsharebook.view.picker.model.Unit?) {

        if (data ==  null){
            return
        }

        if (CONST.unit == null){
            return
        }

        LogUtils.e("-----data--->>" + data.toString().trim())
        LogUtils.e("-----data--->>" + CONST.unit?.id?.trim())

        if (data.id?.trim() != CONST.unit?.id?.trim()){
            // The presenter gets the untrimmed id, even though the comparison above used trimmed
            // values.
            selectUnit(data.id)
            val unit = CONST.unit
            unit?.id = data.id
            unit?.name = data.name
            unit?.sourceName = data.sourceName

            unit?.isOpen = data.isOpen
            // Null fields get defaults: displayStudy becomes "", while isNn and weatherNeeded
            // become "1".
            unit?.displayStudy = data.displayStudy ?: ""
            unit?.isNn = data.isNn ?: "1"
            unit?.weatherNeeded = data.weatherNeeded ?: "1"

            CONST.clearSClassification()
            CONST.clearOtherSClassification()
            CONST.clearSCModel()
            // The !! holds because CONST.unit was checked for null at the top of this method.
            CONST.saveUnit(unit!!)

            // 1202 tells the caller that the unit changed; onActivityResult relays the same code
            // from the search screen.
            setResult(1202)
        }

        endOneDownOutActivity()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A 1202 from the search screen means a unit was chosen there, so it is passed up and this
        // activity is ended through BaseApplication.
        if (resultCode == 1202){
            setResult(1202)

            BaseApplication.instance.endActivity(this@ChoiceUnitActivity)
        }
    }


    private fun selectUnit(officeId: String) {
        // The id is wrapped in a one-element list; nothing is sent if mPresenter is null.
        val list = mutableListOf<Any>()

        list.add(officeId)

        mPresenter?.let {
            it.selectUnit(list)
        }
    }

}
