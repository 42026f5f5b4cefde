// Stand-in for the host's instrumentation service: packs a transaction timing id into a long,
// a 2-bit type, a 16-bit source, a 16-bit element id and a 30-bit transaction number, from the
// high bits down. Not the host's class; a small replacement.
package com.norrerex.infrastructureServices.instrumentationService;

public final class EntityID
{
    private static final long TXN_MASK = (1L << 30) - 1;
    private static final int ELEMENT_SHIFT = 30;
    private static final long ELEMENT_MASK = 0xFFFFL << ELEMENT_SHIFT;
    private static final int SOURCE_SHIFT = 46;
    private static final int TYPE_SHIFT = 62;

    private EntityID()
    {
    }

    public static long createID(short p_type, short p_source, long p_transactionNumber)
    {
        return ((long) (p_type & 0x3) << TYPE_SHIFT)
            | ((long) (p_source & 0xFFFF) << SOURCE_SHIFT)
            | (p_transactionNumber & TXN_MASK);
    }

    public static long getTransactionNumber(long p_id)
    {
        return p_id & TXN_MASK;
    }

    public static long setElementID(long p_id, int p_elementId)
    {
        return (p_id & ~ELEMENT_MASK) | (((long) p_elementId & 0xFFFF) << ELEMENT_SHIFT);
    }
}
