/*
 * Wraps an upstream source so that its events pass straight through to the downstream observer,
 * while disposal of the upstream runs as a task on the given scheduler. The source is subscribed
 * on the calling thread; only the dispose step is moved to the scheduler. The inner observer also
 * serves as the downstream's Disposable, and its AtomicBoolean value is the disposed flag that
 * each signal method checks before forwarding.
 */
package unnamed;

import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ObservableSubscribeOn<T> extends AbstractObservableWithUpstream<T, T> {
    final Scheduler scheduler;

    public ObservableSubscribeOn(ObservableSource<T> source, Scheduler scheduler) {
        super(source);
        this.scheduler = scheduler;
    }

    @Override
    public void subscribeActual(final Observer<? super T> observer) {
        source.subscribe(new SubscribeOnObserver<T>(observer, scheduler));
    }

    /**
     * Its boolean value is false until dispose; after that next and complete signals are dropped
     * and errors are routed to the global plugin handler.
     */
    static final class SubscribeOnObserver<T> extends AtomicBoolean implements Observer<T>, Disposable {

        private static final long serialVersionUID = 1015244841293359600L;
        final Observer<? super T> downstream;
        final Scheduler scheduler;

        Disposable upstream;

        SubscribeOnObserver(Observer<? super T> actual, Scheduler scheduler) {
            this.downstream = actual;
            this.scheduler = scheduler;
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate refuses a second subscription while upstream is already set: that second
            // disposable is disposed and reported, and the first stays in place.
            if (DisposableHelper.validate(upstream, d)) {
                upstream = d;
                // Downstream receives this wrapper and not the upstream disposable, so its dispose
                // call always goes through the scheduler.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void dispose() {
            // the upstream is disposed on the scheduler
            if (compareAndSet(false, true)) {
                // Only the call that wins the compareAndSet gets here, so repeated dispose calls
                // schedule at most one DisposeTask.
                scheduler.scheduleDirect(new DisposeTask());
            }
        }

        @Override
        public void onComplete() {
            if (!get()) {
                downstream.onComplete();
            }
        }

        @Override
        public void onNext(T value) {
            if (!get()) {
                downstream.onNext(value);
            }
        }

        @Override
        public void onError(Throwable e) {
            // once disposed, the error goes to the global handler instead of downstream
            if (!get()) {
                downstream.onError(e);
            } else {
                RxJavaPlugins.onError(e);
            }
        }

        @Override
        public boolean isDisposed() {
            return get();
        }

        final class DisposeTask implements Runnable {
            @Override public void run() {
                // Runs on a scheduler thread, after the flag was already set, so signals arriving
                // between dispose and this call are already being filtered.
                upstream.dispose();
            }
        }
    }
}
