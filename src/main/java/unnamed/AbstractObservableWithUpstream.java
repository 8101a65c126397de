/*
 * Keeps the one upstream source that an Observable subclass reads from. The field is final and set
 * once, and the constructor is package-private, so only classes in this package can extend the
 * class.
 */
package unnamed;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;

/**
 * Base of the operators that wrap one upstream source (RxJava's own is package-private).
 */
abstract class AbstractObservableWithUpstream<T, U> extends Observable<U> {

    protected final ObservableSource<T> source;

    AbstractObservableWithUpstream(ObservableSource<T> source) {
        this.source = source;
    }
}
