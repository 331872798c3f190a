package com.zalmebex.ndrcsharebook.frag.guide

import com.zalmebex.ndrcsharebook.R

/** The second guide page: animated when the pager selects it. */
class GuideSecondFragment : GuideFirstFragment() {
    override val layout = R.layout.fragment_guide_second
    override val animateOnCreate = false
}
