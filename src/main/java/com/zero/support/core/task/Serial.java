/*
 * Links typed steps into a chain. Each node holds its input and a task class that maps that input
 * to the next node's input type. Passing a parent to the constructor sets that parent's next to
 * the new node.
 */
package com.zero.support.core.task;

public class Serial<X, Y> {
    private final X param;
    private final Serial<?, X> parent;

    private Class<? extends Task<X, Y>> task;
    private Serial<Y, ?> next;


    public Serial(X param, Class<? extends Task<X, Y>> task, Serial<?, X> parent) {
        this.param = param;
        this.task = task;
        this.parent = parent;
        if (parent != null) {
            this.parent.next = this;
        }
    }

    public static <X, Y> Serial<X, Y> create(X x, Class<? extends Task<X, Y>> task) {
        return new Serial<>(x, task, null);
    }

    public void run() {
        Serial serial = this;
        do {
            serial = serial.parent;
        } while (serial != null);
    }
}
