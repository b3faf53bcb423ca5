/*
 * Renders an XForms repeat as an HTML table from a JSP tag. Before the tag starts, preStartTag
 * rebuilds the layout widget tree. It collects cell templates from the existing widget children,
 * removes those children, and appends one "Table Row" widget per xforms:group of the repeat, with
 * cells bound by position to the group's controls. renderEnd then draws either this rebuilt tree
 * (relative layout) or the raw group elements (non-layout). Each path may print a header row of
 * control labels first, then hands every row or group to m_uiGenerator. m_hasHeader carries the
 * header decision from preStartTag to rendering, and release clears it.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.xforms.engine.util.XFormsUtility;
import com.seldevia.xforms.web.layout.WidgetElement;
import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;

import java.io.IOException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.AbstractFormControl;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XFormsRepeatTag extends XFormsControlTag
{
	/**
	 * Set only in widgetPreStart when the widget constraints equal "X_AXIS_HEADER", read by
	 * renderRelativeLayoutControl, and reset in release.
	 */
	boolean m_hasHeader = false; //variable flag to indicate if has row header

	/**
	 * The superclass end output always comes first; the repeat body follows only for a visible
	 * control. XFormsException is wrapped in WrapperRuntimeException because the signature allows
	 * only IOException and JspTagException.
	 */
	protected void renderEnd(JspWriter out) throws IOException, JspTagException
	{
		super.renderEnd(out);
		if(!getControl().isVisible())
			return;
		try
		{
			if(m_layoutType == 2)
			{
				renderRelativeLayoutControl(out);
			}
			else if(m_layoutType != 1) // layout type 1 renders no body here
			{
				renderNonLayoutControl(out);
			}
		}
		catch(XFormsException e)
		{
			throw new WrapperRuntimeException(e);
		}
	}
	
    protected void renderNonLayoutStartTag(JspWriter out) throws IOException, JspTagException, XFormsException    
    {
        out.print(renderHtmlElementStartTag("table", getControl().getName(), getWidgetCssStyle(), getWidgetCssClass(), getHtmlTableDefaultProperties()));
    }
	
	/**
	 * Builds the non-layout body. With compact appearance it first writes a header row from the
	 * labels of the first xforms:group's controls. It then passes every group child, one per
	 * repeat item, to m_uiGenerator.
	 */
	protected void renderNonLayoutControl(JspWriter out) throws IOException, JspTagException, XFormsException
	{	
		Node nodeChild = m_xformsElement.getElement().getFirstChild();
		
		if("compact".equals(m_appearance)){
			while(null != nodeChild){
				// Only the first group supplies header labels; the break after its row ends the
				// search.
				if(nodeChild.getNodeType() == Node.ELEMENT_NODE &&
					 "http://www.w3.org/2002/xforms".equals(nodeChild.getNamespaceURI())	&&
					 "group".equals(nodeChild.getLocalName())){
					
					out.print(renderHtmlElementStartTag("tr", null, null,"pagerBackground", null));
					out.print("<td>");
					out.print("&nbsp;");
					out.print("</td>");
					Node cellChild = nodeChild.getFirstChild();
					while(null != cellChild){
						if(cellChild.getNodeType() == Node.ELEMENT_NODE &&
								XFormsUtility.isXFormsControl(cellChild)){
							
							// These come from the "default" child entries, which
							// initDefaultCssProperties fills for compact appearance.
							String compactStyle = (String)getChildCssStyles().get("default");
							String compactClass = (String)getChildCssClasses().get("default");
							// Controls are looked up by their id attribute. An id that resolves to
							// nothing, or to something other than an AbstractFormControl, produces
							// no header cell.
							XFormsElement xformsEle = m_chibaBean.lookup(((Element)cellChild).getAttribute("id"));
							if(null != xformsEle && xformsEle instanceof AbstractFormControl)
							{
								if(!((AbstractFormControl)xformsEle).isVisible())
								{
									// A hidden control still gets a cell, so the header keeps one
									// cell per resolved control, but "display:none;" is prepended
									// to its style.
									compactStyle = "display:none;" + (compactStyle == null ? "" : compactStyle);
								}
								
								boolean required =
									Boolean.parseBoolean(((AbstractFormControl)xformsEle).getRequired());
							out.print(renderTextCell( ((AbstractFormControl)xformsEle).getLabel(),
																compactStyle,
																compactClass,
																null,
																null,
																null,
																required));	
							}					
						}
						cellChild = cellChild.getNextSibling();
					}					
					out.print("</tr>");
					break;
				}
				nodeChild = nodeChild.getNextSibling();	
			}
		}
		
		// Restarts from the first child, because the header pass may have stopped part way
		// through.
		nodeChild = m_xformsElement.getElement().getFirstChild();
		String nodeName = null;
		String nameSpaceURI = null;
		while(null != nodeChild)
		{
			if(nodeChild.getNodeType() == Node.ELEMENT_NODE)
			{
				nameSpaceURI = nodeChild.getNamespaceURI();
				nodeName = nodeChild.getLocalName();
				if("http://www.w3.org/2002/xforms".equals(nameSpaceURI) && "group".equals(nodeName))
				{
					m_uiGenerator.generate(nodeChild);
				}
			}
			nodeChild = nodeChild.getNextSibling();
		}
	}
	
	protected void renderNonLayoutCloseTag(JspWriter out) throws IOException, JspTagException
	{
        out.print("</table>");
	}
	
	
	
	/*@override*/
	protected void renderRelativeLayoutStartTag(JspWriter out) throws IOException, JspTagException, XFormsException
	{
        out.print(renderHtmlElementStartTag("table", getControl().getName(), getWidgetCssStyle(), getWidgetCssClass(), getHtmlTableDefaultProperties()));
	}
	
	
	/*@override*/
	protected void renderRelativeLayoutControl(JspWriter out) throws IOException, JspTagException, XFormsException
	{
		Node nodeChild = null;
		if(m_hasHeader){ //begin to print row header if necessary.
			out.print(renderHtmlElementStartTag("tr", null,getLabelCssStyle(), getLabelCssClass(), null));
			out.print("<td>");
			out.print("&nbsp;");
			out.print("</td>");
			nodeChild = m_widgetElement.getFirstChild();
			String compactStyle = null;
			// Despite the loop, only the first WidgetElement child (the first row) is read; the
			// break below stops after its cells produce the labels.
			while(null != nodeChild){//one iteration
				if(!(nodeChild instanceof WidgetElement)){
					nodeChild = nodeChild.getNextSibling();
					continue;
				}
				Node cellChild = nodeChild.getFirstChild();
				while(null != cellChild){
					// The label style is only the DISPLAY and TEXT_DECORATION properties of the
					// cell's caption. For a hidden control it is replaced entirely by
					// "display:none;".
					compactStyle = getFilteredCssStylesFromLayoutElement(((WidgetElement)cellChild).getCaptionElement(),
							Arrays.asList(new CSSProperty[] {CSSProperty.DISPLAY,
							CSSProperty.TEXT_DECORATION}));			
					String ctrlName = ((WidgetElement)cellChild).getUIControlName();
					// The control name is the id that widgetPreStart stored in the cell's
					// "control" attribute.
					XFormsElement xformsEle = m_chibaBean.lookup(ctrlName);
					if(null != xformsEle && xformsEle instanceof AbstractFormControl){
						if(!((AbstractFormControl)xformsEle).isVisible()){
							compactStyle = "display:none;";
						}
						boolean required = Boolean.parseBoolean(((AbstractFormControl)xformsEle).getRequired());
						String labelWidthStyles = getFilteredCssStylesFromLayoutElement(((WidgetElement)cellChild).getCaptionElement(),
								Arrays.asList(new CSSProperty[] {CSSProperty.DISPLAY, CSSProperty.WIDTH}));
						out.print(renderTextCell( ((AbstractFormControl)xformsEle).getLabel(),
								compactStyle,
								getLabelCssClass(),
								null,
								labelWidthStyles,
								null,
								required));	
					}		
					cellChild = cellChild.getNextSibling();
				}
				break;
			}
			out.print("</tr>");//end header
		}
		
		// Every WidgetElement child is one row built per group, and each goes to the generator.
		Node child = m_widgetElement.getFirstChild();
		while(null != child)
		{
			if(child instanceof WidgetElement)
			{
				m_uiGenerator.generate(child);
			}
			
			child = child.getNextSibling();
		}
	}


	/*@override*/
	protected void renderRelativeLayoutCloseTag(JspWriter out) throws IOException, JspTagException
	{
        out.print("</table>");
	}
	
	/*@override*/
	protected void preStartTag()
	{
		super.preStartTag();		
		// The widget tree is rebuilt only when a layout widget is present; without one, the
		// non-layout path reads the XForms elements directly.
		if(m_widgetElement != null)
			widgetPreStart();
	}

	/**
	 * Turns the designed layout into one row per repeat item. For example, a first "Table Row"
	 * child with 3 cells yields 3 templates. If the repeat holds 2 groups of 4 controls each, 2
	 * rows are appended, each with 3 cloned cells bound to the first 3 control ids.
	 */
	private void widgetPreStart(){
		int cellIndex = 0;
		List cellWidgetElementTemplates = new LinkedList();
		Node child = m_widgetElement.getFirstChild();
		List removedChild = new LinkedList();
		
		//set the cell template firstly.
		while(null != child)
		{
			if(child instanceof WidgetElement){
				// Only the first "Table Row" is flattened into per-cell templates, and cellIndex
				// acts as a flag for that. Any other WidgetElement child, including a later row,
				// is cloned whole as one template.
				if(cellIndex==0 && "Table Row".equals(((WidgetElement)child).getAttribute("widget-type"))){						
					Node cellChild = child.getFirstChild();
					while(null != cellChild)
					{
						if(cellChild instanceof WidgetElement)
							cellWidgetElementTemplates.add((WidgetElement)cellChild.cloneNode(true));	
						cellChild = cellChild.getNextSibling();
					}
					cellIndex++;
				}
				else{
					cellWidgetElementTemplates.add((WidgetElement)child.cloneNode(true));
				}
				removedChild.add((WidgetElement)child);
			}
			child = child.getNextSibling();
		}
		
		// Children are removed only after the walk, because removing a node during it would break
		// the getNextSibling traversal.
		for(Iterator iter = removedChild.iterator(); iter.hasNext(); ){
			m_widgetElement.removeChild((WidgetElement)iter.next());
		}

		//re-generate the structure
		child = m_xformsElement.getElement().getFirstChild();
		while(null != child)
		{
			if(child.getNodeType() == Node.ELEMENT_NODE &&
					"http://www.w3.org/2002/xforms".equals(child.getNamespaceURI()) &&
					"group".equals(child.getLocalName())){
				// A shallow clone keeps the widget's own attributes but none of its children; the
				// type and bound control are then overwritten.
				WidgetElement row = (WidgetElement)m_widgetElement.cloneNode(false);
				row.setAttribute("widget-type", "Table Row");
				row.setAttribute("control", ((Element)child).getAttribute("id"));
				cellIndex = 0;
				// With no templates, each group still gets a row, but the row is empty.
				if(!cellWidgetElementTemplates.isEmpty()){
					Node cellChild = child.getFirstChild();
					while(null != cellChild){
						if(XFormsUtility.isXFormsControl(cellChild) && cellIndex < cellWidgetElementTemplates.size())
						{
							// Templates are matched to controls by position; controls beyond the
							// number of templates get no cell.
							WidgetElement cell = (WidgetElement)((WidgetElement)cellWidgetElementTemplates.get(cellIndex)).cloneNode(true);
							cell.setAttribute("control", ((Element)cellChild).getAttribute("id"));
							row.appendChild(cell);	
							cellIndex++;
						}
						cellChild = cellChild.getNextSibling();
					}
				}
				m_widgetElement.appendChild(row);
			}
			child = child.getNextSibling();
		}
		
		if("X_AXIS_HEADER".equals(m_widgetElement.getConstraints()))
			m_hasHeader = true;
	}
	
	/**
	 * Clears the header flag so the next use recomputes it in preStartTag.
	 */
	public void release(){
		super.release();		
		m_hasHeader = false;
	}
	
	/**
	 * Compact repeats get a default label class for their child cells; the table border style is
	 * set for every appearance.
	 */
	protected void initDefaultCssProperties()
	{
		super.initDefaultCssProperties();
		if("compact".equals(m_appearance)){
			m_childCssClasses.put("default", "compact-repeat-label defaultlabelStyle");
		}
        m_widgetCssStyle = "margin-top: 5px;border:1px solid #000000;";
	}
}
