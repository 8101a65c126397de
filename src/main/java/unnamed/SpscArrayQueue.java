/*
 * A single-producer, single-consumer bounded queue over an AtomicReferenceArray sized to the next
 * power of two. The producer and the consumer each own one ever-growing counter, and mask maps a
 * counter to a slot. A null slot means free, so offer tests slots rather than comparing counters.
 * lazySet publishes elements and indexes in order without full fences. Exactly one thread may call
 * offer and exactly one may call poll.
 */
package unnamed;

import io.reactivex.internal.fuseable.SimplePlainQueue;

import io.reactivex.annotations.Nullable;
import io.reactivex.internal.util.Pow2;

import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SpscArrayQueue<E> extends AtomicReferenceArray<E> implements SimplePlainQueue<E> {
    private static final long serialVersionUID = -1296597691183856449L;

    final int mask; //数组索引范围

    final AtomicLong producerIndex; //生产者已生产的个数

    long producerLimit; //生产请求上限

    final AtomicLong consumerIndex; //消费者已消费的个数

    final int lookAheadStep; //前进步长

    private static final Integer MAX_LOOK_AHEAD_STEP = Integer.getInteger("jctools.spsc.max.lookahead.step", 4096);

    public SpscArrayQueue(int capacity) {
        // Capacity 10 becomes 16 slots with mask 15. lookAheadStep uses the requested capacity, so
        // it is 10/4 = 2, capped by the jctools.spsc.max.lookahead.step property (default 4096).
        super(Pow2.roundToPowerOfTwo(capacity));
        this.mask = length() - 1;
        this.producerIndex = new AtomicLong();
        this.consumerIndex = new AtomicLong();
        this.lookAheadStep = Math.min(capacity / 4, MAX_LOOK_AHEAD_STEP);
    }
    @Override
    public boolean offer(E e) {
        if (e == null) {
            throw new NullPointerException("Null is not a valid element");
        }
        // local load of field to avoid repeated loads after volatile reads
        int mask = this.mask; //索引掩码
        long index = producerIndex.get(); //取出现在的位置（不一定是消费完了索引才+1，所以不一定能在空余范围内插入）
        int offset = calcElementOffset(index, mask); //取索引范围内的位置
        // Below producerLimit the producer writes without checking slots. Past it, it probes
        // lookAheadStep slots ahead, and if that slot is empty it raises the limit to there.
        // Otherwise it checks only the current slot. Example: index 16, step 4, mask 15 probes
        // slot 20 & 15 = 4.
        if(index >= producerLimit) { //如果位置超过了maxindex，则尝试再太进步长
            long lookAheadElementOffset = index+this.lookAheadStep;
            if(lvElement(calcElementOffset(lookAheadElementOffset, mask)) == null) {
                this.producerLimit = lookAheadElementOffset;
            }
            else if(lvElement(offset) != null){
                return false;
            }
        }
        //完成队伍尾定位,尾元素的索引位置
        soElement(offset, e);
        // The element is stored before the index moves, so a reader that sees the new index also
        // finds the element.
        soProducerIndex(index+1);
        return true;
    }
    @Nullable
    @Override
    public E poll() {
        long index = consumerIndex.get();
        int offset = calcElementOffset(index);

        final E e = lvElement(offset);
        if (e == null) {
            return null;
        }
        // The slot is nulled after the consumer index advances. That null is what later tells the
        // producer the slot is free.
        soConsumerIndex(index+1);
        soElement(offset,null);
        return e;
    }

    @Override
    public boolean offer(E e1, E e2) {
        return offer(e1) && offer(e2);
    }

    @Override
    public boolean isEmpty() {
        // Empty when both counters are equal. Under concurrent use the answer may already be out
        // of date when it returns.
        return producerIndex.get() == consumerIndex.get();
    }

    @Override
    public void clear() {
        // Drains by polling until nothing is left, so it acts as a consumer and belongs on the
        // consumer thread.
        while(poll() != null || !isEmpty()) {

        }
    }

    void soProducerIndex(long newIndex){
        producerIndex.lazySet(newIndex);
    }
    void soConsumerIndex(long newIndex){
        consumerIndex.lazySet(newIndex);
    }
    int calcElementOffset(long index){
        return mask & (int)index;
    }
    void soElement(int offset, E e){
        lazySet(offset,e);
    }
    E lvElement(int offset){
        return get(offset);
    }
    int calcElementOffset(long index, int mask){
        return (int)index & mask;
    }
}
