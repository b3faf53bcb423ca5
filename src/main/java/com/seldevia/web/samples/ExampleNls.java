/*
 * Declares the numeric ids of the example form's text resources and names, through getBundleName,
 * the properties bundle that holds them.
 */
package com.seldevia.web.samples;

import com.seldevia.nls.NlsResourceClass;

public class ExampleNls extends NlsResourceClass
{
    public static final int ID_ENTER_COUNTRY = 1;
    public static final int ID_LOOKUP = 2;
    public static final int ID_CANCEL = 3;
    public static final int ID_COUNTRY_CODE = 4;
    private static final String BUNDLE_NAME = "com.seldevia.web.samples.ExampleNlsProp";
    
	
        public String getBundleName()
        {
            return "com.seldevia.web.samples.ExampleNlsProp";
        }
}
