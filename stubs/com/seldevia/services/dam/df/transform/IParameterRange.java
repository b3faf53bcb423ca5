// Stand-in for the media transformation service library: the range of values of a profile parameter.
package com.seldevia.services.dam.df.transform;

public interface IParameterRange
{
    String getMinValue();

    String getMaxValue();
}
