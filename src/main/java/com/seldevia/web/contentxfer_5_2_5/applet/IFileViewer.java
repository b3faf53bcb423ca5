package com.seldevia.web.contentxfer_5_2_5.applet;

/**
 * Interface: IFileViewer
 *
 * This interface defines the methods that a viewer must implement to run.
 */
public interface IFileViewer
{

   /**
    * Method: viewFile
    * Opens the file in view mode.
    *
    * @param strFilePath The path of the file that will be viewed.
    * @throws java.lang.Exception
    */
   public void viewFile(String strFilePath) throws Exception;

   /**
    * Method: editFile
    * Opens the file in edit mode.
    *
    * @param strFilePath The path of the file that will be edited.
    * @throws java.lang.Exception
    */
   public void editFile(String strFilePath) throws Exception;

   /**
    * Method: isDebugEnabled
    *
    * @return if this object instance has debug enabled or disabled
    */
   public boolean isDebugEnabled ();

   /**
    *  Method: setDebugEnabled
    *
    * @param isEnabled flag stating whether to turn on debug.
    */
   public void setDebugEnabled(boolean isEnabled);
}
