/*
 * For each rail of a ParallelFlowable, folds all items into one value starting from that rail's
 * own seed, and emits the result once the rail completes. subscribe calls initialSupplier once per
 * rail before subscribing upstream. If any call fails, every rail gets the error and the source is
 * never subscribed. Each ScanSeedSubscriber requests everything from upstream, applies reducer to
 * each item, and passes the final accumulator to DeferredScalarSubscriber.complete, which emits it
 * when the downstream has requested.
 */
package unnamed;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiFunction;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.subscribers.DeferredScalarSubscriber;
import io.reactivex.internal.subscriptions.EmptySubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import io.reactivex.parallel.ParallelFlowable;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

import java.util.concurrent.Callable;

public final class ScanSeedFlowable<T, R> extends ParallelFlowable<R> {

    final ParallelFlowable<? extends T> source;

    final Callable<R> initialSupplier;

    final BiFunction<R, ? super T, R> reducer;

    public ScanSeedFlowable(ParallelFlowable<? extends T> source, Callable<R> initialSupplier,
                            BiFunction<R, ? super T, R> reducer) {
        this.source = source;
        this.initialSupplier = initialSupplier;
        this.reducer = reducer;
    }

    @Override
    public int parallelism() {
        return source.parallelism();
    }

    @Override
    public void subscribe(Subscriber<? super R>[] subscribers) {
        // validate fails when the array length differs from parallelism(), and each subscriber is
        // then given an error.
        if (!validate(subscribers)) {
            return;
        }
        int n = subscribers.length;
        @SuppressWarnings("unchecked")
        Subscriber<T>[] parents = new Subscriber[n];

        // One seed per rail, so rails never share an accumulator. Example: with parallelism 4,
        // initialSupplier is called 4 times.
        for (int i = 0; i < n; i++) {
            R initialValue;

            try {
                initialValue = ObjectHelper.requireNonNull(initialSupplier.call(), "The initialSupplier returned a null value");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Seeds already made for earlier rails are dropped, and no rail is subscribed
                // upstream.
                reportError(subscribers, ex);
                return;
            }

            parents[i] = new ScanSeedSubscriber<T, R>(subscribers[i], initialValue, reducer);
        }

        source.subscribe(parents);
    }

    void reportError(Subscriber<?>[] subscribers, Throwable ex) {
        for (Subscriber<?> s : subscribers) {
            EmptySubscription.error(ex, s);
        }
    }

    static final class ScanSeedSubscriber<T, R> extends DeferredScalarSubscriber<T, R> {
        private static final long serialVersionUID = 8200530050639449080L;

        final BiFunction<R, ? super T, R> reducer;

        R accumulator;

        boolean done;

        ScanSeedSubscriber(Subscriber<? super R> subscriber, R accumulator, BiFunction<R, ? super T, R> reducer) {
            super(subscriber);
            this.accumulator = accumulator;
            this.reducer = reducer;
        }

        @Override
        public void onSubscribe(Subscription s) {
            if (SubscriptionHelper.validate(this.upstream, s)) {
                this.upstream = s;

                downstream.onSubscribe(this);

                // Requests everything, since only the folded value goes downstream and
                // DeferredScalarSubscriber waits for downstream demand before emitting it.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            upstream.cancel();
        }

        @Override
        public void onNext(T value) {
            // done is set after an error or completion, so later items are ignored.
            if (done) {
                return;
            }

            R v;

            try {
                // A null result becomes a NullPointerException. Example: with seed 0, a summing
                // reducer and items 1, 2, 3, the accumulator goes 1, 3, 6, and 6 is emitted on
                // completion.
                v = ObjectHelper.requireNonNull(reducer.apply(accumulator, value), "The reducer returned a null value");
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // Cancels first so upstream stops sending, then reports the failure once through
                // onError.
                cancel();
                onError(ex);
                return;
            }

            accumulator = v;
        }

        @Override
        public void onError(Throwable t) {
            if (done) {
                // The downstream has already been terminated, so a second error goes to the global
                // RxJavaPlugins handler.
                RxJavaPlugins.onError(t);
                return;
            }
            done = true;
            // Drops the reference to the partial result.
            accumulator = null;
            downstream.onError(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;

            R a = accumulator;
            // Cleared before complete, so this subscriber no longer holds the value that is handed
            // on.
            accumulator = null;

            complete(a);
        }
    }
}
