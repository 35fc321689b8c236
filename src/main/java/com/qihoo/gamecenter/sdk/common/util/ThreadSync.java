/*
 * Lets a thread block while a signaled flag is set, until another thread clears it with reset or
 * release; both of these wake all waiters. release also marks the object released for good.
 */
package com.qihoo.gamecenter.sdk.common.util;

public class ThreadSync {
    private boolean signaled;
    private boolean released;

    public ThreadSync() {
        this.signaled = false;
    }

    public synchronized boolean isSignaled() {
        return this.signaled;
    }

    /**
     * Does not notify, since waiters only wait while the flag is set.
     */
    public synchronized void signal() {
        this.signaled = true;
    }

    public synchronized void reset() {
        this.signaled = false;

        this.notifyAll();
    }

    public synchronized void await() {
        while(this.signaled) {
            try {
                this.wait();
            } catch (InterruptedException e) {
                CommonLog.error("ThreadSync", "", e);
            }
        }
    }

    /**
     * Waits at most once: finally clears the flag after the first wake-up or timeout, so the loop
     * exits. A timeout of 0 waits until notified.
     */
    public synchronized void awaitTimeout(long timeout) {
        while(this.signaled) {
            try {
                this.wait(timeout);
            } catch (InterruptedException e) {
                CommonLog.error("ThreadSync", "", e);
            } finally {
                this.signaled = false;
            }
        }
    }

    public synchronized boolean isReleased() {
        return this.released;
    }

    public synchronized void release() {
        this.signaled = false;
        this.released = true;

        this.notifyAll();
    }


}
