/*
 * Checks the project's own RxJava 2 operators and bounded queue using standard sources and test
 * consumers. The cases are: expanding a Single into items under backpressure, moving disposal onto
 * a scheduler, a subscriber that stops at a predicate, seeded reduction per parallel rail,
 * sequence comparison, and queue capacity and order. A TestScheduler makes the moment of disposal
 * observable.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposables;
import io.reactivex.observers.TestObserver;
import io.reactivex.schedulers.TestScheduler;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subscribers.TestSubscriber;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;

public class RxDerivedClassesTest {

    @Test
    public void flatMapIterableHonoursBackpressureAndReportsMapperErrors() {
        // Requesting 2 up front delivers only two of the five items until more is requested.
        TestSubscriber<Integer> ts = new FlatMapIterableFlowable<Integer, Integer>(Single.just(5),
                n -> Arrays.asList(1, 2, 3, 4, 5)).test(2);
        ts.assertValues(1, 2).assertNotComplete();
        // Three more covers the remaining items, after which the flow completes.
        ts.request(3);
        ts.assertValues(1, 2, 3, 4, 5).assertComplete();

        // An exception thrown by the mapper arrives as onError rather than escaping subscribe.
        new FlatMapIterableFlowable<Integer, Integer>(Single.just(1), n -> {
            throw new IllegalStateException("mapper");
        }).test().assertError(IllegalStateException.class);
    }

    @Test
    public void unsubscribeOnPassesItemsAndDisposesOnTheScheduler() {
        TestScheduler scheduler = new TestScheduler();
        AtomicBoolean upstreamDisposed = new AtomicBoolean();
        AtomicReference<Thread> emitThread = new AtomicReference<>();
        Observable<Integer> source = Observable.create(e -> {
            e.setDisposable(Disposables.fromAction(() -> upstreamDisposed.set(true)));
            emitThread.set(Thread.currentThread());
            e.onNext(1);
        });
        // Subscription and emission happen on the calling thread, so the item arrives before
        // test() returns. Only disposal goes to the scheduler.
        TestObserver<Integer> to = new ObservableSubscribeOn<>(source, scheduler).test();
        to.assertValues(1);
        assertEquals(Thread.currentThread(), emitThread.get());

        to.dispose();
        // Disposal is queued on the scheduler, so upstream stays untouched until triggerActions
        // runs it.
        assertFalse(upstreamDisposed.get());
        scheduler.triggerActions();
        assertTrue(upstreamDisposed.get());
    }

    @Test
    public void onNextWhileStopsAtTheFirstFalseAndReportsErrors() {
        List<Integer> seen = new ArrayList<>();
        AtomicBoolean cancelled = new AtomicBoolean();
        AtomicBoolean completed = new AtomicBoolean();
        Flowable.range(1, 10).doOnCancel(() -> cancelled.set(true))
                .subscribe(new OnNextWhileSubscriber<Integer>(v -> seen.add(v) && v < 3,
                        e -> { }, () -> completed.set(true)));
        assertEquals(Arrays.asList(1, 2, 3), seen);
        assertTrue(cancelled.get());
        assertTrue(completed.get());

        AtomicReference<Throwable> error = new AtomicReference<>();
        // An upstream error reaches the error consumer.
        Flowable.<Integer>error(new IllegalStateException("up"))
                .subscribe(new OnNextWhileSubscriber<Integer>(v -> true, error::set, () -> { }));
        assertTrue(error.get() instanceof IllegalStateException);
    }

    @Test
    public void scanSeedReducesEachRailFromItsSeed() {
        // Each of the two rails starts from 100 and adds its values. The values 1 to 10 sum to 55,
        // so the two results total 100 + 100 + 55 = 255 whatever the split.
        List<Integer> sums = new ScanSeedFlowable<Integer, Integer>(Flowable.range(1, 10).parallel(2),
                () -> 100, (acc, v) -> acc + v).sequential().toList().blockingGet();
        assertEquals(2, sums.size());
        assertEquals(255, sums.get(0) + sums.get(1));
    }

    @Test
    public void sequenceEqualComparesItemsAndLengths() {
        assertTrue(new SequenceEqualObservable<>(Observable.just(1, 2, 3), Observable.just(1, 2, 3),
                Integer::equals, 16).blockingGet());
        assertFalse(new SequenceEqualObservable<>(Observable.just(1, 2, 3), Observable.just(1, 5, 3),
                Integer::equals, 16).blockingGet());
        // An equal prefix with a different length counts as unequal.
        assertFalse(new SequenceEqualObservable<>(Observable.just(1, 2, 3), Observable.just(1, 2),
                Integer::equals, 16).blockingGet());
        // a rejected pair stops the source that is still emitting
        PublishSubject<Integer> endless = PublishSubject.create();
        // The first pair, 1 and 5, differs, so the result is false at once and the subject loses
        // its observer.
        TestObserver<Boolean> result = new SequenceEqualObservable<>(Observable.just(1), endless, Integer::equals, 16).test();
        endless.onNext(5);
        result.assertResult(false);
        assertFalse(endless.hasObservers());
    }

    @Test
    public void spscArrayQueueIsBoundedAndOrdered() {
        // Capacity 4, so a fifth offer fails while the queue is full.
        SpscArrayQueue<Integer> queue = new SpscArrayQueue<>(4);
        for (int i = 1; i <= 4; i++) {
            assertTrue(queue.offer(i));
        }
        assertFalse(queue.offer(5));
        assertEquals(Integer.valueOf(1), queue.poll());
        assertEquals(Integer.valueOf(2), queue.poll());
        // After two polls there is room for two, so the pair offer succeeds and the order stays 3,
        // 4, 5, 6.
        assertTrue(queue.offer(5, 6));
        assertEquals(Arrays.asList(3, 4, 5, 6), Arrays.asList(queue.poll(), queue.poll(), queue.poll(), queue.poll()));
        // Polling an empty queue returns null.
        assertNull(queue.poll());
        assertTrue(queue.isEmpty());
    }
}
