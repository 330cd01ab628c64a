// Stands for RxLife's entry class (com.rxjava.rxlife.RxLife, not on Maven Central) under the
// shortened name the callers use: c(owner) is the converter for Observable.as that delivers on the
// main thread and stops when the owner is destroyed.
package com.rxjava.rxlife;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.ObservableConverter;

public final class h_2 {
    private h_2() {
    }

    public static <T> ObservableConverter<T, f_2<T>> c(LifecycleOwner owner) {
        return upstream -> new f_2<>(upstream, owner);
    }
}
