// Stands for the cast library's ControlCallback: the answer to one control request, on the main thread.
package com.toupin.lib.screening.listener;

import org.fourthline.cling.model.action.ActionInvocation;

public interface ControlCallback {
    void onSuccess(ActionInvocation<?> invocation);

    /** errorCode is the renderer's UPnP error code, its HTTP status, or -1 when it cannot be reached. */
    void onFailure(ActionInvocation<?> invocation, int errorCode, String errorMsg);

    /** Data that an action returns, e.g. a PositionInfo for getPositionInfo. */
    void onReceived(ActionInvocation<?> invocation, Object... extra);
}
