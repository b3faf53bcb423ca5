package com.seldevia.webcomponent.library.imaging.uiframework.tabs;

/**
 * Specifies the interface that must be implemented by a component that 
 * launches UCF transfer requests.
 * 
 *
 */
public interface IOpenItemUcfLauncher
{
   /**
    * getDocumentObjectId retrieves the selected docbase object id that
    * the ucf calls should be launching.
    * @return documentbase obejct id to launch the ucf request
    */
   public String getDocumentObjectId();
   
   /**
    * getLaunchUcf retrieves the ucf launch setting of this component.
    * @return the ucf launch setting
    */
   public String getLaunchUcf();
}
