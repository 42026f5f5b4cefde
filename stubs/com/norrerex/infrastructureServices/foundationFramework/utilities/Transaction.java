// Stand-in for the host's transaction utility: one transaction per thread, which nests by depth.
// Not the host's class; a small replacement with no resources behind it.
package com.norrerex.infrastructureServices.foundationFramework.utilities;

public final class Transaction
{
    private static final ThreadLocal<int[]> depth = ThreadLocal.withInitial(() -> new int[1]);

    private Transaction()
    {
    }

    public static boolean inTransaction()
    {
        return depth.get()[0] > 0;
    }

    public static void startTransaction()
    {
        depth.get()[0]++;
    }

    /**
     * Ends the innermost transaction; false when there was none to commit.
     */
    public static boolean commit()
    {
        if (!inTransaction())
        {
            return false;
        }
        depth.get()[0]--;
        return true;
    }

    public static void rollback()
    {
        if (inTransaction())
        {
            depth.get()[0]--;
        }
    }
}
