package com.norrerex.server.queue;

import com.norrerex.server.dependencyFramework.DIFCollectionHome;

/**
 * Makes in-memory queues and keeps them by name.
 */
public class ServerQueueHomeImpl extends DIFCollectionHome<String, ServerQueue> implements ServerQueueHome
{
    public <E> ServerQueue<E> createTransient(Class<E> queueType, String queueName, boolean async) throws ServerQueueException
    {
        return createTransient(queueType, queueName, ServerQueue.INFINITE_SIZE, async);
    }

    /**
     * A queue of the same name replaces the earlier one.
     */
    public <E> ServerQueue<E> createTransient(Class<E> queueType, String queueName, int maxDepth, boolean async) throws ServerQueueException
    {
        ServerQueue<E> queue = new TransientServerQueue<E>(queueType, queueName, maxDepth, async);
        addObject(queueName, queue);
        log().info(msg().add("Created ").add(queue));
        return queue;
    }

    /**
     * The queue of that name when its element type is the one asked for, else null.
     */
    public <E> ServerQueue<E> find(Class<E> queueType, String queueName)
    {
        ServerQueue queue = get(queueName);
        // The element type must be the very class asked for. A supertype or subtype gives null.
        return queue != null && queue.getType() == queueType ? queue : null;
    }

    public void remove(String queueName)
    {
        // The queue leaves the home before its reader is stopped. An unknown name does nothing.
        ServerQueue queue = removeObject(queueName);
        if (queue != null)
        {
            queue.stopReader();
        }
    }

    protected void onInitialize()
    {
    }

    protected void onStart()
    {
    }

    protected void onGoSlave()
    {
    }

    protected void onGoMaster(boolean p_isFailover)
    {
    }
}
