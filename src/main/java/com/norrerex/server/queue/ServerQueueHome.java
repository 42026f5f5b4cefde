/*
 * Creates transient queues by element class and name, with an optional maximum depth, and finds or
 * removes them by name.
 */
package com.norrerex.server.queue;

public interface ServerQueueHome
{
    String HOME_NAME = "ServerQueueHome";
    <E> ServerQueue<E> createTransient(Class<E> queueType, String queueName, boolean async) throws ServerQueueException;
    <E> ServerQueue<E> createTransient(Class<E> queueType, String queueName, int maxDepth, boolean async) throws ServerQueueException;
    <E> ServerQueue<E> find(Class<E> queueType, String queueName);
    void remove(String queueName);
}
