package com.seldevia.web.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Allows a filepattern eg *.js or *.jsp and strips out comments and white space and writes the new file
 * to the same location with the same name. You can elect to write to a file with a differnet extension
 * when processing as a filter. You can also recurse directories for all files with the specified extension
 * such as *.jsp. Do not use this program unless you have a backup of the original files!
 *
 */
public final class CommentStripper implements FilenameFilter
{
   private static boolean LOG = false;

   private static boolean m_bStripAll = false;
   private static boolean m_bStripLeading = false;
   private static boolean m_bStripTrailing = false;
   private static boolean m_bStripHTML = false;
   private static boolean m_bStripJava = false;
   private static boolean m_bStripBlanks = false;
   private static String m_strNewExtension = null;
   private static boolean m_bVerbose = false;
   private static boolean m_bRecurseDirs = false;
   private static boolean m_bStripJavaHeader = false;
   private static boolean m_bStripJavaFooter = false;
   private static boolean m_bStripPropertiesFooter = false;

   /**
    * Holds the file extension of files that will be processed
    */
   private String m_strFilePattern = null;

   /**
    * Holds a list of the files that will be processed
    */
   private Vector m_vecFilelist = new Vector(64, 64);

   /**
    * Some static variables used to maintain state between multiple calls to process lines of source
    */
   private static boolean m_bInComment = false;

   private boolean m_isJSFile = false;
   /**
    * The Java Created by comment at the top of the Java Source files
    */
   private static final String STR_CREATED_BY_LINE_1 = "* Created by";
   private static final String STR_CREATED_BY_LINE_2 = "# Created by";
   private static final String STR_CREATED_BY_LINE_3 = "<!-- Created by";
   /**
    * The Java Modified by comment at the top of the Java Source files
    */
   private static final String STR_MODIFIED_BY_LINE_1 = "* Modified by";
   private static final String STR_MODIFIED_BY_LINE_2 = "# Modified by";
   private static final String STR_MODIFIED_BY_LINE_3 = "<!-- Modified by";
   /**
    * The Java Log comment at the end of the Java Source files
    */
   private static final String STR_END_LOG = "Log:";
   private static final String STR_LOG_LINE_MARKER_1 = "* $Log:";
   private static final String STR_LOG_LINE_MARKER_2 = "# $Log:";
   private static final String STR_LOG_LINE_MARKER_3 = "// $Log:";
   private static final String STR_LOG_LINE_MARKER_4 = "//* $Log:";
   private static final String STR_LOG_LINE_MARKER_5 = "*  $Log:";

   /**
    * Main entry point
    * @param asArguments String array of command line arguments
    *
    */
   public static void main(String[] asArguments)
   {
      // With arguments, parse the options and process the file/filepattern given last,
      // otherwise show the help
      if (asArguments.length != 0)
      {
         // Options and the target are parsed from the same array, so the last argument is also
         // scanned as an option; it only sets a flag when it starts with '-'.
         parseArguments(asArguments);
         // The constructor does all the work: it builds the file list and processes every file
         // before returning.
         new CommentStripper(asArguments[asArguments.length - 1]);
      } // end if
      else
      {
         showHelp();
      } // end else
   } // end of main


   /**
    * Accepts directories and files whose name ends with the current file pattern
    * @param file File
    * @param name String
    * @return boolean
    */
    public boolean accept(File file, String name)
    {
      // Directories are always accepted so that findFiles can decide whether to descend into them;
      // files must end with the stored extension text.
      boolean accept = false;
      File t = new File(file, name);
      // The match is a plain suffix test without the dot, so with pattern "jsp" a file named
      // "notjsp" is accepted as well.
      if (t.isDirectory() || name.endsWith(m_strFilePattern))
      {
         accept = true;
      }
      return accept;
    }

   /**
    * Constructor parses filepattern and builds a list of files to process
    * @param strFilePattern such as *.jsp, *.java, testfile.txt, *.doc
    */
   public CommentStripper(String strFilePattern)
   {
      try
      {
         // A bad pattern is reported and the loop below then runs over whatever was collected,
         // which is an empty list for an invalid pattern.
         buildFilelist(strFilePattern);
      } // end try
      catch (IOException e)
      {
         System.err.println(e.getMessage());
      } // end catch (IOException)

      // Process
      for (Enumeration e = m_vecFilelist.elements(); e.hasMoreElements();)
      {
         try
         {
            // Each file is handled separately, so an I/O error on one file is printed and the rest
            // are still processed.
            processFile((String) e.nextElement());
         } // end try
         catch (IOException ex)
         {
            System.err.println(ex.getMessage());
         } // end catch (IOException)
      } // end for (Enumeration e)
   } // end of CommentStripper()

