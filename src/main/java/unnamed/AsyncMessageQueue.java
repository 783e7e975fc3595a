/*
 * Buffers messages and hands them, in FIFO order, to one MessageConsumer on a background thread
 * that is started on demand. enqueue adds a message under the msgQueue lock, starts a consumer
 * thread if none is running, and notifies it. The thread polls under the same lock but calls
 * consume outside it, so a slow consumer never blocks producers. After idleTimeout milliseconds
 * with nothing queued, the thread clears consumerThread and exits, so the next enqueue starts a
 * fresh one.
 */
package unnamed;

import java.util.LinkedList;
import java.util.Queue;

public final class AsyncMessageQueue<E> {

    final Queue<E> msgQueue;
    final MessageConsumer<E> consumer;
    /**
     * Only the first consumer thread ever created waits 3000 ms before draining; later restarts
     * begin at once.
     */
    boolean firstRun = true;
    /**
     * Guarded by msgQueue: null means no consumer thread is alive, and only that thread resets it
     * when it exits.
     */
    Thread consumerThread = null;

    int idleTimeout = 17000;

    AsyncMessageQueue(QueueBuilder<E> builder) {
        this.msgQueue = new LinkedList<E>();
        consumer = builder.consumer;
    }

    public final void enqueue(E msg) {
        if (msg == null) {
            return;
        }
        synchronized (msgQueue) {
            msgQueue.offer(msg);
            if (consumerThread == null) {
                consumerThread = new Thread() {
                    @Override
                    public final void run() {
                        Logger2.log("创建消费队列线程");
                        if (firstRun) {
                            firstRun = false;
                            try {
                                sleep(3000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        while (true) {
                            E msg;
                            synchronized (msgQueue) {
                                if (msgQueue.isEmpty()) {
                                    try {
                                        msgQueue.wait(idleTimeout);
                                        // Rechecked because the wait ends on notify, on timeout or
                                        // spuriously; only a still-empty queue ends the thread.
                                        if (msgQueue.isEmpty()) {
                                            consumerThread = null;
                                            return;
                                        }
                                    } catch (InterruptedException e) {
                                        consumerThread = null;
                                        return;
                                    }
                                }
                                msg = msgQueue.poll();
                            }
                            // With no consumer set, messages are still polled and simply dropped.
                            if (consumer != null) {
                                consumer.consume(msg);
                            }
                        }
                    }
                };
                consumerThread.start();
            }
            msgQueue.notify();
        }
    }

    public interface MessageConsumer<E> {
        void consume(E message);
    }

    static final class QueueBuilder<E> {
        MessageConsumer<E> consumer = null;
    }
}
