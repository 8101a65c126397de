/*
 * Turns the one value of a SingleSource into a Flowable that respects backpressure: the value is
 * mapped to an Iterable and its items are emitted one at a time. FlatMapIterableSubscriber
 * observes the source and is also the Subscription given to the downstream. onSuccess stores the
 * iterator in current and calls drain, and request adds to the shared requested counter and also
 * calls drain. drain uses the subscription's inherited atomic int as a work counter, so only one
 * thread emits at a time. An unbounded request switches to drainIterator, and async fusion lets
 * the downstream pull items through poll instead.
 */
package unnamed;

import io.reactivex.Flowable;
import io.reactivex.SingleObserver;
import io.reactivex.SingleSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;
import io.reactivex.internal.disposables.DisposableHelper;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.subscriptions.BasicIntQueueSubscription;
import io.reactivex.internal.subscriptions.SubscriptionHelper;
import org.reactivestreams.Subscriber;

import io.reactivex.annotations.Nullable;
import io.reactivex.internal.util.BackpressureHelper;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicLong;

public final class FlatMapIterableFlowable<T, R> extends Flowable<R> {

    final SingleSource<T> source;

    final Function<? super T, ? extends Iterable<? extends R>> mapper;

    public FlatMapIterableFlowable(SingleSource<T> source,
                                   Function<? super T, ? extends Iterable<? extends R>> mapper) {
        this.source = source;
        this.mapper = mapper;
    }

    @Override
    protected void subscribeActual(Subscriber<? super R> s) {
        // Each downstream subscriber gets its own FlatMapIterableSubscriber and its own
        // subscription to the source.
        source.subscribe(new FlatMapIterableSubscriber<T, R>(s, mapper));
    }

    /**
     * The inherited int of BasicIntQueueSubscription is the work-in-progress counter used by
     * drain, and the queue methods below serve async fusion.
     */
    static final class FlatMapIterableSubscriber<T, R>
            extends BasicIntQueueSubscription<R>
            implements SingleObserver<T> {

        private static final long serialVersionUID = -8938804753851907758L;

        final Subscriber<? super R> downstream;

        final Function<? super T, ? extends Iterable<? extends R>> mapper;

        /**
         * Outstanding downstream demand. Long.MAX_VALUE means unbounded, and
         * BackpressureHelper.add caps the sum there instead of overflowing.
         */
        final AtomicLong requested;

        Disposable upstream;

        /**
         * Set in onSuccess only when the iterator has at least one item. It is volatile so that a
         * drain started from request on another thread sees it. poll sets it back to null after
         * the last item.
         */
        volatile Iterator<? extends R> current;

        volatile boolean cancelled;

        /**
         * Set by requestFusion once ASYNC is granted. From then on drain only signals the
         * downstream to poll.
         */
        boolean outputFused;

        FlatMapIterableSubscriber(Subscriber<? super R> actual,
                                  Function<? super T, ? extends Iterable<? extends R>> mapper) {
            this.downstream = actual;
            this.mapper = mapper;
            this.requested = new AtomicLong();
        }

        @Override
        public void onSubscribe(Disposable d) {
            // validate refuses a second onSubscribe, so upstream keeps the first Disposable.
            if (DisposableHelper.validate(upstream, d)) {
                this.upstream = d;

                // The downstream may call request before onSuccess arrives. That demand is kept in
                // requested until current is set.
                downstream.onSubscribe(this);
            }
        }

        @Override
        public void onSuccess(T value) {
            Iterator<? extends R> iterator;
            boolean has;

            try {
                // Applying the mapper, creating the iterator and the first hasNext are all inside
                // the try, so any exception from them goes to onError.
                iterator = mapper.apply(value).iterator();

                has = iterator.hasNext();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                downstream.onError(ex);
                return;
            }

            // An empty Iterable completes at once and needs no request.
            if (!has) {
                downstream.onComplete();
                return;
            }
            // current is set before drain so that a drain loop already running on a request thread
            // picks it up on its next pass.
            current = iterator;
            drain();
        }

        @Override
        public void onError(Throwable e) {
            // Marks upstream as disposed, so a later cancel disposes only the DISPOSED marker.
            this.upstream = DisposableHelper.DISPOSED;
            downstream.onError(e);
        }

        void drain() {
            // Only the caller that raises the counter from 0 runs the loop. Others just raise it
            // to force one more pass. Example: a request arrives during emission, the counter goes
            // from 1 to 2, and the emitter's addAndGet(-1) returns 1, so it loops again.
            if (getAndIncrement() != 0) {
                return;
            }

            int missed = 1;
            Subscriber<? super R> a = downstream;

            Iterator<? extends R> iterator = current;

            // In fused mode, onNext(null) only tells the downstream to call poll. onComplete
            // follows at once because every remaining item can be reached through poll and
            // isEmpty.
            if (outputFused && iterator != null) {
                a.onNext(null);
                a.onComplete();
                return;
            }

            for (; ; ) {

                if (iterator != null) {
                    long r = requested.get();
                    // With unbounded demand, items are emitted without counting, and this drain
                    // ends.
                    if (r == Long.MAX_VALUE) {
                        drainIterator(a, iterator);
                        return;
                    }

                    long e = 0L;

                    // Emits at most r items in this pass, counting them in e. Example: with r = 3
                    // and 5 items, three onNext calls are made, produced subtracts 3, and the
                    // other 2 wait for the next request.
                    while (e != r) {
                        if (cancelled) {
                            return;
                        }

                        R value;

                        try {
                            // A null item becomes a NullPointerException delivered through
                            // onError.
                            value = ObjectHelper.requireNonNull(iterator.next(), "The iterator returned a null value");
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            a.onError(ex);
                            return;
                        }

                        a.onNext(value);

                        // Checked after onNext because the downstream may cancel from inside
                        // onNext.
                        if (cancelled) {
                            return;
                        }

                        e++;

                        boolean b;

                        // hasNext is checked after each emission, so completion is signalled right
                        // after the last item even when exactly r items were requested.
                        try {
                            b = iterator.hasNext();
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            a.onError(ex);
                            return;
                        }

                        if (!b) {
                            a.onComplete();
                            return;
                        }
                    }

                    if (e != 0) {
                        // Subtracts what was emitted, so the next pass starts from the remaining
                        // demand.
                        BackpressureHelper.produced(requested, e);
                    }
                }

                // Removes the passes handled so far. A non-zero result means a request or
                // onSuccess came in during this pass.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    return;
                }

                // Picks up an iterator that onSuccess set after this drain began, for example when
                // a request arrived first.
                if (iterator == null) {
                    iterator = current;
                }
            }

        }

