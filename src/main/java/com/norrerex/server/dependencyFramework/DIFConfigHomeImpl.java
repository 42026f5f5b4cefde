/*
 * Sets up the server's shared services at start: it installs a logger factory by class name unless
 * one is already set, builds the common config from properties, pairs its sessions with routes and
 * then installs the HomesImpl lookup. The first-home flag is raised only after all of this has
 * succeeded, so a failure leaves it unset.
 */
package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.infrastructureServices.systemsManagementService.NoSuchPropertyException;
import com.norrerex.server.logger.LoggerFactory;

/**
 * The first home a server registers: installs the logger factory and the Homes lookup, and
 * reads the common config that every DIFHomeBase home takes at initialize.
 */
public class DIFConfigHomeImpl extends DIFConfigHome
{
    private DIFCommonConfig commonConfig;

    public DIFCommonConfig getCommonConfig()
    {
        return commonConfig;
    }

    /**
     * A missing property fails start-up.
     */
    public void initialize() throws FatalFoundationFrameworkException
    {
        try
        {
            // A factory already installed is kept; otherwise the trimmed class name must name a
            // LoggerFactory subclass with a no-argument constructor.
            if (LoggerFactory.getInstance() == null)
            {
                String factoryClass = getProperty(DIFHomeBase.LOGGER_IMPL_PROPERTY).trim();
                LoggerFactory.setInstance((LoggerFactory) Class.forName(factoryClass).getDeclaredConstructor().newInstance());
            }
            // A non-numeric instance number throws NumberFormatException, which neither catch
            // below handles. The flag is true only for the text true in any letter case, and
            // anything else gives false.
            commonConfig = new DIFCommonConfigImpl(
                getList(SESS_NAMES),
                getList(ROUTE_NAMES),
                Integer.parseInt(getProperty(SERVER_INSTANCE_NUMBER).trim()),
                Boolean.parseBoolean(getProperty(DO_NOTHING_DONES).trim()));
        }
        catch (NoSuchPropertyException ex)
        {
            throw new FatalFoundationFrameworkException(ex, "Required property not found!");
        }
        catch (ReflectiveOperationException | ClassCastException ex)
        {
            throw new FatalFoundationFrameworkException(ex, "Cannot create the logger factory");
        }
        commonConfig.buildSessionRouteMapping();
        Homes.instance = new HomesImpl();
        firstHomeInitialized = true;
    }

    private String[] getList(String p_name) throws NoSuchPropertyException
    {
        // Splits on commas and trims each part, so the property value a, b ,c gives a, b and c.
        String[] values = getProperty(p_name).split(",");
        for (int i = 0; i < values.length; ++i)
        {
            values[i] = values[i].trim();
        }
        return values;
    }
}
