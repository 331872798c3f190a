/*
 * Shows an about screen with this app's version name and sends taps to go back, open the feedback
 * screen or open a version-history web page. onCreate locks the screen to portrait, wires the
 * click listeners, and then fills in the title, the version text and the top view, in that order.
 * Every tap goes through FastClick, which holds the activity only weakly and ignores taps once the
 * activity is finishing. The version-history page opens in WebActivity with extras "from" = 3, a
 * title and a URL built from the user's office id and token.
 */
package com.zalmebex.ndrcsharebook.ui

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.KeyEvent
import android.view.View

import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseActivity
import com.zalmebex.ndrcsharebook.app.CONST
import com.zalmebex.ndrcsharebook.mvp.presenter.AboutPresenter
import com.zalmebex.ndrcsharebook.mvp.view.AboutView
import com.zalmebex.ndrcsharebook.utils.Utils
import com.zalmebex.ndrcsharebook.utils.repeatclick.OnClickFastListener

import kotlinx.android.synthetic.main.activity_about.*

import java.lang.ref.WeakReference

class AboutActivity : BaseActivity<AboutView,AboutPresenter<AboutView>>(),AboutView{

    /**
     * Looks up this app's own package info and returns its versionName; if the lookup throws
     * NameNotFoundException, it prints the trace and returns the fallback text.
     */
    private fun getVersion(): String {
        try {
            val manager = applicationContext.packageManager
            val info = manager.getPackageInfo(applicationContext.packageName, 0)
            return info.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            return "Unknow"
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        initClick()
        initData()
    }

    override fun createPresenter(): AboutPresenter<AboutView> {
        return AboutPresenter()
    }

    /**
     * For the back key, the screen closes through endOneActivity and the method returns false
     * without calling super; other keys get default handling.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if(keyCode == KeyEvent.KEYCODE_BACK){
            endOneActivity()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }


    /**
     * Each view gets its own FastClick; the safe calls skip any view the layout does not have.
     */
    private fun initClick(){
        view_back?.setOnClickListener(FastClick(this))
        proposal_ll?.setOnClickListener(FastClick(this))
        version_history_ll?.setOnClickListener(FastClick(this))
    }

    fun goVersionHistory(){
        val intent = Intent(this, WebActivity::class.java)
        intent.putExtra("from",3)
        intent.putExtra("title",resources.getString(R.string.version_history))
        // The office id is trimmed of characters up to and including space, and the token is
        // appended right after it; if userInfo or officeId is null, string concatenation puts the
        // text "null" there.
        intent.putExtra("url","http://books.example:8081/center?m=App&c=Public&a=VersionHistory&type=1&id="+ CONST.userInfo?.officeId?.trim { it <= ' ' }+Utils().getToken())
        startOneActivity(intent)
    }

    fun goProposal(){
        startOneActivity(Intent(this, ProposalActivity::class.java))
    }

    private fun initData(){
        tv_title?.text = resources.getString(R.string.about)
        tv_version_num?.text = "版本号ver" + getVersion()
        setTopView(view_top_top)
    }

    /**
     * Holds the activity in a WeakReference so the listener does not keep a closed screen in
     * memory, and dispatches by view id.
     */
    private class FastClick(aty: AboutActivity) : OnClickFastListener(){
        private val atyInstance: WeakReference<AboutActivity>

        init {
            atyInstance = WeakReference(aty)
        }

        override fun onFastClick(v: View) {
            // Stops if the activity was collected or is finishing, so no navigation starts from a
            // closing screen.
            val instance = atyInstance?.get()?: return
            if (instance.isFinishing) return
            when(v.id){
                R.id.view_back->{
                    instance.endOneActivity()
                }
                R.id.version_history_ll->{
                    instance.goVersionHistory()
                }
                R.id.proposal_ll->{
                    instance.goProposal()
                }
            }
        }
    }
}
