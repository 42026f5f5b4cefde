// Stand-in for the host's foundation framework: a named business object kept by a home.
// Not the host's class; a small replacement so the homes can be built and run here.
package com.norrerex.infrastructureServices.foundationFramework;

public class BObject
{
    private String name;
    private BOHome home;

    public String getName()
    {
        return name;
    }

    public void setName(String p_name)
    {
        name = p_name;
    }

    /**
     * Called by the home that takes this object into its container.
     */
    public void setBOHome(BOHome p_home)
    {
        home = p_home;
    }
}
