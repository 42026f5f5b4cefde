/*
 * Work unit for a queue reader: it is given its queue and logger, then its dequeue runs.
 */
package com.norrerex.server.queue;

import com.norrerex.server.logger.Logger;

public interface ServerQueueReaderTask<E>
{
    void setQueue( ServerQueue<E> queue );
    void dequeue() throws InterruptedException, ServerQueueInterruptedException, ServerQueueException;
    void setLogger(Logger logger);
}
