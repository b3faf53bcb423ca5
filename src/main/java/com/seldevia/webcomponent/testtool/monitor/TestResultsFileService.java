/*
 * Turns a test result XML file on local disk into a TestMonitorResultTree. getResults parses the
 * file into a DOM, with external entities replaced by empty input. It copies the document
 * element's name and id onto the tree's root suite and passes that element to
 * mapSuiteToResultTreeSuite. That method recurses through nested "suite" elements and turns each
 * "item" element into a TestMonitorResult leaf. A missing attribute, a parse error or an I/O error
 * makes getResults return null rather than a partial tree.
 */
package com.seldevia.webcomponent.testtool.monitor;

import com.seldevia.fc.internal.xml.XMLUtilsFactory;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Service for converting an xml test result file into a test result tree
 */
public class TestResultsFileService
{
    /**
     * Shared instance handed out by getService; stays null until the first call.
     */
    private static TestResultsFileService s_service = null;

    /**
     * constructor
     */
    public TestResultsFileService()
    {
    }

    /**
     * @return an instance of the TestResultsFileService
     */
    public static TestResultsFileService getService()
    {
        // Created on the first call only; later calls return the same object.
        if (s_service == null)
        {
            s_service = new TestResultsFileService();
        }
        return s_service;
    }

    /**
     * Creates a test result tree by reading in a test result xml file
     * @param path the path on the local disk, which points to the xml file
     * @return a test result tree, or null if the file could not be read
     */
    public TestMonitorResultTree getResults(String path)
    {

        // The root suite comes from this tree, so the mapping below fills the tree in place.
        final TestMonitorResultTree tree = new TestMonitorResultTree();

        final TestMonitorResultTreeSuite root = tree.getRoot();

        final XMLUtilsFactory mgr = new XMLUtilsFactory();
        final DocumentBuilder parser = mgr.getParserFactory().getDOMParser();

        try
        {
            // do not resolve external entities
            parser.setEntityResolver(new EntityResolver()
            {
                // Answers every external entity or DTD reference with an empty input source, so
                // the parser never reads the referenced resource.
                public InputSource resolveEntity(String publicId, String systemId)
                {
                    return new InputSource(new StringReader(""));
                }
            });

            final Document document = parser.parse(path);
			Node root_node = document.getDocumentElement();
			
			// If the document element lacks a name or id attribute, getNamedItem yields null and
			// the resulting NullPointerException is caught below.
			String testToolName = root_node.getAttributes().getNamedItem("name").getNodeValue();
			String testToolId = root_node.getAttributes().getNamedItem("id").getNodeValue();
		
            // Children are mapped before id and name are set on the root; the two steps do not
            // depend on each other.
            mapSuiteToResultTreeSuite(root_node,root);				
			root.setId(testToolId);
			root.setName(testToolName);
        }
        catch (final NullPointerException e)
        {
            // This also catches missing attributes on nested suites deep in the recursion, so the
            // whole tree is discarded, not just that suite.
            return null;
        }
        catch (final SAXException e)
        {
            return null;
        }
        catch (final IOException e)
        {
            return null;
        }
        return tree;
    }

    /**
     * Maps the nodes of a DOM tree to a TestResultTreeSuite
     * @param node the current DOM node
     * @param suite the current suite
     */
    public void mapSuiteToResultTreeSuite(Node node,TestMonitorResultTreeSuite suite)
    { 
		NodeList children = node.getChildNodes();
		// Only direct children are examined; text and whitespace nodes match neither "suite" nor
		// "item" and are skipped.
		for (int i=0;i<children.getLength();i++) 
		{
			Node next_node = children.item(i);
			if(next_node.getNodeName().equals("suite"))
			{
				String name = next_node.getAttributes().getNamedItem("name").getNodeValue();
				String id = next_node.getAttributes().getNamedItem("id").getNodeValue();
				TestMonitorResultTreeSuite newSuite = new TestMonitorResultTreeSuite(name,id);
				// The nested suite is filled before it is attached, so nesting depth is bounded
				// only by the document.
				mapSuiteToResultTreeSuite(next_node,newSuite);				
				suite.addTestSuite(newSuite);
			}
            if(next_node.getNodeName().equals("item"))
            {
                
                String status = null;
                String name = null; 
                String fullTestCaseName = null;
                String message = null;
                String reason = null;
                // A value of -1 marks a time whose element is absent or empty.
                long finishTime = -1;
                long startTime = -1;
                String customPath = null;
                String stackTrace = null;
                // Children of an item may come in any order; if a tag repeats, the later value
                // overwrites the earlier one.
                for(int childIndex = 0;childIndex < next_node.getChildNodes().getLength();childIndex++)
                {
                   Node nextChildNode = next_node.getChildNodes().item(childIndex);
                   // Empty elements such as an empty message tag are skipped, leaving the default;
                   // only the first child node's value is read.
                   if(nextChildNode.getChildNodes() != null 
                      && nextChildNode.getChildNodes().item(0) != null)
                   {
                       if(nextChildNode.getNodeName().equals("mode"))
                       {
                           status = nextChildNode.getChildNodes().item(0).getNodeValue();
                       }
                       if(nextChildNode.getNodeName().equals("name"))
                       {
                           name = nextChildNode.getChildNodes().item(0).getNodeValue();
                       }
                       if(nextChildNode.getNodeName().equals("fulltestcasename"))
                       {
                           fullTestCaseName = nextChildNode.getChildNodes().item(0).getNodeValue();
                       }
                       if(nextChildNode.getNodeName().equals("message"))
                       {
                           message = nextChildNode.getChildNodes().item(0).getNodeValue();
                       }
                       if(nextChildNode.getNodeName().equals("reason"))
                       {
                           reason = nextChildNode.getChildNodes().item(0).getNodeValue();
                       }
                       if(nextChildNode.getNodeName().equals("start"))
                       {
                           // Non-numeric text makes Long.parseLong throw NumberFormatException,
                           // which none of getResults' catch blocks handle, so it reaches the
                           // caller.
                           startTime = Long.parseLong(nextChildNode.getChildNodes().item(0).getNodeValue());
                       }
                       if(nextChildNode.getNodeName().equals("end"))
                       {
                           finishTime = Long.parseLong(nextChildNode.getChildNodes().item(0).getNodeValue());
                       }
                       if(nextChildNode.getNodeName().equals("path"))
                       {
                           customPath = nextChildNode.getChildNodes().item(0).getNodeValue();
                       }
                       if(nextChildNode.getNodeName().equals("stacktrace"))
                       {
                           stackTrace = nextChildNode.getChildNodes().item(0).getNodeValue();
                       }
                   }
                    
                }
                
                // An item is added even when none of its fields were found; note the finish time
                // is passed before the start time.
                suite.addChild(new TestMonitorResult(status,name,finishTime,startTime,message, reason,customPath,stackTrace, fullTestCaseName));
            }
		}
    }

}
