/*
 * Keeps elements of one checked type in a LinkedBlockingQueue, bounded or not, with blocking,
 * timed and immediate enqueue and dequeue, batch dequeue and moves into another queue. An optional
 * reader runs a task's dequeue() over and over on a daemon thread. stopReader sets a volatile flag
 * and interrupts that thread, and the loop reports its exit so dequeueThread becomes null again.
 * The alarm threshold, default timeout and suspension are volatile fields read on each call, so a
 * change from any thread applies to the next enqueue or dequeue.
 */
package com.norrerex.server.queue;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * An in-memory blocking queue, bounded or not. Timeouts are in seconds: NO_TIMEOUT returns at
 * once, INFINITE_TIMEOUT waits. An async queue's enqueue never waits.
 */
public class TransientServerQueue<E> extends ServerQueue<E>
{
    private final Class<E> type;
    private final String queueName;
    private final int maxQueueDepth;
    private final boolean async;
    private final BlockingQueue<E> queue;
    /**
     * Zero, the starting value, or any negative value means no alarm.
     */
    private volatile int alarmThreshold;
    private volatile boolean clearOnEnqueueFailure;
    /**
     * Starts as INFINITE_TIMEOUT, so enqueue() and dequeue() without a timeout block until they
     * can proceed.
     */
    private volatile int defaultTimeout = INFINITE_TIMEOUT;
    private volatile boolean enqueueSuspended;
    private volatile boolean readerStopRequested;
    private volatile ServerQueueReaderTask<E> readerTask;
    /**
     * Set by startReader before the thread starts and again by the thread itself, and cleared when
     * the loop exits; readerIsStopped reads it.
     */
    private volatile Thread dequeueThread;

    /**
     * Runs the reader task until stopReader(); it ends as well when the task throws.
     */
    private final Runnable readerLoop = new Runnable()
    {
        public void run()
        {
            reportDequeueThreadRunning();
            Exception exit = null;
            try
            {
                // The flag is read only between dequeue calls. If the task is blocked in this
                // queue's dequeue, the interrupt from stopReader comes out as a
                // ServerQueueInterruptedException and ends the loop through the catch.
                while (!readerStopRequested)
                {
                    readerTask.dequeue();
                }
            }
            catch (Exception ex)
            {
                exit = ex;
            }
            reportDequeueThreadExited(exit);
        }
    };

    public TransientServerQueue(Class<E> p_type, String p_queueName, int p_maxQueueDepth, boolean p_async)
    {
        type = p_type;
        queueName = p_queueName;
        maxQueueDepth = p_maxQueueDepth;
        async = p_async;
        // LinkedBlockingQueue rejects a capacity of zero or below with IllegalArgumentException;
        // INFINITE_SIZE gives an unbounded queue.
        queue = p_maxQueueDepth == INFINITE_SIZE ? new LinkedBlockingQueue<E>() : new LinkedBlockingQueue<E>(p_maxQueueDepth);
    }

    public void postInitialize()
    {
    }

    public void postStart()
    {
    }

    public boolean isPersistent()
    {
        return false;
    }

    public void clear()
    {
        queue.clear();
    }

    public boolean enqueue(E element) throws ServerQueueException, IllegalArgumentException
    {
        return enqueue(element, getDefaultTimeout());
    }

    /**
     * False when the element could not be added in time, or enqueue is suspended; a failure to
     * add clears the queue when clearOnEnqueueFailure is set.
     */
    public boolean enqueue(E element, int timeoutInSeconds) throws ServerQueueException, IllegalArgumentException
    {
        // Null fails isInstance, so enqueuing null throws IllegalArgumentException just as a wrong
        // type does.
        if (!type.isInstance(element))
        {
            throw new IllegalArgumentException(msg().add("Cannot enqueue").add("element", element)
                .add("on").add("queue", queueName).add("type", type.getName()).end());
        }
        // Suspension refuses the element without touching the queue, so clearOnEnqueueFailure does
        // not apply here.
        if (enqueueSuspended)
        {
            return false;
        }
        boolean added;
        try
        {
            // An async queue always uses the non-waiting offer, whatever the timeout, so on a full
            // bounded queue it returns false at once.
            if (async || timeoutInSeconds == NO_TIMEOUT)
            {
                added = queue.offer(element);
            }
            else if (timeoutInSeconds == INFINITE_TIMEOUT)
            {
                queue.put(element);
                added = true;
            }
            else
            {
                added = queue.offer(element, timeoutInSeconds, TimeUnit.SECONDS);
            }
        }
        catch (InterruptedException ex)
        {
            throw new ServerQueueInterruptedException(ex);
        }
        if (!added)
        {
            if (clearOnEnqueueFailure)
            {
                clear();
            }
            return false;
        }
        // The check is for equality, so only an add that brings the depth exactly to the threshold
        // alarms: with threshold 5 the add that makes depth 5 logs and the one that makes 6 does
        // not.
        if (hasAlarmThreshold() && queue.size() == alarmThreshold)
        {
            log().alarm(msg().add("Alarm threshold reached:").add(this));
        }
        return true;
    }

