// Stand-in for the content-transfer framework: a configuration (named options with values) of the client runtime.
package com.seldevia.ucf.common.configuration;

import com.seldevia.ucf.common.UCFException;

public interface IConfiguration
{
    String getOptionValue(String option) throws UCFException;

    int getOptionValueCount(String option) throws UCFException;

    void addOptionValue(String option, String value) throws UCFException;

    void deleteOption(String option) throws UCFException;
}
