package com.seldevia.web.contentxfer_5_2_5.applet;

public class MacOsXFileViewer extends MacAbstractFileViewer
{
  /**
   * editFile() -- this is a 'front' for the viewFile operation.
   * 
   * @param strFilePath
   *          the file to be edited
   * @throws Exception
   */
  public void editFile(String strFilePath) throws Exception
  {
    // treat this the same as 'view' for now
    viewFile(strFilePath);
  }

  /**
   * @param strFilePath
   *          the path and file name to be viewed.
   * 
   * Launch the file using the Java Runtime exec() API's.
   */
  public void viewFile(String strFilePath) throws Exception
  {
    // Path is passed as its own array element, so spaces in it need no quoting.
    String[] strCmdArray = { "open", strFilePath };

    if (isDebugEnabled())
      System.out.println("Issuing instruction : " + strCmdArray);

    // Does not wait for or check the process; failures after start go unreported.
    Runtime.getRuntime().exec(strCmdArray);
    // Kick off the command to launch the file requested.
  }
}
