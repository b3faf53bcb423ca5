// Stand-in for the forms-engine tool library: names of the XML schema data types the form data model knows.
package com.seldevia.tools.datamodel;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public interface IDataConstants
{
    List<String> NUMBER_TYPE_LIST = Collections.unmodifiableList(Arrays.asList("decimal", "integer", "int", "long", "short", "byte",
        "float", "double", "nonNegativeInteger", "positiveInteger", "nonPositiveInteger", "negativeInteger", "unsignedLong",
        "unsignedInt", "unsignedShort", "unsignedByte"));
}
