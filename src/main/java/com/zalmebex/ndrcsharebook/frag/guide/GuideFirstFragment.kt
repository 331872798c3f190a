package com.zalmebex.ndrcsharebook.frag.guide

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import com.zalmebex.ndrcsharebook.R

/** A guide page whose text fades in from below; GuideSecondFragment is the same page with its own layout. */
open class GuideFirstFragment : LauncherBaseFragment() {
    private var content: View? = null

    protected open val layout = R.layout.fragment_guide_first

    /** The first page is shown without a page change, so it starts its own animation. */
    protected open val animateOnCreate = true

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(layout, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        content = view.findViewById(R.id.guide_content)
        if (animateOnCreate) startAnimation()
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