    public E dequeue() throws ServerQueueException
    {
        return dequeue(getDefaultTimeout());
    }

    public E dequeue(int timeoutInSeconds) throws ServerQueueException
    {
        return poll(timeoutInSeconds, deadline(timeoutInSeconds));
    }

    public int dequeue(List<E> elements, int maxElements) throws ServerQueueException
    {
        return dequeue(elements, maxElements, getDefaultTimeout());
    }

    public int dequeue(List<E> elements, int maxElements, int timeoutInSeconds) throws ServerQueueException
    {
        return dequeue(elements, 1, maxElements, timeoutInSeconds);
    }

    /**
     * Takes up to maxElements, waiting within the timeout while fewer than minElements are taken.
     */
    public int dequeue(List<E> elements, int minElements, int maxElements, int timeoutInSeconds) throws ServerQueueException
    {
        long deadline = deadline(timeoutInSeconds);
        // Elements already queued are taken first without waiting, up to maxElements.
        int taken = queue.drainTo(elements, maxElements);
        // Waiting is only needed while below minElements. For example, with min 3, max 10 and one
        // element queued, the drain takes 1, the poll waits for a second, and then drainTo may
        // take up to 8 more in one go.
        while (taken < minElements && taken < maxElements)
        {
            // Every poll waits only until the one deadline set on entry, so the timeout bounds the
            // whole call, not each wait.
            E element = poll(timeoutInSeconds, deadline);
            if (element == null)
            {
                break;
            }
            elements.add(element);
            taken += 1 + queue.drainTo(elements, maxElements - taken - 1);
        }
        return taken;
    }

    private static long deadline(int p_timeoutInSeconds)
    {
        return System.nanoTime() + TimeUnit.SECONDS.toNanos(p_timeoutInSeconds);
    }

