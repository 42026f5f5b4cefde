// Stand-in for the host's foundation framework: the interceptor a home puts in front of a
// BObject; a declared interceptor class extends it. Not the host's class; a small replacement.
package com.norrerex.infrastructureServices.foundationFramework;

public class BOInterceptor
{
    private BObject bObject;

    public BObject getBObject()
    {
        return bObject;
    }

    public void setBObject(BObject p_bObject)
    {
        bObject = p_bObject;
    }
}
