// Stand-in for the host's id service: hands out increasing numbers. Not the host's class.
package com.norrerex.infrastructureServices.foundationFramework;

import java.util.concurrent.atomic.AtomicLong;

public class IdService
{
    private final AtomicLong next = new AtomicLong();

    public long getNextUUIDFromBlock()
    {
        return next.incrementAndGet();
    }
}
