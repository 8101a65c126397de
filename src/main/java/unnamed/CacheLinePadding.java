/*
 * Adds fifteen unused volatile longs after QueueDrainSubscriberWip's fields, separating them from
 * fields that subclasses declare.
 */
package unnamed;

class CacheLinePadding extends QueueDrainSubscriberWip
{
    volatile long padding1,padding2,padding3,padding4,padding5,padding6,padding7,padding8;
    volatile long padding9,padding10,padding11,padding12,padding13,padding14,padding15;
}
