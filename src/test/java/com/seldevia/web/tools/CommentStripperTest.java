/*
 * Checks the comment-stripping tool both as a command-line program over real files in a temporary
 * folder and through its static line filters on Vectors of lines. The filters change the given
 * Vector in place, so each of those tests compares that same Vector with the expected lines
 * afterwards. The main-based tests point user.dir at the temporary folder around the call and
 * restore it in finally, because the tool looks for files relative to that property.
 */
package com.seldevia.web.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CommentStripperTest
{
   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   /**
    * A raw Vector matches the filters' parameter type; Vector equality compares elements in order,
    * which every assertion here relies on.
    */
   private static Vector lines(String... s)
   {
      return new Vector(Arrays.asList(s));
   }

   /** "-a -otmp *.jsp" strips every *.jsp of the current folder into a .tmp beside it; sub folders only with -r. */
   @Test
   public void mainStripsAllMatchingFilesOfCurrentFolder() throws Exception
   {
      File dir = tmp.getRoot();
      Files.write(new File(dir, "page.jsp").toPath(),
         "<html>\n<!-- banner\n     text -->\n   <body>   \n\n<script>/* setup */ var x = 1; // note\n</script>\n</body>\n".getBytes());
      tmp.newFolder("sub");
      // The nested file is only reached with -r, which this run leaves out.
      Files.write(new File(dir, "sub/inner.jsp").toPath(), "<!-- x -->\n".getBytes());
      // The tool reads the folder to scan from user.dir (and keeps its options in static fields: one run per JVM).
      String userDir = System.getProperty("user.dir");
      System.setProperty("user.dir", dir.getAbsolutePath());
      try
      {
         CommentStripper.main(new String[] {"-a", "-otmp", "*.jsp"});
      }
      finally
      {
         // Restored in finally so later tests see the real working folder even when main throws.
         System.setProperty("user.dir", userDir);
      }
      assertEquals("<html>\r\n<body>\r\n<script> var x = 1;\r\n</script>\r\n</body>\r\n",
         new String(Files.readAllBytes(new File(dir, "page.tmp").toPath())));
      // The source file itself is left as it was; only the .tmp copy is stripped.
      assertTrue(new String(Files.readAllBytes(new File(dir, "page.jsp").toPath())).contains("<!-- banner"));
      assertFalse(new File(dir, "sub/inner.tmp").exists());
   }

   /** A named file is processed alone: the other files with its extension stay untouched. */
   @Test
   public void mainStripsOnlyTheNamedFile() throws Exception
   {
      File dir = tmp.getRoot();
      File named = new File(dir, "named.jsp");
      Files.write(named.toPath(), "<!-- x -->\n<p>a</p>\n".getBytes());
      Files.write(new File(dir, "other.jsp").toPath(), "<!-- y -->\n".getBytes());
      String userDir = System.getProperty("user.dir");
      System.setProperty("user.dir", dir.getAbsolutePath());
      try
      {
         // An absolute path takes the place of the pattern, so only this file is processed.
         CommentStripper.main(new String[] {"-m", "-otmp", named.getAbsolutePath()});
      }
      finally
      {
         System.setProperty("user.dir", userDir);
      }
      assertTrue(new File(dir, "named.tmp").exists());
      assertFalse(new File(dir, "other.tmp").exists());
   }

   @Test
   public void invalidPatternAndMissingFileAreReportedAndNothingProcessed()
   {
      PrintStream err = System.err;
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      System.setErr(new PrintStream(buf, true));
      try
      {
         // Both bad inputs are expected to be reported on stderr rather than thrown, since any
         // exception here would fail the test.
         new CommentStripper("*.j-s");
         new CommentStripper(new File(tmp.getRoot(), "Missing.java").getPath());
      }
      finally
      {
         System.setErr(err);
      }
      assertTrue(buf.toString().contains("Invalid file/filepattern"));
      assertTrue(buf.toString().contains("Missing.java"));
   }

   @Test
   public void htmlCommentsGoAcrossLinesButAQuotedMarkerIsKept()
   {
      // Two comments on one line, one comment over three lines, and a comment marker inside a
      // string literal.
      Vector source = lines("<p>a<!-- one -->b<!-- two -->c</p>", "<!-- start", "middle", "end -->tail", "var s = \"<!-- keep\";");
      CommentStripper.stripHTMLcomments(source);
      // The lines a multi-line comment covers stay as empty strings, so the count of five lines is
      // kept; only the text after the closing marker survives on its last line.
      assertEquals(lines("<p>abc</p>", "", "", "tail", "var s = \"<!-- keep\";"), source);
   }

   @Test
   public void javaCommentsGoButMarkersInStringsStayAndEmptiedJspBlocksAreFilled()
   {
      // Covers line and block comments, "//" inside a URL string, a block over two lines, several
      // blocks on one line, a scriptlet holding only a comment, and markers inside strings with
      // escaped quotes.
      Vector source = lines("int a; // gone", "String u = \"http://x\";", "/* block", " still */ int b;",
         "c /* x */ d /* y */ e", "<% /* only */ %>", "String p = \"/* kept */\"; /* gone */", "/* a \"q\" */ f",
         "String e = \"a \\\" /* esc */ b\"; /* gone */");
      CommentStripper.stripJavaComments(source);
      assertEquals(lines("int a; ", "String u = \"http://x\";", "", " int b;", "c  d  e", "<% // %>",
         "String p = \"/* kept */\"; ", " f",
         "String e = \"a \\\" /* esc */ b\"; "), source);
   }

   @Test
   public void headerLinesAndTheLogFooterCommentAreRemoved()
   {
      // A header comment at the top and a $Log comment at the bottom, with one line of code
      // between them.
      Vector source = lines("/*", " * Created by someone", " * Modified by other", " */", "code",
         "/*", " * $Log: page.jsp $", " * rev 1", " */");
      CommentStripper.stripJavaHeaderComment(source);
      CommentStripper.stripJavaFooterComment(source);
      assertEquals(lines("/*", " */", "code"), source);
   }

   /** A log footer whose comment has no opening line is left as it is, and the code above it too. */
   @Test
   public void aLogFooterWithoutItsOpeningLineKeepsTheCode()
   {
      Vector source = lines("int a;", "int b;", " * $Log: page.jsp $", " */");
      CommentStripper.stripJavaFooterComment(source);
      assertEquals(lines("int a;", "int b;", " * $Log: page.jsp $", " */"), source);
   }
}
