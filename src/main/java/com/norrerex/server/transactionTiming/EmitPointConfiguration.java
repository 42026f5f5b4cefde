package com.norrerex.server.transactionTiming;

import com.norrerex.infrastructureServices.foundationFramework.FoundationFramework;
import com.norrerex.instrumentationService.transactionTimingCommon.TransactionTimer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * This class takes care of the configuration specific aspects of the emit points
 */

class EmitPointConfiguration
{
    /**
     * Shared per-name settings; atomics let flags change at runtime while other threads read them.
     */
    private String name;
    private AtomicBoolean isNormal = new AtomicBoolean();
    private AtomicBoolean isOn     = new AtomicBoolean();
    //Defaulting to "false"
    private AtomicBoolean isTrackOnlyIfUIDSet = new AtomicBoolean(false);
    private long   registryID;

    public EmitPointConfiguration( String name )
    {
        this.name = name;
    }

    public EmitPointConfiguration( String name, boolean isNormal, boolean isOn )
    {
        this( name );
        this.isNormal.set( isNormal );
        this.isOn.set( isOn );
    }

    public String getName()
    {
        return name;
    }

    /**
     * Local is simply the inverse of normal; there is no third type.
     */
    public boolean isLocal()
    {
        return !isNormal.get();
    }

    public boolean isNormal()
    {
        return isNormal.get();
    }

    public boolean isOn()
    {
        return isOn.get();
    }

    public void setOn( boolean val )
    {
        isOn.set( val );
    }

    /**
     * Copies the flags only; name and registryID are left as they are.
     */
    public void updateFrom( EmitPointConfiguration configuration )
    {
        this.isNormal.set( configuration.isNormal.get() );
        this.isOn.set( configuration.isOn.get() );
        this.isTrackOnlyIfUIDSet.set(configuration.getIsTrackOnlyIfUIDSet());
    }

    /**
     * This method takes care of registering the name of the emit point with the
     * monitoring framework.
     */
    public void registerName()
    {
        // if hasn't been registered yet
        if ( registryID == 0 )
        {
            // Registration always uses the remote timer, even for local points.
            TransactionTimer timer = FoundationFramework.getInstance().getInstrumentationService().getTransactionTimerFactory().getRemoteTransactionTimer();
            registryID = timer.registerTransactionIdentifier( name );
        }
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer( 100 );
        buffer.append( "EmitPoint name = " ).append( name );
        buffer.append( ", type = " ).append( isNormal.get() ? "Normal" : "Local" );
        buffer.append( ", state = " ).append( isOn.get() ? "On" : "Off" );
        buffer.append( ", trackOnlyIfUIDSet = " ).append( getIsTrackOnlyIfUIDSet() ? "true" : "false" );
        buffer.append( ", registryID = " ).append( registryID );
        buffer.append( "\n" );
        return buffer.toString();
    }

    /**
     * Returns the monitor identifier assoicated with this emit point.
     */
    public long getRegistryID()
    {
        return registryID;
    }

    /**
     * Provides mechanism to allow this emit point to track only those method calls
     * for which UID field is set.
     * @return true. if track only those emit points for which UID is set
     * false - if track all emitpoints
     *
     */
    public boolean getIsTrackOnlyIfUIDSet() {
        return isTrackOnlyIfUIDSet.get();
    }

    /**
     * Provides mechanism to allow this emit point to track only those method calls
     * for which UID field is set.
     * @param - isTrackOnlyIfUIDSet  - if true, track only those emit points for which UID is set
     * false - track all emitpoints
     */
    public void setIsTrackOnlyIfUIDSet(boolean isTrackOnlyIfUIDSet) {
        this.isTrackOnlyIfUIDSet.set(isTrackOnlyIfUIDSet);
    }
}
