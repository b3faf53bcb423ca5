// Stand-in for the media transformation service library: an option of a list profile parameter.
package com.seldevia.services.dam.df.transform;

public interface IParameterListValue
{
    String getOptionName();

    String getOptionValue();
}
