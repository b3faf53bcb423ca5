// Stand-in for the media transformation service library: one attribute (name, token, value) of a content parameter.
package com.seldevia.services.dam.df.transform;

public interface IParameterContentAttribute
{
    String getName();

    String getToken();

    String getValue();
}
