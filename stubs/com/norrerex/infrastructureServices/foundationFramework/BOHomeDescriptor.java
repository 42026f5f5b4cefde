// Stand-in for the host's foundation framework: what the configuration declares for a home,
// here only its interceptor class (property <home>.interceptorClassName). Not the host's class.
package com.norrerex.infrastructureServices.foundationFramework;

public class BOHomeDescriptor
{
    private final String interceptorClassName;

    BOHomeDescriptor(String p_interceptorClassName)
    {
        interceptorClassName = p_interceptorClassName;
    }

    public String getBOInterceptorClassName()
    {
        return interceptorClassName;
    }
}
