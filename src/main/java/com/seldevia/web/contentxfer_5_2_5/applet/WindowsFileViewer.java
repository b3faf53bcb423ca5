package com.seldevia.web.contentxfer_5_2_5.applet;

import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Applet file viewer code for Windows clients.
 */
public class WindowsFileViewer extends AbstractFileViewer  {

   //===========================================================
   // Public Methods
   //===========================================================

   /** Opens the specified file in the appropriate editor for
    *  futher editing.
    * @param strFilePath String
    */
   public void editFile(String strFilePath)
        throws Exception  {

       // Nothing is launched when the registry has no editor command for the file.
       String strFileEditor = ContentXferRegistryHelper.getFileEditor(strFilePath);
       if (strFileEditor != null && strFileEditor.length() != 0)  {
           if (isDebugEnabled())  {
               System.out.println("Edit: "+strFileEditor);
           }
           safeExec(strFileEditor, strFilePath);
       }
       return;
   }

  /** Opens the specified file in the appropriate viewer.
   * @param strFilePath String
   */
   public void viewFile(String strFilePath)
        throws Exception  {

       // The registry command is expected to already contain the file path, as safeExec relies on.
       String strFileViewer = ContentXferRegistryHelper.getFileViewer(strFilePath);
       if (strFileViewer != null && strFileViewer.length() != 0)  {
           if (isDebugEnabled())  {
               System.out.println("View: "+strFileViewer);
           }
           safeExec(strFileViewer, strFilePath);
       }
       return;
    }

   //===========================================================
   // Private Methods
   //===========================================================

    /** Runs the viewer command line.  Runtime.exec(String) splits the
     * command on whitespace, which loses runs of spaces inside a file path.
     * When the file path contains consecutive spaces, the command is split
     * here into application name, options and the quoted file path, and
     * passed to Runtime.exec as an array instead.
     */
    private void safeExec(String strFileViewer, String strFilePath)
        throws Exception
    {
      if (strFilePath != null)  {
         // Only paths with a double space take the array route; all others pass the whole command
         // string to exec.
         if (strFilePath.indexOf("  ") >= 0) {
             int iFilePathLength = strFilePath.length();

             if (strFileViewer.endsWith("\"")) {
                 // A trailing quote means the path was quoted in the command, so the two quote
                 // characters are cut too.
                 iFilePathLength = iFilePathLength+2;
             }

             // Strips the file path from the end of the command; e.g. a 30-char command ending in
             // a quoted 10-char path leaves the first 18 characters.
             String strViewerWithOptions = strFileViewer.substring(0, strFileViewer.length()-iFilePathLength);

             if (isDebugEnabled()) {
                 System.out.println("strViewerWithOptions:<"+strViewerWithOptions+">");
             }
             String strAppName = "";
             String strOptions ="";

             if (strViewerWithOptions != null) {
                 String strEndQuotePattern = "\" ";

                 // determine the end of app name in length, which has an index there is an end quote of app name follows by a whitespace.
                 int iAppEndQuote = strViewerWithOptions.indexOf(strEndQuotePattern, 1);
                 // determine the index of the first whitespace.
                 int iIndexOfFirstWhiteSpace = strViewerWithOptions.indexOf(' ');

                 // meaning all options are appened to the end of the app name within quotes
                 // e.g. "C:\Program Files\java.exe" -help -broadcast
                 if (strViewerWithOptions.startsWith("\"")
                     && iAppEndQuote>=0) {
                     // get the app name
                     strAppName = strViewerWithOptions.substring(0, iAppEndQuote) + "\"";

                     if (isDebugEnabled()) {
                         System.out.println("strAppName with quotes as end of app:<"+strAppName+">");
                     }

                     // get the options
                     strOptions = strViewerWithOptions.substring(iAppEndQuote + 1);
                     if (isDebugEnabled()) {
                         System.out.println("strOptions with quotes as end of app:<"+strOptions+">");
                     }
                 } else if (iIndexOfFirstWhiteSpace >= 0) {
                     // get the app name. the app name portion uses the first whilespace as the end of app (regardless it has been quoted or not).
                     strAppName = strViewerWithOptions.substring(0, iIndexOfFirstWhiteSpace);
                     if (isDebugEnabled()) {
                         System.out.println("strAppName with first space as end of app:<"+strAppName+">");
                     }

                     // get the opthions
                     strOptions = strViewerWithOptions.substring(iIndexOfFirstWhiteSpace);
                     if (isDebugEnabled()) {
                         System.out.println("strOptions with first space as end of app:<"+strOptions+">");
                     }
                 } else {
                     // just a app name regardless it has been quoted or not
                     // e.g. "C:\Program Files\java.exe"
                     // e.g. C:\Program Files\java.exe
                     strAppName = strViewerWithOptions;

                     if (isDebugEnabled()) {
                         System.out.println("strAppName with no quotes no space, just app name:<"+strAppName+">");
                     }
                 }

                 Vector cmdList = new Vector();
                 cmdList.addElement(strAppName);
                 if (strOptions != null) {
                     // StringTokenizer splits options on whitespace, so an option containing
                     // spaces becomes several arguments.
                     strOptions = strOptions.trim();

                     // check if there are any options.
                     StringTokenizer tokenizer = new StringTokenizer(strOptions);

                     while (tokenizer.hasMoreTokens()) {

                         String strOption=tokenizer.nextToken();
                         if (isDebugEnabled()) {
                             System.out.println("addion option:<"+strOption+">");
                         }
                         cmdList.addElement(strOption);
                     }
                 }

                 // The path is added as one element, keeping its runs of spaces intact.
                 cmdList.addElement ("\""+strFilePath+"\"");

                 // exec happens here.
                 String[] cmdArray = new String[cmdList.size()];
                 cmdList.copyInto(cmdArray);

                 Runtime.getRuntime().exec(cmdArray);
             }
         }

         else  {
             Runtime.getRuntime().exec(strFileViewer);
         }
      }
    }
}
