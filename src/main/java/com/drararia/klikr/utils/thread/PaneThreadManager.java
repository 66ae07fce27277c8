/*
 * Process-wide holder of a two-thread pool that runs submitted Runnables. getInstance creates the
 * single instance lazily with double-checked locking.
 */
package com.drararia.klikr.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PaneThreadManager {
    private final ExecutorService pool=Executors.newFixedThreadPool(2);
    private static PaneThreadManager mInstance;
    private PaneThreadManager(){};

    public static PaneThreadManager getInstance(){
        if (mInstance==null){
            synchronized (PaneThreadManager.class){
                if (mInstance==null){
                    mInstance=new PaneThreadManager();
                }
            }
        }
        return mInstance;
    }

    public void shutDown(){
        pool.shutdown();
    }

    public void start(Runnable runnable){
        // After shutDown, start drops the runnable rather than letting submit throw
        // RejectedExecutionException.
        if (!pool.isShutdown()){
            pool.submit(runnable);
        }
    }

}
