// Stand-in for the host's foundation framework: the base of every home. It holds the home's
// name and properties (the <home>.<prop> entries of the start command's properties file) and
// gets the lifecycle calls from FoundationFramework.main. Not the host's class; a small
// replacement so the project's homes can be built and run here.
package com.norrerex.infrastructureServices.foundationFramework;

import com.norrerex.infrastructureServices.systemsManagementService.NoSuchPropertyException;

import java.util.Properties;

public class BOHome
{
    private String name;
    private String smaType;
    private final Properties properties = new Properties();

    public String getName()
    {
        return name;
    }

    void setName(String p_name)
    {
        name = p_name;
    }

    void setProperty(String p_name, String p_value)
    {
        properties.setProperty(p_name, p_value);
    }

    protected void setSmaType(String p_smaType)
    {
        smaType = p_smaType;
    }

    public String getComponentName()
    {
        return getClass().getName();
    }

    public String getProperty(String p_name) throws NoSuchPropertyException
    {
        String value = properties.getProperty(p_name);
        if (value == null)
        {
            throw new NoSuchPropertyException("Property " + name + '.' + p_name + " not found");
        }
        return value;
    }

    public String getFrameworkProperty(String p_name, String p_default)
    {
        return properties.getProperty(p_name, p_default);
    }

    /**
     * Takes the object into this home: the object is handed this home.
     */
    public void addToContainer(BObject p_obj)
    {
        p_obj.setBOHome(this);
    }

    public BOHomeDescriptor getBOHomeDescriptor()
    {
        return new BOHomeDescriptor(properties.getProperty("interceptorClassName"));
    }

    /**
     * Instantiates the descriptor's interceptor class and gives it the BObject.
     */
    @SuppressWarnings("deprecation")
    public BOInterceptor createInterceptor(BObject p_obj) throws ClassNotFoundException,
        IllegalAccessException, InstantiationException, ClassCastException
    {
        Class<?> type = Class.forName(getBOHomeDescriptor().getBOInterceptorClassName().trim());
        BOInterceptor interceptor = (BOInterceptor) type.newInstance();
        interceptor.setBObject(p_obj);
        return interceptor;
    }

    protected void registerCommand(Object p_target, String p_externalName, String p_methodName,
            String p_description, String[] p_paramTypes, String[] p_paramDescriptions)
        throws ClassNotFoundException, NoSuchMethodException
    {
        FoundationFramework.getInstance().getCommandCallbackService().registerForCommandCallback(
            p_target, p_externalName, p_methodName, p_description, p_paramTypes, p_paramDescriptions);
    }

    public void initialize()
    {
    }

    public void start()
    {
    }

    public void goSlave()
    {
    }

    public void goMaster(boolean p_isFailover)
    {
    }

    public void shutdown()
    {
    }
}
