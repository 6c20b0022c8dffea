package app.rx.operators;

import observers.DoOnLifecycleObserver;

import reactive.Observable;
import reactive.Observer2;

import disposables.Disposable;

import functions.Action;
import functions.Consumer;

/**
 * Each subscription wraps the downstream observer together with the onSubscribe and onDispose
 * callbacks in a DoOnLifecycleObserver, then subscribes it to source. Items keep type T.
 */
public final class DoOnLifecycleObservable<T> extends SourceObservable<T, T>{

    private final Consumer<? super Disposable> onSubscribe ;
    private final Action onDispose;
    public DoOnLifecycleObservable(Observable<T> source, Consumer<? super Disposable> onSubscribe, Action onDispose) {
        super(source);
        this.onSubscribe = onSubscribe;
        this.onDispose = onDispose;
    }

    @Override
    protected void subscribeActual(Observer2<? super T> observer) {
        source.subscribe(new DoOnLifecycleObserver<>(observer, onSubscribe, onDispose));
    }
}
