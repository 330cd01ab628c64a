// Stands for Anko's AsyncKt under the shortened name the callers use: c(ctx, f) is
// Context.runOnUiThread(f), which runs f at once on the main thread or posts it there.
package org.jetbrains.anko;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class d_2 {
    private d_2() {
    }

    public static void c(Context ctx, Function1<? super Context, Unit> f) {
        if (Looper.myLooper() == Looper.getMainLooper()) f.invoke(ctx);
        else new Handler(Looper.getMainLooper()).post(() -> f.invoke(ctx));
    }
}
