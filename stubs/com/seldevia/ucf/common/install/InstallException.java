// Stand-in for the content-transfer framework: failure to install or launch the client runtime.
package com.seldevia.ucf.common.install;

import com.seldevia.ucf.common.UCFException;

public class InstallException extends UCFException
{
    public InstallException(String errorCode, String message)
    {
        super(errorCode, message);
    }

    public InstallException(Throwable cause)
    {
        super(cause);
    }
}
