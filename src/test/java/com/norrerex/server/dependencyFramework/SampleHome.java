/*
 * Gets maxSize, failIfUndeclared and per-limit maxima through annotated setters, offers
 * resetCounts as an admin command, and serves its events list through findJournal to SampleObject.
 * Each lifecycle hook appends to events, so the list records the call order. onInitialize also
 * creates the singleton and asks for its interceptor.
 */
package com.norrerex.server.dependencyFramework;

import com.norrerex.server.logger.LoggerFactory;
import com.norrerex.server.logger.LoggerFactoryImpl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A singleton home as a caller writes one: properties, a command and a service, and a journal
 * of its lifecycle calls.
 */
public class SampleHome extends DIFSingletonHome<SampleObject>
{
    /**
     * Static and shared by every home and every run, so tests clear it before reading it.
     */
    static final List<String> postGoMasterOrder = new ArrayList<String>();
    final List<String> events = new ArrayList<String>();
    final Map<String, Integer> limits = new LinkedHashMap<String, Integer>();
    int maxSize;
    boolean failIfUndeclared;

    /**
     * Without a name, this setter is fed SampleHome.maxSize. A value that is not an int makes the
     * start fail with "failed to call setter".
     */
    @FFProperty
    public void setMaxSize(int p_maxSize)
    {
        maxSize = p_maxSize;
    }

    /**
     * The name is given because the setter's own name is setFail.
     */
    @FFProperty("failIfUndeclared")
    public void setFail(boolean p_fail)
    {
        failIfUndeclared = p_fail;
    }

    /**
     * For each entry of SampleHome.limits, reads limit(entry).max and passes the entry first. For
     * example, limits=a,b with maxima 1 and 2 calls addLimit("a",1) and then addLimit("b",2).
     */
    @FFProperties(foreach = "limits", baseQuery = "limit", props = { "max" }, iterIsFirstParam = true)
    public void addLimit(String p_name, int p_max)
    {
        limits.put(p_name, p_max);
    }

    /**
     * A non-numeric argument makes parseInt throw NumberFormatException.
     */
    @FFCommand(description = "Resets the counts")
    public String adminResetCounts(String p_value)
    {
        maxSize = Integer.parseInt(p_value);
        return "counts reset to " + maxSize;
    }

    public List<String> findJournal()
    {
        return events;
    }

    protected void onInitialize()
    {
        events.add("onInitialize");
        setSingleton(new SampleObject());
        // Must follow setSingleton, since it sets up the interceptor of the singleton just set.
        setSingletonInterceptor(failIfUndeclared);
    }

    protected void onStart()
    {
        events.add("onStart");
    }

    protected void onGoSlave()
    {
        events.add("onGoSlave");
    }

    protected void onGoMaster(boolean p_isFailover)
    {
        events.add("onGoMaster");
    }

    protected void onPostGoMaster(boolean p_isFailover)
    {
        postGoMasterOrder.add(getName());
    }

    /**
     * A command whose parameter is not a String, which registration refuses.
     */
    public static class BadCommandHome extends SampleHome
    {
        @FFCommand(description = "Takes a number")
        public void adminTakeNumber(Integer p_number)
        {
        }
    }

    /**
     * Brings its own logger factory and renames the command in an override.
     */
    public static class OwnFactoryHome extends SampleHome
    {
        /**
         * Static, so a test can compare the home's logger with the one this factory holds.
         */
        static final LoggerFactory FACTORY = new LoggerFactoryImpl();

        public OwnFactoryHome()
        {
            setLoggerFactory(FACTORY);
        }

        @FFCommand(externalName = "resetAll", description = "Resets all the counts")
        public String adminResetCounts(String p_value)
        {
            return super.adminResetCounts(p_value);
        }
    }
}
