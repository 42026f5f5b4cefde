/*
 * Server-wide settings held by business objects: session and route names, the instance number, a
 * flag, and building the session-to-route mapping.
 */
package com.norrerex.server.dependencyFramework;

public interface DIFCommonConfig
{
    public String[] getSessionNames();
    public String getRouteName();
    public String[] getRouteNames();
    public String getRemoteRouteName();
    public int getServerInstanceNumber();
    public boolean getDoNothingDones();
    public void buildSessionRouteMapping();
    public String getRouteName(String p_sessionName);
}
