/*
 * Abstract base for guide pages, each supplying animation start and stop hooks.
 */
package com.zalmebex.ndrcsharebook.frag.guide

import android.support.v4.app.Fragment

abstract class LauncherBaseFragment : Fragment() {
    abstract fun startAnimation()
    abstract fun stopAnimation()
}
