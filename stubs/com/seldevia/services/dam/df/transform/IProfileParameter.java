// Stand-in for the media transformation service library: a parameter of a transformation profile.
package com.seldevia.services.dam.df.transform;

import com.seldevia.fc.common.DfException;

import java.util.Locale;

public interface IProfileParameter
{
    String getParameterName();

    String getParameterLabel();

    String getParameterDescription();

    String getParameterType();

    String getParameterDataType();

    String getParameterDefaultValue();

    String getParameterValue();

    void setParameterValue(String value);

    boolean isRequired();

    IParameterRange getRange();

    IParameterListValue[] getList();

    IParameterDependency getParameterDependency();

    IParameterDependency getParameterFormatDependency();

    IProfileParameter getRelatedProfileParameter();

    IParameterContent[] getContentObjects();

    void setContentObjects(IParameterContent[] contents);

    boolean validate(Locale locale) throws DfException;
}
