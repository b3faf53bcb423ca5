// Stand-in for the forms-engine tool library: one named input value of a data adaptor call.
package com.seldevia.tools.adaptor;

public interface IAdaptorParameter
{
    /** What the parameter is (its name). */
    AdaptorParameterInfo getParameterInfo();

    Object getObject();
}
