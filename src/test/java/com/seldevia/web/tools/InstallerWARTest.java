/*
 * Builds a small application folder before each test and runs the two tools on it as command-line
 * programs. The creator packs a stripped WAR plus an unstripped.jar entry holding the original
 * files, and the expander writes that jar's files back into a development folder. The helpers read
 * and write with the platform default charset, which is enough for the ASCII test texts.
 */
package com.seldevia.web.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** CreateInstallerWAR and ExpandInstallerWAR, which work as a pair. */
public class InstallerWARTest
{
   /**
    * A JSP with an HTML comment and padded spaces, so both the stripping in the WAR and the
    * restored original can be told apart.
    */
   private static final String JSP = "<!-- note -->\n  <p>hi</p>  \n";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * Made anew by makeApplication for every test, inside the rule's temporary folder.
    */
   private File app;

   @Before
   public void makeApplication() throws IOException
   {
      app = tmp.newFolder("app");
      new File(app, "wdk").mkdir();
      // wdk/app.xml marks the folder as an application; the refusal test deletes it to see the
      // creator stop.
      write(new File(app, "wdk/app.xml"), "<app/>");
      write(new File(app, "page.jsp"), JSP);
      // A Java source that stays out of the WAR but goes into unstripped.jar.
      write(new File(app, "Src.java"), "class Src {}");
      // A .old backup that belongs in neither the WAR nor the jar.
      write(new File(app, "page.jsp.old"), "earlier");
   }

   private static void write(File file, String text) throws IOException
   {
      Files.write(file.toPath(), text.getBytes());
   }

   private static String read(File file) throws IOException
   {
      return new String(Files.readAllBytes(file.toPath()));
   }

   private static String entry(ZipFile zip, String name) throws IOException
   {
      ZipEntry entry = zip.getEntry(name);
      // null for an absent entry lets the tests check exclusion with assertNull.
      return entry == null ? null : new String(zip.getInputStream(entry).readAllBytes());
   }

   @Test
   public void createWritesStrippedFilesAndTheUnstrippedJar() throws IOException
   {
      File dest = new File(tmp.getRoot(), "out");
      // The destination has no extension; the creator adds .war, as the path opened below shows.
      CreateInstallerWAR.main(new String[] {app.getPath(), dest.getPath()});
      try (ZipFile war = new ZipFile(dest.getPath() + ".war"))
      {
         // The JSP loses its comment line and the spaces around the paragraph, and ends in CRLF.
         assertEquals("<p>hi</p>\r\n", entry(war, "page.jsp"));
         assertEquals("<app/>", entry(war, "wdk/app.xml"));
         assertNull(entry(war, "Src.java"));
         assertNull(entry(war, "page.jsp.old"));
         // The original files travel as a zip nested in the WAR; its entry names are collected to
         // see what was kept.
         ZipInputStream jar = new ZipInputStream(war.getInputStream(war.getEntry("unstripped.jar")));
         StringBuilder names = new StringBuilder();
         for (ZipEntry e; (e = jar.getNextEntry()) != null;)
            names.append(e.getName()).append(' ');
         assertTrue(names.toString(), names.toString().contains("Src.java"));
         assertFalse(names.toString(), names.toString().contains(".old"));
      }
   }

   @Test
   public void createRefusesANonApplicationAndKeepsAnEarlierWarAsOld() throws IOException
   {
      File war = new File(tmp.getRoot(), "out.war");
      new File(app, "wdk/app.xml").delete();
      // Without wdk/app.xml the folder is not taken as an application and no WAR is written.
      CreateInstallerWAR.main(new String[] {app.getPath(), war.getPath()});
      assertFalse(war.exists());

      write(new File(app, "wdk/app.xml"), "<app/>");
      // An existing file at the target lets the test see it moved aside rather than overwritten.
      write(war, "earlier war");
      CreateInstallerWAR.main(new String[] {app.getPath(), war.getPath()});
      // The earlier WAR is renamed by appending .old to its full name.
      assertEquals("earlier war", read(new File(war.getPath() + ".old")));
      assertTrue(war.length() > 0 && !read(war).equals("earlier war"));
   }

   @Test
   public void expandRestoresTheUnstrippedFiles() throws IOException
   {
      File war = new File(tmp.getRoot(), "app.war");
      CreateInstallerWAR.main(new String[] {app.getPath(), war.getPath()});
      File dev = tmp.newFolder("dev");
      ExpandInstallerWAR.main(new String[] {war.getPath(), dev.getPath()});
      // The expander restores the original JSP from unstripped.jar, comment and spaces included,
      // not the stripped WAR copy.
      assertEquals(JSP, read(new File(dev, "page.jsp")));
      assertEquals("class Src {}", read(new File(dev, "Src.java")));
      assertEquals("<app/>", read(new File(dev, "wdk/app.xml")));
      assertFalse(new File(dev, "page.jsp.old").exists());
   }

   @Test
   public void expandBacksUpOnlyChangedFilesAndSkipsEntriesOutsideTheFolder() throws IOException
   {
      ByteArrayOutputStream jar = new ByteArrayOutputStream();
      try (ZipOutputStream jarOut = new ZipOutputStream(jar))
      {
         // same.txt will match the folder's file, changed.txt will differ from it, and ../evil.txt
         // points one level above the target folder.
         for (String name : new String[] {"same.txt", "changed.txt", "../evil.txt"})
         {
            jarOut.putNextEntry(new ZipEntry(name));
            jarOut.write("new".getBytes());
         }
      }
      File war = new File(tmp.getRoot(), "hand.war");
      try (ZipOutputStream warOut = new ZipOutputStream(new FileOutputStream(war)))
      {
         // The WAR holds nothing but unstripped.jar, which is all the expander reads here.
         warOut.putNextEntry(new ZipEntry("unstripped.jar"));
         warOut.write(jar.toByteArray());
      }
      File dev = tmp.newFolder("dev");
      write(new File(dev, "same.txt"), "new");
      write(new File(dev, "changed.txt"), "old");
      ExpandInstallerWAR.main(new String[] {war.getPath(), dev.getPath()});
      assertEquals("new", read(new File(dev, "same.txt")));
      // An unchanged file gets no backup.
      assertFalse(new File(dev, "same.txt.old").exists());
      assertEquals("new", read(new File(dev, "changed.txt")));
      // A changed file keeps its earlier content as a .old copy next to it.
      assertEquals("old", read(new File(dev, "changed.txt.old")));
      // The temporary root is the parent of dev, where ../evil.txt would have landed.
      assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
   }
}
