package com.norrerex.server.transactionTiming;

import com.norrerex.domain.util.DateWrapper;
import com.norrerex.infrastructureServices.foundationFramework.FoundationFramework;
import com.norrerex.infrastructureServices.foundationFramework.utilities.Log;
import com.norrerex.infrastructureServices.instrumentationService.EntityID;
import com.norrerex.instrumentationService.transactionTimingCommon.TransactionTimer;

import java.util.concurrent.atomic.AtomicReference;

/**
 * This class is the main api point for messaging to monitors.
 * Each EmitPoint is essentially a span of time which starts and becomes active by calling the "enter()" method
 * and ends when the "exit()" method is called
 */

public class EmitPoint
{
    private String					name;
    private AtomicReference<EmitPointConfiguration>   		config = new AtomicReference<EmitPointConfiguration>();
    /**
     * Shared timers fetched once when the class loads; each point uses one or the other according
     * to its configuration.
     */
    private static  TransactionTimer localTimer;
    private static  TransactionTimer normalTimer;
    /**
     * Stays -1 unless the system property holds a valid short; if it is not positive, UIDs are
     * built from the id service instead of the time of day.
     */
    private static short serverTransactionTTESourceNumber = -1;

    static
    {
        localTimer = FoundationFramework.getInstance().getInstrumentationService().getTransactionTimerFactory().getLocalTransactionTimer();
        normalTimer = FoundationFramework.getInstance().getInstrumentationService().getTransactionTimerFactory().getRemoteTransactionTimer();
        //User can overwrite this source number by setting the following system property
        String serverTransactionTTESourceNumberStr = System.getProperty("ServerTransactionTTESourceNumber");
        if (serverTransactionTTESourceNumberStr != null) {
            try {
                // A value that fails to parse is logged and the field keeps -1, whatever the log
                // text says.
                serverTransactionTTESourceNumber = Short.parseShort(serverTransactionTTESourceNumberStr);
            } catch (NumberFormatException nfe) {
                Log.alarm("NumberFormatException>> while parsing the ServerTransactionTTESourceNumber for value of: "+ serverTransactionTTESourceNumberStr+". Using the default value of 10000");
            }
        }
    }

    /**
     * Constructs an emit point with the given name.
     * The type of the emit point will take on the default which is established by the Runtime
     * parameter, <b>EmitPoint.default.isNormal</b>.
     *
     */
    public EmitPoint( String name )
    {
        this.name = name;
    }

    /**
     * Constructs an emit point with the given name and state.
     * The type of the emit point will take on the default which is established by the Runtime
     * parameter, <b>EmitPoint.default.isNormal<b>.
     *
     */
    public EmitPoint( String name, boolean isOn )
    {
        // Overwrites the on/off flag of the shared configuration for this name, so every EmitPoint
        // with the same name sees the change.
        this( name );
        EmitPointConfiguration cfg = getConfig();
        cfg.setOn( isOn );
    }

    /**
     * This method sets the configuration object in the emitpoint based on the
     * specified emitpoint name.
     */
    private void init()
    {
        EmitPointConfiguration configuration = EmitPointConfigurationRegistry.getInstance().lookup( name );
        config.set( configuration );
    }

    /**
     * This method returns the configuration object associated with this emitpoint
     */
    private EmitPointConfiguration getConfig()
    {
        // Double-checked lazy load: the registry is first consulted on first use, not in the
        // constructor, and the lock on the reference keeps threads from racing through init.
        if ( config.get() == null )
        {
            synchronized( config )
            {
                if ( config.get() == null )
                {
                    init();
                }
            }
        }
        return config.get();
    }

    /**
     * This method marks the begin of this emit point execution. The emit point
     * must be turned on for this method to do anything.
     */
    public void enter()
    {
        if ( getConfig().isOn() )
        {
            EmitPointContext ctx = getCallContext();
            // Event type 0 marks entry; exit sends 1 for normal end and 2 for end with exception.
            generateEvent( ctx.getUID(), 0 );
        }
    }

