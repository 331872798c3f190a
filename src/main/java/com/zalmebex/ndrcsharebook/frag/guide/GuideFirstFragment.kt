package com.zalmebex.ndrcsharebook.frag.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import com.zalmebex.ndrcsharebook.R

class GuideFirstFragment : LauncherBaseFragment() {
    private var content: View? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_guide_first, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content = view.findViewById(R.id.guide_content)
        // The first page is shown without a page change, so it starts its own animation.
        startAnimation()
    }

    //页面文字自下而上淡入
    override fun startAnimation() {
        val view = content ?: return
        val set = AnimationSet(true)
        set.addAnimation(AlphaAnimation(0f, 1f))
        set.addAnimation(TranslateAnimation(0f, 0f, view.resources.displayMetrics.density * 60, 0f))
        set.duration = 800
        view.startAnimation(set)
    }

    override fun stopAnimation() {
        content?.clearAnimation()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        content = null
    }
}
