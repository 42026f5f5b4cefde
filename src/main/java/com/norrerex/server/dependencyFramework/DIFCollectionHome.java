/*
 * Abstract home that keeps its objects in a concurrent map by primary key. Before storing an
 * object, addObject registers it, gives it this home's logger and makes it a participant. Callers
 * read entries by key, or as a read-only view or a copied snapshot.
 */
package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.BObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class DIFCollectionHome<K, V extends DIFObject> extends DIFHomeBase
{
    private final Map<K, V> collection;
    private final Map<K, V> readOnlyCollection;


    protected DIFCollectionHome()
    {
        // 1007 is only the initial capacity; the map grows past it.
        this(1007);
    }
    protected DIFCollectionHome(int p_collectionSize)
    {
        collection = new ConcurrentHashMap<K, V>(p_collectionSize);
        // The unmodifiable view wraps the live map, so it shows later adds and removes.
        readOnlyCollection = Collections.unmodifiableMap(collection);
    }


    public final void initialize()
    {
        super.initialize();
    }
    public final void start()
    {
        super.start();
    }


    protected void addObject(K p_primaryKey, V p_obj)
    {
        // Only BObject instances go into the container; the logger and participant steps run for
        // every object.
        if(p_obj instanceof BObject) addToContainer((BObject)p_obj);
        p_obj.setLogger(log());
        addParticipant(p_obj, false);
        // A duplicate key replaces the earlier map entry.
        collection.put(p_primaryKey, p_obj);
    }
    protected V removeObject(K p_primaryKey)
    {
        // Only the map entry is removed; the registration steps of addObject are not undone here.
        return collection.remove(p_primaryKey);
    }
    protected V get(K p_primaryKey)
    {
        return collection.get(p_primaryKey);
    }
    protected V getObject(K p_primaryKey)
    {
        return collection.get(p_primaryKey);
    }
    protected synchronized Map<K, V> getCollectionMapping(boolean p_clone)
    {
        // true gives a HashMap snapshot unaffected by later changes; false gives the shared live
        // view.
        return p_clone ? new HashMap<K, V>(collection) : readOnlyCollection;
    }

}
