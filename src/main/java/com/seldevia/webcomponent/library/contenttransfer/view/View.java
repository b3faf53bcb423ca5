/*
 * Extends the export component for viewing. It adds a flag that suppresses the content-type reset
 * and a parent folder path that is handed to the view processor. The flag is settled in onInit
 * before the base initialization runs. The folder path is set by subclasses and read whenever the
 * service processor is requested.
 */
package com.seldevia.webcomponent.library.contenttransfer.view;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.contentxfer.impl.ViewProcessor;
import com.seldevia.webcomponent.library.contenttransfer.export.Export;

public class View extends Export
{

  private boolean m_blnIgnorePrefRenditions;
	private String parentFolder;

  public View()
  {
    m_blnIgnorePrefRenditions = false;
  }

  public void onInit(ArgumentList arguments)
    {
        // The flag is settled before super.onInit so the base initialization already sees it.
        initIgnorePrefRenditions(arguments);
        super.onInit(arguments);
    }

    protected void initIgnorePrefRenditions(ArgumentList arguments)
    {
        // Either the component configuration or the argument can turn the flag on, and neither can
        // turn it off; the argument must equal "true", ignoring case.
        Boolean ignoreConfig = lookupBoolean("isIgnorePrefRenditions");
        if(ignoreConfig != null && ignoreConfig.booleanValue())
            m_blnIgnorePrefRenditions = true;

        String ignoreArg = arguments.get("isIgnorePrefRenditions");
        if(ignoreArg != null && ignoreArg.equalsIgnoreCase("true"))
            m_blnIgnorePrefRenditions = true;

    }  

  protected void resetContentType()
    {
        // When the flag is set, the content type stays as it was and the base reset is skipped.
        if(!isIgnorePrefRenditions())
             super.resetContentType();
       }


     public IServiceProcessor getServiceProcessor()
    {
        IServiceProcessor iserviceprocessor = super.getServiceProcessor();
        // Only a ViewProcessor receives the folder, which is null when none has been set.
        if(iserviceprocessor instanceof ViewProcessor)
            ((ViewProcessor)iserviceprocessor).setParentFolder(getParentFolder());
        return iserviceprocessor;
    }

	protected String getParentFolder() {
		 return parentFolder;
	} 

	protected void setParentFolder(String folderPath) {
		 parentFolder = folderPath;
	}
	 
	public boolean isIgnorePrefRenditions() 
	{
		return m_blnIgnorePrefRenditions;
	}
	
	public void setIgnorePrefRenditions(boolean b)
        {
		m_blnIgnorePrefRenditions = b;
	}
}
