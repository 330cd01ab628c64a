// Stands for Anko's AnkoInternals (org.jetbrains.anko, not on Maven Central): starts an activity
// with the given pairs as intent extras.
package org.jetbrains.anko.internals;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.Pair;

public final class AnkoInternals {
    private AnkoInternals() {
    }

    public static void internalStartActivity(Context ctx, Class<?> activity, Pair[] params) {
        Intent intent = new Intent(ctx, activity);
        for (Pair p : params) putExtra(intent, (String) p.getFirst(), p.getSecond());
        ctx.startActivity(intent);
    }

    /** Boxed values and strings go in as Serializable: the Bundle hands them back by their own type. */
    @SuppressWarnings("unchecked")
    private static void putExtra(Intent intent, String key, Object v) {
        if (v instanceof Parcelable) intent.putExtra(key, (Parcelable) v);
        else if (v instanceof ArrayList && allParcelable((ArrayList<?>) v)) intent.putParcelableArrayListExtra(key, (ArrayList<Parcelable>) v);
        else if (v == null || v instanceof Serializable) intent.putExtra(key, (Serializable) v);
        else throw new IllegalArgumentException("Intent extra " + key + " has wrong type " + v.getClass().getName());
    }

    private static boolean allParcelable(ArrayList<?> list) {
        for (Object o : list) if (!(o instanceof Parcelable)) return false;
        return true;
    }
}
