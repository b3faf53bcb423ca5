package com.seldevia.web.contentxfer_5_2_5.applet;

import com.apple.mrj.MRJFileUtils;
import com.apple.mrj.MRJOSType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Title: MacFileViewer Description: This code is an APPLET helper class that is
 * used to initiate a 'view' action on a specified file under MAC OS.
 * 
 */

public class MacOs9FileViewer extends MacAbstractFileViewer
{
  // only compute the line separator once.
  private static String m_lineSeparator = null;
  /**
   * Resolved once per class load; falls back to a newline when the property is absent so the
   * message text never contains the word null.
   */
  static
  {
    m_lineSeparator = System.getProperty("line.separator");
    if (m_lineSeparator == null)
      m_lineSeparator = "\n";
  }

  /**
   * constructor
   */
  public MacOs9FileViewer()
  {
  }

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
   * viewFile() -- This function attempts to perform several actions in order to
   * open a file: first the application registered for the file's creator,
   * then the Finder, and finally the Finder on the enclosing folder.
   * 
   * @param strFilePath
   *          the file to be viewed
   */
  public void viewFile(String strFilePath)
  {
    File application = null;

    // look up the application registered for the file's creator type.

    try
    {
      // Both lookups throw FileNotFoundException for a missing path; that is caught below and
      // leaves application null, which sends control to the Finder fallback.
      MRJOSType fileCreator = MRJFileUtils.getFileCreator(new File(
          strFilePath));

      application = MRJFileUtils.findApplication(fileCreator);
      // get the application associated with this file.

      MRJFileUtils.getFileType(new File(strFilePath));

    }
    catch (java.io.FileNotFoundException ex)
    {
      System.out.println("File could not be found.");
      System.out.println(ex.getMessage());

    }
    catch (java.io.IOException ex)
    {
      System.out.println("IO exception.");
      System.out.println(ex.getMessage());
    }

    // if an application is returned.

    if (application == null)
    {
      System.out
          .println("MAC Application could not be determined for file: "
              + strFilePath);
    }
    else
    {
      // The registered application may have been moved or deleted since it was registered, so
      // existence is checked before exec to avoid a certain IOException.
      if (application.exists())
      {
        String[] action = { application.getAbsolutePath(), strFilePath };

        try
        {
          // Returns as soon as exec starts the process; the child's exit status is never checked,
          // so a launch that starts and then fails still counts as success.
          Runtime.getRuntime().exec(action);
          // exec the application -- just simple.
          return;
        }
        catch (java.io.IOException e)
        {
          System.out.println("Application ["
              + application.getName()
              + "] could not be launched.");
          System.out.println(e.getMessage());
        }

      }
      else
      {
        System.out.println("MAC Application ["
            + application.getAbsolutePath()
            + "] does not exist.");
      }
    }

    // if we get here, we still have not been able to launch this
    // file, so fall back to asking the Finder to open it.

    String[] action;
    // Reset so the Finder path does not reuse the creator application found above.
    application = null;
    File systemFolder = null;

    try
    {
      systemFolder = MRJFileUtils
          .findFolder(MRJFileUtils.kSystemFolderType);
    }
    catch (java.io.FileNotFoundException ex)
    {
      System.out.println("Error finding System Folder.");
    }
    // we can now find the finder to tell it to launch this file.

    if (systemFolder != null)
    {
      // The Finder is located by name inside the System Folder; if it is absent, control falls
      // straight through to the manual-navigation message.
      application = new File(systemFolder, "Finder");
      if (application.exists())
      {
        action = new String[] { application.getAbsolutePath(), strFilePath };

        try
        {
          Runtime.getRuntime().exec(action);
          System.out.println("Finder Launched for File.");
          return;
        }
        catch (java.io.IOException e)
        {
          System.out.println("Finder could not be launched for File.");

          // ok, have finder launch the enclosing folder so
          // they can manually attempt to launch the file.

          File targetFile = new File(strFilePath);
          // getParent() is null for a bare file name, so exec would receive a null argument here.
          String fileDirectory = targetFile.getParent();

          action = new String[] { application.getAbsolutePath(), fileDirectory };

          try
          {
            // Opening the enclosing folder is a partial success: the user is still shown an error
            // box, but the method returns without the generic message below.
            Runtime.getRuntime().exec(action);
            // exec the Finder on the enclosing folder.

            StringBuffer message = new StringBuffer(
                "The file could not be launched automatically.");
            message.append(m_lineSeparator);

            message
                .append("Please click on the file in the new Finder window to launch it.");
            message.append(m_lineSeparator);

            message.append(strFilePath);
            System.out
                .println("error launching file because: " + message);

            // now, we post a text window with error message information to the
            // desktop.

            showMessageBox("Error Launching File", message.toString());
            return;
          }

          catch (java.io.IOException ex)
          {
            System.out.println("Finder could not be launched for Folder.");
          }
        }
      }

      // Reached when the Finder is missing or both Finder launches failed; no message is shown
      // when the System Folder itself could not be found.
      StringBuffer message = new StringBuffer(
          "The file could not be launched.");
      message.append(m_lineSeparator);

      message.append("Please navigate to the file and launch it.");
      message.append(m_lineSeparator);

      message.append(strFilePath);
      System.out.println("error launching file because: " + message);

      // now, we post a text window with error message information to the
      // desktop.

      showMessageBox("Error Launching File", message.toString());
    }
  }
}
