// Stand-in for the host's systems-management service: keeps the admin commands that homes
// register and runs one by its external name, with String arguments, through reflection.
// Not the host's class; a small replacement so admin commands can be run from the start command.
package com.norrerex.infrastructureServices.systemsManagementService;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CommandCallbackService
{
    private static final class Command
    {
        final Object target;
        final Method method;

        Command(Object p_target, Method p_method)
        {
            target = p_target;
            method = p_method;
        }
    }

    private final Map<String, Command> commands = new ConcurrentHashMap<String, Command>();

    /**
     * Registers p_target's public method p_methodName, whose parameter types are given by their
     * class names, under p_externalName; a later registration of the same name replaces it.
     */
    public void registerForCommandCallback(Object p_target, String p_externalName, String p_methodName,
            String p_description, String[] p_paramTypes, String[] p_paramDescriptions)
        throws ClassNotFoundException, NoSuchMethodException
    {
        Class<?>[] types = new Class<?>[p_paramTypes.length];
        for (int i = 0; i < types.length; ++i)
        {
            types[i] = Class.forName(p_paramTypes[i]);
        }
        Method method = p_target.getClass().getMethod(p_methodName, types);
        method.setAccessible(true);
        commands.put(p_externalName, new Command(p_target, method));
    }

    /**
     * Runs the command and returns what it returned as a String, or null for a void method.
     * @throws IllegalArgumentException for an unknown command or a wrong argument count.
     */
    public String executeCommand(String p_externalName, String[] p_args) throws Exception
    {
        Command cmd = commands.get(p_externalName);
        if (cmd == null)
        {
            throw new IllegalArgumentException("Unknown command '" + p_externalName + "'");
        }
        if (cmd.method.getParameterCount() != p_args.length)
        {
            throw new IllegalArgumentException("Command '" + p_externalName + "' takes "
                + cmd.method.getParameterCount() + " argument(s), " + p_args.length + " given");
        }
        try
        {
            Object result = cmd.method.invoke(cmd.target, (Object[]) p_args);
            return result == null ? null : result.toString();
        }
        catch (InvocationTargetException e)
        {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }
}