   /**
    * Parse the command line arguments and set appropriate flag and option values
    * @param asArguments String array of command line arguments
    */
   private static void parseArguments(String[] asArguments)
   {
      for (int i = 0; i < asArguments.length; i++)
      {
         // All options start with '-'
         if (asArguments[i].charAt(0) == '-')
         {
            // An argument of just "-" has no second character and charAt(1) throws
            // StringIndexOutOfBoundsException.
            switch (asArguments[i].charAt(1))
            {
               // -? simply displays the help
               case 'a' :
               {
                  m_bStripAll = true;
                  break;
               }
               case '?' :
               {
                  // Help is printed but parsing continues, and main still goes on to process the
                  // last argument.
                  showHelp();
                  break;
               } // end case '?'
               case 'h' :
               {
                  m_bStripJavaHeader = true;
                  break;
               }
               case 'f' :
               {
                  m_bStripJavaFooter = true;
                  break;
               }
               case 'p' :
               {
                  m_bStripPropertiesFooter = true;
                  break;
               }
               case 'v' :
               {
                  m_bVerbose = true;
                  break;
               } // end case 'v'
               case 'l' :
               {
                  m_bStripLeading = true;
                  break;
               } // end case 'l'
               case 't' :
               {
                  m_bStripTrailing = true;
                  break;
               } // end case 't'
               case 'm' :
               {
                  m_bStripHTML = true;
                  break;
               } // end case 'm'
               case 'b' :
               {
                  m_bStripBlanks = true;
                  break;
               } // end case 'b'
               case 'j' :
               {
                  m_bStripJava = true;
                  break;
               } // end case 'j'
               case 'o' :
               {
                  // "-o" with nothing after it is ignored, so files are overwritten in place
                  // rather than renamed.
                  if (asArguments[i].length() > 2)
                  {
                     m_strNewExtension = asArguments[i].substring(2);
                  } // end if
                  break;
               } // end case 'o'
               case 'r' :
               {
                  m_bRecurseDirs = true;
                  break;
               } // end case 'r'
               // Unknown option letters are ignored silently.
               default :
               {
                  break;
               } // end default
            } // end switch (asArguments[i].charAt(1))
         } // end if (asArguments[i].charAt(0) == '-')
      } // end for (int i = 0; i < asArguments.length; i++)
   } // end of parseArguments()

   /**
    * Builds a list of files to process
    * @param strFilePattern such as *.jsp, *.java, testfile.txt, *.doc
    * @throws IOException if pattern is invalid or cannot be matched
    */
   private void buildFilelist(String strFilePattern) throws IOException
   {
      // Start from the current directory and build the list of files to be processed
      String strParentPath = System.getProperty("user.dir");

      // Preliminary validation of the filepattern.
      if (strFilePattern.length() > 2)
      {
         // This stays false unless the pattern is "*." followed by at least one letter or digit;
         // "*.j-s" throws on the dash.
         boolean bIsFilePattern = false;

         // Check for *.ext pattern
         if (strFilePattern.charAt(0) == '*' && strFilePattern.charAt(1) == '.')
         {
            // Check that the remaining filepattern is a-zA-Z0-9
            for (int i = 2; i < strFilePattern.length(); i++)
            {
               if (!Character.isLetterOrDigit(strFilePattern.charAt(i)))
               {
                  throw new IOException("ERROR: Invalid file/filepattern specified");
               } // end if
               else
               {
                  bIsFilePattern = true;
               } // end else
            } // end for (int i = 2; i < strFilePattern.length(); i++)
         } // end if (strFilePattern.charAt(0) == '*' && strFilePattern.charAt(1) == '.')

         // A literal filename such as "dialog.jsp" takes the else branch.
         if (bIsFilePattern == true)
         {
            // Set the variable holding the extension of files to be processed
            m_strFilePattern = strFilePattern.substring(2);

            // Descend the directory structure looking for files with the specified extension
            findFiles(new File(strParentPath));
         } // end if (bIsFilePattern)
         else
         {
            // Only a name that is itself a directory takes this branch; a named file is listed
            // alone below.
            if (new File(strFilePattern).isDirectory())
            {
               // Sets the filepattern variable that the callback mechanism will use to filter the files found
               m_vecFilelist.addElement(strFilePattern);
               // The extension is the text after the last dot, for example "dialog.jsp" gives
               // "jsp"; a name without a dot uses the whole name.
               m_strFilePattern = strFilePattern.substring(strFilePattern.lastIndexOf(".") + 1, strFilePattern.length());
               // Now descend the directory tree looking for further files with the same filepattern
               findFiles(new File(strParentPath));
            } // end if (new File(strParentPath).isDirectory())
            else
            {
               m_vecFilelist.addElement(strFilePattern);
            } // end else
         } // end if (bIsFilePattern)
      } // end if (strFilePattern.length() > 2)
      else
      {
         // Patterns of one or two characters, such as "*." or "a", are rejected here.
         throw new IOException("ERROR: Invalid file/filepattern specified");
      } // end else
   } // end of buildFilelist()

