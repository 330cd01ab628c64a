/*
 * Animation listener that sets the given view GONE and clears its animation when the animation
 * ends, so a slide-out leaves the view hidden.
 */
package com.calrezo.dzxc.asix.fragment

import android.view.View
import android.view.animation.Animation

class ViewHideListener(private val view: View) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
        view.clearAnimation()
    }
}
