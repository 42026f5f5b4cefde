/*
 * Builds emit point configurations from process properties when the home initializes, and lets
 * administrators view and change them at run time through registered commands. initialize runs the
 * base setup and then init, which reads this process's emit point list into the shared
 * EmitPointConfigurationRegistry singleton before registering the three admin commands. The admin
 * methods read and update that same registry. adminModifyEmitPoint changes only entries that
 * already exist, and only after all its text inputs pass validation. goSlave runs the base
 * transition first and then asks the registry to register its emit point names.
 */
package com.norrerex.server.transactionTiming;

import com.norrerex.infrastructureServices.foundationFramework.BOHome;
import com.norrerex.infrastructureServices.foundationFramework.FoundationFramework;
import com.norrerex.infrastructureServices.foundationFramework.utilities.Configuration;
import com.norrerex.infrastructureServices.foundationFramework.utilities.Log;
import com.norrerex.infrastructureServices.systemsManagementService.NoSuchPropertyException;
import com.norrerex.infrastructureServices.systemsManagementService.PropertyQuery;

public class TransactionTimingServiceHomeImpl extends BOHome 
        implements TransactionTimingServiceHome  {
    /**
     * These values are matched with compareToIgnoreCase, so configuration and admin input may use
     * any letter case.
     */
    private static final String  NORMAL_TYPE = "Normal";
    private static final String  LOCAL_TYPE  = "Local";
    public static final String   EMIT_POINT_CONFIG = "EmitPointConfiguration";
    private static final String  STATE_ON    = "On";
    private static final String  STATE_OFF   = "Off";
    private static final String  TRUE        = "true";
    private static final String  FALSE       = "false";

    /**
     * Default constructor.
     */
    public TransactionTimingServiceHomeImpl() {
        super();

        setSmaType("GlobalTransactionTimingService.TransactionTimingServiceHomeImpl");
    }

    /**
     * Go Slave
     */
    public void goSlave() {
        super.goSlave();
        EmitPointConfigurationRegistry.getInstance().registerEmitPointNames();
    }

    /**
     * Initialize Home
     */
    public void initialize() {
        super.initialize();
        this.init();
    }

    /**
     * Loads the emit point configuration and registers the admin commands.
     */
    private void init() {
        // Loading the configuration comes before registering callbacks, so the admin commands work
        // against a filled registry from their first call.
        this.initEmitPointConfiguration(FoundationFramework.getInstance().getName());
        this.createCallbacks();
    }

    /**
     * Returns a text report instead of throwing. An unknown name skips validation entirely.
     * Otherwise every check runs and appends its own message, so one call reports all bad fields.
     * The found entry is changed in place through updateFrom, so the registry keeps the same
     * object. For example, with a known name, type "local", state "ON" and trackOnlyIfUIDSet
     * "yes", only the trackOnlyIfUIDSet message is returned and nothing is updated. When the name
     * is found, all three values must be non-null.
     */
    public String adminModifyEmitPoint(String name, String type, String state, String trackOnlyIfUIDSet) {
        StringBuffer buffer = new StringBuffer( 100 );

        EmitPointConfiguration config = EmitPointConfigurationRegistry.getInstance().get(name);
        boolean badData = (config == null);

        if ( badData ) {
            buffer.append("Emit point with name '").append(name).append("' not found");
        } 
        else {
            badData = this.checkType(buffer, type);
            // Each later check is called before the ||, so it still runs and appends its message
            // when badData is already true.
            badData = this.checkState(buffer, state) || badData;
            badData = this.checkTrackOnlyIfUIDSet(buffer, trackOnlyIfUIDSet) || badData;
        }

        if (! badData ) {
            // Only "Normal" and "On" map to true. For example, type "Local" with state "off" gives
            // isNormal false and isOn false.
            EmitPointConfiguration newConfig =
                    new EmitPointConfiguration(name, type.compareToIgnoreCase(NORMAL_TYPE) == 0,
                            state.compareToIgnoreCase(STATE_ON) == 0);
            newConfig.setIsTrackOnlyIfUIDSet(trackOnlyIfUIDSet.compareToIgnoreCase(TRUE) == 0);
            config.updateFrom(newConfig);
            buffer.append("\nEmit point updated.");
        }
        return buffer.toString();
    }

    //-------------------------------------------------------

    private boolean checkTrackOnlyIfUIDSet(StringBuffer buffer, String trackOnlyIfUIDSet) {
        // Returns true and appends a message when the value is neither word. The message starts
        // with a newline so it sits on its own line after any earlier message.
        if (  (trackOnlyIfUIDSet.compareToIgnoreCase(TRUE) != 0) &&
              (trackOnlyIfUIDSet.compareToIgnoreCase(FALSE) != 0) ) {
            buffer.append("\ntrackOnlyIfUIDSet must be either '").append(TRUE)
                  .append("' or '").append(FALSE).append("'");
            return true;
        }
        return false;
    }

    //-------------------------------------------------------

    private boolean checkState(StringBuffer buffer, String state) {
        // Same pattern as checkTrackOnlyIfUIDSet, accepting only On or Off.
        if ( (state.compareToIgnoreCase(STATE_ON) != 0) &&
             (state.compareToIgnoreCase(STATE_OFF) != 0) ) {
            buffer.append("\nState must be either '").append(STATE_ON)
                  .append("' or '").append(STATE_OFF).append("'");
            return true;
        }
        return false;
    }

    //-------------------------------------------------------

    private boolean checkType(StringBuffer buffer, String type) {
        // Same pattern, accepting only Local or Normal.
        if ( (type.compareToIgnoreCase(LOCAL_TYPE) != 0) &&
             (type.compareToIgnoreCase(NORMAL_TYPE) != 0) ) {
            buffer.append("\nType must be either '").append(LOCAL_TYPE)
                  .append("' or '").append(NORMAL_TYPE).append("'");
            return true;
        }
        return false;
    }

    // Register the admin command callbacks
    private void createCallbacks() {
        // A failure in any registration skips the commands after it, and is only logged, so
        // initialization continues.
        try {
            Log.debug("Registering command callbacks");

            // The four type names and four labels line up by position with adminModifyEmitPoint's
            // four String parameters.
            this.registerCommand(this, "modifyEmitPoint", "adminModifyEmitPoint",
                "modify emit points.", new String[]{"java.lang.String", "java.lang.String",
                "java.lang.String", "java.lang.String"}, new String[]{"EmitPointName", "EmitPointType - Local/Normal", "EmitPointState - On/Off",
                "TrackOnlyIfUIDSet - true/false"});
            this.registerCommand(this, "showAllEmitPoints", "adminShowAllEmitPoints",
                "show all emit points", new String[0], new String[0]);
            this.registerCommand(this, "showEmitPoint", "adminShowEmitPoint",
                "Show emit point", new String[]{"java.lang.String"}, new String[]{"EmitPointName"});

        }
        catch(Exception e) {
            Log.information(this, "Could not register modifyEmitPoint callback.");
            Log.exception(this, e);
        }
    }

    public String adminShowEmitPoint(String name) {
        EmitPointConfiguration config = EmitPointConfigurationRegistry.getInstance().get(name);
        // An unknown name gives a message rather than null, so the admin console always gets text.
        return (config != null ? config.toString() : "No emit point found with the name = " + name);
    }

    public String adminShowAllEmitPoints() {
        return EmitPointConfigurationRegistry.getInstance().toString();
    }

    /**
     * Reads a comma-separated emitPointList from the ServerEmitPoints section for this process.
     * Each list entry names an EmitPointConfiguration section holding emitPointName, state, type
     * and trackOnlyIfUIDSet. The registry is keyed by the trimmed emitPointName, not by the list
     * entry. A NoSuchPropertyException ends the whole loop, so entries read before it stay
     * registered and later ones are skipped. The finally block logs the registry either way.
     */
    private void initEmitPointConfiguration(String processName) {

        String[] emitPointList = null;
        String emitPointConfigName = null;
        String emitPointName = null;
        String type = null;
        String state = null;
        String trackOnlyIfUIDSet = null;
        boolean isNormal = false;
        boolean isOn = false;
        boolean isTrackOnlyIfUIDSet = false;
        try {
            Configuration config = new Configuration(this);
            PropertyQuery emitPointListQuery = PropertyQuery.queryFor("emitPointList").from("ServerEmitPoints",processName);
            emitPointList = config.getPropertyList(emitPointListQuery.queryString(),",");

            // iterate over list of specific emit point names
            for ( int i = 0; i < emitPointList.length; i++ ) {
                // Trimming lets the list be written as "a, b" without the leading space becoming
                // part of the section key.
                emitPointConfigName = emitPointList[i].trim();

                PropertyQuery epNameQuery = PropertyQuery.queryFor("emitPointName").from(EMIT_POINT_CONFIG,emitPointConfigName);
                emitPointName = config.getProperty(epNameQuery.queryString()).trim();

                PropertyQuery stateQuery = PropertyQuery.queryFor("state").from(EMIT_POINT_CONFIG,emitPointConfigName);
                state = config.getProperty(stateQuery.queryString());

                PropertyQuery typeQuery = PropertyQuery.queryFor("type").from(EMIT_POINT_CONFIG,emitPointConfigName);
                type = config.getProperty(typeQuery.queryString());

                PropertyQuery trackQuery = PropertyQuery.queryFor("trackOnlyIfUIDSet").from(EMIT_POINT_CONFIG,emitPointConfigName);
                trackOnlyIfUIDSet = config.getProperty(trackQuery.queryString());

                // Unlike the admin path, there is no validation here. Any value other than On,
                // Normal or true is taken as off, local or false, and a missing property throws
                // before this point.
                isOn = state.compareToIgnoreCase(STATE_ON) == 0;
                isNormal = type.compareToIgnoreCase(NORMAL_TYPE) == 0;
                isTrackOnlyIfUIDSet = trackOnlyIfUIDSet.compareToIgnoreCase(TRUE) == 0;

                EmitPointConfiguration epConfig = new EmitPointConfiguration(emitPointName, isNormal, isOn);
                epConfig.setIsTrackOnlyIfUIDSet(isTrackOnlyIfUIDSet);
                EmitPointConfigurationRegistry.getInstance().update(emitPointName, epConfig);
            }
        }
        catch (NoSuchPropertyException e) {
            Log.information(this,"Exception " + e
                +" caught. This could be either because there are no emit points defined for the process in "
                + processName + " in the TransactionTimingService.xml"
                + " or there's some other configuration error.");
        }
        finally {
            Log.information("List of Emit points defined for the process: "+ processName + "\n" + this.adminShowAllEmitPoints());
        }
    }

}