   /**
    * Given a filepattern find matching files
    * @param fParent of the current directory
    */
   private void findFiles(File fParent)
   {
      if (fParent.isDirectory())
      {
         // Files and directories come back together through accept; File.list returns null if the
         // directory cannot be read, and the loop below would then fail.
         String[] strFileList = fParent.list(this);
         for (int i = 0; i < strFileList.length; i++)
         {
            File fNext = new File(strFileList[i]);
            // The entry name is joined back onto the parent's absolute path, so listed entries are
            // absolute paths from the current directory downward.
            String id = fParent.getAbsolutePath() + System.getProperty("file.separator") + fNext.getName();
            File f = new File(id);
            // Without -r, subdirectories are matched but skipped; they are never added as files.
            if (m_bRecurseDirs && f.isDirectory())
            {
               if (LOG) System.out.println("Build tree for dir:  " + f.getAbsolutePath());
               findFiles(f);
            } // end if (m_bRecurseDirs && f.isDirectory())
            else if (!f.isDirectory())
            {
               if (LOG) System.out.println("Found file: " + id);
               m_vecFilelist.addElement(id);
            } // end else if (!f.isDirectory())
         } // end for (int i = 0; i < strFileList.length; i++)
      } // end of if (fParent.isDirectory())
   } // end of findFiles()

   /**
    * Utility method that parses the file extension from the passed path and filename.
    * @param strFilePath qualified or unqualified path and filename such as "C:\Program Files\whois.txt"
    * @return just the file extension such as "txt" but not including the "."
    */
   private String getFileExtension(String strFilePath)
   {
      String strExtension = null;
      File f = new File(strFilePath);
      if (f.isFile())
      {
         String strFile = f.getName();
         int i = strFile.lastIndexOf(".");
         // Requiring i >= 1 means a leading-dot name like ".jsp" has no extension.
         if (i >= 1)
         {
            // For "whois.txt" the dot is at 5 and this returns "txt".
            strExtension = strFile.substring(i + 1, strFile.length());
         } // end if (i >= 1)
      } // end of if (f.isFile())
      // This stays null when the path is not an existing file or has no extension.
      return strExtension;
   } // end of getFileExtension()

   /**
    * Applies the selected stripping options to a file and writes the result out.
    * @param strFileName String
    * @throws IOException
    */
   private void processFile(String strFileName) throws IOException
   {
      BufferedReader in;
      // Trace the file being processed
      if (m_bVerbose || LOG)
      {
         System.out.println("Working on file: " + strFileName);
      } // end if (m_bVerbose || LOG)
      // Check if it is a JavaScript file so we do not strip HTML files
      String strExt = getFileExtension(strFileName);
      // strExt is null for a missing file or a file without an extension
      if ("js".equalsIgnoreCase(strExt))
      {
         // m_isJSFile is never reset, so once a .js file is seen every later file in the same run
         // skips HTML stripping.
         m_isJSFile = true;
      } // end if ("js".equalsIgnoreCase(strExt))
      File fInFile = new File(strFileName);
      File fOutFile;
      in = new BufferedReader(new FileReader(fInFile));
      // The whole file is read into memory as lines without terminators, and the original line
      // endings are lost.
      Vector vecLines = new Vector(256);
      do
      {
         String strLine = in.readLine();
         if (strLine != null)
         {
            vecLines.addElement(strLine);
         } // end if (strLine != null)
         else
         {
            break;
         }
      }
      while (true);
      in.close();

      // STRIP HTML classed files
      if (!m_isJSFile)
      {
         if (m_bStripAll || m_bStripHTML)
         {
            if (m_bVerbose || LOG)
            {
               System.out.println("Removing HTML comments from file: " + strFileName);
            } // end if (m_bVerbose || LOG)

            // HTML stripping runs before Java stripping, so a "//" left over from an HTML comment
            // is still removed afterwards.
            stripHTMLcomments(vecLines);
         } // end if (m_bStripAll || m_bStripHTML)
      } // end if (!m_isJSFile)

      // STRIP JAVA classed files
      if (m_bStripAll || m_bStripJava)
      {
         if (m_bVerbose || LOG)
         {
            System.out.println("Removing JSP and JavaScript comments from file: " + strFileName);
         } // end if (m_bVerbose || LOG)

         stripJavaComments(vecLines);
      } // end if (m_bStripAll || m_bStripJava)
      
      // Remove leading whitespace
      if (m_bStripAll || m_bStripLeading)
      {
         if (m_bVerbose || LOG)
         {
            System.out.println("Removing leading whitespace from file: " + strFileName);
         } // end if (m_bVerbose || LOG)

         stripLeadingWhiteSpace(vecLines);
      } // end if (m_bStripAll || m_bStripLeading)

      // Remove trailing whitespace
      if (m_bStripAll || m_bStripTrailing)
      {
         if (m_bVerbose || LOG)
         {
            System.out.println("Removing trailing whitespace from file: " + strFileName);
         } // end if (m_bVerbose || LOG)

         stripTrailingWhiteSpace(vecLines);
      } // end if (m_bStripAll || m_bStripTrailing)
      
      // Remove the header comment
      if (m_bStripJavaHeader && !m_bStripAll)
      {
         if (m_bVerbose || LOG)
         {
            System.out.println("Removing JSP and JavaScript header comment from file: " + strFileName);
         } // end if (m_bVerbose || LOG)

         stripJavaHeaderComment(vecLines);
      } // end if (m_bStripJavaHeader && !m_bStripAll)
      
      // Remove the footer comment assuming it is a JavaScript like comment
      if (m_bStripJavaFooter && !m_bStripAll)
      {
         if (m_bVerbose || LOG)
         {
            System.out.println("Removing JSP and JavaScript footer comment from file: " + strFileName);
         } // end if (m_bVerbose || LOG)

         stripJavaFooterComment(vecLines);
      } // end if (m_bStripJavaFooter && !m_bStripAll)

      // Remove the footer comment assuming it is a Properties File like comment
      if (m_bStripPropertiesFooter && !m_bStripAll)
      {
         if (m_bVerbose || LOG)
         {
            System.out.println("Removing Properties Style footer comment from file: " + strFileName);
         } // end if (m_bVerbose || LOG)
         stripPropertiesFooterComment(vecLines);
      } // end if (m_bStripPropertiesFooter && !m_bStripAll)

      // Check if creating new file or overwriting original
      if (m_strNewExtension != null)
      {
         // The new extension replaces the text after the last dot: "a.jsp" with -otmp gives
         // "a.tmp". With no dot, lastIndexOf gives -1 and the output name is just the new
         // extension.
         fOutFile = new File(strFileName.substring(0, strFileName.lastIndexOf((int) '.') + 1) + m_strNewExtension);
      } // end if (m_strNewExtension != null)
      else
      {
         // Without -o the input file is overwritten, and this happens only after it has been read
         // and closed.
         fOutFile = fInFile;
      } // end else

      if (m_bVerbose || LOG)
      {
         System.out.println("Writing output to file: " + fOutFile.getAbsolutePath());
      } // end if (m_bVerbose || LOG)

      // FileWriter uses the platform default encoding, and every line is written with a CRLF
      // ending whatever the source used.
      BufferedWriter out = new BufferedWriter(new FileWriter(fOutFile));
      for (Enumeration e = vecLines.elements(); e.hasMoreElements();)
      {
         String strLine = (String) e.nextElement();

         // Remove blank lines if requested
         if (m_bStripBlanks || m_bStripAll)
         {
            // Only zero-length lines count as blank here, so whitespace-only lines survive unless
            // leading or trailing stripping ran first.
            if (strLine.length() > 0)
            {
               out.write(strLine + "\r\n");
            } // end if (strLine.length() > 0)
         } // end if (m_bStripBlanks || m_bStripAll)
         else
         {
            out.write(strLine + "\r\n");
         } // end else
      } // end for (Enumeration e = vecLines.elements(); e.hasMoreElements();)
      out.close();
   } // end of processFile()

