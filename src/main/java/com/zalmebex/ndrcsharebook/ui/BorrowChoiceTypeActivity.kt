/*
 * Shows a three-column grid of borrow book types loaded for the current unit and returns the
 * tapped position to the launching screen. onCreate registers the type binder and an empty-bottom
 * binder on the adapter, then getList asks the presenter for the list. getListSuccess refills the
 * shared items list, passes the incoming typeId to the binder and refreshes the grid. A tap puts
 * "position" into the result with code 1203 and finishes, while close cancels OkHttpUtils requests
 * tagged with this activity. onDestroy empties and drops items.
 */
package com.zalmebex.ndrcsharebook.ui

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.view.View
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.binder.borrow.BorrowBookChoiceTypeViewBinder
import com.zalmebex.ndrcsharebook.binder.main.main.MainEmptyViewBinder
import com.zalmebex.ndrcsharebook.model.borrow.BorrowBookType
import com.zalmebex.ndrcsharebook.model.main.EmptyBottom
import com.zalmebex.ndrcsharebook.mvp.presenter.BorrowChoiceTypePresenter
import com.zalmebex.ndrcsharebook.mvp.view.BorrowChoiceTypeView
import com.zalmebex.ndrcsharebook.utils.LogUtils
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener
import com.zhy.http.okhttp.OkHttpUtils
import kotlinx.android.synthetic.main.activity_borrow_choice_type.*
import me.drakeet.multitype.MultiTypeAdapter
import java.lang.ref.WeakReference

/**
 * description:选择分类的界面
 */
class BorrowChoiceTypeActivity : BaseActivity<BorrowChoiceTypeView, BorrowChoiceTypePresenter<BorrowChoiceTypeView>>(), BorrowChoiceTypeView {
    /**
     * One adapter instance for the activity's lifetime; each successful load replaces its items.
     */
    private var adapter = MultiTypeAdapter()
    private var items: MutableList<Any>? = null
    private var typeViewBinder: BorrowBookChoiceTypeViewBinder? = null
    /**
     * Type id passed in by the caller, or "" when none was given; only a non-empty value is
     * forwarded to the binder.
     */
    private var typeId: String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_borrow_choice_type)

        getIntentData()
        initClick()
        initData()
    }

    private fun getIntentData() {
        intent.extras?.let {
            typeId = it.getString("type_id", "")
        }
    }

    override fun createPresenter(): BorrowChoiceTypePresenter<BorrowChoiceTypeView> {
        return BorrowChoiceTypePresenter()
    }

    private fun initData() {
        setData()
    }

    private fun setData() {
        setTopView(view_top_top)
        initRecycleView()
        getList()
    }

    private fun initRecycleView() {
        typeViewBinder = BorrowBookChoiceTypeViewBinder()
        // Height is computed in integer math, multiplying before dividing; a 1400 px window gives
        // 1400 * 5 / 7 = 1000.
        val emptyBottom = MainEmptyViewBinder(Utils.getWinHeight() * 5 / 7, R.color.white)
        typeViewBinder?.setLis(object : BorrowBookChoiceTypeViewBinder.OnClickLis {
            override fun click(view: View, type: BorrowBookType, position: Int) {
                LogUtils.e("-----position----->>$position")
                // Reuses the activity's own incoming intent as the result, so extras that came in,
                // such as type_id, are returned along with position.
                val intent = intent
                intent.putExtra("position", position)
                setResult(1203, intent)
                endOneDownOutActivity()
            }
        })
        // typeViewBinder was assigned a few lines above, so the !! here cannot fail.
        adapter.register(BorrowBookType::class.java, typeViewBinder!!)
        adapter.register(EmptyBottom::class.java, emptyBottom)
        // Three spans per row, so every item takes one of three columns.
        val manger = GridLayoutManager(this, 3)
        recycler_view?.layoutManager = manger
        recycler_view?.adapter = adapter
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

    override fun exitLogin() {
        endToLogin(this, NetInfo.NET_EXIT_LOGIN)    //返回登录页面
    }

    /**
     * 得到分类列表
     */
    private fun getList() {
        // A request is sent only when Utils.isTextNull reports true for the unit id; otherwise the
        // method returns and the grid stays empty.
        if (!Utils.isTextNull(CONST.unit?.id)) {
            return
        }
        val mList = mutableListOf<Any>()
        // The unit id is the single list entry, sent as "" if the unit or its id is null.
        mList.add(CONST.unit?.id ?: "")
        mPresenter?.getList(mList)
    }

    override fun getListSuccess(list: List<BorrowBookType>) {
        // items is created on the first successful load and reused afterwards; clearing it before
        // addAll keeps repeated loads from adding duplicates.
        items = items ?: mutableListOf<Any>()
        items!!.clear()
        items!!.addAll(list)
        LogUtils.e("--------->>${items!!.size}")

        adapter.items = items!!

        // The binder receives the selected id after the items are set and before
        // notifyDataSetChanged, so the redraw can use it.
        if ("" != typeId) {
            typeViewBinder?.let {
                it.chnnel_id = typeId?.trim() ?: ""
            }
        }

        adapter.notifyDataSetChanged()

    }

    private fun initClick() {
        view_close?.setOnClickListener(FastClick(this))
    }


    fun closeClick() {
        // Cancels pending OkHttpUtils requests tagged with this activity before the screen closes.
        OkHttpUtils.getInstance().cancelTag(this)
        endOneDownOutActivity()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after super.onDestroy, so the list is emptied only as the activity is torn down.
        clearList()
    }

    private fun clearList() {
        // If no load has succeeded, items is still null and there is nothing to clear.
        items ?: return
        items!!.clear()
        items = null
    }

    //重复单击事件的解决
    private class FastClick(aty: BorrowChoiceTypeActivity) : OnClickFastListener() {
        /**
         * Same pattern as the other screens: a weak reference plus an isFinishing check before
         * routing the click.
         */
        private val atyInstance: WeakReference<BorrowChoiceTypeActivity> = WeakReference(aty)
        override fun onFastClick(v: View) {
            val aty = atyInstance.get()
            if (null != aty && !aty.isFinishing) {
                when (v.id) {
                    R.id.view_close -> aty.closeClick()
                }
            }
        }
    }
}
