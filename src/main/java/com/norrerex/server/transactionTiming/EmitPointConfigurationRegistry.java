/*
 * Process-wide singleton that maps emit-point names to shared EmitPointConfiguration objects.
 * getInstance builds it lazily under a double-checked lock and copies three system properties into
 * static defaults. lookup creates a missing entry from those defaults and registers its name with
 * the remote transaction timer. update and registerEmitPointNames both work through the same map,
 * which also serves as the lock for creating entries and iterating over them.
 */
package com.norrerex.server.transactionTiming;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * This class keeps track of the EmitPointConfiguration objects for this process.
 */

public class EmitPointConfigurationRegistry
{
    private static AtomicReference<EmitPointConfigurationRegistry> instance = new AtomicReference<EmitPointConfigurationRegistry>();
    private static AtomicBoolean defaultOn = new AtomicBoolean(); //defaults to false
    private static AtomicBoolean defaultTrackAll = new AtomicBoolean(false);  //defaults to false
    private static AtomicBoolean defaultNormal = new AtomicBoolean(false);  //defaults to false
    private static AtomicBoolean registrationDone = new AtomicBoolean();

    public static EmitPointConfigurationRegistry getInstance()
    {
        if ( instance.get() == null )
        {
            synchronized( instance )
            {
                if ( instance.get() == null )
                {
                    EmitPointConfigurationRegistry reg = new EmitPointConfigurationRegistry();
                    String val = System.getProperty( "EmitPoint.default", "off" );
                    // The match ignores case, so "ON" or "On" turns points on, while a missing
                    // property gives "off" and any other text such as "yes" gives false.
                    defaultOn.set( val.compareToIgnoreCase( "on" ) == 0 );
                    // trackAll values are true, false
                    val = System.getProperty( "EmitPoint.default.trackAll", "false" );
                    defaultTrackAll.set( val.compareToIgnoreCase( "true" ) == 0 );
                    // by default EmitPoints will be local
                    val = System.getProperty( "EmitPoint.default.isNormal", "false" );
                    // A false here makes new configurations report isLocal() as true, because
                    // isLocal is the negation of isNormal.
                    defaultNormal.set( val.compareToIgnoreCase( "true" ) == 0 );
                    // Published only once the defaults are read, for threads skipping the lock.
                    instance.set( reg );

                }
            }
        }
        return instance.get();
    }

    /**
     * Besides holding the entries, this map is the monitor for the create branch of lookup, for
     * registerEmitPointNames and for toString.
     */
    private ConcurrentHashMap<String,EmitPointConfiguration> registry = new ConcurrentHashMap<String,EmitPointConfiguration>();

    protected EmitPointConfigurationRegistry()
    {
    }

    public EmitPointConfiguration get( String name )
    {
        return registry.get( name );
    }

    public EmitPointConfiguration lookup( String name )
    {
        // The fast path reads without locking; the read is repeated under the lock so that two
        // threads asking for the same new name end up with one shared object.
        EmitPointConfiguration rval = registry.get( name );
        if ( rval == null )
        {
            synchronized( registry )
            {
                rval = registry.get( name );
                if ( rval == null )
                {
                    rval = new EmitPointConfiguration( name, defaultNormal.get(), defaultOn.get() );
                    // setIsTrackOnlyIfUIDSet set the opposite of the value of runtime property
                    // EmitPoint.default.trackAll. Only one flag is needed to turn on/off EmitPoint
                    // functionality and tracking.
                    rval.setIsTrackOnlyIfUIDSet( !defaultTrackAll.get() );
                    registry.put( name, rval );
                }
            }
        }
        // Registration runs outside the lock and is tried again on every later lookup while the id
        // is still zero.
        if ( rval.getRegistryID() == 0 )
            rval.registerName();
        return rval;
    }

    public void update( String name, EmitPointConfiguration configuration )
    {
        // Because lookup creates an entry if none exists, updating an unknown name first builds it
        // from the defaults. Only isNormal, isOn and the track-only flag are copied; the name and
        // registry id stay as they were.
        EmitPointConfiguration rval = lookup( name );
        rval.updateFrom( configuration );
    }

    public void registerEmitPointNames()
    {
        // Holding the map lock keeps lookup from adding a new entry while the elements are being
        // walked.
        synchronized( registry )
        {
            registrationDone.set( true );
            Enumeration<EmitPointConfiguration> elems = registry.elements();
            while ( elems.hasMoreElements() )
                elems.nextElement().registerName();
        }
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer( 100 );
        synchronized( registry )
        {
            Enumeration<EmitPointConfiguration> elements = registry.elements();
            while ( elements.hasMoreElements() )
                buffer.append( elements.nextElement().toString() );
        }
        // Each entry's text ends in a newline; with no entries the buffer stays empty, so the
        // fixed message is used instead.
        if ( buffer.length() == 0 )
            buffer.append( "No emit points defined for this process" );
        return buffer.toString();
    }
}
