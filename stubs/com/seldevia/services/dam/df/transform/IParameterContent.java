// Stand-in for the media transformation service library: a content (object, format, page) given as a parameter value.
package com.seldevia.services.dam.df.transform;

public interface IParameterContent
{
    IParameterContentAttribute[] getParameterContentAttributes();
}
