/*
 * Holds SampleObjects by key: "first" is added in onInitialize and more are added at runtime by
 * the addObject command, which is adminAddObject without its prefix. After going master it appends
 * its name to SampleHome.postGoMasterOrder, so tests can see the call order across homes.
 */
package com.norrerex.server.dependencyFramework;

/**
 * A collection home holding SampleObjects: one added at initialize, more by a command.
 */
public class SampleCollectionHome extends DIFCollectionHome<String, SampleObject>
{
    protected void onInitialize()
    {
        addObject("first", new SampleObject());
    }

    @FFCommand(description = "Adds an object")
    public String adminAddObject(String p_key)
    {
        addObject(p_key, new SampleObject());
        return "added " + p_key;
    }

    protected void onStart()
    {
    }

    protected void onGoSlave()
    {
    }

    protected void onGoMaster(boolean p_isFailover)
    {
    }

    protected void onPostGoMaster(boolean p_isFailover)
    {
        SampleHome.postGoMasterOrder.add(getName());
    }
}