        /**
         * Used for unbounded demand. It makes the same cancel checks and error handling as the
         * bounded loop but keeps no count.
         */
        void drainIterator(Subscriber<? super R> a, Iterator<? extends R> iterator) {
            for (; ; ) {
                if (cancelled) {
                    return;
                }
                R v;

                try {
                    v = iterator.next();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    a.onError(ex);
                    return;
                }

                a.onNext(v);

                if (cancelled) {
                    return;
                }

                boolean b;

                try {
                    b = iterator.hasNext();
                } catch (Throwable ex) {
                    Exceptions.throwIfFatal(ex);
                    a.onError(ex);
                    return;
                }

                if (!b) {
                    a.onComplete();
                    return;
                }
            }
        }

        @Override
        public void request(long n) {
            // validate rejects n <= 0 and leaves the demand unchanged.
            if (SubscriptionHelper.validate(n)) {
                BackpressureHelper.add(requested, n);
                drain();
            }
        }

        @Override
        public void cancel() {
            // cancelled is set before disposing, so a drain loop that is emitting stops at its
            // next check.
            cancelled = true;
            upstream.dispose();
            upstream = DisposableHelper.DISPOSED;
        }

        @Override
        public int requestFusion(int requestedMode) {
            // Only async fusion is offered, since the iterator exists only after onSuccess. Any
            // other mode gets NONE.
            if ((requestedMode & ASYNC) != 0) {
                outputFused = true;
                return ASYNC;
            }
            return NONE;
        }

        @Nullable
        @Override
        public R poll() throws Exception {
            // Returns the next item, or null when there is no iterator. After the last item it
            // clears current, so isEmpty turns true.
            Iterator<? extends R> iterator = current;

            if (iterator != null) {
                R v = ObjectHelper.requireNonNull(iterator.next(), "The iterator returned a null value");
                if (!iterator.hasNext()) {
                    current = null;
                }
                return v;
            }
            return null;
        }

        @Override
        public boolean isEmpty() {
            return current == null;
        }

        @Override
        public void clear() {
            current = null;
        }
    }
}
