// Stand-in for the product's date utility. Not the product's class; a small replacement.
package com.norrerex.domain.util;

import java.time.LocalTime;

public final class DateWrapper
{
    private DateWrapper()
    {
    }

    public static long getMillisAfterMidnight()
    {
        return LocalTime.now().toNanoOfDay() / 1000000L;
    }
}
