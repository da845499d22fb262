package com.mars.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Working replacement for the maker's utility library (com.mars.util): a background thread pool.
 */
public class MThreadManager {

    private static final MThreadManager instance = new MThreadManager();

    private final ExecutorService pool = Executors.newFixedThreadPool(3);

    public static MThreadManager getInstant() {
        return instance;
    }

    public void run(Runnable task) {
        pool.execute(task);
    }
}
