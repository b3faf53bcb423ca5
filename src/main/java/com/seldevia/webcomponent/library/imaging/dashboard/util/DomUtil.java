/*
 * Converts between XML text and DOM documents and finds an attribute on a node by name, all
 * through static methods with no shared state. convertDom2String runs an identity transform into
 * an in-memory writer and returns null for a null document. createDocument parses a string with
 * external entities and external DTD loading switched off, and it logs and returns null instead of
 * throwing when parsing fails. getAttrByName does a linear scan of a node's attribute map and
 * returns the first exact name match.
 */
package com.seldevia.webcomponent.library.imaging.dashboard.util;

import com.seldevia.fc.common.DfLogger;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Utility class for DOM manipulation.
 */
public final class DomUtil
{
   /**
    * Converts a DOM Document Object to a String.
    */
   public static String convertDom2String(Document doc)
   throws TransformerException
   {
      // Stays null when doc is null, so a null document gives a null string rather than an
      // exception.
      String returnStr = null;

      if (doc != null)
      {
         DOMSource source = new DOMSource(doc);
         StringWriter writer = new StringWriter();
         StreamResult result = new StreamResult(writer);
         TransformerFactory tFactory = TransformerFactory.newInstance();
         // A transformer created without a stylesheet is an identity transform, so the tree is
         // copied unchanged into the writer; a new factory is made on every call.
         Transformer transformer = tFactory.newTransformer();
         // A TransformerException is not caught here and passes to the caller.
         transformer.transform(source, result);
         returnStr = writer.toString();
      }

      return returnStr;
   }


   /**
    * Creates a DOM Document object from a String.
    */
   public static Document createDocument(String strXml)
   {
      // Left null when parsing or parser setup fails, so callers must check for null.
      Document doc = null;

      DocumentBuilderFactory dBF = DocumentBuilderFactory.newInstance();
      DocumentBuilder builder;
      try
      {
         // setFeature throws ParserConfigurationException if the parser implementation lacks a
         // feature; that is caught below and the method returns null without parsing.
         dBF.setFeature("http://xml.org/sax/features/external-general-entities", false);
         dBF.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         dBF.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         builder = dBF.newDocumentBuilder();
         // A character reader hands the parser the string's characters directly, so the encoding
         // the XML declares does not affect how the text is read.
         InputSource inSource = new InputSource(new StringReader(strXml));
         // Malformed XML raises SAXException. Read failures raise IOException. Both are caught
         // below.
         doc = builder.parse(inSource);
      }
      catch (IOException ie)
      {
         // Each failure is only logged, with no message text, and the exception is not rethrown.
         DfLogger.error(null, null, null, ie);
      }
      catch (SAXException se)
      {
         DfLogger.error(null, null, null, se);
      }
      catch (ParserConfigurationException pe)
      {
         DfLogger.error(null, null, null, pe);
      }

      return doc;
   }


   /**
    * Returns a DOM attribute by attribute name.
    */
   public static Attr getAttrByName(Node node, String attrName)
   {
      // Per DOM, only element nodes return a non-null map, so other node types fall through and
      // return null; a null node throws NullPointerException.
      NamedNodeMap attrs = node.getAttributes();
      if (attrs != null)
      {
         for (int i = 0, i_max = attrs.getLength(); i < i_max; i++)
         {
            Attr attr = (Attr)attrs.item(i);
            // The match is exact and case-sensitive on the full node name, so a prefixed attribute
            // such as xml:lang must be asked for with its prefix; the first match wins.
            if (attr.getNodeName() != null && attr.getNodeName().equals(attrName))
            {
               return attr;
            }
         }
      }
      return null;
   }
}
