/*
 * Emits 0, 1, 2 and so on to each subscriber on the given scheduler, first after initialDelay and
 * then every period. subscribeActual hands the downstream a TimerObserver before scheduling, then
 * stores the scheduled task's disposable in it. Each tick runs TimerObserver.run, which emits the
 * next count unless disposed.
 */
package app.rx.operators;

import io.reactivex.rxjava3.internal.schedulers.TrampolineScheduler;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.internal.disposables.DisposableHelper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

public final class TimerObservable extends Observable<Long> {
    final Scheduler scheduler;
    final long initialDelay;
    final long period;
    final TimeUnit unit;

    public TimerObservable(final long initialDelay, final long period, final TimeUnit unit, final Scheduler scheduler) {
        this.initialDelay = initialDelay;
        this.period = period;
        this.unit = unit;
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final Observer<? super Long> downstream) {
        final TimerObserver timer = new TimerObserver(downstream);
        // Calling onSubscribe first lets the downstream dispose before the task exists; setOnce
        // then disposes the task as soon as it is stored.
        downstream.onSubscribe(timer);

        final Scheduler s = this.scheduler;
        // The trampoline scheduler runs work on the calling thread, so the worker is stored as the
        // disposable before scheduling begins, which lets a dispose from inside onNext stop the
        // ticks.
        if (s instanceof TrampolineScheduler) {
            final Scheduler.Worker worker = s.createWorker();
            timer.setDisposable(worker);
            worker.schedulePeriodically(timer, initialDelay, period, unit);
        } else {
            timer.setDisposable(s.schedulePeriodicallyDirect(timer, initialDelay, period, unit));
        }
    }

    static final class TimerObserver extends AtomicReference<Disposable> implements Disposable, Runnable {


        private static final long serialVersionUID = 346773832286157679L;

        final Observer<? super Long> observer;

        TimerObserver(final Observer<? super Long> observer) {
            this.observer = observer;
        }

        @Override
        public boolean isDisposed() {
            return this.get() == DisposableHelper.DISPOSED;
        }

        public void setDisposable(final Disposable d) {
            DisposableHelper.setOnce(this, d);
        }

        @Override
        public void dispose() {
            DisposableHelper.dispose(this);
        }

        long count;

        @Override
        public void run() {
            // Ticks that arrive after disposal are dropped. count starts at 0 and is read before
            // it is incremented, so the third tick emits 2.
            if (this.get() != DisposableHelper.DISPOSED) {
                this.observer.onNext(count++);
            }
        }

    }
}
