package com.norrerex.server.workflow;

/**
 * Identifies a step within a workflow by its name; two ids with the same name are equal.
 */
public final class StepId
{
    private final String name;

    public StepId(String p_name)
    {
        name = p_name;
    }

    public String getName()
    {
        return name;
    }

    public boolean equals(Object p_other)
    {
        // A null name makes equals and hashCode throw.
        return p_other instanceof StepId && name.equals(((StepId) p_other).name);
    }

    public int hashCode()
    {
        return name.hashCode();
    }

    public String toString()
    {
        return name;
    }
}
