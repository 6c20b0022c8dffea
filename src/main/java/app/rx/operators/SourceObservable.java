/*
 * Base for this package's operators that wrap one upstream source of type T and emit U downstream.
 */
package app.rx.operators;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

abstract class SourceObservable<T, U> extends Observable<U> {
    protected final ObservableSource<T> source;

    SourceObservable(ObservableSource<T> source) {
        this.source = source;
    }
}
