// Stand-in for the content-transfer framework: the operating system of the client machine.
package com.seldevia.ucf.common.os;

import com.seldevia.ucf.common.UCFException;

public interface IOSInfoService
{
    boolean isOSWindows() throws UCFException;

    boolean isOSMacintosh() throws UCFException;
}
