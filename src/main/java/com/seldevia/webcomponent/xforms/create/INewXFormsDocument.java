package com.seldevia.webcomponent.xforms.create;

/**
 * Exposes the title and the new object id of an XForms document.
 */
public interface INewXFormsDocument
{

    /**
     * Get title.
     */
    public String getTitle();
    
    /**
     * Get new object id.
     */
    public String getNewObjectId();

}
