package com.norrerex.server.workflow;

/**
 * This is the factory / registry for workflows. Workflows are created and registered
 * and then looked up by their name and context class.<br> 
 */
public interface WorkflowHome
{
	/**
	 * Name under which this home is registered and looked up.
	 */
	final String HOME_NAME = "WorkflowHome";
	
	void initialize();
	
	<T extends IWorkflowContext> IWorkflowEngine<T> getWorkflow(Class<? extends T> p_contextClass, String p_workflowName)
	    throws WorkflowNotFoundException;	
	
}
