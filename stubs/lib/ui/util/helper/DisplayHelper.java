// Stands for the app maker's display helper library (lib.ui, not published): hands on to
// QMUIDisplayHelper.
package lib.ui.util.helper;

import android.content.Context;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public final class DisplayHelper {
    private DisplayHelper() {
    }

    public static int getStatusBarHeight(Context context) {
        return QMUIDisplayHelper.getStatusBarHeight(context);
    }

    public static int dpToPx(Context context, int dp) {
        return QMUIDisplayHelper.dp2px(context, dp);
    }
}
