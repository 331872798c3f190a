/*
 * Shows one guide page whose image address arrives in the "imgUrl" argument. Glide loads it into
 * the layout's image view, and the broad drawable is shown while loading and after a failure.
 */
package com.zalmebex.ndrcsharebook.frag.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.zalmebex.ndrcsharebook.R
import com.zalmebex.ndrcsharebook.app.BaseApplication
import com.zalmebex.ndrcsharebook.utils.LogUtils

class MainGuideSecondFragment : LauncherBaseFragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_main_guide_second, container, false)
        val bundle = arguments
        val imgUrl = bundle?.getString("imgUrl")

        //初始化布局
        val imageView = rootView.findViewById<ImageView>(R.id.imageview_main)
        LogUtils.e("----加载$imgUrl")

        val options = RequestOptions()
            .placeholder(R.drawable.broad)
            .error(R.drawable.broad)
        // Using the application context ties the load to the application lifecycle rather than
        // this fragment's.
        Glide.with(BaseApplication.mContext)
            .load(imgUrl)
            .apply(options)
            .into(imageView)
        return rootView
    }

    override fun startAnimation() {
    }

    override fun stopAnimation() {
    }
}
