// Stands for XPopup's XPopup class (com.lxj:xpopup, not served by Maven Central), under the
// shortened name the first commit calls: f_2.a is its Builder, c/b set dismissOnBackPressed /
// dismissOnTouchOutside, a(popup) is asCustom.
package f.h.b;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;

public class f_2 {

    public static class a {
        private boolean dismissOnBackPressed = true;
        private boolean dismissOnTouchOutside = true;

        public a(Context context) {
        }

        public a c(boolean dismissOnBackPressed) {
            this.dismissOnBackPressed = dismissOnBackPressed;
            return this;
        }

        public a b(boolean dismissOnTouchOutside) {
            this.dismissOnTouchOutside = dismissOnTouchOutside;
            return this;
        }

        /** Hands the flags to the popup and returns it. */
        public BasePopupView a(BasePopupView popupView) {
            popupView.dismissOnBackPressed = dismissOnBackPressed;
            popupView.dismissOnTouchOutside = dismissOnTouchOutside;
            return popupView;
        }
    }
}
