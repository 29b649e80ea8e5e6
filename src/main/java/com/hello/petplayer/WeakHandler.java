/*
 * Wraps an Android Handler so that queued work does not keep its owner alive. Each posted runnable
 * is wrapped in a WeakRunnable that holds the real runnable only weakly. The strong references
 * live in a lock-guarded doubly linked list owned by this object, so they last as long as the
 * WeakHandler does and can be collected with it. The inner Handler likewise holds the message
 * callback weakly, with the strong copy kept in a field here. Messages pass straight through; only
 * Runnable posts and removals go through the list.
 */
package com.hello.petplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Objects;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class WeakHandler {
    private final CallbackHandler handler;
    /**
     * Strong reference that keeps the callback alive for this object's lifetime, since the inner
     * handler holds it only weakly.
     */
    private final Handler.Callback callback;
    private Lock lock = new ReentrantLock();
    /**
     * Sentinel head of the list: its runnable is null, it is never unlinked, and new nodes go
     * directly after it.
     */
    final RunnableNode runnableList = new RunnableNode(lock, null);

    /**
     * Without a Looper argument the inner Handler binds to the calling thread's Looper, so these
     * constructors need a thread that has one.
     */
    public WeakHandler() {
        this.callback = null;
        this.handler = new CallbackHandler();
    }

    public WeakHandler(Handler.Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(new WeakReference<Handler.Callback>(callback));
    }

    public WeakHandler(Looper looper) {
        this.callback = null;
        this.handler = new CallbackHandler(looper);
    }

    public WeakHandler(Looper looper, Handler.Callback callback) {
        this.callback = callback;
        this.handler = new CallbackHandler(looper, new WeakReference<Handler.Callback>(callback));
    }

    /**
     * Every post creates a new node, even for a runnable that is already queued, so posting the
     * same runnable twice adds two nodes and two distinct tasks.
     */
    private WeakRunnable wrapRunnable(Runnable r) {
        Objects.requireNonNull(r, "Runnable can't be null");
        RunnableNode node = new RunnableNode(lock, r);
        runnableList.insert(node);
        return node.task;
    }

    public final Looper getLooper() {
        return this.handler.getLooper();
    }

    public final void removeMessages(int what, Object object) {
        this.handler.removeMessages(what, object);
    }

    public final void removeCallbacksAndMessages(Object token) {
        this.handler.removeCallbacksAndMessages(token);
    }

    /**
     * Only the most recently posted node holding this exact runnable instance is unlinked and
     * unqueued; earlier posts of the same runnable stay queued. Nothing happens if no node
     * matches, for example after the task has already run.
     */
    public final void removeCallbacks(Runnable r, Object token) {
        WeakRunnable mRunnable = this.runnableList.removeRunnable(r);
        if (mRunnable != null) {
            this.handler.removeCallbacks(mRunnable, token);
        }

    }

    public final boolean sendEmptyMessage(int what) {
        return this.handler.sendEmptyMessage(what);
    }

    public final boolean sendEmptyMessageDelayed(int what, long delayMillis) {
        return this.handler.sendEmptyMessageDelayed(what, delayMillis);
    }

    public final boolean sendMessage(Message msg) {
        return this.handler.sendMessage(msg);
    }

    public final boolean sendMessageDelayed(Message msg, long delayMillis) {
        return this.handler.sendMessageDelayed(msg, delayMillis);
    }

    public final boolean post(Runnable r) {
        return this.handler.post(this.wrapRunnable(r));
    }

    public final boolean postAtTime(Runnable r, long uptimeMillis) {
        return this.handler.postAtTime(this.wrapRunnable(r), uptimeMillis);
    }

    public final boolean postAtTime(Runnable r, Object token, long uptimeMillis) {
        return this.handler.postAtTime(this.wrapRunnable(r), token, uptimeMillis);
    }

    public final void removeMessages(int what) {
        this.handler.removeMessages(what);
    }

    public final boolean sendEmptyMessageAtTime(int what, long uptimeMillis) {
        return this.handler.sendEmptyMessageAtTime(what, uptimeMillis);
    }

    public final boolean hasMessages(int what, Object object) {
        return this.handler.hasMessages(what, object);
    }

    public final boolean sendMessageAtFrontOfQueue(Message msg) {
        return this.handler.sendMessageAtFrontOfQueue(msg);
    }

    public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
        return this.handler.sendMessageAtTime(msg, uptimeMillis);
    }

    public final boolean postAtFrontOfQueue(Runnable r) {
        return this.handler.postAtFrontOfQueue(this.wrapRunnable(r));
    }

    public final boolean postDelayed(Runnable r, long delayMillis) {
        return this.handler.postDelayed(this.wrapRunnable(r), delayMillis);
    }

    public final void removeCallbacks(Runnable r) {
        WeakRunnable mRunnable = this.runnableList.removeRunnable(r);
        if (mRunnable != null) {
            this.handler.removeCallbacks(mRunnable);
        }

    }

    public final boolean hasMessages(int what) {
        return this.handler.hasMessages(what);
    }

    static class WeakRunnable implements Runnable {
        private final WeakReference<Runnable> runnableRef;
        private final WeakReference<RunnableNode> nodeRef;

        WeakRunnable(WeakReference<Runnable> runnableRef, WeakReference<RunnableNode> nodeRef) {
            this.runnableRef = runnableRef;
            this.nodeRef = nodeRef;
        }

        @Override
        public void run() {
            Runnable runnable = this.runnableRef.get();
            RunnableNode node = this.nodeRef.get();
            if (node != null) {
                node.remove();
            }

            if (null != runnable) {
                runnable.run();
            }

        }
    }

    private static class CallbackHandler extends Handler {
        private final WeakReference<Callback> callbackRef;

        CallbackHandler() {
            this.callbackRef = null;
        }

        CallbackHandler(Looper looper) {
            super(looper);
            this.callbackRef = null;
        }

        CallbackHandler(Looper looper, WeakReference<Callback> callbackRef) {
            super(looper);
            this.callbackRef = callbackRef;
        }

        CallbackHandler(WeakReference<Callback> callbackRef) {
            this.callbackRef = callbackRef;
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message when no callback was given or when the callback has been
            // collected.
            WeakReference<Callback> callbackReference = this.callbackRef;
            if(callbackReference == null) return;

            Callback callback = callbackReference.get();
            if (callback == null) return;
            callback.handleMessage(msg);
        }
    }

    /**
     * List node that holds the runnable strongly and creates its own WeakRunnable, which points
     * back to the node only weakly.
     */
    static class RunnableNode {
        final Runnable runnable;
        final WeakRunnable task;
        Lock lock;
        RunnableNode prev;
        RunnableNode next;

        public RunnableNode(Lock lock, Runnable r) {
            this.runnable = r;
            this.lock = lock;
            // The weak back-reference lets run unlink the node without the queued task keeping the
            // node alive.
            this.task = new WeakRunnable(new WeakReference<>(r), new WeakReference<>(this));
        }

        /**
         * Unlinks this node from its neighbours under the shared lock and returns its task; on a
         * node that is already unlinked it changes nothing.
         */
        public WeakRunnable remove() {
            this.lock.lock();

            try {
                if (this.prev != null) {
                    this.prev.next = this.next;
                }

                if (this.next != null) {
                    this.next.prev = this.prev;
                }

                this.prev = null;
                this.next = null;
            } finally {
                this.lock.unlock();
            }

            return this.task;
        }

        public WeakRunnable removeRunnable(Runnable r) {
            this.lock.lock();

            try {
                // Compares runnables by identity, starting after the head. remove takes the same
                // lock again, which works because a ReentrantLock lets the thread holding it lock
                // again.
                for (RunnableNode node = this.next; node != null; node = node.next) {
                    if (node.runnable == r) {
                        return node.remove();
                    }
                }
            } finally {
                this.lock.unlock();
            }

            return null;
        }

        /**
         * Inserts directly after this node, so the newest post comes first. Example: with head→A,
         * inserting B gives head→B→A, where A.prev is B and B.prev is head.
         */
        public void insert(RunnableNode node) {
            this.lock.lock();

            try {
                if (this.next != null) {
                    this.next.prev = node;
                }

                node.next = this.next;
                this.next = node;
                node.prev = this;
            } finally {
                this.lock.unlock();
            }

        }
    }
}
