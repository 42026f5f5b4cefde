// Stand-in for the product's IDL order id: the fields that the emit point UID is derived from.
// Not the product's type; a small replacement.
package com.norrerex.idl.cmiOrder;

public final class OrderIdStruct
{
    public ExchangeFirmStruct executingOrGiveUpFirm;
    public String branch;
    public int branchSequenceNumber;
    public String correspondentFirm;
    public String orderDate;
}
