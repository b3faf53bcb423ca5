// Stand-in for the media transformation service library: how a profile parameter depends on another one or on a format.
package com.seldevia.services.dam.df.transform;

public interface IParameterDependency
{
    String getType();

    String getAction();

    String[] getValues();
}
