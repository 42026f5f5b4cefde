// Stand-in for the product's IDL firm id held by an order id. Not the product's type.
package com.norrerex.idl.cmiOrder;

public final class ExchangeFirmStruct
{
    public String exchange;
    public String firmNumber;
}