   /**
    * Static utility method to remove leading whitespace from a given Vector holding lines a file.
    * @param vecLines Vector holding lines a file
    */
   static void stripLeadingWhiteSpace(Vector vecLines)
   {
      for (int i = 0; i < vecLines.size(); i++)
      {
         String strTemp = (String) vecLines.elementAt(i);
         if (LOG)
         {
            System.out.println("Line before leading whitespace removed:\n" + strTemp);
         } // end if (LOG)

         int j = 0;
         while (j < strTemp.length() && Character.isWhitespace(strTemp.charAt(j)))
         {
            j++;
         } // end while (j < strTemp.length() && Character.isWhitespace(strTemp.charAt(j)))
         // An all-whitespace line gives j equal to the length, and it is left as it is instead of
         // becoming empty.
         if (j != 0 && j < strTemp.length())
         {
            strTemp = strTemp.substring(j);
            vecLines.setElementAt(strTemp, i);
         } // end if (j != 0 && j < strTemp.length())
         
         if (LOG)
         {
            System.out.println("Line after leading whitespace removed:\n" + strTemp);
         } // end if (LOG)
      } // end for (int i = 0; i < vecLines.size(); i++)
   } // end of stripLeadingWhiteSpace()

   /**
    * Static utility method to remove trailing whitespace from a given Vector holding lines a file.
    * @param vecLines Vector holding lines a file
    */
   static void stripTrailingWhiteSpace(Vector vecLines)
   {
      for (int i = 0; i < vecLines.size(); i++)
      {
         String strTemp = (String) vecLines.elementAt(i);
         if (LOG)
         {
            System.out.println("Line before trailing whitespace removed:\n" + strTemp);
         } // end if (LOG)
      
         int j = strTemp.length() - 1;
         while (j >= 0 && Character.isWhitespace(strTemp.charAt(j)))
         {
            j--;
         } //end while (j >= 0 && Character.isWhitespace(strTemp.charAt(j)))
         // An all-whitespace line gives j = -1, so substring(0, 0) makes it empty, which lets
         // blank-line removal drop it.
         if (j != (strTemp.length() - 1) && strTemp.length() > 0)
         {
            strTemp = strTemp.substring(0, j+1);
            vecLines.setElementAt(strTemp, i);
         } // end if (j != (strTemp.length() - 1) && strTemp.length() > 0)
         if (LOG)
         {
            System.out.println("Line after trailing whitespace removed:\n" + strTemp);
         } // end if (LOG)
      } // end for (int i = 0; i < vecLines.size(); i++)
   } // end of stripTrailingWhiteSpace()