    private E poll(int p_timeoutInSeconds, long p_deadline) throws ServerQueueInterruptedException
    {
        try
        {
            if (p_timeoutInSeconds == NO_TIMEOUT)
            {
                return queue.poll();
            }
            if (p_timeoutInSeconds == INFINITE_TIMEOUT)
            {
                return queue.take();
            }
            // A deadline already passed gives a wait of zero or less, so the poll returns null at
            // once when nothing is queued.
            return queue.poll(p_deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
        }
        catch (InterruptedException ex)
        {
            // Wrapping the interrupt is how stopReader's interrupt reaches a reader blocked here.
            throw new ServerQueueInterruptedException(ex);
        }
    }

    public int getAlarmThreshold()
    {
        return alarmThreshold;
    }

    public boolean getClearOnEnqueueFailure()
    {
        return clearOnEnqueueFailure;
    }

    public int getDefaultTimeout()
    {
        return defaultTimeout;
    }

    public int getMaxQueueDepth()
    {
        return maxQueueDepth;
    }

    public String getQueueName()
    {
        return queueName;
    }

    public boolean hasAlarmThreshold()
    {
        return alarmThreshold > 0;
    }

    public boolean isEmpty()
    {
        return queue.isEmpty();
    }

    public boolean isFull()
    {
        // An unbounded queue reports full only when it holds Integer.MAX_VALUE elements.
        return queue.remainingCapacity() == 0;
    }

    /**
     * Hands this queue to the task and runs the task's dequeue() in a loop on a thread of its own.
     */
    public void startReader(ServerQueueReaderTask<E> queueReaderTask)
    {
        readerTask = queueReaderTask;
        queueReaderTask.setQueue(this);
        queueReaderTask.setLogger(log());
        // Reset before the thread starts, so a reader started after stopReader does not exit on
        // the old request.
        readerStopRequested = false;
        // A new thread is made on each start, running the same loop; as a daemon it does not keep
        // the JVM running.
        Thread thread = new Thread(getResurrectedTarget(), queueName + "-reader");
        thread.setDaemon(true);
        // Assigned before start so that a stopReader right after startReader already has a thread
        // to interrupt.
        dequeueThread = thread;
        thread.start();
    }

    public void stopReader()
    {
        // The flag is set before the interrupt so the loop sees it once the interrupted dequeue
        // returns. readerIsStopped turns true only after the thread has run
        // reportDequeueThreadExited.
        readerStopRequested = true;
        Thread thread = dequeueThread;
        if (thread != null)
        {
            thread.interrupt();
        }
    }

    public void setAlarmThreshold(int p_alarmThreshold)
    {
        alarmThreshold = p_alarmThreshold;
    }

    public void setClearOnEnqueueFailure(boolean p_clearOnEnqueueFailure)
    {
        clearOnEnqueueFailure = p_clearOnEnqueueFailure;
    }

    public void setDefaultTimeout(int p_defaultTimeout)
    {
        defaultTimeout = p_defaultTimeout;
    }

    /**
     * An in-memory queue keeps nothing across restarts, so the suspension is the same either way.
     */
    public void suspendEnqueue(boolean persistent)
    {
        enqueueSuspended = true;
    }

    public int size()
    {
        return queue.size();
    }

    public void resumeEnqueue()
    {
        enqueueSuspended = false;
    }

    public String toString()
    {
        return getInstumentorInfo();
    }

    /**
     * Nothing is flushed: the queue is in memory only.
     */
    public int getFlushTaskIntervalMillis()
    {
        return 0;
    }

    public void flush()
    {
    }

    public boolean readerIsStopped()
    {
        return dequeueThread == null;
    }

    public Class getType()
    {
        return type;
    }

    public E peek()
    {
        return queue.peek();
    }

    public void peekMultiple(List<E> elements, int maxElements)
    {
        // The elements stay in the queue. The LinkedBlockingQueue iterator is weakly consistent,
        // so concurrent changes do not throw but may or may not be seen.
        Iterator<E> iter = queue.iterator();
        for (int i = 0; i < maxElements && iter.hasNext(); ++i)
        {
            elements.add(iter.next());
        }
    }

    public void reportDequeueThreadRunning()
    {
        reportDequeueThreadRunning(Thread.currentThread());
    }

    public void reportDequeueThreadRunning(Thread p_dequeueThread)
    {
        dequeueThread = p_dequeueThread;
        log().info(msg().add("Reader running").add("queue", queueName).add("thread", p_dequeueThread.getName()));
    }

    public void reportDequeueThreadExited(Exception exception)
    {
        dequeueThread = null;
        // An exception during a requested stop, such as the interrupt, is logged as a normal stop;
        // only an exit without a stop request raises an alarm.
        if (exception == null || readerStopRequested)
        {
            log().info(msg().add("Reader stopped").add("queue", queueName));
        }
        else
        {
            log().alarm(msg().add("Reader exited").add("queue", queueName).add(exception, true));
        }
    }

    public Thread getDequeueThread()
    {
        return dequeueThread;
    }

    public String getInstumentorInfo()
    {
        return msg().add("queue", queueName).add("type", type.getName()).add("depth", queue.size())
            .add("maxDepth", maxQueueDepth).add("alarmThreshold", alarmThreshold).end();
    }

    /**
     * Moves elements, oldest first, while the other queue takes them without waiting.
     */
    public int drainTo(ServerQueue<E> queueToFill, int maxElements) throws ServerQueueException
    {
        int moved = 0;
        // Each element is peeked, offered to the other queue without waiting, and removed here
        // only after that queue has taken it. An element the other queue refuses therefore stays
        // here and ends the move, with the order kept.
        for (E element = queue.peek(); moved < maxElements && element != null; element = queue.peek())
        {
            if (!queueToFill.enqueue(element, NO_TIMEOUT))
            {
                break;
            }
            queue.remove(element);
            ++moved;
        }
        return moved;
    }

    /**
     * The reader loop, to run again on a new thread once the reader thread has died.
     */
    public Runnable getResurrectedTarget()
    {
        return readerLoop;
    }
}
