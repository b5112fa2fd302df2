package com.galtenor.kxqp.thread;

/** com.galtenor.kxqp.executor.BackgroundExecutor under the name its caller imports. */
public class BackgroundExecutor extends com.galtenor.kxqp.executor.BackgroundExecutor {
}
