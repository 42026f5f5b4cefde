package com.norrerex.server.workflow;

public enum StepResultType
{
    VALUE,
    DEFAULT,
    EXCEPTION;

    /**
     * A name in parentheses selects the named type; anything else is a VALUE.
     */
    public static StepResultType fromString(String p_str)
    {
        // For example "(DEFAULT)" gives DEFAULT, while "DEFAULT" or "(x" give VALUE. A null string
        // throws.
        if (p_str.startsWith("(") && p_str.endsWith(")"))
        {
            // An unknown name inside parentheses throws IllegalArgumentException from valueOf.
            return StepResultType.valueOf(p_str.substring(1, p_str.length() - 1));
        }
        else
        {
            return VALUE;
        }
	}
}
