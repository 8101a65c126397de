package unnamed;

import java.util.concurrent.atomic.AtomicReference;

public final class OnNextWhileSubscriber<T> extends AtomicReference<Subscription> implements h80<T>, Disposable {
    private static final long serialVersionUid = -4403180040475402120L;

    final oa0<? super T> downstream;

    final da0<? super Throwable> onErrorConsumer;

    final x90 onCompleteAction;

    boolean done;

    public OnNextWhileSubscriber(oa0<? super T> downstream, da0<? super Throwable> onErrorConsumer, x90 onCompleteAction) {
        this.downstream = downstream;
        this.onErrorConsumer = onErrorConsumer;
        this.onCompleteAction = onCompleteAction;
    }

    @Override
    public void onSubscribe(Subscription s) {
        if (SubscriptionHelper.c(this, s)) {
            s.request(Long.MAX_VALUE);
        }
    }

    @Override
    public void dispose() {
        SubscriptionHelper.a(this);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        try {
            onCompleteAction.run();
        } catch (Throwable e) {
            Exceptions.b(e);
            RxJavaPlugins.b(e);
        }
    }

    @Override
    public void onNext(T t) {
        if (done) {
            return;
        }
        boolean b;
        try {
            b = downstream.test(t);
        } catch (Throwable ex) {
            Exceptions.b(ex);
            dispose();
            onError(ex);
            return;
        }
        if (!b) {
            dispose();
            onComplete();
        }

    }

    @Override
    public void onError(Throwable t) {
        if (done) {
            RxJavaPlugins.b(t);
            return;
        }
        done = true;
        try {
            onErrorConsumer.accept(t);
        } catch (Throwable ex) {
            Exceptions.b(ex);
            RxJavaPlugins.b(new p90(t, ex));
        }
    }

    @Override
    public boolean isDisposed() {
        return SubscriptionHelper.a(get());
    }
}
