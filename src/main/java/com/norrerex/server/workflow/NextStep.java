package com.norrerex.server.workflow;

/**
 * This class represents a specific step in a workflow. It holds the ID and
 * description of the step, the execution result leading to it and the type
 * of that result.
 * <br>
 */
public final class NextStep
{
    private final StepId id;
    private final String description;
    private final Enum execResult;
    /**
     * Only field not final, though nothing here reassigns it after construction.
     */
    private StepResultType typeOfResult;
    
    public final boolean isExceptionHandler()
    {
    	// True when this step was chosen because an exception occurred rather than by a result
    	// value.
    	return typeOfResult == StepResultType.EXCEPTION;
    }

    /**
     * Primary constructor to specify the step ID and the description and the execution result
     */
    public NextStep(StepId p_id, String p_description, Enum execResult, StepResultType isException)
    {
        this.id = p_id;
        this.description = p_description;
        this.execResult = execResult;
        typeOfResult = isException;
    }
    
    public final String getDescription()
    {
        return this.description;
    }


    public final StepId getID()
    {
        return this.id;
    }
    
    public final Enum getExecResult()
    {
        return this.execResult;
    }
    
    
    /**
     * Check to determine if this NextStep is the default path step, 
     *
     * @return true is this is the default path step
     */
    public boolean isDefault()
    {
        // The default path is taken when no VALUE entry matches the result.
        return typeOfResult == StepResultType.DEFAULT;
	}
	
    
    public String toString()
    {
        return this.id.toString();
    }

    public final StepResultType getTypeOfResult() {
        return typeOfResult;
    }
}
