package com.galtenor.user.account.util;

/** The app's thread pools (com.galtenor.kxqp.gs.thpool.ThreadPool) under the name the account files import. */
public class ThreadPool extends com.galtenor.kxqp.gs.thpool.ThreadPool {
}