   /**
    * Static utility method to remove HTML comments from a given Vector holding lines a file.
    * Takes into account multi-line (spanning more than 1 line) comments as well.
    * Relies on a static variable called m_bInComment to hold state across invocations.
    * Must be special cased for JavaScript HTML pages and only run if processing HTML and not JavaScript
    * @param vecLines Vector holding lines a file
    */
   static void stripHTMLcomments(Vector vecLines)
   {
      // Remove HTML comment blocks
      // takes into account multi-line comment blocks as well
      m_bInComment = false;
      // m_bInComment is reset above, so an unclosed comment at the end of one file does not carry
      // into the next call.
      for (int i = 0; i < vecLines.size(); i++)
      {
         String strTemp = (String) vecLines.elementAt(i);
         if (LOG)
         {
            System.out.println("Line before html comments removed:\n" + strTemp);
         } // end if (LOG)

         if (!m_bInComment)
         {
            // Outside a comment the line is scanned for an opening marker; inside a comment the
            // text up to the closing marker is dropped first.
            strTemp = CommentStripper.processHTMLline(strTemp);
         } // end if (!m_bInComment)
         else
         {
            strTemp = CommentStripper.processHTMLcomment(strTemp);
         } // end else
         vecLines.setElementAt(strTemp, i);
         if (LOG)
         {
            System.out.println("Line after html comments removed:\n" + strTemp);
         } // end if (LOG)
      } // end for (int i = 0; i < vecLines.size(); i++)
   } // end of stripHTMLcomments()

   /**
    * Removes any HTML comment starting on the given line.
    * @param strLine String
    * @return String
    */
   private static String processHTMLline(String strLine)
   {
      // If there is a start of comment marker then remove comment block
      // Slight workaround just keep track of the first !- and ignore subsequent markers as will then be
      // in the comment block
      int idx = strLine.indexOf("<!-");

      // A <!- can also appear at the start of a quoted string such as "<!-- ", so lines
      // containing "<!- are left alone
      if ((idx != -1) && (strLine.indexOf("\"<!-") == -1))
      {
         // The state is set before the recursive call, which clears it again if the comment closes
         // on this same line.
         m_bInComment = true;
         String strBefore = strLine.substring(0, idx);
         // The tail keeps the "<!-" marker, which can never match "->" itself, so the close must
         // come after it.
         String strAfter = strLine.substring(idx);
         strLine = strBefore + processHTMLcomment(strAfter);
      } // end if ((idx != -1) && (strLine.indexOf("\"<!-") == -1))

      return strLine;
   } // end of processHTMLline()

   /**
    * Removes the HTML comment text up to its end marker and processes the rest of the line.
    * @param strLine String
    * @return String
    */
   private static String processHTMLcomment(String strLine)
   {
      // Check if comment termination marker is present
      int idx = strLine.indexOf("->");
      if (idx != -1)
      {
         m_bInComment = false;
         // Skipping the two-character "->" and rescanning the remainder lets "a<!--x-->b<!--y-->c"
         // become "abc".
         return processHTMLline(strLine.substring(idx + 2));
      } // end if (idx != -1)
      else
      {
         // A line lying wholly inside an open comment becomes an empty string, not removed, so
         // line count is kept until blank-line removal.
         return "";
      } // end else
   } // end of processHTMLcomment()

   /**
    * Static utility method to remove JavaScript/JSP comments from a given Vector holding lines of JSP/JS code
    * Also fixes up blank/empty <% %> blocks left over after the stripping
    * Relies on a static variable called m_bInComment to hold state across invocations.
    * @param vecLines Vector holding lines a file
    */
   static void stripJavaComments(Vector vecLines)
   {
      m_bInComment = false;
      for (int i = 0; i < vecLines.size(); i++)
      {
         String strTemp = (String) vecLines.elementAt(i);
         if (LOG)
         {
            System.out.println("Line before Java comments removed:\n" + strTemp);
         } // end if (LOG)
         strTemp = processJavaSingleLine(strTemp);
         if (!m_bInComment)
         {
            strTemp = processJavaLine(strTemp);
         } // end if (!m_bInComment)
         else
         {
            strTemp = processJavaComment(strTemp);
         } // end else
         vecLines.setElementAt(strTemp, i);
         if (LOG)
         {
            System.out.println("Line after Java comments removed:\n" + strTemp);
         } // end if (LOG)
      } // end for (int i = 0; i < vecLines.size(); i++)
      
      // Stripping can leave a bare "%>" line or "<% %>" with only whitespace inside, and these are
      // padded with a comment.
      fixEmptyJSPdirectives(vecLines);
   } // end of stripJavaComments()

