/*
 * Builds a WAR archive from a source folder in two passes over the same tree. First every file is
 * copied unmodified into a temporary jar. Then the tree is zipped again, this time running .jsp,
 * .js, .html and .htm files through the static CommentStripper methods. The temporary jar is added
 * last as the "unstripped.jar" entry. main checks the arguments and the folder, addFilesToZip
 * walks directories recursively, and addFileToZip writes each entry, sharing one static copy
 * buffer.
 */
package com.seldevia.web.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CreateInstallerWAR
{
   /**
    * Shared by every raw copy in addFileToZip, so entries must be written one at a time from a
    * single thread.
    */
   private static byte m_buf[] = new byte[4096];
   
   public static void main(String args[])
   {
      if(args.length < 2)  {
         writeln("Creates a installable WAR file from a WDK development area. Note that all the contained .jsp,");
         writeln(".js, and .html files are stripped of spaces. Unstripped versions can be located within the");
         writeln("unstripped.jar file contained within the created WAR.\n");
         writeln("java com.seldevia.web.tools.CreateInstallerWAR source-virtual-folder destination-file");
         return;
      }
      
      File fSource = new File(args[0]);
      if(fSource.exists() == false)  {
         writeln("Specified source virtual folder does not exist.");
         return;
      }
      // The source must contain wdk/app.xml before any archive is written.
      if(new File(args[0] + File.separator + "wdk" + File.separator + "app.xml").exists() == false)  {
         writeln("Specified source virtual folder does not reference a WDK5 based application.");
         return;
      }
      
      // Unstripped JAR
      File fUnstrippedJar = null;
      try
      {
         writeln("Creating unstripped.jar, adding files...");
         // The unstripped jar is built first so its finished bytes can be copied whole into the
         // WAR afterwards.
         fUnstrippedJar = File.createTempFile("unstripped", ".jar");
         ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(fUnstrippedJar));
         addFilesToZip(zip, fSource, null, false);
         zip.close();
      }  catch(IOException e)  {
         writeln("Error creating unstripped.jar: " + e.getMessage());
         return;
      }

      // Root war file
      try
      {
         writeln("Creating WAR, adding files (stripped)...");
         String sDest = args[1];
         // Example: "dist/app" becomes "dist/app.war", while "app.WAR" is kept as given.
         if(sDest.endsWith(".WAR") == false && sDest.endsWith(".war") == false)  {
            sDest = sDest + ".war";
         }
         File f = new File(sDest);
         // An existing destination is renamed to its name plus ".old", first deleting any earlier
         // ".old" file.
         if(f.exists() == true)  {
            String sNewDest = sDest + ".old";
            f = new File(sNewDest);
            if(f.exists() == true)  {
               f.delete();
            }
            (new File(sDest)).renameTo(f);
         }
         ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(sDest));
         
         // Add stripped files
         addFilesToZip(zip, fSource, null, true);
         
         // Add unstripped jar
         writeln("adding files (unstripped)...");
         addFileToZip(zip, fUnstrippedJar, "unstripped.jar", false);
         // Removed only after its bytes have been written into the WAR entry.
         fUnstrippedJar.delete();
         
         zip.close();
      }  catch(IOException e)  {
         writeln("Error creating WAR file: " + e.getMessage());
         return;
      }
      
      writeln("WAR file created successfully.");
   }
   
   private static void addFilesToZip(ZipOutputStream zip, File source, String path, boolean strip) throws IOException
   {
      // Add folder entry first
      if(path != null)  {
         // path is null only for the top-level call, so the root gets no folder entry. Nested
         // entries are built with the platform separator, for example "wdk" + separator + "x.jsp".
         String entryName = path + File.separator;
         zip.putNextEntry(new ZipEntry(entryName));
         zip.closeEntry();
      }
      
      File[] files = source.listFiles();
      for(int i = 0; i < files.length; i++)  {
         File file = files[i];
         String entryName = file.getName();
         if(path != null && path.length() > 0)  {
            entryName = path + File.separator + entryName;
         }
         
         if(file.isDirectory() == true)  {
            addFilesToZip(zip, file, entryName, strip);
         }  else  {
            
            // ".old" files are skipped in both passes. ".java" files are skipped only in the
            // stripped pass, so they appear only inside unstripped.jar. An entry named exactly
            // "unstripped.jar", in any case, is skipped, which only matches at the root.
            if(entryName.endsWith(".old") == false)  {
               if(strip == false || entryName.endsWith(".java") == false)  {
                  if(entryName.compareToIgnoreCase("unstripped.jar") != 0)  {
                     addFileToZip(zip, file, entryName, strip);
                  }
               }
            }
         }
      }
   }
   
   private static void addFileToZip(ZipOutputStream zip, File file, String entryName, boolean strip) throws IOException
   {
      zip.putNextEntry(new ZipEntry(entryName));
      if(strip == true && isFileStrippable(entryName) == true)  {
         // Add the stripped version
         writeln("  " + entryName + " [stripped]");
         BufferedReader in = new BufferedReader(new FileReader(file));
         Vector vLines = new Vector(256);
         do  {
            String sLine = in.readLine();
            if(sLine != null)  {
               vLines.addElement(sLine);
               continue;
            }
            break;
         }  while(true);
         in.close();

         // The comment strippers each reset the shared in-comment flag when they start, so an
         // unclosed comment in one file does not carry into the next.
         CommentStripper.stripJavaComments(vLines);
         CommentStripper.stripHTMLcomments(vLines);
         CommentStripper.stripLeadingWhiteSpace(vLines);
         CommentStripper.stripTrailingWhiteSpace(vLines);
         CommentStripper.stripJavaHeaderComment(vLines);
         CommentStripper.stripJavaFooterComment(vLines);
         
         Enumeration e = vLines.elements();
         while(e.hasMoreElements() == true)  {
            String sLine = (String)e.nextElement();
            // Lines left empty by stripping are dropped. Each kept line ends in CRLF and is
            // encoded with the platform default charset.
            if(sLine.length() > 0)  {
               byte[] bytes = (sLine + "\r\n").getBytes();
               zip.write(bytes, 0, bytes.length);
            }
         }
      }  else  {
         // Add the raw version
         writeln("  " + entryName);
         FileInputStream in = new FileInputStream(file);
         int i = 0;
         do  {
            // read returns -1 at end of file, which ends the loop; each pass copies at most 4096
            // bytes.
            i = in.read(m_buf);
            if(i > 0)  {
               zip.write(m_buf, 0, i);
            }  else  {
               break;
            }
         }  while(true);
         in.close();
      }         
      zip.closeEntry();
   }
   
   private static boolean isFileStrippable(String entryName)
   {
      // Example: "wdk/page.HTM" gives "htm" and returns true, while "README" has no dot and
      // returns false.
      int idx = entryName.lastIndexOf('.');
      if(idx != -1)  {
         String sExt = entryName.substring(idx + 1).toLowerCase();
         if(sExt.equals("jsp") == true || sExt.equals("js") == true || sExt.equals("html") == true || sExt.equals("htm") == true)  {
            return true;
         }
      }
      return false;
   }
   
   private static void writeln(String line)
   {
      System.out.println(line);
   }
}
