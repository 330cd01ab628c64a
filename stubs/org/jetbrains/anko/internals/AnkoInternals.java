// Stands for Anko's AnkoInternals (org.jetbrains.anko, not on Maven Central): starts an activity
// with the given pairs as intent extras.
package org.jetbrains.anko.internals;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

    @SuppressWarnings("unchecked")
    private static void putExtra(Intent intent, String key, Object v) {
        if (v == null) intent.putExtra(key, (Serializable) null);
        else if (v instanceof Integer) intent.putExtra(key, (int) (Integer) v);
        else if (v instanceof Long) intent.putExtra(key, (long) (Long) v);
        else if (v instanceof String) intent.putExtra(key, (String) v);
        else if (v instanceof CharSequence) intent.putExtra(key, (CharSequence) v);
        else if (v instanceof Float) intent.putExtra(key, (float) (Float) v);
        else if (v instanceof Double) intent.putExtra(key, (double) (Double) v);
        else if (v instanceof Boolean) intent.putExtra(key, (boolean) (Boolean) v);
        else if (v instanceof Character) intent.putExtra(key, (char) (Character) v);
        else if (v instanceof Short) intent.putExtra(key, (short) (Short) v);
        else if (v instanceof Byte) intent.putExtra(key, (byte) (Byte) v);
        else if (v instanceof Bundle) intent.putExtra(key, (Bundle) v);
        else if (v instanceof Parcelable) intent.putExtra(key, (Parcelable) v);
        else if (v instanceof ArrayList && allParcelable((ArrayList<?>) v)) intent.putParcelableArrayListExtra(key, (ArrayList<Parcelable>) v);
        else if (v instanceof Serializable) intent.putExtra(key, (Serializable) v);
        else throw new IllegalArgumentException("Intent extra " + key + " has wrong type " + v.getClass().getName());
    }

    private static boolean allParcelable(ArrayList<?> list) {
        for (Object o : list) if (!(o instanceof Parcelable)) return false;
        return true;
    }
}
