/*
 * Per-thread holder of a transaction UID plus a server-specific int, which is written into the
 * element-id portion of the UID. Each thread gets its own instance on its first getThreadContext
 * call, seeded from the local transaction timer's entity id. restoreFromInfraContext pulls that id
 * in and setToInfraContext pushes the current uid back out. Copies made by saveContext, setContext
 * and copyContext carry only the uid.
 */
package com.norrerex.server.transactionTiming;

import com.norrerex.infrastructureServices.foundationFramework.FoundationFramework;
import com.norrerex.infrastructureServices.instrumentationService.EntityID;
import com.norrerex.instrumentationService.transactionTimingCommon.TransactionTimer;

public class EmitPointContext
{

    private static ThreadLocal<EmitPointContext> threadLocalContext = new ThreadLocal<EmitPointContext>() 
    {
        // Runs once per thread on its first get, so a thread starts with the timer's entity id if
        // that id is nonzero and with 0 otherwise.
        protected EmitPointContext initialValue() 
        {
            EmitPointContext ctx = new EmitPointContext();
            ctx.restoreFromInfraContext();
            return ctx;
        }
    };

    /**
     * Zero means no UID; EmitPointUIDHelper only builds a new one when this is 0.
     */
    private long uid;

    private int threadId;
    private boolean restoreFromInfraContext = true;
    /**
     * A single static timer is shared by every thread's context and is fetched when the class
     * loads.
     */
    private static TransactionTimer localTransactionTimer = FoundationFramework.getInstance().getInstrumentationService().getTransactionTimerFactory().getLocalTransactionTimer();

    private int serverSpecificInformation;

    public static EmitPointContext getThreadContext()
    {
        return threadLocalContext.get();
    } 

    private TransactionTimer getLocalTransactionTimer()
    {
        return localTransactionTimer;
    }

    public void restoreFromInfraContext()
    {
        long infraUID =  getLocalTransactionTimer().getEntityID();
        // When the timer reports 0, the existing uid is left untouched rather than cleared.
        if(infraUID != 0)
        {
            uid = infraUID;
            // Re-applying the current value writes this thread's server-specific int into the
            // element-id part of the pulled id, which may have arrived carrying a different one.
            setServerSpecificInformation( getServerSpecificInformation() );

        }
    }

    public void setRestoreFromInfraContext( boolean val )
    {
        restoreFromInfraContext = val;
    }

    public void setToInfraContext()
    {
        getLocalTransactionTimer().setEntityID( uid );
    }

    public void setContext( EmitPointContext context )
    {
        // The argument is copied into the calling thread's context, not into this object,
        // whichever instance the call is made on.
        threadLocalContext.get().copyFrom(context);
    }

    public void copyContext( EmitPointContext context )
    {
        // The copy runs the other way from setContext: the calling thread's uid is written into
        // the argument.
        context.copyFrom(threadLocalContext.get());
    }

    /**
     * The uid is the only field copied; serverSpecificInformation, threadId and the restore flag
     * keep their own values.
     */
    private void copyFrom(EmitPointContext emitPointContext)
    {
        // do a field-by-field copy
        this.uid = emitPointContext.uid;
    
    }

    public boolean getRestoreFromInfraContext()
    {
        return restoreFromInfraContext;
    }

    /**
     * @return Returns the uID.
     */
    public long getUID()
    {
        return uid;
    }

    /**
     * @param uid The uid to set.
     */
    public void setUID( long uid)
    {
        this.uid = uid;

    }

    /*
     * internal method not for external user
     */
    public EmitPointContext saveContext()
    {
        // The constructor is used directly instead of the ThreadLocal, so the copy skips the timer
        // seeding and keeps the default restore flag and a server-specific value of 0.
        EmitPointContext ctx = new EmitPointContext();
        ctx.copyFrom( this );
        return ctx;
    }

    public int getThreadId()
    {
        return threadId;
    }

    public void setThreadId()
    {
        // intentionally does nothing
    }

    private void fillServerSpecificInformation()
    {
        // set the element id portion of the uid
        setUID( EntityID.setElementID( getUID(), getServerSpecificInformation()  ) );
    }


    /**
     * Changing the value also rewrites the element-id bits of the current uid through
     * fillServerSpecificInformation, and the old int is returned so the caller can restore it.
     */
    public int setServerSpecificInformation( int value )
    {
        //fill up the server specific portion of the UID as well.
        int prevValue    = serverSpecificInformation;
        serverSpecificInformation = value;
        fillServerSpecificInformation();
        return prevValue;
    }

    public int getServerSpecificInformation()
    {
        return serverSpecificInformation;
    }

}