   /**
    * Static utility method to remove the Created by and Modified by lines of the header
    * Java comment from a given Vector holding lines of Java code.
    * Conditionally removed only if the client specifies header comment striping without all
    * java comment striping.
    * @param vecLines Vector holding lines a file
    */
   static void stripJavaHeaderComment(Vector vecLines)
   {
      m_bInComment = false;
      int i = 0;
      int j = -1;
      String strTemp = null;

      // Remove Created by
      for (i = 0; i < vecLines.size(); i++)
      {
         strTemp = (String)vecLines.elementAt(i);
         // Only the first matching line is removed, and only that single line, not the whole
         // comment around it.
         if (strTemp.indexOf(STR_CREATED_BY_LINE_1) >= 0 || strTemp.indexOf(STR_CREATED_BY_LINE_2) >= 0 || strTemp.indexOf(STR_CREATED_BY_LINE_3) >= 0)
         {
            vecLines.removeElementAt(i);
            break;
         } // end if (strTemp.indexOf(STR_CREATED_BY_LINE_1) >= 0 || strTemp.indexOf(STR_CREATED_BY_LINE_2) >= 0 || strTemp.indexOf(STR_CREATED_BY_LINE_3) >= 0)
      } // end for (i = 0; i < vecLines.size(); i++)

      // Remove Modified by
      if (i == vecLines.size())
      {
         i = 0;
      } // end if (i == vecLines.size())
      for (j = i; j < vecLines.size(); j++)
      {
         strTemp = (String) vecLines.elementAt(j);
         if (strTemp.indexOf(STR_MODIFIED_BY_LINE_1) >= 0 || strTemp.indexOf(STR_MODIFIED_BY_LINE_2) >= 0 || strTemp.indexOf(STR_MODIFIED_BY_LINE_3) >= 0)
         {
            vecLines.removeElementAt(j);
            break;
         } // end if (strTemp.indexOf(STR_MODIFIED_BY_LINE_1) >= 0 || strTemp.indexOf(STR_MODIFIED_BY_LINE_2) >= 0 || strTemp.indexOf(STR_MODIFIED_BY_LINE_3) >= 0)
      } // end for (j = i; j < vecLines.size(); j++)
   } // end of stripJavaHeaderComment()

