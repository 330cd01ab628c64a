package com.calrezo.dzxc.asix.fragment

import android.view.View
import android.view.animation.Animation

/** Hides the view and clears its animation once the animation has ended. */
class AnimationEndHider internal constructor(
    private val view: View,
) : Animation.AnimationListener {
    override fun onAnimationStart(animation: Animation) = Unit

    /**
     * Hiding only at the end lets the out-animation play in full.
     */
    override fun onAnimationEnd(animation: Animation) {
        view.visibility = View.GONE
        // Clearing the animation stops the finished animation from staying attached to the view.
        view.clearAnimation()
    }

    override fun onAnimationRepeat(animation: Animation) = Unit
}
