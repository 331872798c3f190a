/*
 * Base for fragments that own an MVP presenter. onCreate builds the presenter through the
 * subclass's createPresenter and attaches this fragment as its view, and onDestroy detaches it.
 * endToLogin lets a subclass pass a server status code and, on the exit-login code, reset the
 * session and return to the login screen.
 */
package com.zalmebex.ndrcsharebook.frag.base

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.mvp.base.BasePresenter
import com.zalmebex.ndrcsharebook.mvp.base.BaseView
import com.zalmebex.ndrcsharebook.ui.LoginActivity
import com.zalmebex.ndrcsharebook.utils.NetInfo
import com.zalmebex.ndrcsharebook.utils.ToastUtil

abstract class BaseFragment<V : BaseView,
        T : BasePresenter<V>> : Fragment() {

    var mPresenter: T? = null

    abstract fun createPresenter(): T

    /**
     * The presenter is created only when none exists yet, so a later onCreate on the same instance
     * reuses it; the cast to V throws if the subclass does not implement V.
     */
    private fun attachPresenter() {
        if (mPresenter == null)
            mPresenter = createPresenter()
        mPresenter?.attachView(this as V)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        attachPresenter()
    }

    override fun onDestroy() {
        super.onDestroy()
        destroyPresenter()
    }

    /**
     * Only detaches; mPresenter is kept, so a later onCreate reattaches the same instance.
     */
    private fun destroyPresenter() {
        mPresenter?.detachView()
    }

    /**
     * Acts only when status equals NetInfo.NET_EXIT_LOGIN and activity is non-null: it clears
     * stored user info, closes the other activities, opens LoginActivity, and then ends the given
     * activity.
     */
    fun endToLogin(activity: Activity?,status:Int){
        if (status == NetInfo.NET_EXIT_LOGIN && activity != null){
            CONST.clearUserInfo()
            BaseApplication.instance.finishAllActivityExceptOne(activity.javaClass)
            startActivity(Intent(activity,LoginActivity::class.java))
            activity.overridePendingTransition(R.anim.other_in,R.anim.anim_no)
            BaseApplication.instance.endActivity(activity)
            ToastUtil.showToast("登录失效,请重新登录?")
        }
    }

    /** The view from onCreateView; the support library 28 Fragment has no requireView(). */
    fun requireView(): android.view.View = view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView() or this was called before onCreateView().")
}
