// Stand-in for the host's systems-management service: builds the name of a property held in a
// named section, "section(name).property". Not the host's class; a small replacement.
package com.norrerex.infrastructureServices.systemsManagementService;

public class PropertyQuery
{
    private final String property;
    private String section;
    private String name;

    private PropertyQuery(String p_property)
    {
        property = p_property;
    }

    public static PropertyQuery queryFor(String p_property)
    {
        return new PropertyQuery(p_property);
    }

    public PropertyQuery from(String p_section, String p_name)
    {
        section = p_section;
        name = p_name;
        return this;
    }

    public String queryString()
    {
        return section + '(' + name + ")." + property;
    }
}
