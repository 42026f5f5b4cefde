// Stand-in for the product's price type: a price with a value. Not the product's class.
package com.norrerex.domain.util;

public final class ValuedPrice
{
    private final double value;

    ValuedPrice(double p_value)
    {
        value = p_value;
    }

    public String toString()
    {
        return Double.toString(value);
    }
}
