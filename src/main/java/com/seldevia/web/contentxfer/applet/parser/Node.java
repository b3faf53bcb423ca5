/*
 * Base of the tree, holding the node type, name, parent, child list and an attribute node, plus
 * the character positions of an element's tags. The parsing constructor reads one element starting
 * at a '<' in the full input array. It reads the tag name, attaches itself to the parent, finds
 * the end of the start tag and parses the attributes. It then finds the matching end tag by
 * counting nested tags of the same name and splits the content into TextNode and Element children.
 * Each child Element parses itself recursively the same way. The type-only constructor creates an
 * empty node that subclasses fill in.
 */
package com.seldevia.web.contentxfer.applet.parser;

import java.util.Enumeration;
import java.util.Vector;

public abstract class Node
{

    /**
     * Type codes stored in m_type and returned by getNodeType; other classes also compare against
     * the raw numbers 1 and 2.
     */
    public static final int DOCUMENT_NODE = 0;
    public static final int ELEMENT_NODE = 1;
    public static final int TEXT_NODE = 2;
    public static final int ATTRIBUTE_NODE = 3;

    public Node(Node parentNode, char[] ca, int index)
        throws ParseException
    {
        m_parentNode = null;
        m_attributeNode = null;
        m_children = new Vector();
        m_isEmpty = false;
        m_startTagOpenIndex = -1;
        m_startTagCloseIndex = -1;
        m_endTagOpenIndex = -1;
        m_endTagCloseIndex = -1;
        m_type = 1;
        if('<' != ca[index])
            throw new ParseException("Node constructor expecting '<'", ca, index);
        m_startTagOpenIndex = index;
        // The name is read and checked before the node is attached, so a bad name leaves the
        // parent unchanged. A ParseException raised after appendChild leaves this node in the
        // parent's list.
        findTagName(ca, index);
        m_parentNode = parentNode;
        // Attaching before the content is parsed keeps children in document order, since child
        // elements and text are appended as the loop below meets them.
        parentNode.appendChild(this);
        findStartTagClose(ca, index);
        // Attributes lie between the tag name and the '>'. For <item a='1'/> at index 0, start is
        // 5 (the space after the name) and end is 11 (the '/'), which the value scan includes.
        int start = m_startTagOpenIndex + m_nodeName.length() + 1;
        int end = m_startTagCloseIndex - 1;
        m_attributeNode = new AttributeNode(this, ca, start, end);
        // A self-closing element has no end tag, so m_endTagOpenIndex stays -1 and the content
        // loop below does not run.
        if(!m_isEmpty)
            findCloseTag(ca, m_startTagCloseIndex + 1);
        int textLength = 0;
        char thisChar = ' ';
        int textStartOffset = m_startTagCloseIndex + 1;
        // Scans only the content between the start tag's '>' and the end tag's '<'. Each '<' here
        // starts a child element, and any pending text is flushed into a TextNode first.
        for(int i = m_startTagCloseIndex + 1; i < m_endTagOpenIndex; i++)
        {
            thisChar = ca[i];
            if('<' == thisChar)
            {
                if(textLength > 0)
                {
                    new TextNode(this, ca, textStartOffset, textLength);
                    textLength = 0;
                }
                Node newElement = new Element(this, ca, i);
                // Jumps to the child's final '>', and the loop's i++ then resumes just after it,
                // so the child's characters are not scanned again.
                i = newElement.getCloseIndex();
                continue;
            }
            // Every non-tag character counts as text, whitespace included, so <a> <b/></a> gives a
            // TextNode holding one space followed by element b.
            if(0 == textLength)
                textStartOffset = i;
            textLength++;
        }

        // Trailing text after the last child element
        if(textLength > 0)
        {
            new TextNode(this, ca, textStartOffset, textLength);
            textLength = 0;
        }
    }

    public Node(int type)
    {
        m_parentNode = null;
        m_attributeNode = null;
        m_children = new Vector();
        m_isEmpty = false;
        m_startTagOpenIndex = -1;
        m_startTagCloseIndex = -1;
        m_endTagOpenIndex = -1;
        m_endTagCloseIndex = -1;
        m_type = type;
    }

    public Enumeration getPreorderEnumeration()
    {
        // The list is built at once, so the enumeration does not follow later changes to the tree.
        Vector retVal = new Vector();
        findChildren(retVal);
        return retVal.elements();
    }

    public void appendChild(Node newChild)
    {
        m_children.addElement(newChild);
    }

