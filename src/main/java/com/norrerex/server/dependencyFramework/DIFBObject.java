/*
 * Abstract base for framework-managed business objects. Each object names itself after its class
 * and takes its logger from the home it is attached to. It also holds a shared common config and
 * leaves postInitialize to subclasses.
 */
package com.norrerex.server.dependencyFramework;

import com.norrerex.infrastructureServices.foundationFramework.BOHome;
import com.norrerex.infrastructureServices.foundationFramework.BObject;
import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.server.logger.Logger;
import com.norrerex.server.logger.MsgBuilder;

import java.util.Collection;

public abstract class DIFBObject extends BObject implements DIFObject
{

    private Logger logger;
    private DIFCommonConfig commonConfig;

    public DIFBObject()
    {
        // The name is set at construction, so msg() already has a prefix before any home is
        // attached.
        setName( MsgBuilder.get().addShortName( getClass() ).end() );
    }



    public void setBOHome(BOHome p_home)
    {
        super.setBOHome(p_home);
        // The home must be a DIFHomeBase, or the cast throws ClassCastException; each attachment
        // replaces the logger with that home's one.
        setLogger(((DIFHomeBase)p_home).log());
    }
    protected MsgBuilder msg()
    {
        // With no name, messages get no prefix; otherwise they start with the name followed by a
        // space.
        return
            getName() == null ?
                MsgBuilder.getInstance() :
                MsgBuilder.getInstance().add( getName() ).add( ' ' );
    }


    protected Logger log()
    {
        return logger;
    }
    public void setLogger(Logger p_logger)
    {

        logger = p_logger;
    }

    public abstract void postInitialize() throws FatalFoundationFrameworkException;

    public final DIFCommonConfig getCommonConfig()
    {
        return commonConfig;
    }
    public void setCommonConfig(DIFCommonConfig p_commonConfig)
    {
        commonConfig = p_commonConfig;
    }
    protected Collection<DIFObject> getHelpers()
    {
        return null;
    }
}
