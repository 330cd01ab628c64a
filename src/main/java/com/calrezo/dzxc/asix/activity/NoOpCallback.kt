/*
 * Implements ControlCallback with empty bodies, for passing to cast commands whose success,
 * failure and received data the caller does not need.
 */
package com.calrezo.dzxc.asix.activity

import com.toupin.lib.screening.listener.ControlCallback
import org.fourthline.cling.model.action.ActionInvocation

/**
 * @func: 空实现
 */
class NoOpCallback:
    ControlCallback {
    override fun onFailure(service: ActionInvocation<*>?, errorCode: Int, errorMsg: String?) {}

    override fun onReceived(device: ActionInvocation<*>?, vararg objects: Any?) {}

    override fun onSuccess(service: ActionInvocation<*>?) {}
}
