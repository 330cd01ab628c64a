// Stands for RxLife's ObservableLife (not on Maven Central): subscribe(observer) and subscribe(onNext,
// onError) observe on the main thread, and dispose the request when the lifecycle owner is destroyed.
package com.rxjava.rxlife;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

public final class ObservableLife<T> {
    private final Observable<T> upstream;
    private final LifecycleOwner owner;

    ObservableLife(Observable<T> upstream, LifecycleOwner owner) {
        this.upstream = upstream;
        this.owner = owner;
    }

    public void subscribe(Observer<? super T> observer) {
        upstream.observeOn(Schedulers.from(cmd -> new Handler(Looper.getMainLooper()).post(cmd)))
                .subscribe(new LifeObserver<>(observer, owner.getLifecycle()));
    }

    /**
     * Returns nothing here, whereas RxLife's subscribe(onNext, onError) returns the Disposable.
     * The caller gets no handle, so only the owner's ON_DESTROY, or the end of the stream, stops
     * the request.
     */
    public void subscribe(Consumer<? super T> next, Consumer<? super Throwable> error) {
        subscribe(new Observer<T>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onNext(@NonNull T t) {
                try {
                    next.accept(t);
                } catch (Throwable e) {
                    onError(e);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                try {
                    error.accept(e);
                } catch (Throwable inner) {
                    RxJavaPlugins.onError(inner);
                }
            }

            @Override
            public void onComplete() {
            }
        });
    }

    private static final class LifeObserver<T> implements Observer<T>, Disposable, LifecycleEventObserver {
        private final Observer<? super T> downstream;
        private final Lifecycle lifecycle;
        private Disposable upstream;
        private volatile boolean disposed;

        LifeObserver(Observer<? super T> downstream, Lifecycle lifecycle) {
            this.downstream = downstream;
            this.lifecycle = lifecycle;
        }

        @Override
        public void onSubscribe(@NonNull Disposable d) {
            upstream = d;
            if (lifecycle.getCurrentState() == Lifecycle.State.DESTROYED) {
                dispose();
                return;
            }
            lifecycle.addObserver(this);
            downstream.onSubscribe(this);
        }

        @Override
        public void onNext(@NonNull T t) {
            if (!disposed) downstream.onNext(t);
        }

        @Override
        public void onError(@NonNull Throwable e) {
            if (disposed) return;
            lifecycle.removeObserver(this);
            downstream.onError(e);
        }

        @Override
        public void onComplete() {
            if (disposed) return;
            lifecycle.removeObserver(this);
            downstream.onComplete();
        }

        @Override
        public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
            if (event == Lifecycle.Event.ON_DESTROY) dispose();
        }

        @Override
        public void dispose() {
            if (disposed) return;
            disposed = true;
            upstream.dispose();
            lifecycle.removeObserver(this);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }
    }
}
