/*
 * Named lifecycle states for tasks, from pending through running to finished, failed or canceled.
 */
package com.zero.support.core.task;

public enum Status {
    PENDING,
    ENQUEUED,
    RUNNING,
    PROGRESS,
    FINISHED,
    COMPLETED,
    FAILED,
    CANCELED,
}
