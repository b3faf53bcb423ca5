/*
 * Contract for search-template controls: produce a query value, and reset.
 */
package com.seldevia.web.formext.control.searchtemplate;

interface ISearchTemplateControl {
    
    public String getTemplateValue();
    
    public void resetValue();

}
