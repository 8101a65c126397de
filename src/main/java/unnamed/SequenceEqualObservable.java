/*
 * Compares two observable sources item by item and emits a single Boolean: true when both complete
 * with sequences of equal length whose pairs all pass the comparer, false at the first failing
 * pair or when one side has an item left after both have ended. Each source feeds an inner
 * observer that queues its items and then calls the shared coordinator's drain. The coordinator
 * pairs the heads of the two queues and tests them. An error from either source or from the
 * comparer becomes the Single's error. When fused into an Observable chain, the library's own
 * ObservableSequenceEqual operator is built instead.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.BiPredicate;
import io.reactivex.internal.disposables.ArrayCompositeDisposable;
import io.reactivex.internal.fuseable.FuseToObservable;
import io.reactivex.internal.operators.observable.ObservableSequenceEqual;
import io.reactivex.internal.queue.SpscLinkedArrayQueue;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicInteger;

public final class SequenceEqualObservable<T> extends Single<Boolean> implements FuseToObservable<Boolean> {
    final ObservableSource<? extends T> first;
    final ObservableSource<? extends T> second;
    final BiPredicate<? super T, ? super T> comparer;
    /**
     * Chunk size hint for each unbounded inner queue, not a cap on how many items may be buffered.
     */
    final int bufferSize;

    public SequenceEqualObservable(ObservableSource<? extends T> first, ObservableSource<? extends T> second, BiPredicate<? super T, ? super T> comparer, int bufferSize) {
        this.first = first;
        this.second = second;
        this.comparer = comparer;
        this.bufferSize = bufferSize;
    }

    @Override
    public Observable<Boolean> fuseToObservable() {
        return RxJavaPlugins.onAssembly(new ObservableSequenceEqual(first, second, comparer, bufferSize));
    }

    @Override
    public void subscribeActual(SingleObserver<? super Boolean> observer) {
        EqualCoordinator<T> parent = new EqualCoordinator<>(observer, bufferSize, first, second, comparer);
        // onSubscribe comes before the sources are subscribed, so the downstream already holds the
        // coordinator and can dispose it while the subscriptions are still being made.
        observer.onSubscribe(parent);
        parent.subscribeSources();
    }


    /**
     * Its AtomicInteger value counts drain requests, so only one thread runs the drain loop at a
     * time; other callers just raise the count and return.
     */
    static final class EqualCoordinator<T> extends AtomicInteger implements Disposable {
        private static final long serialVersionUID = -6178010334400373240L;
        final SingleObserver<? super Boolean> downstream;
        final EqualInnerObserver<T>[] subscribers;
        final ObservableSource<? extends T> firstSource;
        final ObservableSource<? extends T> secondSource;
        final BiPredicate<? super T, ? super T> comparer;
        final ArrayCompositeDisposable disposables;
        /**
         * v1 and v2 hold the item taken from each queue until its partner arrives, possibly across
         * several drain passes.
         */
        T v1;
        T v2;

        /**
         * Set by dispose or by clearQueues on any terminal outcome; checked at the start of every
         * inner pass.
         */
        volatile boolean cancelled;

        EqualCoordinator(SingleObserver<? super Boolean> observer, int bufferSize,
                                  ObservableSource<? extends T> firstSource, ObservableSource<? extends T> secondSource,
                                  BiPredicate<? super T, ? super T> comparer) {
            this.downstream = observer;
            this.firstSource = firstSource;
            this.secondSource = secondSource;
            this.comparer = comparer;
            this.subscribers = new EqualInnerObserver[] {
                    new EqualInnerObserver<>(this, 0, bufferSize),
                    new EqualInnerObserver<>(this, 1, bufferSize)
            };
            // Slots 0 and 1 hold the upstream disposables of the first and second sources, matched
            // by each inner observer's index.
            this.disposables = new ArrayCompositeDisposable(2);
        }

        boolean replaceDisposable(Disposable d, int index) {
            return disposables.setResource(index, d);
        }

        void drain() {
            // A nonzero previous count means another thread is draining; the increment makes that
            // thread run one more pass.
            if (getAndIncrement() != 0) {
                return;
            }

            EqualInnerObserver<T>[] subscribers = this.subscribers;
            EqualInnerObserver<T> observer1 = subscribers[0];
            SpscLinkedArrayQueue<T> queue1 = observer1.queue;
            EqualInnerObserver<T> observer2 = subscribers[1];
            SpscLinkedArrayQueue<T> queue2 = observer2.queue;

            int missed = 1;
            for (;;) {

                for (;;) {
                    if (cancelled) {
                        queue1.clear();
                        queue2.clear();
                        return;
                    }

                    // Errors are checked before pairing, so an error from either side ends the
                    // result at once, even if queued items remain.
                    boolean d1 = observer1.done;
                    if (d1) {
                        Throwable ex = observer1.error;
                        if (ex != null) {
                            clearQueues(queue1, queue2);

                            downstream.onError(ex);
                            return;
                        }
                    }

                    boolean d2 = observer2.done;
                    if (d2) {
                        Throwable ex = observer2.error;
                        if (ex != null) {
                            clearQueues(queue1, queue2);

                            downstream.onError(ex);
                            return;
                        }
                    }

                    // An item held from an earlier pass is not polled again; only the side that is
                    // missing its item is refilled.
                    if (v1 == null) {
                        v1 = queue1.poll();
                    }
                    boolean e1 = v1 == null;

                    if (v2 == null) {
                        v2 = queue2.poll();
                    }
                    boolean e2 = v2 == null;

                    // Both sides are finished and nothing is held or queued: the lengths match and
                    // every pair passed.
                    if (d1 && d2 && e1 && e2) {
                        downstream.onSuccess(true);
                        return;
                    }
                    // A length mismatch is decided only once both sides are done. For example,
                    // with first = 1,2 and second = 1: after the pair 1,1 passes, v1 = 2 while v2
                    // stays null, so the result is false.
                    if ((d1 && d2) && (e1 != e2)) {
                        clearQueues(queue1, queue2);

                        downstream.onSuccess(false);
                        return;
                    }

                    if (!e1 && !e2) {
                        boolean c;

                        try {
                            c = comparer.test(v1, v2);
                        } catch (Throwable ex) {
                            Exceptions.throwIfFatal(ex);
                            clearQueues(queue1, queue2);

                            downstream.onError(ex);
                            return;
                        }

                        if (!c) {
                            clearQueues(queue1, queue2);

                            downstream.onSuccess(false);
                            return;
                        }
                        // Emptying both slots lets the next pass poll a fresh pair.
                        v1 = null;
                        v2 = null;
                    }

                    // If either side is empty, nothing more can be paired yet, so the inner loop
                    // stops until another signal arrives.
                    if (e1 || e2) {
                        break;
                    }
                }

                // Subtracts the passes already handled; if more signals arrived meanwhile, the
                // count stays above zero and the outer loop runs again.
                missed = addAndGet(-missed);
                if (missed == 0) {
                    break;
                }
            }
        }

        void subscribeSources() {
            EqualInnerObserver<T>[] subscribers = this.subscribers;
            // The first source is subscribed before the second, so a synchronous first source can
            // fill its whole queue before the second source starts.
            firstSource.subscribe(subscribers[0]);
            secondSource.subscribe(subscribers[1]);
        }

        @Override
        public void dispose() {
            if (!cancelled) {
                cancelled = true;

                // Stops both upstreams through the composite; later setResource calls dispose
                // their argument at once.
                disposables.dispose();

                // Clears the queues only when no drain is running; a running drain sees cancelled
                // and clears them itself. The count is never decremented afterwards, so every
                // later drain call returns at once.
                if (getAndIncrement() == 0) {
                    EqualInnerObserver<T>[] s = subscribers;
                    s[0].queue.clear();
                    s[1].queue.clear();
                }
            }
        }

        @Override
        public boolean isDisposed() {
            return cancelled;
        }

        void clearQueues(SpscLinkedArrayQueue<T> s1, SpscLinkedArrayQueue<T> s2) {
            // Marks the coordinator terminated, so isDisposed reports true after an error or a
            // false result, and stops both sources.
            cancelled = true;
            disposables.dispose();

            s1.clear();
            s2.clear();
        }
    }

    static final class EqualInnerObserver<T> implements Observer<T> {
        final EqualCoordinator<T> parent;
        final int index;
        final SpscLinkedArrayQueue<T> queue;
        volatile boolean done;
        Throwable error;

        EqualInnerObserver(EqualCoordinator<T> parent, int index, int bufferSize) {
            this.parent = parent;
            this.index = index;
            this.queue = new SpscLinkedArrayQueue<T>(bufferSize);
        }
        
        @Override
        public void onSubscribe(Disposable d) {
            // Stores the upstream disposable in this observer's slot; if the coordinator is
            // already disposed, the composite disposes it immediately.
            parent.replaceDisposable(d, index);
        }
        
        @Override
        public void onNext(T t) {
            // The item is queued before drain is called, so the drain pass that follows can see
            // it.
            queue.offer(t);
            parent.drain();
        }
        
        @Override
        public void onError(Throwable t) {
            // error is written before the volatile done, so a drain that reads done as true also
            // sees the error.
            error = t;
            done = true;
            parent.drain();
        }
        
        @Override
        public void onComplete() {
            done = true;
            parent.drain();
        }
    }
}
