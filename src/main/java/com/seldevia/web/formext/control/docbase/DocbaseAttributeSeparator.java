package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.form.Control;

/**
 * Control holding a separator text that is rendered as is.
 */
public class DocbaseAttributeSeparator extends Control
{

    /**
    * This holds the text that is to be displayed.
    */
    private String m_strSeparator = null;


    /**
    * Creates an instance.
    */
    public DocbaseAttributeSeparator()
    {
    }

    /**
     * The text is kept as given; a null separator is rendered by the tag as an empty string.
     */
    public void setSeparator(String text)
    {
        m_strSeparator = text;
    }

    public String getSeparator() 
    {
    	return m_strSeparator ;
    }


}
