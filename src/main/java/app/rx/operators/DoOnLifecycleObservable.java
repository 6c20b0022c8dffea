/*
 * Lets callbacks watch each subscription's lifecycle: every subscriber is wrapped in RxJava's
 * DisposableLambdaObserver, which runs onSubscribe when the upstream hands over its Disposable and
 * onDispose when the downstream disposes, while items and terminal events pass through.
 */
package app.rx.operators;

import io.reactivex.rxjava3.internal.observers.DisposableLambdaObserver;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;

public final class DoOnLifecycleObservable<T> extends SourceObservable<T, T>{

    private final Consumer<? super Disposable> onSubscribe ;
    private final Action onDispose;
    public DoOnLifecycleObservable(Observable<T> source, Consumer<? super Disposable> onSubscribe, Action onDispose) {
        super(source);
        this.onSubscribe = onSubscribe;
        this.onDispose = onDispose;
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        source.subscribe(new DisposableLambdaObserver<>(observer, onSubscribe, onDispose));
    }
}
