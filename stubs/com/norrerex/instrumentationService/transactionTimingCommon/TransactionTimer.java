// Stand-in for the host's transaction timer: keeps a per-thread entity id, gives each
// registered transaction name a stable registry id, and records and logs each event sent to it
// (getEvents lists them) instead of sending it to a timing monitor. Not the host's class.
package com.norrerex.instrumentationService.transactionTimingCommon;

import com.norrerex.infrastructureServices.foundationFramework.utilities.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class TransactionTimer
{
    public record Event(long registryId, long uid, int eventType)
    {
    }

    private final String name;
    private final ThreadLocal<Long> entityId = ThreadLocal.withInitial(() -> 0L);
    private final Map<String, Long> registryIds = new ConcurrentHashMap<String, Long>();
    private final AtomicLong nextRegistryId = new AtomicLong();
    private final List<Event> events = new CopyOnWriteArrayList<Event>();

    public TransactionTimer(String p_name)
    {
        name = p_name;
    }

    public long getEntityID()
    {
        return entityId.get();
    }

    public void setEntityID(long p_id)
    {
        entityId.set(p_id);
    }

    public long registerTransactionIdentifier(String p_name)
    {
        return registryIds.computeIfAbsent(p_name, n -> nextRegistryId.incrementAndGet());
    }

    public void sendTransactionMethodEvent(long p_registryId, long p_uid, int p_eventType)
    {
        events.add(new Event(p_registryId, p_uid, p_eventType));
        Log.debug("TransactionTimer " + name + ": registryId=" + p_registryId + " uid=" + p_uid
            + " eventType=" + p_eventType);
    }

    public List<Event> getEvents()
    {
        return new ArrayList<Event>(events);
    }
}
