/*
 * Holds the start-up settings and, once buildSessionRouteMapping has run, answers which route a
 * session uses by pairing the session and route arrays by index.
 */
package com.norrerex.server.dependencyFramework;

import java.util.HashMap;
import java.util.Map;

/**
 * Session and route settings read by DIFConfigHomeImpl; the i-th session uses the i-th route.
 */
public class DIFCommonConfigImpl implements DIFCommonConfig
{
    private final String[] sessionNames;
    private final String[] routeNames;
    private final int serverInstanceNumber;
    private final boolean doNothingDones;
    private final Map<String, String> sessionRoutes = new HashMap<String, String>();

    public DIFCommonConfigImpl(String[] p_sessionNames, String[] p_routeNames, int p_serverInstanceNumber, boolean p_doNothingDones)
    {
        // The arrays are kept as passed and the getters hand out the same objects, so a change a
        // caller makes to one is seen here.
        sessionNames = p_sessionNames;
        routeNames = p_routeNames;
        serverInstanceNumber = p_serverInstanceNumber;
        doNothingDones = p_doNothingDones;
    }

    public String[] getSessionNames()
    {
        return sessionNames;
    }

    public String getRouteName()
    {
        return routeNames.length > 0 ? routeNames[0] : null;
    }

    public String[] getRouteNames()
    {
        return routeNames;
    }

    /**
     * No remote route is configured.
     */
    public String getRemoteRouteName()
    {
        return null;
    }

    public int getServerInstanceNumber()
    {
        return serverInstanceNumber;
    }

    public boolean getDoNothingDones()
    {
        return doNothingDones;
    }

    public void buildSessionRouteMapping()
    {
        // Clearing first lets a rebuild drop pairs left from an earlier call. Pairing stops at the
        // shorter array, so with sessions S1,S2,S3 and routes R1,R2 session S3 gets no route, and
        // a repeated session name keeps the later route.
        sessionRoutes.clear();
        for (int i = 0; i < sessionNames.length && i < routeNames.length; ++i)
        {
            sessionRoutes.put(sessionNames[i], routeNames[i]);
        }
    }

    public String getRouteName(String p_sessionName)
    {
        // Null for an unknown session or before the mapping is built.
        return sessionRoutes.get(p_sessionName);
    }
}
