/*
 * Before each test, starts a server whose only home between DIFConfigHome and DIFLastHome is
 * ServerQueueHome, so each test gets a fresh home. The tests exercise transient queues made
 * through that home: lookup by name and element type, FIFO order, type and null checks, a reader
 * task on its own thread, capacity and timeouts, suspended enqueue, batch dequeue, peeking,
 * draining and interruption.
 */
package com.norrerex.server.queue;

import com.norrerex.infrastructureServices.foundationFramework.HomeFactory;
import com.norrerex.server.dependencyFramework.ServerRun;
import com.norrerex.server.logger.Logger;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class ServerQueueHomeTest
{
    private static final String CONFIG = ServerRun.CONFIG_HOME + """
        processName=QueueTest
        homes=DIFConfigHome,ServerQueueHome,DIFLastHome
        ServerQueueHome.class=com.norrerex.server.queue.ServerQueueHomeImpl
        """;

    private ServerQueueHome home;

    @BeforeEach
    void start() throws Exception
    {
        ServerRun.run(CONFIG);
        home = (ServerQueueHome) HomeFactory.getInstance().findHome(ServerQueueHome.HOME_NAME);
    }

    private static void waitFor(java.util.function.BooleanSupplier p_condition) throws InterruptedException
    {
        // Polls every 10 ms up to 500 times, about five seconds, then asserts, so a condition that
        // never holds fails the test instead of hanging it.
        for (int i = 0; i < 500 && !p_condition.getAsBoolean(); ++i)
        {
            Thread.sleep(10);
        }
        assertTrue(p_condition.getAsBoolean());
    }

    /**
     * Takes one element a call and keeps it.
     */
    static class Collector implements ServerQueueReaderTask<String>
    {
        /**
         * The reader thread adds elements while the test thread reads them, hence the
         * copy-on-write list.
         */
        final List<String> received = new CopyOnWriteArrayList<String>();
        ServerQueue<String> queue;
        Logger logger;

        public void setQueue(ServerQueue<String> p_queue)
        {
            queue = p_queue;
        }

        public void dequeue() throws ServerQueueException
        {
            received.add(queue.dequeue());
        }

        public void setLogger(Logger p_logger)
        {
            logger = p_logger;
        }
    }

    @Test
    void queueMadeThroughTheHomeIsFoundByNameAndTypeAndCarriesElementsInOrder() throws Exception
    {
        ServerQueue<String> queue = home.createTransient(String.class, "orders", false);
        assertSame(queue, home.find(String.class, "orders"));
        // find needs both the name and the element type to match.
        assertNull(home.find(Integer.class, "orders"));
        assertNull(home.find(String.class, "unknown"));
        assertFalse(queue.isPersistent());
        assertTrue(queue.enqueue("a") && queue.enqueue("b") && queue.enqueue("c"));
        assertEquals("a", queue.peek());
        assertEquals(List.of("a", "b", "c"), List.of(queue.dequeue(), queue.dequeue(), queue.dequeue()));
        // With NO_TIMEOUT, an empty queue returns null at once.
        assertNull(queue.dequeue(ServerQueue.NO_TIMEOUT));
        // A queue made without a capacity reports maxDepth(-1).
        assertTrue(queue.toString().contains("queue(orders) type(java.lang.String) depth(0) maxDepth(-1)"), queue.toString());

        // The raw reference gets past the compile-time type check, so this checks the runtime
        // check.
        ServerQueue raw = queue;
        assertThrows(IllegalArgumentException.class, () -> raw.enqueue(Integer.valueOf(1)));
        assertThrows(IllegalArgumentException.class, () -> queue.enqueue(null));

        home.remove("orders");
        assertNull(home.find(String.class, "orders"));
    }

    @Test
    void readerTaskReceivesEveryElementUntilStopped() throws Exception
    {
        ServerQueue<String> queue = home.createTransient(String.class, "reader", 10, false);
        Collector collector = new Collector();
        // startReader hands the task the queue and a logger. The dequeue thread is a daemon, so it
        // does not keep the JVM running.
        queue.startReader(collector);
        assertSame(queue, collector.queue);
        assertTrue(collector.logger != null);
        for (int i = 0; i < 5; ++i)
        {
            queue.enqueue("m" + i);
        }
        waitFor(() -> collector.received.size() == 5);
        assertEquals(List.of("m0", "m1", "m2", "m3", "m4"), collector.received);
        assertFalse(queue.readerIsStopped());
        assertTrue(queue.getDequeueThread().isDaemon());

        // After stopping, the thread reference is cleared and a new element stays queued: the size
        // is 1.
        queue.stopReader();
        waitFor(queue::readerIsStopped);
        assertNull(queue.getDequeueThread());
        queue.enqueue("late");
        assertEquals(1, queue.size());
    }

    @Test
    void fullOrSuspendedQueueRefusesEnqueue() throws Exception
    {
        // Capacity 2.
        ServerQueue<String> queue = home.createTransient(String.class, "bounded", 2, false);
        assertTrue(queue.enqueue("a", ServerQueue.NO_TIMEOUT) && queue.enqueue("b", ServerQueue.NO_TIMEOUT));
        assertTrue(queue.isFull());
        // With NO_TIMEOUT, a full queue refuses at once.
        assertFalse(queue.enqueue("c", ServerQueue.NO_TIMEOUT));
        long started = System.nanoTime();
        // A timeout of 1 waits about a second before refusing, as the check of at least
        // 900,000,000 ns shows.
        assertFalse(queue.enqueue("c", 1));
        assertTrue(System.nanoTime() - started >= 900_000_000L);
        assertEquals(2, queue.size());
        // After this, a failed enqueue also empties the queue.
        queue.setClearOnEnqueueFailure(true);
        assertFalse(queue.enqueue("c", ServerQueue.NO_TIMEOUT));
        assertTrue(queue.isEmpty());

        // While enqueue is suspended, enqueue returns false until resumeEnqueue.
        queue.suspendEnqueue(false);
        assertFalse(queue.enqueue("d"));
        queue.resumeEnqueue();
        assertTrue(queue.enqueue("d"));

        ServerQueue<String> async = home.createTransient(String.class, "async", 1, true);
        assertTrue(async.enqueue("a"));
        // With capacity 1 and the last flag true, even an INFINITE_TIMEOUT enqueue on a full queue
        // returns false.
        assertFalse(async.enqueue("b", ServerQueue.INFINITE_TIMEOUT));
    }

    @Test
    void batchDequeueAndDrainRespectTheirBounds() throws Exception
    {
        ServerQueue<String> queue = home.createTransient(String.class, "batch", false);
        for (String s : new String[] { "a", "b", "c", "d", "e" })
        {
            queue.enqueue(s);
        }
        List<String> taken = new ArrayList<String>();
        // Appends at most 2 elements to the list and returns how many it took.
        assertEquals(2, queue.dequeue(taken, 2));
        assertEquals(List.of("a", "b"), taken);
        List<String> peeked = new ArrayList<String>();
        // Peeking leaves c and d in place, as the next dequeue shows.
        queue.peekMultiple(peeked, 2);
        assertEquals(List.of("c", "d"), peeked);

        long started = System.nanoTime();
        // Only three elements remain, so the call returns 3 after waiting about a second for the
        // rest.
        assertEquals(3, queue.dequeue(taken, 5, 10, 1));
        assertTrue(System.nanoTime() - started >= 900_000_000L);
        assertEquals(List.of("a", "b", "c", "d", "e"), taken);
        assertEquals(0, queue.dequeue(taken, 3, ServerQueue.NO_TIMEOUT));

        ServerQueue<String> target = home.createTransient(String.class, "target", 2, false);
        queue.enqueue("x");
        queue.enqueue("y");
        queue.enqueue("z");
        // target has capacity 2. The first drain moves x, and the second moves only y because
        // target is then full, leaving z in the queue.
        assertEquals(1, queue.drainTo(target, 1));
        assertEquals(1, queue.drainTo(target, 5));
        assertEquals(List.of("x", "y"), List.of(target.dequeue(), target.dequeue()));
        assertEquals("z", queue.dequeue());

        // With the interrupt flag set, a blocking dequeue throws ServerQueueInterruptedException.
        Thread.currentThread().interrupt();
        assertThrows(ServerQueueInterruptedException.class, () -> queue.dequeue(ServerQueue.INFINITE_TIMEOUT));
    }
}
