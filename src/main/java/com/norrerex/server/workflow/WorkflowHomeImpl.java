/*
 * At initialize, reads the comma-separated workflows property and builds one WorkflowEngineImpl
 * per name from properties keyed workflow(name). and step(name.step). Step classes are created by
 * reflection, given their settings and transitions, and added to the engine; the engine is then
 * validated, initialized and stored in this collection under its name. getWorkflow looks an engine
 * up by that name and rejects it when its context class cannot take the caller's class. A
 * reflective failure while building becomes a FatalFoundationFrameworkException, and a missing
 * required property propagates as NoSuchPropertyException; either one ends onInitialize.
 */
package com.norrerex.server.workflow;

import com.norrerex.infrastructureServices.foundationFramework.exceptionHandling.FatalFoundationFrameworkException;
import com.norrerex.infrastructureServices.systemsManagementService.NoSuchPropertyException;
import com.norrerex.server.dependencyFramework.DIFCollectionHome;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the workflows listed in its properties at initialize and finds them by name and
 * context class. README.md describes the properties.
 */
public class WorkflowHomeImpl extends DIFCollectionHome<String, IWorkflowEngine> implements WorkflowHome
{
    /**
     * Read through getOptionalProperty, so when it is absent the list is empty and no workflow is
     * built.
     */
    public static final String WORKFLOWS = "workflows";

    public <T extends IWorkflowContext> IWorkflowEngine<T> getWorkflow(Class<? extends T> p_contextClass, String p_workflowName)
        throws WorkflowNotFoundException
    {
        IWorkflowEngine engine = get(p_workflowName);
        // The engine's context class must equal the requested class or be a supertype of it. An
        // engine built for BaseContext serves a request for a subclass of BaseContext, but not the
        // reverse. The cast assumes that stored engines are WorkflowEngineImpl, which is what
        // onInitialize adds.
        if (engine == null || !((WorkflowEngineImpl) engine).getContextClass().isAssignableFrom(p_contextClass))
        {
            // An unknown name and an incompatible context class give the same exception.
            throw new WorkflowNotFoundException(msg().add("No workflow").add("name", p_workflowName)
                .add("for").add("contextClass", p_contextClass.getName()).end());
        }
        return engine;
    }

    protected void onInitialize() throws NoSuchPropertyException
    {
        // For example, workflows=orders, ,billing builds orders and then billing, because list
        // drops the blank entry.
        for (String name : list(getOptionalProperty(WORKFLOWS), ","))
        {
            try
            {
                // The engine is fully built, validated and initialized before it is stored, so a
                // workflow that fails is never registered.
                addObject(name, buildWorkflow(name));
            }
            catch (ReflectiveOperationException ex)
            {
                // This covers ClassNotFoundException, a missing or unreachable no-argument
                // constructor, and a failing constructor. Because the exception is fatal, the
                // remaining names are not built.
                throw new FatalFoundationFrameworkException(ex, msg().add("Cannot build").add("workflow", name).end());
            }
        }
        log().info(msg().add("Workflows loaded").add("count", getCollectionMapping(false).size()));
    }

