package com.calrezo.dzxc.asix.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.calrezo.dzxc.asix.core.BaseStartActivity

/**
 * Inflates layoutId, calls initViews() once the view exists and onLazyInit() on the first resume
 * (when the page is first shown); triggerAction() runs onLazyInit() again.
 */
abstract class BaseFragment : Fragment() {
    protected abstract val layoutId: Int
    lateinit var mContext: Context
    lateinit var mActivity: BaseStartActivity
    private var lazyDone = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
        mActivity = context as BaseStartActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layoutId, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        lazyDone = false
        initViews()
    }

    override fun onResume() {
        super.onResume()
        if (!lazyDone) {
            lazyDone = true
            onLazyInit()
        }
    }

    protected open fun initViews() {}

    protected open fun onLazyInit() {}

    /** Before the first resume the pending work waits for onLazyInit() there. */
    fun triggerAction() {
        if (lazyDone && view != null) onLazyInit()
    }

    fun showLoading(msg: String) = mActivity.showLoading(msg)

    fun hideLoading() = mActivity.hideLoading()
}
