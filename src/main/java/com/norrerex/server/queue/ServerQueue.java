/*
 * Abstract contract for a named queue of elements of type E. It covers single and batch enqueue
 * and dequeue with optional timeouts in seconds, peeking, depth and alarm-threshold settings,
 * suspending and resuming enqueue, and flushing. Consumption can run through a
 * ServerQueueReaderTask handed to startReader, whose setQueue and dequeue methods let that task
 * bind to a queue and pull from it. The dequeue thread is reported through the report methods and
 * read back with getDequeueThread. Every member here is abstract, so all behavior lives in
 * subclasses.
 */
package com.norrerex.server.queue;

import com.norrerex.server.dependencyFramework.DIFBObject;

import java.util.List;

public abstract class ServerQueue<E> extends DIFBObject 
{
    /**
     * INFINITE_SIZE and INFINITE_TIMEOUT share the value -1 while NO_TIMEOUT is 0, so a timeout
     * argument of 0 and one of -1 are distinct sentinels.
     */
    public static final int INFINITE_SIZE          = -1;
    public static final int NO_TIMEOUT             = 0;
    public static final int INFINITE_TIMEOUT       = -1;

    public abstract boolean isPersistent();
    public abstract void clear();
    public abstract boolean enqueue(E element) throws ServerQueueException, IllegalArgumentException;
    public abstract boolean enqueue(E element, int timeoutInSeconds) throws ServerQueueException, IllegalArgumentException;
    public abstract E dequeue() throws ServerQueueException;
    public abstract E dequeue(int timeoutInSeconds) throws ServerQueueException;
    /**
     * The list forms add into a list the caller supplies instead of returning an element, are
     * bounded by maxElements, and in the four-argument form also take minElements; each returns an
     * int.
     */
    public abstract int dequeue(List<E> elements, int maxElements) throws ServerQueueException;
    public abstract int dequeue(List<E> elements, int maxElements, int timeoutInSeconds) throws ServerQueueException;
    public abstract int dequeue(List<E> elements, int minElements, int maxElements, int timeoutInSeconds) throws ServerQueueException;
    public abstract int getAlarmThreshold();
    public abstract boolean getClearOnEnqueueFailure();
    public abstract int getDefaultTimeout();
    public abstract int getMaxQueueDepth();
    public abstract String getQueueName();
    public abstract boolean hasAlarmThreshold();
    public abstract boolean isEmpty() throws ServerQueueException;
    public abstract boolean isFull() throws ServerQueueException;
    public abstract void startReader(ServerQueueReaderTask<E> queueReaderTask);
    public abstract void stopReader();
    public abstract void setAlarmThreshold(int alarmThreshold);
    public abstract void setClearOnEnqueueFailure(boolean clearOnEnqueueFailure);
    public abstract void setDefaultTimeout(int defaultTimeout);
    public abstract void suspendEnqueue(boolean persistent);
    public abstract int size();
    public abstract void resumeEnqueue();
    public abstract String toString();

    public abstract int getFlushTaskIntervalMillis();

    public abstract void flush();

    /**
     * Return whether or not the reader task as stopped.
     * @return true if the reader is stopped, false if not stopped
     */
    public abstract boolean readerIsStopped();

    public abstract Class getType();

    public abstract E peek() throws ServerQueueException;
    public abstract void peekMultiple(List<E> elements, int maxElements) throws ServerQueueException;
    public abstract void reportDequeueThreadRunning();
    public abstract void reportDequeueThreadRunning(Thread dequeueThread);
    public abstract void reportDequeueThreadExited(Exception exception);
    public abstract Thread getDequeueThread();

    public abstract String getInstumentorInfo();

    /**
     * The target must hold the same element type E, and at most maxElements is the bound passed
     * along.
     */
    public abstract int drainTo( ServerQueue<E> queueToFill, int maxElements ) throws ServerQueueException;
    public abstract Runnable getResurrectedTarget();
}
