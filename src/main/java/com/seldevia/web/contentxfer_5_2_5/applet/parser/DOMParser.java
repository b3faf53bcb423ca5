package com.seldevia.web.contentxfer_5_2_5.applet.parser;

import java.util.Enumeration;
import java.util.Stack;

/**
 * This is a traditional DOM Parser in the sense that the entire
 * document is parsed into memory and object references
 * are maintained which provide the user with methods to access
 * the parsed document. Note that no formal DOM API (interfaces)
 * are implemented as this code is being used in the Applet.
 * Future enhancement can be made to implement the JAXP
 * specification minus the stream callbacks.<p>
 * Callers wishing to use the results of the parsing can call
 * getDocument() after the parse has successfully completed.
 */
public class DOMParser
{

	public DOMParser()
	{
	}

	/**
	 * Retrieve the document object created as a result
	 * of the parse
	 */
	public Document getDocument()
	{
		return m_document;
	}

	/**
	 * This is the main method of the parser<p>
	 * @param source - the InputSource object representing
	 *                 the XML document being parsed
	 */
	public void parse(InputSource source)
		throws ParseException
	{
		log("parsing started ...");
		char[] chars = source.getChars();
		// Only the prolog is scanned here; the root Element constructor parses the rest, so parse
		// returns as soon as it starts.
		for (int i = 0; i < chars.length; i++)
		{
			switch (chars[i] )
			{
			case '<' :
				if (isXMLDecl(chars,i))
				{
					i = processXMLDecl(chars, i);
				}
				else if (isDoctype(chars, i))
				{
					i = processDoctype(chars, i);
				}
				else
				{
					// presumably this is the start of the root element
					m_document = new Document();
					// The document is passed as parent, which makes the root element its first
					// child for getDocumentElement.
					m_rootNode = new Element(m_document, chars, i);
					return;
				}
				break;

			case ' ' :
			case '\t' :
			case '\r' :
			case '\n' :
				break;

			default :
				// Anything but whitespace or markup before the root element is rejected.
				throw new ParseException("Non-whitespace detected outside root element", chars, i);

			}
		}
	}

	/**
	 * Return a string representing the entire document
	 */
	public String dump()
	{
		StringBuffer retVal = new StringBuffer();
		Enumeration nodes = getDocument().
			getDocumentElement().
			getPreorderEnumeration();

		while (nodes.hasMoreElements() )
		{
			Node thisNode = (Node)nodes.nextElement();
			// Depth-based indentation goes only to the log, not into the returned string.
			for (int i = 1; i < 2 * thisNode.getDepth(); i++)
			{
				log(" ");
			}

			// node type 1 is an element, 2 is text
			if (thisNode.getNodeType() == 1)
			{
				// <xxx yyy="zzz">
				retVal.append("<" + thisNode.getNodeName() );
				AttributeNode atts = ((Element)thisNode).getAttributeNode();
				if (null != atts)
				{
					retVal.append(atts.getNodeValue() );
				}
				retVal.append(">");
			}
			else if (thisNode.getNodeType() == 2)
			{
				// #text[xxx]
				retVal.append("#text[" + thisNode.getNodeValue() + "]");
			}
		}
		retVal.append("********************************************************");
		return retVal.toString();
	}

	public static void log(String inStr)
	{
		// Logging is off; flip this flag locally to trace parsing to stdout.
		boolean debug = false;
		if (debug)
		{
			System.out.println(inStr);
		}
	}

	/**
	 * Checks for XML declaration
	 */
	private boolean isXMLDecl(char[] chars, int startPos)
	{
		return stringMatch(chars, startPos+1, "?xml");
	}

	/**
	 * skip to close of xml declaration
	 */
	private int processXMLDecl(char[] chars, int startPos)
		throws ParseException
	{
		log("Processing XML declaration");
		int endIndex = -1;
		// Ends at the first '>', so a '>' inside a quoted declaration value would end it early.
		for (int i = startPos; i < chars.length; i++)
		{
			if ('>' == chars[i])
			{
				endIndex = i;
				break;
			}
		}

		if (-1 == endIndex)
		{
			throw new ParseException("Unable to locate XML declaration close", chars, startPos);
		}

		log("xml decl = %" + (new String(chars, startPos, 1 + endIndex - startPos)) + "%");

		return endIndex;
	}

	/**
	 * skip over DOCTYPE declaration
	 */
	private int processDoctype(char[] chars, int startPos)
			throws ParseException
	{
		// this is a little trickier to parse - the doctype
        // should balance angle brackets and we ignore the
        // contents between them
        Stack stack = new Stack();
        int endIndex = -1;
        for (int i = startPos; i < chars.length; i++)
        {
            if ('<' == chars[i])
            {
                stack.push(new Object() );
            }
            else if ('>' == chars[i] )
            {
                if (! stack.isEmpty() )
                {
                    stack.pop();
                }
            }
            // The opening '<' at startPos pushes first, so the stack empties only at the matching
            // '>'.
            if (stack.isEmpty() )
            {
                endIndex = i;
                break;
            }
        }
        if (-1 == endIndex)
        {
            throw new ParseException("Unbalanced <> processing doctype", chars, startPos);
        }

        log("!DOCTYPE = %" + (new String(chars, startPos, 1 + endIndex - startPos)) + "%");
		return endIndex;
	}

	/**
	 * check for doc type
	 */
	private boolean isDoctype(char[] chars, int startPos)
	{
		return stringMatch(chars, startPos+1, "!DOCTYPE");
	}

	private boolean stringMatch(char[] chars, int startPos, String matchString)
	{
		int length = matchString.length();
		// Bounds check avoids an out-of-range String construction near the end of input.
		if (startPos + matchString.length() > chars.length)
		{
			return false;
		}
		String compareStr = new String(chars, startPos, length);

		return compareStr.equals(matchString);
	}

	/**
	 * Member variable representing the document which is created
	 * during the call to parse()
	 */
	private Document m_document = null;

	/**
	 * This member variable maintains a reference to the root
	 * element of the XML document created as a result of the call
	 * to parse()
	 */
	private Node m_rootNode = null;
}
