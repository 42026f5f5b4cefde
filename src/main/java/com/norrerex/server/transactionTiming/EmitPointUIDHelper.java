/*
 * Gives the calling thread a UID derived from an order id when it does not have one yet, publishes
 * that UID to the infrastructure context and logs it together with the order fields.
 */
package com.norrerex.server.transactionTiming;

import com.norrerex.idl.cmiOrder.OrderIdStruct;
import com.norrerex.infrastructureServices.foundationFramework.utilities.Log;
import com.norrerex.infrastructureServices.instrumentationService.EntityID;

public class EmitPointUIDHelper
{
    public static void generateUID( OrderIdStruct id )
    {
        EmitPointContext ctx = EmitPointContext.getThreadContext();
        // A nonzero uid already on the thread is kept, so repeated calls for the same or a
        // different order leave it unchanged.
        if ( ctx.getUID() == 0 )
        {
            // derive the uid from the order id fields
            StringBuffer buffer = new StringBuffer( 50 );
            buffer.append( id.executingOrGiveUpFirm.exchange );
            buffer.append( id.executingOrGiveUpFirm.firmNumber );
            buffer.append( id.branch );
            buffer.append( id.branchSequenceNumber );
            buffer.append( id.correspondentFirm );
            buffer.append( id.orderDate );
            // The six fields are joined with no separator, and the String hashCode is an int, so
            // the value widened into the long can be negative.
            long uid = buffer.toString().hashCode();
            uid   = EntityID.createID((short)2, (short)0, uid);
            ctx.setUID( uid );
            // publish the uid to the infrastructure context
            ctx.setToInfraContext();
            // The log line lists the uid and then each order field, separated by slashes and
            // enclosed in tildes.
            Log.information("~TTE UID/Exchange/Firm/Branch/BranchSeq/CorrespFirm/OrdDate=" + uid + 
                               "/" + id.executingOrGiveUpFirm.exchange + "/" + id.executingOrGiveUpFirm.firmNumber +
                               "/" + id.branch + "/" + id.branchSequenceNumber + "/" + id.correspondentFirm + "/" + 
                               id.orderDate + "/~");
        }
    }
}
