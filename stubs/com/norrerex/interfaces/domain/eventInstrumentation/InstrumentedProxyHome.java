// Stand-in for the product's instrumented-home interface: a home that lists the names of the
// objects its interceptors stand in front of. Not the product's type; a small replacement.
package com.norrerex.interfaces.domain.eventInstrumentation;

public interface InstrumentedProxyHome
{
    String[] getInterceptorNames();
}
