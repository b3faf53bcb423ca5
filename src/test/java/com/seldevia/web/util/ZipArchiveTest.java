/*
 * Exercises ZipArchive on zips built on the fly: extraction through main, listing of a folder's
 * contents directly and through main, entry lookup and streaming, and refusal of an entry that
 * would leave the target folder. Archives opened with the constructor are closed at the end of
 * each test.
 */
package com.seldevia.web.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipArchiveTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /** a zip of the given entries; names ending in '/' are folders, the others hold their own name */
   private File zip(String... names) throws IOException
   {
      // Always named a.zip, so each test calls zip once; TemporaryFolder.newFile throws if the
      // name is already taken.
      File file = tmp.newFile("a.zip");
      try (ZipOutputStream zipOut = new ZipOutputStream(new FileOutputStream(file)))
      {
         for (String name : names)
         {
            zipOut.putNextEntry(new ZipEntry(name));
            // Folder entries carry no data; each file holds its own name, so reading it back shows
            // which entry was written where.
            if (!name.endsWith("/"))
               zipOut.write(name.getBytes());
         }
      }
      return file;
   }

   /**
    * Sorted into a list so the assertions do not depend on the order the archive iterates in.
    */
   private static List<String> list(Iterator it)
   {
      List<String> names = new ArrayList<String>();
      while (it.hasNext())
         names.add((String)it.next());
      Collections.sort(names);
      return names;
   }

   @Test
   public void mainExtractsNestedFolders() throws IOException
   {
      File zip = zip("top.txt", "a/", "a/b/", "a/b/c.txt");
      File out = new File(tmp.getRoot(), "out");
      ZipArchive.main(new String[] {"extract", zip.getPath(), out.getPath()});
      assertEquals("top.txt", new String(Files.readAllBytes(new File(out, "top.txt").toPath())));
      assertEquals("a/b/c.txt", new String(Files.readAllBytes(new File(out, "a/b/c.txt").toPath())));
   }

   @Test
   public void mainListsTheFilesOfAFolder() throws IOException
   {
      File zip = zip("a/", "a/x.txt", "a/b/", "a/b/c.txt");
      PrintStream out = System.out;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setOut(new PrintStream(buf, true));
      try
      {
         // The last two arguments are the folder and "true" for a recursive listing.
         ZipArchive.main(new String[] {"listfilesinfolder", zip.getPath(), "a", "true"});
      }
      finally
      {
         System.setOut(out);
      }
      String printed = buf.toString();
      // The count of 3 is a/x.txt, a/b/ and a/b/c.txt: the subfolder entry counts, the folder a/
      // itself does not.
      assertTrue(printed, printed.contains("a/x.txt") && printed.contains("a/b/c.txt") && printed.contains("3 objects found."));
   }

   @Test
   public void listingIsDirectChildrenOnlyUnlessRecursive() throws IOException
   {
      ZipArchive archive = new ZipArchive(zip("top.txt", "a/", "a/x.txt", "a/b/", "a/b/c.txt").getPath());
      // Without recursion only direct children come back, the subfolder entry a/b/ included but
      // not a/b/c.txt; "a" and "a/" name the same folder.
      assertEquals(List.of("a/b/", "a/x.txt"), list(archive.listFilesInFolder("a", false)));
      assertEquals(List.of("a/b/", "a/b/c.txt", "a/x.txt"), list(archive.listFilesInFolder("a/", true)));
      // "/" stands for the archive root, whose direct children are the top file and the folder a/.
      assertEquals(List.of("a/", "top.txt"), list(archive.listFilesInFolder("/", false)));
      assertTrue(archive.hasFile("a/b/c.txt"));
      // hasFile needs the exact path; the same file name in another folder does not count.
      assertFalse(archive.hasFile("a/c.txt"));
      archive.close();
   }

   @Test
   public void openStreamTakesBackslashesAndReportsAMissingEntry() throws IOException
   {
      ZipArchive archive = new ZipArchive(zip("a/", "a/x.txt").getPath());
      // The backslash in the requested name is taken as the entry separator.
      assertEquals("a/x.txt", new String(archive.openStream("a\\x.txt").readAllBytes()));
      try
      {
         archive.openStream("a/none.txt");
         fail();
      }
      catch (ZipException e)
      {
         // A missing entry raises a ZipException naming the entry, not a null stream.
         assertTrue(e.getMessage().startsWith("Entry a/none.txt could not be found"));
      }
      archive.close();
   }

   @Test
   public void expandRefusesAnEntryOutsideTheTargetFolder() throws IOException
   {
      ZipArchive archive = new ZipArchive(zip("../evil.txt").getPath());
      File out = tmp.newFolder("out");
      try
      {
         // The target folder is given with a trailing separator.
         archive.expandArchive(out.getPath() + File.separator);
         fail();
      }
      catch (ZipException e)
      {
         assertTrue(e.getMessage().contains("outside of the target folder"));
      }
      // The refusal comes before anything is written outside the folder.
      assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
      archive.close();
   }
}