   /**
    * Static utility method to remove the footer Log Java comment from a given Vector holding
    * lines of Java code. Normally used to remove a log Java comment block at the end of the file.
    * Conditionally removed only if the client specifies footer comment striping without all
    * java comment striping.
    * @param vecLines Vector holding lines a file
    */
   static void stripJavaFooterComment(Vector vecLines)
   {
      m_bInComment = false;
      boolean bFooterFound = false;

      int i = vecLines.size() - 1;
      int j = -1;
      int m = -1;
      String strTemp = null;

      // Search backwards until find $Log: comment then remove all lines up to previous comment
      for (i = vecLines.size() - 1; i >= 0; i--)
      {
         strTemp = (String) vecLines.elementAt(i);

         if (strTemp.indexOf("*/") >= 0 || strTemp.indexOf("%>") >= 0 || strTemp.indexOf("-->") >= 0)
         {
            m = i;
            m_bInComment = true;
         } // end if (strTemp.indexOf("*/") >= 0 || strTemp.indexOf("%>") >= 0 || strTemp.indexOf("-->") >= 0)
         if (strTemp.indexOf("/*") >= 0 || strTemp.indexOf("<%") >= 0 || strTemp.indexOf("<!--") >= 0)
         {
            m_bInComment = false;
         } // end if (strTemp.indexOf("/*") >= 0 || strTemp.indexOf("<%") >= 0 || strTemp.indexOf("<!--") >= 0)
         // "* $Log:" also contains "*  $Log:" only with two spaces, so both spacings are listed.
         if (strTemp.indexOf(STR_LOG_LINE_MARKER_1) >= 0 || strTemp.indexOf(STR_LOG_LINE_MARKER_2) >= 0
             || strTemp.indexOf(STR_LOG_LINE_MARKER_3) >= 0 || strTemp.indexOf(STR_LOG_LINE_MARKER_4) >= 0
             || strTemp.indexOf(STR_LOG_LINE_MARKER_5) >= 0)
         {
            bFooterFound = true;
             break;
         } // end if (strTemp.indexOf(STR_LOG_LINE_MARKER_1) >= 0 || ... || strTemp.indexOf(STR_LOG_LINE_MARKER_5) >= 0)
      } // end for (i = vecLines.size() - 1; i >= 0; i--)

      // Now search for the previous comment
      if (bFooterFound == true && m_bInComment == true)
      {
         // The search restarts on the marker line itself, which is fine because the marker line
         // normally has no opener.
         for (; i >= 0; i--)
         {
            strTemp = (String) vecLines.elementAt(i);
            if (strTemp.indexOf("/*") >= 0 || strTemp.indexOf("<%") >= 0 || strTemp.indexOf("<!--") >= 0)
            {
               // j stays -1 when no opener is found, and no lines are then removed below.
               j = i;
               break;
            } // end if (strTemp.indexOf("/*") >= 0 || strTemp.indexOf("<%") >= 0 || strTemp.indexOf("<!--") >= 0)
         } // end for (; i >= 0; i--)
         
         // Also remove a JSP opening block line just before the footer comment
         if (j > 0)
         {
            strTemp = (String) vecLines.elementAt(j-1);
            if (strTemp.indexOf("<%") >= 0)
            {
               j--;
            } // end if (strTemp.indexOf("<%") >= 0)
         } // end if (j > 0)
         
         // Also remove a JSP closing block line just after the footer comment
         if (m < vecLines.size() - 1)
         {
            strTemp = (String) vecLines.elementAt(m+1);
            if (strTemp.indexOf("%>") >= 0)
            {
               m++;
            } // end if (strTemp.indexOf("%>") >= 0)
         } // end if (m < vecLines.size() - 1)
         
         // Now remove series of lines
         for (int k = m; j >= 0 && k >= j; k--)
         {
            // Removing from m down to j keeps the indexes still to be removed unchanged.
            vecLines.removeElementAt(k);
         } // end for (int k = m; k >= j; k--)
      } // end if (bFooterFound == true && m_bInComment == true)
   } // end of stripJavaFooterComment()

/**
 * Utility method to remove the footer Properties File comment from a given Vector
 * holding lines of a file. Normally used to remove a log comment block at the end of
 * the file.
 * @param vecLines Vector holding lines a file
 */
private void stripPropertiesFooterComment(Vector vecLines)
   {
      int i = vecLines.size() - 1;
      boolean bFooterFound = false;
      String strPropFooterComment = null;
      String strTemp = null;

      // Find the start of the footer comment
      for (i = vecLines.size() - 1; i >= 0; i--)
      {
         strTemp = (String) vecLines.elementAt(i);
         if (strTemp.indexOf(STR_LOG_LINE_MARKER_1) >= 0 || strTemp.indexOf(STR_LOG_LINE_MARKER_2) >= 0 || strTemp.indexOf(STR_LOG_LINE_MARKER_3) >= 0 || strTemp.indexOf(STR_LOG_LINE_MARKER_4) >= 0 || strTemp.indexOf(STR_LOG_LINE_MARKER_5) >= 0)
         {
            bFooterFound = true;
            break;
         } // end if (strTemp.indexOf(STR_LOG_LINE_MARKER_1) >= 0 || ... || strTemp.indexOf(STR_LOG_LINE_MARKER_5) >= 0)
      } // end for (i = vecLines.size() - 1; i >= 0; i--)

      // Now delete the footer comment so long as it looks like a comment
      if (bFooterFound == true)
      {
         // i is the marker line from the search above, and each line from the end back to it is
         // checked.
         for (int j = vecLines.size() - 1; j >= i; j--)
         {
            strPropFooterComment = vecLines.elementAt(j).toString().trim();
            
            if (strPropFooterComment.length() > 0)
            {
               // Only lines starting with "#" or "//" are removed; anything else in the range,
               // including blank lines, is kept.
               if (strPropFooterComment.startsWith("#") || strPropFooterComment.startsWith("//"))
               {
                  // Lines that end a JSP, block or HTML comment are kept so the closing marker is
                  // not lost.
                  if (!strPropFooterComment.endsWith("%>") && !strPropFooterComment.endsWith("*/") && !strPropFooterComment.endsWith("-->"))
                  {
                     // Removing from the end backwards keeps the lower indexes still to be visited
                     // valid.
                     vecLines.remove(j);
                  } // end if (!strPropFooterComment.endsWith("%>") && !strPropFooterComment.endsWith("*/") && !strPropFooterComment.endsWith("-->"))
               } // end if (strPropFooterComment.startsWith("#") || strPropFooterComment.startsWith("//"))
            } // end if (strPropFooterComment.length() > 0)
         } // end for (int j = vecLines.size() - 1; j >= i; j--)
      } // end if (bFooterFound == true)
   } // end of stripPropertiesFooterComment()

   /**
    * Two common patterns of remaining JSP comment directives that needs fixing. First is a line consisting
    * solely of the JSP comment block closure (%>). The second is a left over JSP comment block with only
    * blanks between <% and %> directives. Both get a // comment added.
    * @param vecLines
    */
   private static void fixEmptyJSPdirectives(Vector vecLines)
   {
      for (int i = 0; i < vecLines.size(); i++)
      {
         String strTemp = (String) vecLines.elementAt(i);
         if (LOG)
         {
            System.out.println("Line before empty JSP directives removed:\n" + strTemp);
         } // end if (LOG)

         // Check if line consists of just the JSP block directive
         if (strTemp.length() == 2 && strTemp.startsWith("%>"))
         {
            // The element now holds an embedded CRLF, so on output it becomes two lines: "//" and
            // "%>".
            strTemp = "//\r\n%>";
         } // end if (strTemp.length() == 2 && strTemp.startsWith("%>"))
         else
         {
            int j = strTemp.indexOf("<%");
            int k = strTemp.indexOf("%>");
            // Check if block is empty
            if (j != -1 && k > j)
            {
               if (strTemp.substring(j+2, k).trim().length() == 0)
               {
                  // Empty block - fill it with a comment
                  strTemp = strTemp.substring(0, j + 2) + " // " + strTemp.substring(k);
               } // end if (strTemp.substring(j+2, k).trim().length() == 0)
            } // end if
         } // end else
         vecLines.setElementAt(strTemp, i);
         if (LOG)
         {
            System.out.println("Line after empty JSP directives removed:\n" + strTemp);
         } // end if (LOG)
      } // end for (int i = 0; i < vecLines.size(); i++)
   } // end of fixEmptyJSPdirectives()