    public NodeList getChildNodes()
    {
        // NodeList copies the vector, so the returned list is a snapshot.
        return new NodeList(m_children);
    }

    public short getNodeType()
    {
        return (short)m_type;
    }

    public abstract String getNodeValue();

    public String dump()
    {
        StringBuffer retVal = new StringBuffer();
        retVal.append("Dump of node: " + getNodeName() + "\n");
        if(this.m_type == 0)
            retVal.append("  Type = DOCUMENT_NODE\n");
        else
        if(this.m_type == 1)
            retVal.append("  Type = ELEMENT_NODE\n");
        else
        if(this.m_type == 3)
            retVal.append("  Type = ATTRIBUTE_NODE\n");
        else
        if(this.m_type == 2)
            retVal.append("  Type = TEXT_NODE\n");
        else
            retVal.append("  Type = UNKNOWN\n");
        retVal.append("  Child count = " + m_children.size() + "\n");
        retVal.append("  Node value  = [" + getNodeValue() + "]\n");
        return retVal.toString();
    }

    public String getNodeName()
    {
        return m_nodeName;
    }

    public boolean hasChildNodes()
    {
        return m_children.size() > 0;
    }

    public Node removeChild(Node child)
    {
        if(m_children.removeElement(child))
            return child;
        else
            return null;
    }

    public Node getFirstChild()
    {
        if(m_children.size() > 0)
            return (Node)m_children.elementAt(0);
        else
            return null;
    }

    public Node getParentNode()
    {
        return m_parentNode;
    }

    public int getDepth()
    {
        // Counts ancestors: a Document has depth 0, and the root element, whose parent is the
        // Document, has depth 1.
        int retVal = 0;
        for(Node parent = this.getParentNode(); null != parent; parent = parent.getParentNode())
            retVal++;
        return retVal;
    }

    private void findChildren(Vector v)
    {
        // Adds this node before its children, which gives preorder. Attribute nodes are not
        // children and so never appear.
        v.addElement(this);
        NodeList n = getChildNodes();
        for(int i = 0; i < n.getLength(); i++)
        {
            Node thisNode = n.item(i);
            thisNode.findChildren(v);
        }

    }

    private void findTagName(char ca[], int index)
        throws ParseException
    {
        StringBuffer tempName = new StringBuffer();
        // Reads from just after '<' up to '>', '/', whitespace or the end of the array.
        int i = index + 1;
        do
        {
            if(i >= ca.length)
                break;
            char c = ca[i];
            if(isNameEnd(c))
                break;
            if(!isNmtoken(c))
                throw new ParseException("Invalid character in tag name", ca, i);
            tempName.append(c);
            i++;
        } while(true);
        // For example "<>" or "< a>". The position is clamped so that ParseException can read
        // ca[offset] when the name ran to the end.
        if(tempName.toString().equals(""))
            throw new ParseException("Node name is empty", ca, Math.min(i, ca.length - 1));
        m_nodeName = tempName.toString();
    }

    private void findStartTagClose(char ca[], int index)
        throws ParseException
    {
        // The first '>' after the '<' ends the start tag, with no regard to quotes. If none is
        // found, m_startTagCloseIndex stays -1.
        int i = index;
        do
        {
            if(i >= ca.length)
                break;
            if('>' == ca[i])
            {
                m_startTagCloseIndex = i;
                // A '/' directly before '>' marks a self-closing tag such as <br/>.
                if('/' == ca[i - 1])
                    m_isEmpty = true;
                return;
            }
            i++;
        } while(true);
    }

    private int getCloseIndex()
    {
        // Returns the element's last character, whichever tag holds it.
        if(m_isEmpty)
            return m_startTagCloseIndex;
        else
            return m_endTagCloseIndex;
    }

