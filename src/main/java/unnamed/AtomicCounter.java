/*
 * Holds one AtomicLong counter, in a class that extends CacheLinePadding.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicLong;

class AtomicCounter extends CacheLinePadding {

    final AtomicLong counter = new AtomicLong();

}
