/*
 * Drives DOMParser on small in-memory documents and on one file. It checks the element tree the
 * parser builds, attribute and text access on Element, and UTF-8 text split across read blocks. It
 * also checks the reason and position reported in each ParseException. The root helper parses a
 * string and returns the document element, which most tests start from.
 */
package com.seldevia.web.contentxfer.applet.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DOMParserTest
{
   /**
    * One document covers the cases below: an internal DOCTYPE subset, an apostrophe inside a
    * double-quoted attribute, text before the first child, a nested key, and an empty key with an
    * end tag.
    */
   private static final String XML = "<?xml version=\"1.0\"?>\n<!DOCTYPE reg [<!ELEMENT reg ANY>]>\n"
      + "<reg v=\"it's\">pre<key id='a'><key id='b'/></key><key id='c'></key></reg>";

   @Rule
   public TemporaryFolder tmp = new TemporaryFolder();

   private static Element root(String xml) throws ParseException
   {
      DOMParser parser = new DOMParser();
      // getBytes uses the platform charset, which is enough for the ASCII inputs given here.
      parser.parse(new InputSource(new ByteArrayInputStream(xml.getBytes())));
      return parser.getDocument().getDocumentElement();
   }

   /** main parses the named file and calls System.exit(1) only when that fails. */
   @Test
   public void mainParsesAFileAndParseBuildsTheTree() throws Exception
   {
      File file = tmp.newFile("registry.xml");
      Files.write(file.toPath(), XML.getBytes());
      DOMParser.main(new String[] {file.getPath()});

      DOMParser parser = new DOMParser();
      parser.parse(new InputSource(new ByteArrayInputStream(XML.getBytes())));
      // The dump lists the root with its attribute, the leading text as #text[pre], and the keys
      // a, b and c in document order.
      assertEquals("<reg v=\"it's\">#text[pre]<key id='a'><key id='b'><key id='c'>"
         + "********************************************************", parser.dump());
   }

   @Test
   public void nestedSameNamedElementsAndAttributesAreResolved() throws Exception
   {
      Element reg = root(XML);
      assertEquals("it's", reg.getAttribute("v"));
      // A missing attribute reads as the empty string, not null.
      assertEquals("", reg.getAttribute("none"));
      // The count takes in nested elements: a, b inside a, and c.
      assertEquals(3, reg.getElementsByTagName("key").getLength());
      Element a = reg.getFirstChildElement("key");
      assertEquals("a", a.getAttribute("id"));
      assertEquals("b", ((Element)a.getFirstChild()).getAttribute("id"));
      // getNodeValue of an element gives its leading text, t here.
      assertEquals("t", root("<a>t<b/></a>").getNodeValue());
      // The entity is decoded in the text value.
      assertEquals("x & y", root("<a>x &amp; y</a>").getNodeValue());
   }

   /** The registry file is UTF-8 and is read in blocks of 4096 bytes: a character across two blocks is kept. */
   @Test
   public void aCharacterAcrossTwoReadBlocksIsKept() throws Exception
   {
      StringBuilder text = new StringBuilder();
      // Pads with x until the tag and the padding fill 4095 bytes (5 plus 4090). The first é is
      // two bytes in UTF-8, so its first byte ends the first 4096-byte block and its second byte
      // opens the next one.
      while ("<reg>".length() + text.length() < 4095)
         text.append('x');
      text.append("\u00e9t\u00e9");
      DOMParser parser = new DOMParser();
      // The bytes are encoded explicitly as UTF-8, the charset the parser reads.
      parser.parse(new InputSource(new ByteArrayInputStream(("<reg>" + text + "</reg>").getBytes(StandardCharsets.UTF_8))));
      assertEquals(text.toString(), parser.getDocument().getDocumentElement().getNodeValue());
   }

   @Test
   public void errorsGiveReasonLineAndColumn()
   {
      // Each row holds the input, the start of the expected message and the position the message
      // must contain; the unterminated attribute row checks only the line.
      String[][] cases = {
         {"x<a/>", "Non-whitespace detected outside root element", "Line number = 1 Column number = 1"},
         {"<a>\n<b></a>", "End of buffer(2) reached without finding close for element b", "Line number = 2 Column number = 4"},
         {"<a x='1></a>", "Unterminated attribute value", "Line number = 1"},
         {"<a>", "End of buffer(2) reached without finding close for element a", "Line number = 1 Column number = 3"},
         {"<", "Node name is empty", "Line number = 1 Column number = 1"},
      };
      for (String[] c : cases)
      {
         try
         {
            root(c[0]);
            // fail throws AssertionError, which the catch of ParseException lets through, so any
            // input that parses fails the test.
            fail(c[0]);
         }
         catch (ParseException e)
         {
            String message = e.toString();
            assertTrue(message, message.startsWith(c[1]) && message.contains(c[2]));
         }
      }
   }
}