    private void findCloseTag(char ca[], int index)
        throws ParseException
    {
        DOMParser.log("\nSearching for close of tag: " + m_nodeName);
        // Counts open elements of this same name so that a nested <a> inside <a> is matched with
        // its own </a>. For <a><a></a></a>, searching from 3, the inner open raises the count to
        // 2. The </a> at 6 lowers it to 1, and the </a> at 10 lowers it to 0, ending at the '>' at
        // 13.
        int thisTagCount = 1;
        int j;
        int i = index;
        do
        {
            if(i >= ca.length)
                break;
            if('<' == ca[i] && i + 1 < ca.length && '/' == ca[i + 1])
            {
                StringBuffer thisElementCloseName = new StringBuffer();
                j = i + 2;
                do
                {
                    if(j >= ca.length)
                        break;
                    // A close tag's name ends at whitespace or '>'.
                    if(isWhitespace(ca[j]) || '>' == ca[j])
                        break;
                    thisElementCloseName.append(ca[j]);
                    j++;
                } while(true);
                if(thisElementCloseName.toString().equals(m_nodeName))
                {
                    DOMParser.log("Close element for <" + thisElementCloseName + "> at " + i + " Depth = " + thisTagCount);
                    if(0 == --thisTagCount)
                    {
                        DOMParser.log("Closed " + m_nodeName);
                        m_endTagOpenIndex = i;
                        int k = j;
                        if(j >= ca.length)
                            throw new ParseException("End of buffer(1) reached without finding close for element " + m_nodeName, ca, i);
                        // Whitespace may follow the name in a close tag, as in </a  >, but nothing
                        // else may come before the '>'.
                        if(isWhitespace(ca[j]))
                        {
                            k = j;
                            do
                            {
                                if(k >= ca.length || '>' == ca[k])
                                    break;
                                if(!isWhitespace(ca[k]))
                                    throw new ParseException("Invalid character found in close tag " + m_nodeName, ca, k);
                                k++;
                            } while(true);
                            if(k == ca.length - 1 && '>' != ca[k])
                                throw new ParseException("End of buffer(1) reached without finding close for element " + m_nodeName, ca, k);
                        }
                        // k is the '>' found after any whitespace. When '>' follows the name
                        // directly, k equals j, which already points to it.
                        m_endTagCloseIndex = k;
                        return;
                    }
                }
            } else
            if('<' == ca[i])
            {
                StringBuffer newElementName = new StringBuffer();
                int k = i + 1;
                do
                {
                    if(k >= ca.length)
                        break;
                    // An opening tag's name ends at whitespace, '/' or '>'. Names of other
                    // elements are read only to compare them.
                    if(isWhitespace(ca[k]) || '/' == ca[k] || '>' == ca[k])
                        break;
                    newElementName.append(ca[k]);
                    k++;
                } while(true);
                DOMParser.log("Open element <" + newElementName + ">");
                if(newElementName.toString().equals(m_nodeName))
                {
                    DOMParser.log("Open matches current node name");
                    boolean isEmpty = false;
                    // Looks at the first '>' after this '<' to see whether the same-named element
                    // closes itself. A self-closing one has no end tag, so it must not raise the
                    // count.
                    for(int jj = i; jj < ca.length; jj++)
                    {
                        if('>' == ca[jj] && '/' == ca[jj - 1])
                            isEmpty = true;
                        if('>' == ca[jj])
                            break;
                    }

                    if(!isEmpty)
                    {
                        DOMParser.log("Incrementing nesting count for " + m_nodeName);
                        thisTagCount++;
                    } else
                    {
                        DOMParser.log("Open of empty element ignored");
                    }
                }
            }
            i++;
        } while(true);
        // Reached when the input ends before the count returns to zero.
        throw new ParseException("End of buffer(2) reached without finding close for element " + m_nodeName, ca, Math.min(index, ca.length - 1));
    }

    /**
     * Only space, tab, CR and LF count as whitespace.
     */
    protected static boolean isWhitespace(char c)
    {
        if('\t' == c)
            return true;
        if('\r' == c)
            return true;
        if('\n' == c)
            return true;
        return ' ' == c;
    }

    private static boolean isNameEnd(char c)
    {
        if('>' == c)
            return true;
        if('/' == c)
            return true;
        return isWhitespace(c);
    }

    private static boolean isNmtoken(char c)
    {
        return !isWhitespace(c);
    }

    /**
     * True for a self-closing start tag, in which case getCloseIndex uses the start tag's '>'.
     */
    private boolean m_isEmpty;
    protected String m_nodeName;
    protected int m_type;
    protected Node m_parentNode;
    /**
     * Set by the parsing constructor even when there are no attributes. Null for type-only nodes
     * until Element.setAttribute creates one.
     */
    protected AttributeNode m_attributeNode;
    protected Vector m_children;

    /**
     * Positions in the input array of the start tag's '<' and '>' and the end tag's '<' and '>'.
     * They are -1 until found and stay -1 for nodes made by the type-only constructor.
     */
    private int m_startTagOpenIndex;
    private int m_startTagCloseIndex;
    private int m_endTagOpenIndex;
    private int m_endTagCloseIndex;
}
