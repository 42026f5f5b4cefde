// Stand-in for the product's price factory. Not the product's class; a small replacement.
package com.norrerex.domain.util;

public final class PriceFactory
{
    private PriceFactory()
    {
    }

    public static ValuedPrice createValuedPrice(double p_value)
    {
        return new ValuedPrice(p_value);
    }
}