    private static boolean isCallBeingTracked( long uid ) {
        // A UID whose transaction number is 0 counts as untracked.
        return EntityID.getTransactionNumber(uid) != 0;
    }

    private void generateEvent( long uid, int eventType )
    {
        // Track call if track all calls set(isTrackOnlyIfUIDSet=false) or
        // UID is set and track only specified call flag is set true(isTrackOnlyIfUIDSet=true)
        EmitPointConfiguration config = getConfig();
        // Event is sent when tracking all calls, or when tracking only set UIDs and this UID
        // carries a non-zero transaction number.
        boolean trackAllMsgs = !config.getIsTrackOnlyIfUIDSet();
        boolean trackOnlyIfTransactionIdIsSet = isCallBeingTracked(uid) && config.getIsTrackOnlyIfUIDSet();

        // If booleans for tracking calls are set, send the transaction timing event
        if(trackAllMsgs || trackOnlyIfTransactionIdIsSet) {
            getTransactionTimer().sendTransactionMethodEvent( config.getRegistryID(), uid, eventType );
        }
    }

    /**
     * This method marks the begin of this emit point execution and it detects that
     * TTE infrastructure context was used to figure out that the call originates on client side(EmitPointContext.restoreFromInfraContext=true)
     * The emit point must be turned on for this method to do anything.
     */
    public void enterRemoteCall()
    {
        if ( getConfig().isOn() )
        {
            EmitPointContext ctx = getCallContext();
            // push the uid into the infrastructure context
            ctx.setToInfraContext();
            generateEvent( ctx.getUID(), 0 );
        }
    }

    private TransactionTimer getTransactionTimer()
    {
        EmitPointConfiguration config = getConfig();
        return config.isLocal() ? localTimer : normalTimer;
    }

    /**
     * This method marks the end of this emit point execution.  If there was an exception when completing the emit point execution
     * the parameter useExitWithException should be set to 'true'.
     * The emit point must be turned on for this method to do anything.
     */
    public void exit( boolean useExitWithException )
    {
        if ( getConfig().isOn() )
        {
            EmitPointContext ctx = getCallContext();
            generateEvent( ctx.getUID(), useExitWithException ?  2 :  1 );
        }
    }

    public EmitPointContext makeCopyOfThreadContext()
    {
        if ( getConfig().isOn() )
        {
            EmitPointContext ctx = EmitPointContext.getThreadContext();
            // Returns null instead of a copy when the current UID is untracked.
            return( isCallBeingTracked(ctx.getUID()) ? ctx.saveContext() : null );
        }
        return null;
    }
    
    /**
     * Make a copy of the EmitPointContext in case something other
     * than an EmitPoint needs it.
     * @return a copy of the EmitPointContext or null if not needed.
     */
    public static EmitPointContext createCopyOfThreadContext() {
        EmitPointContext ctx = EmitPointContext.getThreadContext();
        return( isCallBeingTracked(ctx.getUID()) ? ctx.saveContext() : null );
    }

    private static EmitPointContext getCallContext()
    {
        EmitPointContext ctx = EmitPointContext.getThreadContext();
        // Pulls the UID from the infrastructure context only while the flag is set; generateUID
        // clears it so a generated UID is not overwritten.
        if ( ctx.getRestoreFromInfraContext() )
            ctx.restoreFromInfraContext();
        return ctx;
    }

    /*
     * user should check emit point status before generating the uid, it is not checked here
     */
    public static void createTransactionIdIfRequired()
    {
        EmitPointContext ctx = getCallContext();
        if (ctx.getUID() == 0)
            generateUID();
    }

