/*
 * Writes a layout document out as HTML to the page, replacing XForms groups and layout widgets
 * with rendered WDK control tags. generateHtml walks the DOM recursively. startElement classifies
 * each element and pushes its type code onto the shared m_elementTypes stack, generateHtml acts on
 * the code at the top, and endElement pops it, so the two calls must stay paired for every
 * element. Each rendered control and its tag are registered on m_xforms under the control's id.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControl;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.xforms.ui.ContextAwareTrigger;
import com.seldevia.xforms.web.layout.LayoutDocumentImpl;
import com.seldevia.xforms.web.layout.WIDGET;
import com.seldevia.xforms.web.layout.WidgetElement;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.servlet.jsp.JspTagException;

import org.apache.log4j.Logger;
import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class XFormsLayoutWDKUIGenerator extends XFormsWDKUIGenerator
{
	public XFormsLayoutWDKUIGenerator(Document doc)
	{
		super(doc);
	}

	protected void generateHtml(Node node)
	    throws IOException, JspTagException, XFormsException
	{
		startElement(node);
		// Code 2 is a plain XHTML2 element: its element children are rendered recursively, while
		// text and other node kinds are only logged, so no text content reaches the output.
		if (((Integer)m_elementTypes.peek()).intValue() == 2)
		{
			for (Node childNode = node.getFirstChild(); childNode != null; childNode = childNode.getNextSibling())
				if (childNode.getNodeType() == 1)
				{
					generateHtml(childNode);
				} else
				if (LOGGER.isDebugEnabled())
					LOGGER.debug(childNode.getNodeName() + " " + childNode.getNodeValue());

		} else
		if (((Integer)m_elementTypes.peek()).intValue() == 0)
		{
			// Code 0 is an XForms group: only the root widget child whose control name equals the
			// group's id attribute is rendered, and it becomes the root XForms element. Elements
			// of code 1 render nothing and their children are skipped.
			List list = ((LayoutDocumentImpl)m_document).getRootWidgetElement().getChildWidgetElements();
			// The docking flag is set only when the root widget has at least two children and one
			// of them is a docking box.
			if (list.size() > 1)
			{
				Iterator iterator = list.iterator();
				do
				{
					if (!iterator.hasNext())
						break;
					WidgetElement widgetelement = (WidgetElement)iterator.next();
					if (widgetelement.getWidget() == WIDGET.DOCKING_BOX)
					{
						m_xforms.setShowDocking(true);
						break;
					}
				} while (true);
			}
			for (Iterator iterator = list.iterator(); iterator.hasNext();)
			{
				WidgetElement widgetelement = (WidgetElement)iterator.next();
				if (((Element)node).getAttribute("id").equals(widgetelement.getUIControlName()))
				{
					renderControl(widgetelement);
					m_xforms.setRootXFormsElementId(widgetelement.getUIControlName());
					break;
				}
			}

		} else
		if (((Integer)m_elementTypes.peek()).intValue() == 4)
			renderControl((Element)node);
		endElement(node);
	}

	protected void startElement(Node node)
	    throws IOException
	{
		if (node.getNodeType() == 1)
		{
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("<" + ((Element)node).getTagName() + ">");
			String namespace = node.getNamespaceURI();
			StringBuilder outputStr = new StringBuilder();
			Element element = (Element)node;
			// html, head and body tags are dropped unless the form is full HTML, so an embedded
			// form emits only its inner markup; attribute values are copied verbatim.
			if ("http://www.w3.org/2002/06/xhtml2".equals(namespace))
			{
				String tag = element.getNodeName();
				if (m_xforms.isFullHtml() || !"html".equalsIgnoreCase(tag) && !"body".equalsIgnoreCase(tag) && !"head".equalsIgnoreCase(tag))
				{
					outputStr.append("<");
					outputStr.append(tag);
					if (element.hasAttributes())
					{
						NamedNodeMap nodemap = element.getAttributes();
						for (int i = 0; i < nodemap.getLength(); i++)
						{
							Attr attrNode = (Attr)nodemap.item(i);
							outputStr.append(" ").append(attrNode.getName()).append("=\"").append(attrNode.getNodeValue()).append("\"");
						}

					}
					outputStr.append(">");
					m_out.print(outputStr);
				}
				// The code is pushed even when the tag itself is suppressed, so endElement can pop
				// it and apply the same suppression test.
				m_elementTypes.push(Integer.valueOf(2));
			} else
			if ("http://www.w3.org/2002/xforms".equals(namespace) && "group".equals(element.getLocalName()))
				m_elementTypes.push(Integer.valueOf(0));
			else
			if ("http://www.seldevia.com/schemas/xforms".equals(namespace) && "widget".equals(element.getLocalName()))
				m_elementTypes.push(Integer.valueOf(4));
			else
				m_elementTypes.push(Integer.valueOf(1));
		}
	}

	protected void endElement(Node node)
	    throws IOException
	{
		if (node.getNodeType() == 1)
		{
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("</" + ((Element)node).getTagName() + ">");
			StringBuilder outputStr = new StringBuilder();
			Element element = (Element)node;
			int type = ((Integer)m_elementTypes.pop()).intValue();
			if (type == 2)
			{
				String tag = element.getNodeName();
				if (m_xforms.isFullHtml() || !"html".equalsIgnoreCase(tag) && !"body".equalsIgnoreCase(tag) && !"head".equalsIgnoreCase(tag))
				{
					outputStr.append("</");
					outputStr.append(element.getNodeName());
					outputStr.append(">");
					m_out.print(outputStr);
				}
			}
		}
	}

	protected void renderControl(Element element)
	    throws JspTagException, IOException
	{
		if (m_processor != null)
		{
			XFormsControlTag tag = null;
			String xformsElementId;
			// Widget elements are looked up by their UI control name; any other element uses the
			// fixed id "layout".
			if (element instanceof WidgetElement)
				xformsElementId = ((WidgetElement)element).getUIControlName();
			else
				xformsElementId = "layout";
			if (xformsElementId != null)
			{
				XFormsElement xformsElement = m_processor.getChibaBean().lookup(xformsElementId);
				if (xformsElement != null)
				{
					// Embedded forms drop submit, cancel, save, print, rescan and reset triggers
					// entirely. Elsewhere, when a task manager query action is configured, a
					// trigger is shown only if that action reports its event as available.
					if ((Object)xformsElement instanceof ContextAwareTrigger && m_xforms.isEmbedded())
					{
						String ev = ((ContextAwareTrigger)(Object)xformsElement).getRuntimeEvent();
						if (XForms.ON_CLICK_SUBMIT.equals(ev) || XForms.ON_CLICK_CANCEL.equals(ev) || XForms.ON_CLICK_SAVE.equals(ev) || "onClickPrint".equals(ev) || "onClickRescan".equals(ev) || XForms.ON_CLICK_RESET.equals(ev))
							return;
					} else
					if ((Object)xformsElement instanceof ContextAwareTrigger)
					{
						ITaskManagerQueryAction tmqa = m_xforms.getTaskManagerQueryActionClass();
						if (tmqa != null && !tmqa.isActionAvailable(((ContextAwareTrigger)(Object)xformsElement).getRuntimeEvent()))
							return;
					}
					// Returns null when no mapping fits, in which case nothing is rendered or
					// registered.
					tag = (XFormsControlTag)m_rendererFactory.getWDKXFormsControlTag(xformsElement);
				}
			} else
			{
				tag = new XFormsControlTag();
			}
			if (tag != null)
			{
				String controlName = null;
				tag.setWidgetElement((WidgetElement)element);
				tag.setPageContext(m_pageContext);
				tag.setXFormsId(m_xforms.getName());
				if (xformsElementId != null)
				{
					tag.setXFormsElementId(xformsElementId);
					// The raw id goes to the tag, but the control name is looked up with every
					// character outside letters, digits and underscore replaced, e.g. "addr.zip-1"
					// becomes "addr_zip_1".
					xformsElementId = xformsElementId.replaceAll("[^a-zA-Z0-9_]", "_");
					controlName = m_xforms.getElementName(xformsElementId);
				}
				tag.setName(controlName);
				tag.renderXFormsControl();
				// Registration uses the cleaned id, falling back to the control name when the id
				// is null or empty.
				String id = xformsElementId != null && xformsElementId.length() != 0 ? xformsElementId : controlName;
				m_xforms.addIncludedFormsControl(id, (XFormsControl)tag.getControl());
				m_xforms.addIncludedFormsControlTag(id, tag);
			}
		}
	}

	private static final Logger LOGGER = Logger.getLogger(XFormsLayoutWDKUIGenerator.class);
	protected static final int ELEMENT_TYPE_LAYOUT_WIDGET = 4;

}
