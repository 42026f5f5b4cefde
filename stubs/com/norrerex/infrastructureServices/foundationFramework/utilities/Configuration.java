// Stand-in for the host's configuration utility: reads a home's properties.
// Not the host's class; a small replacement.
package com.norrerex.infrastructureServices.foundationFramework.utilities;

import com.norrerex.infrastructureServices.foundationFramework.BOHome;
import com.norrerex.infrastructureServices.systemsManagementService.NoSuchPropertyException;

public class Configuration
{
    private final BOHome home;

    public Configuration(BOHome p_home)
    {
        home = p_home;
    }

    public String getProperty(String p_name) throws NoSuchPropertyException
    {
        return home.getProperty(p_name);
    }

    /**
     * The property's value split on the delimiter.
     */
    public String[] getPropertyList(String p_name, String p_delimiter) throws NoSuchPropertyException
    {
        return getProperty(p_name).split(java.util.regex.Pattern.quote(p_delimiter));
    }
}