    private static void generateUID()
    {
        try
        {
        	//Set the thread id before the Id is generated
        	setThreadID();

        	//Generate a locally unique 30 bit transaction number
        	long id=0;
        	// 2^30, so transaction numbers fit in 30 bits; e.g. 1073741825 % this = 1.
        	long max_txn_id	=	1073741824L;
        	if (serverTransactionTTESourceNumber>0){
        		//If we have a value set for the source, we will generate the transaction number based on the time of day
        		long txn_id = DateWrapper.getMillisAfterMidnight() % max_txn_id;
        		id   = EntityID.createID((short)0, serverTransactionTTESourceNumber, txn_id);	
        	}
        	else{
        		//If we do not have a source set for TTE, we will generate it based on the blockid service
        		long txn_id = FoundationFramework.getInstance().getIdService().getNextUUIDFromBlock() % max_txn_id;
	            //A transaction number of 0 is not tracked, so draw once more
	            if (txn_id==0)
	            	txn_id = FoundationFramework.getInstance().getIdService().getNextUUIDFromBlock() % max_txn_id;
	            id   = EntityID.createID((short)0, (short)16000, txn_id);  
        	}

            EmitPointContext.getThreadContext().setUID( id );
            EmitPointContext.getThreadContext().setRestoreFromInfraContext( false );
        }
        catch( Exception e )
        {
            Log.exception( "Exception caught in setting emit point uid.", e );
        }
    }

    

    /**
     * clears the generated UID. Also clears the server specific info.
     * This method does not return the generated UID.
     *
     */
    public static void clearGeneratedUID()
    {
        EmitPointContext ctx = EmitPointContext.getThreadContext();
        // Clearing the server-specific part first rewrites the element id into the old UID, which
        // is then replaced by 0.
        ctx.setServerSpecificInformation( 0 );
        ctx.setUID( 0L );
        // Re-enables pulling the UID from the infrastructure context on the next call.
        ctx.setRestoreFromInfraContext( true );
    }

    /**
     * Sets the server specific portion of the UID for the emit point. The elemenetId part of the UID
     * that is destined for TTE.
     * Returns the old value of the serverSpecific part of the UID.
     */
    static public int setServerSpecificInformation( int val )
    {
        EmitPointContext ctx = getCallContext();
        return ctx.setServerSpecificInformation( val );
    }

    public static void setThreadID( )
    {
       EmitPointContext ctx = EmitPointContext.getThreadContext();
       ctx.setThreadId();
    }


    public static void setContext( EmitPointContext ctx )
    {
        EmitPointContext epCtx = EmitPointContext.getThreadContext();
        epCtx.setContext( ctx );
    }


    /**
     * Resets the emit point context. UID is set to 0.
     */
    public static void resetContext()
    {
        EmitPointContext ctx = EmitPointContext.getThreadContext();
        ctx.setUID( 0 );
    }

    /**
     * Returns a copy of the emit point context. If the emit point context does not have
     * necessary information like UID, then null is returned.
     */
    public static EmitPointContext saveThreadContext()
    {
        EmitPointContext ctx = EmitPointContext.getThreadContext();
        return isCallBeingTracked(ctx.getUID()) ? ctx.saveContext() : null;
    }

    /**
     * returns the server specific information.
     */
    static public int getServerSpecificInformation()
    {
        EmitPointContext ctx = getCallContext();
        return ctx.getServerSpecificInformation();
    }


    /**
     * This method marks the begin of this emit point execution with specified
     * uid. The emit point must be turned on for this method to do anything.
     */
    public void enterWithID( long p_uid )
    {
        if ( getConfig().isOn() )
        {
            EmitPointContext ctx = getCallContext();
            // The given UID replaces the thread's UID, so it remains set after the call.
            ctx.setUID( p_uid );
            generateEvent( ctx.getUID(), 0 );
        }
    }

    /**
     * This method marks the end of this emit point execution if it is started
     * with enterWithID() method.
     * @param   useExitWithException should specify whether to end with exception or not
     * @param   p_uid   specifies the uid to be used.
     * The emit point must be turned on for this method to do anything.
     */
    public void exitWithID( boolean useExitWithException, long p_uid )
    {
        if ( getConfig().isOn() )
        {
            EmitPointContext ctx = getCallContext();
            ctx.setUID( p_uid );
            generateEvent( ctx.getUID(), useExitWithException ?  2 :  1 );
        }
    }


}
