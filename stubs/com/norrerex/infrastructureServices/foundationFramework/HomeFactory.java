// Stand-in for the host's foundation framework: the registry of the process's homes, filled by
// FoundationFramework.main in start order. Not the host's class; a small replacement.
package com.norrerex.infrastructureServices.foundationFramework;

import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.CBOELoggableException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

public class HomeFactory
{
    private static HomeFactory instance = new HomeFactory();
    private final Map<String, BOHome> homes = new LinkedHashMap<String, BOHome>();

    public static HomeFactory getInstance()
    {
        return instance;
    }

    /**
     * Starts the empty registry of a newly loaded process.
     */
    static HomeFactory newInstance()
    {
        instance = new HomeFactory();
        return instance;
    }

    synchronized void register(BOHome p_home)
    {
        homes.put(p_home.getName(), p_home);
    }

    public synchronized BOHome findHome(String p_name) throws CBOELoggableException
    {
        BOHome home = homes.get(p_name);
        if (home == null)
        {
            throw new CBOELoggableException("No home registered as " + p_name);
        }
        return home;
    }

    /**
     * The homes in registration order.
     */
    public synchronized Enumeration<BOHome> getHomes()
    {
        return Collections.enumeration(new ArrayList<BOHome>(homes.values()));
    }
}
