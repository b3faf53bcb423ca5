/*
 * Walks a DOM tree depth-first and writes it to the JSP writer as HTML. Elements outside the
 * XForms namespaces are echoed as tags with escaped attribute values. XForms controls are rendered
 * through JSP control tags from a renderer factory. Other XForms-namespace elements are dropped
 * along with their subtree. The page context and XForms object must be passed with setParameter
 * before generate. startElement pushes one stack entry for each element and endElement pops it, so
 * each element's decision reaches its closing tag. Each rendered control is registered back on the
 * XForms object under a sanitized id.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.tools.util.DOMUtility;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControl;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsTriggerControlTag;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.xforms.engine.XFormsProcessor;
import com.seldevia.xforms.engine.util.XFormsUtility;
import com.seldevia.xforms.ui.ContextAwareTrigger;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;
import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XFormsWDKUIGenerator implements IWDKUIGenerator
{
  private static final Logger LOGGER = Logger
      .getLogger(XFormsWDKUIGenerator.class);
  
  /**
   * Built lazily in init from the "XFormsElementMappings[id=xforms]" configuration element, then
   * reused by later generate calls.
   */
  protected XFormsRendererFactory m_rendererFactory = null;

  /**
   * Resolved from parameters on the first init only; later calls keep this object and its
   * processor.
   */
  protected XForms m_xforms;

  protected XFormsProcessor m_processor;
  
  
  protected PageContext m_pageContext;

  protected Node m_node;

  protected JspWriter m_out;

  /**
   * Holds caller parameters by name; init reads "__PARAM_PAGECONTEXT" and "__PARAM_XFORMS" from
   * it.
   */
  protected HashMap m_userParameters = new HashMap();

  // one entry per open element: ELEMENT_TYPE_XFORMS_CONTROL, ELEMENT_TYPE_SKIPPED or ELEMENT_TYPE_HTML
  protected java.util.Stack<Integer> m_elementTypes = new java.util.Stack<Integer>();

  protected Document m_document = null;

  /**
   * The three values pushed on m_elementTypes: a control is rendered by its tag without walking
   * its children, a skipped element writes nothing for itself or its subtree, and an HTML element
   * is echoed with its element children.
   */
  protected static final int ELEMENT_TYPE_XFORMS_CONTROL = 0;

  protected static final int ELEMENT_TYPE_SKIPPED = 1;

  protected static final int ELEMENT_TYPE_HTML = 2;

  
  public XFormsWDKUIGenerator(Document document) 
  {
    m_document = document;
  }

  public void setInputNode(Node node)
  {
    m_node = node;
  }

  /**
   * Output of any other type is ignored, so the previous writer stays in use.
   */
  public void setOutput(Object output) 
  {
    if (output instanceof JspWriter)
      m_out = (JspWriter)output;
  }

  public void setParameter(String paraName, Object paraValue)
  {
    if ((paraName == null) || (paraValue == null))
      return;

    if (m_userParameters == null)
      m_userParameters = new HashMap();

    m_userParameters.put(paraName, paraValue);
  }

  /**
   * Runs init before checking the node, then wraps IO and JSP tag failures as XFormsException.
   */
  public void generate()
      throws XFormsException
  {
    try {
      init();

      if (m_node == null) {
        throw new XFormsException("Input node is not set.");
      }

      generateHtml(m_node);
    } catch (IOException e) {
      throw new XFormsException(e);
    } catch (JspTagException e) {
      throw new XFormsException(e);
    }
  }

  /**
   * The page context and writer are refreshed on every call, while the XForms object and processor
   * are fetched only once.
   */
  protected void init()
  {
    if (m_rendererFactory == null) {
      IConfigElement element = ConfigService.getConfigLookup().lookupElement(
          "XFormsElementMappings[id=xforms]", new Context());
      m_rendererFactory = new XFormsRendererFactory(element);
    }

    // The page context parameter must be set before generate, because its writer is read on the
    // next line.
    m_pageContext = (PageContext)m_userParameters.get("__PARAM_PAGECONTEXT");

    setOutput(m_pageContext.getOut());

    if (m_xforms == null) {
      m_xforms = (XForms)m_userParameters.get("__PARAM_XFORMS");

      m_xforms.setUIGenerator(this);
      m_processor = m_xforms.getXFormsProcessor();
    }
  }

  protected void generateHtml(Node node)
      throws IOException, JspTagException, XFormsException
  {
    startElement(node);

    // The value 0 is ELEMENT_TYPE_XFORMS_CONTROL; the control tag renders the whole element, so
    // its children are not visited.
    if (((Integer)m_elementTypes.peek()).intValue() == 0)
    {
      renderControl((Element)node);
    }
    else if (((Integer)m_elementTypes.peek()).intValue() == 2)
    {
      // Reached for ELEMENT_TYPE_HTML (2). Only element children (node type 1) are recursed into;
      // text and other nodes are only logged at debug level and are never written.
      for (Node child = node.getFirstChild(); child != null; child = child
          .getNextSibling()) {
        if (child.getNodeType() == 1)
          generateHtml(child);
        else if (LOGGER.isDebugEnabled()) {
          LOGGER.debug(child.getNodeName() + " " + child.getNodeValue());
        }
      }
    }

    // Must run for every element node so that the entry pushed by startElement is popped.
    endElement(node);
  }

  /**
   * Returns silently if the element has no id, there is no processor, the processor does not know
   * the id, or the factory has no tag for it.
   */
  protected void renderControl(Element node)
      throws JspTagException, IOException
  {
    String nodeId = node.getAttribute("id");
    if ((nodeId == null) || (nodeId.length() == 0) || (m_processor == null)) {
      return;
    }

    XFormsElement xElement = (XFormsElement)m_processor.getChibaBean().lookup(nodeId);

    if (xElement == null) {
      return;
    }

    // Embedded forms drop triggers whose runtime event is one of the standard submit, cancel,
    // save, print or reset actions.
    if ((m_xforms.isEmbedded()) && ((xElement instanceof ContextAwareTrigger)))
    {
      ContextAwareTrigger triggerControl = (ContextAwareTrigger)xElement;
      String trigger = triggerControl.getRuntimeEvent();

      // embedded forms do not render the standard action triggers
      if (trigger.equals(XForms.ON_CLICK_SUBMIT)
          || trigger.equals(XForms.ON_CLICK_CANCEL)
          || trigger.equals(XForms.ON_CLICK_SAVE)
          || trigger.equals("onClickPrint")
          || trigger.equals(XForms.ON_CLICK_RESET))
      {
        return;
      }
    }

    XFormsControlTag tag = (XFormsControlTag)m_rendererFactory.getWDKXFormsControlTag(xElement);

    if (tag == null) {
      return;
    }

    renderControl(xElement, tag);
  }

  /**
   * Sorts each element into one of the three stack codes and prints the opening tag only for HTML
   * elements.
   */
  protected void startElement(Node node)
      throws IOException
  {
    if (node.getNodeType() != 1)
      return;

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("<" + ((Element)node).getTagName() + ">");
    }
    StringBuilder sb = new StringBuilder();
    Element element = (Element)node;

    if (XFormsUtility.isXFormsControl(element)) {
      m_elementTypes.push(Integer.valueOf(0));
    }
    else if ((!"http://chiba.sourceforge.net/xforms".equals(element.getNamespaceURI())) && 
		!("http://www.w3.org/2002/xforms".equals(element.getNamespaceURI())) && 
		!("http://www.seldevia.com/schemas/xforms".equals(element.getNamespaceURI())))
    {
      // A "status" element (name compared case-insensitively) that has a "label" child is skipped
      // even though it is outside the XForms namespaces.
      if (("status".equalsIgnoreCase(element.getNodeName())) && 
          (DOMUtility.getChild(element, "label") != null))
      {
        m_elementTypes.push(Integer.valueOf(1));
      }
      else {
        sb.append("<");
        sb.append(element.getNodeName());

        if (element.hasAttributes()){
          NamedNodeMap attributes = element.getAttributes();
          
          for (int i = 0; i < attributes.getLength(); i++)
          {
            // Attribute names are written as they are, and only the values are escaped.
            Attr att = (Attr)attributes.item(i);
            sb.append(" ").append(att.getName()).append("=\"")
                .append(SafeHTMLString.escapeAttribute(att.getNodeValue())).append("\"");
          }
        }

        sb.append(">");
        m_out.print(sb);   
        m_elementTypes.push(Integer.valueOf(2));
      }
    }
    else {
      // Any non-control element in the Chiba, W3C or Seldevia XForms namespaces is skipped
      // together with its subtree.
      m_elementTypes.push(Integer.valueOf(1));
    }
  }

  protected void endElement(Node node)
      throws IOException
  {
    if (node.getNodeType() != 1)
      return;

    if (LOGGER.isDebugEnabled()) {
      LOGGER.debug("</" + ((Element)node).getTagName() + ">");
    }
    StringBuilder sb = new StringBuilder();
    Element element = (Element)node;

    // Pops for every element node, but only HTML entries produce a closing tag.
    if (((Integer)m_elementTypes.pop()).intValue() == 2) {
      sb.append("</");
      sb.append(element.getNodeName());
      sb.append(">");
      m_out.print(sb);
    }
  }

  private void renderControl(XFormsElement xElement, XFormsControlTag tag)
      throws JspTagException, IOException
  {
    if ((xElement == null) || (tag == null)) {
      return;
    }

    // A trigger is hidden when a task-manager query action is configured and reports that the
    // trigger's runtime event is unavailable.
    if ((tag instanceof XFormsTriggerControlTag))
    {
      ITaskManagerQueryAction m_taskManagerQueryAction = m_xforms
          .getTaskManagerQueryActionClass();
      if ((m_taskManagerQueryAction != null)
          && ((xElement instanceof ContextAwareTrigger)))
      {
        ContextAwareTrigger triggerControl = (ContextAwareTrigger)xElement;

        String trigger = triggerControl.getRuntimeEvent();
        if (!m_taskManagerQueryAction.isActionAvailable(trigger)) {
          return;
        }
      }
    }

    String elementId = xElement.getId();

    tag.setPageContext(m_pageContext);

    tag.setXFormsElementId(elementId);

    tag.setXFormsId(m_xforms.getName());

    // Each character other than a letter, digit or underscore becomes one underscore, so "grp.a-1"
    // becomes "grp_a_1". Ids that differ only in those characters therefore share a key.
    String id = elementId.replaceAll("[^a-zA-Z0-9_]", "_");

    tag.setName(m_xforms.getElementName(id));

    // Called only after the page context, ids and name have been set on the tag.
    tag.renderXFormsControl();

    XFormsControl wdkControl = (XFormsControl)tag.getControl();

    // The control and its tag are stored under the same sanitized id.
    m_xforms.addIncludedFormsControl(id, wdkControl);
    m_xforms.addIncludedFormsControlTag(id, tag);
  }

  public Object getParameter(String name)
  {
    return m_userParameters.get(name);
  }

  public void generate(Node node) throws XFormsException {
    setInputNode(node);

    generate();
  }
}
