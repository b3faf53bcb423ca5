// Stand-in for the content-transfer framework: one value of a client response.
package com.seldevia.ucf.common.transport;

public interface IParameter
{
    Object getValue();
}