   /**
    * Removes a trailing // comment from the given line.
    * @param strLine String
    * @return String
    */
   private static String processJavaSingleLine(String strLine)
   {
      // If there is a single line comment marker then remove to end of line and any subsequent
      // comments on the remainder of the line
      // Quick and dirty check to see if the comment marker was found within quotes
      int idx = strLine.indexOf("//");

      // If the comment is part of a quoted string then don't process it
      if ((idx != -1) && (strLine.lastIndexOf("\"") < idx) && (strLine.lastIndexOf("'") < idx) && (strLine.lastIndexOf("%>") == -1))
      {
         strLine = strLine.substring(0, idx);
      } // end if ((idx != -1) && (strLine.lastIndexOf("\"") < idx) && (strLine.lastIndexOf("'") < idx) && (strLine.lastIndexOf("%>") == -1))

      return strLine;
   } // end of processJavaSingleLine()

   /**
    * Removes any block comment starting on the given line.
    * @param strLine String
    * @return String
    */
   private static String processJavaLine(String strLine)
   {
      // If there is a start of comment marker then remove comment block
      // Slight workaround just keep track of the first /* and ignore subsequent markers as will then be
      // in the comment block
      int idx = strLine.indexOf("/*");
      // a marker after an odd number of double quotes lies within a string literal and is kept
      // (escaped characters such as \" are not counted)
      while ((idx != -1) && (strLine.substring(0, idx).replaceAll("\\\\.", "").split("\"", -1).length % 2 == 0))
      {
         idx = strLine.indexOf("/*", idx + 2);
      }

      // A commented close comment block (for JSP) will look like //* so strip only if not like this
      if ((strLine.indexOf("//*") == -1) && (idx != -1))
      {
         // The state is set before the recursive call so a comment closing later on the same line
         // clears it again.
         m_bInComment = true;
         String strBefore = strLine.substring(0, idx);
         String strAfter = strLine.substring(idx);
         strLine = strBefore + processJavaComment(strAfter);
      } // end if ((strLine.indexOf("//*") == -1) && (idx != -1))

      return strLine;
   } // end of processJavaLine()

   /**
    * Removes the block comment text up to its end marker and processes the rest of the line.
    * @param strLine String
    * @return String
    */
   private static String processJavaComment(String strLine)
   {
      // Check if comment termination marker is present
      int idx = strLine.indexOf("*/");
      if (idx != -1)
      {
         m_bInComment = false;
         return processJavaLine(strLine.substring(idx + 2));
      } // end if (idx != -1)
      else
      {
         // Text inside an open block comment becomes an empty line.
         return "";
      } // end else
   } // end of processJavaComment()

   /**
    * Show command help usage screen
    */
   private static void showHelp()
   {
      System.out.println("CommentStripper V1.05 Sample Author 3rd July 2007" + "\n");
      System.out.println("   CommentStripper -args <filename>      - remove comments from the specified file");
      System.out.println("   CommentStripper -args <*.ext>         - remove comments from all files with the specified extension" + "\n");
      System.out.println("      -?       display help");
      System.out.println("      -a       process file using ALL of the available stripping options");
      System.out.println("      -l       strip leading whitespace");
      System.out.println("      -t       strip trailing whitespace");
      System.out.println("      -h       strip Created by and Modified by fields from the Java style header comment");
      System.out.println("      -f       strip Java style footer comment that contains the log information");
      System.out.println("      -p       strip Properties Style footer comment that contains the log information");
      System.out.println("      -m       strip HTML comment blocks \"<!-...->\" and multi-line \"<!--...-->\"");
      System.out.println("      -j       strip Java style comment blocks \"//...\" and multi-line \"/*...*/\"");
      System.out.println("      -b       strip blank/empty lines");
      System.out.println("      -r       recurse directories from current");
      System.out.println("      -oxxx    use specified extension instead of overwriting original file");
      System.out.println("      -v       verbose output" + "\n");
      System.out.println(" Example: \"CommentStripper -l -m dialog.jsp\"");
      System.out.println("  removes leading whitespace and HTML comments from the file \"dialog.jsp\"." + "\n");
      System.out.println(" Example: \"CommentStripper -a -r -otmp *.jsp\"");
      System.out.println("  applies all stripping options to the .jsp files in the current directory and all");
      System.out.println("  directories below and writes to new files with the .tmp extension.");
   } // end of showHelp()
}
