package unnamed;

/**
 * The work-in-progress layer of the queue-drain chain that CacheLinePadding pads (RxJava's own is
 * package-private).
 */
class QueueDrainSubscriberWip {
}
