package unnamed;

import java.util.concurrent.Callable;

/**
 * Each rail folds its items into its own seed and emits only the final accumulator when it
 * completes.
 */
public final class ScanSeedFlowable<T, R> extends gx0<R> {

    final gx0<? extends T> source;

    final Callable<R> initialSupplier;

    final z90<R, ? super T, R> reducer;

    public ScanSeedFlowable(gx0<? extends T> source, Callable<R> initialSupplier,
                            z90<R, ? super T, R> reducer) {
        this.source = source;
        this.initialSupplier = initialSupplier;
        this.reducer = reducer;
    }

    @Override
    public int a() {
        return source.a();
    }

    @Override
    public void a(gm1<? super R>[] subscribers) {
        if (!b(subscribers)) {
            return;
        }
        int n = subscribers.length;
        @SuppressWarnings("unchecked")
        gm1<T>[] parents = new gm1[n];

        // All seeds are created before upstream is subscribed. If any supplier call throws, every
        // subscriber gets the error and the source is never subscribed.
        for (int i = 0; i < n; i++) {
            R initialValue;

            try {
                initialValue = bb0.a(initialSupplier.call(), "The initialSupplier returned a null value");
            } catch (Throwable ex) {
                q90.b(ex);
                reportError(subscribers, ex);
                return;
            }

            parents[i] = new ScanSeedSubscriber<T, R>(subscribers[i], initialValue, reducer);
        }

        source.a(parents);
    }

    void reportError(gm1<?>[] subscribers, Throwable ex) {
        for (gm1<?> s : subscribers) {
            gw0.a(ex, s);
        }
    }

    static final class ScanSeedSubscriber<T, R> extends kv0<T, R> {
        private static final long SERIAL_ID = 8200530050639449080L;

        final z90<R, ? super T, R> reducer;

        R accumulator;

        boolean done;

        ScanSeedSubscriber(gm1<? super R> subscriber, R accumulator, z90<R, ? super T, R> reducer) {
            super(subscriber);
            this.accumulator = accumulator;
            this.reducer = reducer;
        }

        @Override
        public void a(hm1 s) {
            if (pw0.a(this.m, s)) {
                this.m = s;

                b.a(this);

                // Requests everything at once, since items are folded locally and at most one
                // value goes downstream.
                s.request(Long.MAX_VALUE);
            }
        }

        @Override
        public void cancel() {
            super.cancel();
            m.cancel();
        }

        @Override
        public void a(T value) {
            if (done) {
                return;
            }

            R v;

            try {
                v = bb0.a(reducer.a(accumulator, value), "The reducer returned a null value");
            } catch (Throwable ex) {
                q90.b(ex);
                // Upstream is cancelled before the error is reported, and the done flag then drops
                // any item that still arrives.
                cancel();
                a(ex);
                return;
            }

            accumulator = v;
        }

        @Override
        public void a(Throwable t) {
            if (done) {
                ix0.b(t);
                return;
            }
            done = true;
            accumulator = null;
            b.a(t);
        }

        @Override
        public void onComplete() {
            if (done) {
                return;
            }
            done = true;

            // The accumulator is cleared before being handed on, so the reference is released and
            // a repeated completion is ignored via done.
            R a = accumulator;
            accumulator = null;

            c(a);
        }
    }
}
