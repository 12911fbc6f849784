package com.amap.flutter.map.task;

/**
 * A piece of blocking work, such as a search over the network, run by TaskExecutor.
 */
public abstract class Task implements Runnable {

    protected abstract void doTask();

    @Override
    public void run() {
        doTask();
    }
}
