package com.priravan.common.struct;

import unnamed.RingQueue;

/**
 * A fixed-size ring queue that drops its oldest element when one more is offered while it is
 * full. The body is {@link RingQueue}; this is its name in the named packages.
 */
public class CircularQueue<T> extends RingQueue<T> {

    public CircularQueue(int capacity) {
        super(capacity);
    }
}
