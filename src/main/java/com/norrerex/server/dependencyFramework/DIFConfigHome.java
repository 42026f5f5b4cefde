/*
 * Abstract home that supplies the common config, with its home name and the setting keys for
 * session names, route names, instance number and doNothingDones.
 */
package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.BOHome;

public abstract class DIFConfigHome extends BOHome
{

    public static final String HOME_NAME = "DIFConfigHome";


    public static final String  SESS_NAMES = "sessionNames";
    public static final String  ROUTE_NAMES = "routeNames";
    public static final String  SERVER_INSTANCE_NUMBER = "serverInstanceNumber";
    public static final String  DO_NOTHING_DONES = "doNothingDones";

    /**
     * Static, so every instance shares one package-private flag; nothing shown here sets it.
     */
    static boolean firstHomeInitialized = false;
    static boolean isFirstHomeInitialized()
    {
        return firstHomeInitialized;
    }
    public abstract DIFCommonConfig getCommonConfig();
    public abstract void initialize();

}
