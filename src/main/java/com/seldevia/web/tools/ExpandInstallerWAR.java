package com.seldevia.web.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.FileUtils;

public class ExpandInstallerWAR
{

   /**
    * Only the unstripped.jar entry of the WAR is used; the stripped files at the WAR root are
    * ignored. The destination folder must already exist.
    */
   public static void main(String[] args)
   {
      if(args.length < 2)
      {
         writeln("Creates a WDK development area from a WDK installer WAR file (created with createInstallerWAR).");
         writeln("The contents of the unscripped.jar file, held within the WAR file, are expanded into the specified");
         writeln("virtual root folder.\n");
         writeln("java com.seldevia.web.tools.ExpandInstallerWAR source-war-file destination-virtual-folder");
         return;
      }

      // get and validate the source WAR file
      File warFile = new File(args[0]);
      if(!warFile.exists())
      {
         writeln("Specified WAR file does not exist.");
         return;
      }

      // get and validate the destination virtual folder
      File virtualFolder = new File(args[1]);
      if(!virtualFolder.exists())
      {
         writeln("Specified destination virtual folder does not exist.");
         return;
      }

      // extract the unstripped jar file from the WAR file
      File unstrippedJar = null;
      try
      {
         writeln("Extracting unstripped.jar from WAR file...");
         unstrippedJar = File.createTempFile("unstripped", ".jar");

         ZipFile warZipFile = new ZipFile(warFile);

         int len;
         // The entry is looked up by name, so it must sit at the WAR root as exactly
         // "unstripped.jar", as CreateInstallerWAR writes it.
         ZipEntry zipEntry = new ZipEntry("unstripped.jar");
         InputStream warStream = warZipFile.getInputStream(zipEntry);
         FileOutputStream jarStream = new FileOutputStream(unstrippedJar);
         while((len = warStream.read(m_buf)) > 0)
         {
            jarStream.write(m_buf, 0, len);
         }
         jarStream.close();

         warZipFile.close();
      }
      catch(IOException e)
      {
         writeln("Error extracting unstripped.jar: " + e.getMessage());
         return;
      }

      // expand the unstripped JAR into the specified virtual folder
      try
      {
         writeln("Extracting files from unstripped.jar...");

         // open the jar file and loop through its contents
         ZipInputStream jarStream = new ZipInputStream(new FileInputStream(unstrippedJar));
         ZipEntry zipEntry;
         while((zipEntry = jarStream.getNextEntry()) != null)
         {
            // get the complete file path name
            String strFilePath = virtualFolder.getPath() + File.separator + zipEntry.getName();
            // Entry names come from the jar, so a name like "../x" could resolve outside the
            // destination. Such entries are skipped instead of written.
            if(!isInsideFolder(virtualFolder, new File(strFilePath)))
            {
               writeln("  skipping " + zipEntry.getName() + " (outside of the destination virtual folder)");
               continue;
            }
            writeln("  " + strFilePath);
            File backupFile = null;

            // if the file exists, create a backup
            File file = new File(strFilePath);
            // An existing file is moved to a ".old" backup before it is overwritten, and that
            // backup replaces any earlier one.
            if(file.exists())
            {
               // create our backup file name
               String strBackupFile = strFilePath + ".old";
               backupFile = new File(strBackupFile);

               // if a backup file exists, get rid of it
               if(backupFile.exists())
                  backupFile.delete();

               // rename the existing file to our backup file
               file.renameTo(backupFile);
            }

            // make sure all the directories exist
            File folder = file.getParentFile();
            if(!folder.exists())
               folder.mkdirs();

            // write the files out (not directories)
            if(!zipEntry.toString().endsWith(File.separator))
            {
               int len;
               // Reads until the end of the current jar entry, not the whole jar.
               OutputStream fileStream = new FileOutputStream(strFilePath);
               while((len = jarStream.read(m_buf)) > 0)
               {
                  fileStream.write(m_buf, 0, len);
               }
               fileStream.close();

               // if the newly expanded file has the same contents as the original file,
               // we delete this backup copy of the file (it is not needed)
               if(backupFile != null)
               {
                  file = new File(strFilePath);
                  // Contents are compared, so only an identical file has its backup removed.
                  if(FileUtils.contentEquals(file, backupFile))
                     backupFile.delete();
               }

               // close the current file
               jarStream.closeEntry();
            }
         }

         // close the ZIP file since we are done using it
         jarStream.close();

         // get rid of our unstripped jar file
         unstrippedJar.delete();
      }
      catch(IOException e)
      {
         writeln("Error extracting from unstripped.jar: " + e.getMessage());
         return;
      }

      writeln("Development area created successfully.");
   }

   /**
    * Both paths are made canonical so ".." and links are resolved before comparing. The separator
    * is appended to the base so that a sibling such as "/apps/root2/x" does not pass as inside
    * "/apps/root". The folder itself counts as inside.
    */
   private static boolean isInsideFolder(File folder, File file) throws IOException
   {
      String strBase = folder.getCanonicalPath();
      String strPath = file.getCanonicalPath();
      String strPrefix = strBase.endsWith(File.separator) ? strBase : strBase + File.separator;
      return strPath.equals(strBase) || strPath.startsWith(strPrefix);
   }

   private static void writeln(String strText)
   {
      System.out.println(strText);
   }

   private static byte[] m_buf = new byte[4096];
}