    private IWorkflowEngine<IWorkflowContext> buildWorkflow(String p_name) throws NoSuchPropertyException, ReflectiveOperationException
    {
        String workflowQuery = "workflow(" + p_name + ").";
        // A class that does not implement IWorkflowContext fails in asSubclass with
        // ClassCastException, which is not caught in onInitialize.
        Class<? extends IWorkflowContext> contextClass =
            Class.forName(getProperty(workflowQuery + "contextClass").trim()).asSubclass(IWorkflowContext.class);
        WorkflowEngineImpl<IWorkflowContext> engine = new WorkflowEngineImpl<IWorkflowContext>(contextClass);
        engine.setName(p_name);
        // The order matters because the first entry becomes the first step. A steps property with
        // no entries makes stepNames.get(0) throw IndexOutOfBoundsException.
        List<String> stepNames = list(getProperty(workflowQuery + "steps"), ",");
        for (String stepName : stepNames)
        {
            String stepQuery = "step(" + p_name + '.' + stepName + ").";
            IExecutableWorkflowStep<IWorkflowContext> step = (IExecutableWorkflowStep<IWorkflowContext>)
                Class.forName(getProperty(stepQuery + "class").trim()).getDeclaredConstructor().newInstance();
            step.setEngine(engine);
            step.setId(new StepId(stepName));
            step.setDescription(getProperty(stepQuery + "description"));
            // Params are key=value pairs separated by semicolons and split at the first '='. For
            // example, "limit= 5 ; url=a=b" gives setParam("limit","5") and setParam("url","a=b").
            // An entry with no '=' makes substring throw.
            for (String param : list(getOptionalProperty(stepQuery + "params"), ";"))
            {
                int eq = param.indexOf('=');
                step.setParam(param.substring(0, eq).trim(), param.substring(eq + 1).trim());
            }
            step.setLogger(log());
            step.setCommonConfig(getCommonConfig());

            List<NextStep> nextSteps = new ArrayList<NextStep>();
            NextStep defaultNextStep = null;
            NextStep errorNextStep = null;
            // Each transition has the form result:target, split at the last colon. For example,
            // "OK : ship" gives result OK and target ship. The next property is required, and an
            // entry with no colon makes substring throw.
            for (String transition : list(getProperty(stepQuery + "next"), ","))
            {
                int colon = transition.lastIndexOf(':');
                String result = transition.substring(0, colon).trim();
                StepId target = new StepId(transition.substring(colon + 1).trim());
                StepResultType type = StepResultType.fromString(result);
                // Only one default transition and one exception transition are kept, and a later
                // duplicate replaces an earlier one. Any other result is looked up as a constant
                // of the step's result enum, and Enum.valueOf throws IllegalArgumentException when
                // the name is not a constant.
                if (type == StepResultType.DEFAULT)
                {
                    defaultNextStep = new NextStep(target, transition, null, type);
                }
                else if (type == StepResultType.EXCEPTION)
                {
                    errorNextStep = new NextStep(target, transition, null, type);
                }
                else
                {
                    nextSteps.add(new NextStep(target, transition, Enum.valueOf((Class) step.getResultType(), result), type));
                }
            }
            engine.addStep(step, nextSteps, defaultNextStep, errorNextStep);
        }
        engine.setAsFirstStep(new StepId(stepNames.get(0)));
        // Only contexts that derive from BaseContext get the shared WorkflowObserver as their
        // default observer.
        if (BaseContext.class.isAssignableFrom(contextClass))
        {
            engine.setDefaultObserver((IWorkflowObserver) WorkflowObserver.getInstance());
        }
        // Runs only after every step, every transition and the first step have been set.
        engine.validateWorkflowStructure();
        engine.initialize();
        return engine;
    }

    /**
     * The property's value, or "" when it is not set.
     */
    private String getOptionalProperty(String p_name)
    {
        try
        {
            return getProperty(p_name);
        }
        catch (NoSuchPropertyException ex)
        {
            // An empty string turns into an empty list in list(), so an unset optional property
            // means nothing to do.
            return "";
        }
    }

    /**
     * The trimmed, non-empty entries of a delimited list.
     */
    private static List<String> list(String p_value, String p_delimiter)
    {
        List<String> entries = new ArrayList<String>();
        // split takes a regular expression, and the "," and ";" passed here match literally. Blank
        // pieces, including the single piece from "", are dropped. For example, " a, ,b " gives
        // [a, b].
        for (String entry : p_value.split(p_delimiter))
        {
            if (!entry.trim().isEmpty())
            {
                entries.add(entry.trim());
            }
        }
        return entries;
    }

    /**
     * Workflows need no work at start or on a role change; all setup happens in onInitialize.
     */
    protected void onStart()
    {
    }

    protected void onGoSlave()
    {
    }

    protected void onGoMaster(boolean p_isFailover)
    {
    }
}
