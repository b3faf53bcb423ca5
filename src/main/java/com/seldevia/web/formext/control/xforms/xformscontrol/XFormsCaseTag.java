package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.xforms.engine.util.XFormsUtility;
import com.seldevia.xforms.web.layout.WidgetElement;
import com.seldevia.xforms.web.layout.cssstyle.CSSProperty;

import java.io.IOException;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

import org.chiba.xml.xforms.XFormsElement;
import org.chiba.xml.xforms.exception.XFormsException;
import org.chiba.xml.xforms.ui.BoundElement;
import org.chiba.xml.xforms.ui.Case;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Class that corresponds to the xformscase element in the xforms xml document.
 */
public class XFormsCaseTag extends XFormsControlTag {

   boolean m_isSelected = false;

   /**
    * Releases the control tag.
    */
   public void release() {
      super.release();
      m_isSelected = false;
   }

   /**
    * Returns the class corresponding to this control tag
    */
   protected Class getControlClass() {
      return XFormsCase.class;
   }

   /**
    * PreStartTag: Calls the parent's pre-start tag method and records whether
    * the case is selected.
    */
   protected void preStartTag() {
      super.preStartTag();
      // With no XForms element the case stays unselected, so it is hidden and renderEnd writes
      // nothing.
      if (m_xformsElement != null) {
         m_isSelected = ((Case) m_xformsElement).isSelected();
      }
   }

   /**
    * RenderStart: Formats and renders the JSP start tag. No HTML markup is
    * produced at this point.
    */
   protected void renderStart(JspWriter out) throws IOException,
         JspTagException {
      m_uiGenerator.setParameter("__PARAM_PAGECONTEXT",
            this.pageContext);
      getForm().setTabIndexResolvingEnabled(false);
      initLayoutProperties();
      Control control = getControl();
      // Contained controls are hidden here, at the start tag and before renderEnd generates them,
      // unless the case is both visible and selected. No markup is written at this point.
      if (!getControl().isVisible() || !m_isSelected) {
         ((XFormsCase) control).hideCase();
      }
   }

   /**
    * RenderEnd: Renders the case content according to its layout type if the
    * case is visible and selected.
    */
   protected void renderEnd(JspWriter out) throws IOException,
         JspTagException {
      super.renderEnd(out);
      if (getControl().isVisible() && m_isSelected) {
         try {
            // 1 = absolute layout, 2 = relative layout
            if (m_layoutType == 1) {
               renderAbsoluteLayoutControl(out);
            } else if (m_layoutType == 2) {
               renderRelativeLayoutControl(out);
            } else {
               renderNonLayoutControl(out);
            }
         } catch (XFormsException xfe) {
            // XFormsException is wrapped because renderEnd may throw only IOException and
            // JspTagException.
            throw new WrapperRuntimeException(xfe);
         }
      }
   }

   /**
    * Renders the xformscase containing children that are not laid out using
    * html table elements. In this case, a single column table is generated to
    * accomodate the children.
    * 
    * @param out The jsp writer
    * @throws IOException
    * @throws JspTagException
    * @throws XFormsException
    */
   @SuppressWarnings("unchecked")
   protected void renderNonLayoutControl(JspWriter out) throws IOException,
         JspTagException, XFormsException {

      // The outer table fills the available height, and the single cell aligns its content to the
      // top.
      String tableDefaultProperties = getHtmlTableDefaultProperties();
      tableDefaultProperties += " height=\"100%\""; // set table height to
      // maximum
      out.print(renderHtmlElementStartTag(
            "table", getControl().getName().trim(),
            getWidgetCssStyle(), getWidgetCssClass(),
            tableDefaultProperties));

      out.print(renderHtmlElementStartTag("tr",
            null, null, null, null));

      // set vertical align to top
      out.print(renderHtmlElementStartTag("td",
            null, null, null, " valign=\"top\" height=\"100%\""));

      // start adding content
      out.print(renderHtmlElementStartTag("table",
            null, null, null, null));

      Element xformsCaseElement = m_xformsElement.getElement();
      Node node = xformsCaseElement.getFirstChild();
      // Only direct children of the case element are visited. Each XForms control gets its own
      // single-cell row, and all other nodes produce no output.
      while (node != null) {
         if (XFormsUtility.isXFormsControl(node)) {
            out.print("<tr><td>");
            m_uiGenerator.generate(node);
            out.print("</td></tr>");
         }
         node = node.getNextSibling();
      }

      // end adding content
      out.print(renderHtmlElementStartTag("/table",
            null, null, null, null));

      // end "td" tag
      out.print(renderHtmlElementStartTag("/td",
            null, null, null, null));

      // end "tr" tag
      out.print(renderHtmlElementStartTag("/tr",
            null, null, null, null));

      // close outer table
      out.print("</table>");
   }

   /**
    * Renders the xformscase containing children that use relative layout
    * positioning (HTML table). Basically, the xformscase element with
    * controlType="relative" is implemented as a single column table and each
    * direct child is appended as a html table cell.
    * 
    * @param out The JSP writer
    * @throws IOException
    * @throws JspTagException
    * @throws XFormsException
    */
   @SuppressWarnings("unchecked")
   protected void renderRelativeLayoutControl(JspWriter out)
         throws IOException, JspTagException, XFormsException {

      out.print(renderHtmlElementStartTag(
            "table", getControl().getName().trim(),
            getWidgetCssStyle(), getWidgetCssClass(),
            getHtmlTableDefaultProperties() + " height=\"100%\""));

      // start adding content
      out.print(renderHtmlElementStartTag("tr",
            null, null, null, null));

      // set vertical align to top
      out.print(renderHtmlElementStartTag("td",
            null, null, null, " valign=\"top\""));

      out.print(renderHtmlElementStartTag("table",
            null, null, null, null));

      // Walks the layout widget tree rather than the XForms element, so row order and alignment
      // come from the layout.
      Node node = m_widgetElement.getFirstChild();
      while (node != null) {
         if (node instanceof WidgetElement) {
            WidgetElement widgetElement = (WidgetElement) node;
            String styleStr = null;

            // Check for any alignment features for each containing element.
            String alignment = "";
            // Non-empty text-align and vertical-align CSS values become the align and valign
            // attributes of the cell.
            String align = widgetElement
                  .getCssPropertyValue(CSSProperty.TEXT_ALIGN);
            String valign = widgetElement
                  .getCssPropertyValue(CSSProperty.VERTICAL_ALIGN);
            if (align != null && align.length() != 0) {
               alignment += (" align=\"" + align + "\"");
            }
            if (valign != null && valign.length() != 0) {
               alignment += (" valign=\"" + valign + "\"");
            }

            String xformsId = ((Element) node)
                  .getAttribute("control");
            // check if the form control is bound to an Xforms control
            if (xformsId != null) {
               XFormsElement xformsElem = m_chibaBean.lookup(xformsId);
               if (xformsElem != null
                     && (xformsElem instanceof BoundElement)) {
                  BoundElement boundElem = (BoundElement) xformsElem;
                  // An invisible bound control still generates, but its cell gets display:none, so
                  // the row takes no space.
                  if (!boundElem.isVisible()) {
                     // bound node visibility determines if the
                     // containing element is
                     // visible or not.
                     styleStr = "display:none;";
                  }
               }
            }

            out.print("<tr>");

            // render the containing element for each form control
            out.print(renderHtmlElementStartTag(
                  "td", null, styleStr, null,
                  alignment));
            m_uiGenerator.generate(node);
            out.print("</td>");
            out.print("</tr>");
         }
         node = node.getNextSibling();

      }

      // end adding content
      out.print(renderHtmlElementStartTag("/table",
            null, null, null, null));

      // end "td" tag
      out.print(renderHtmlElementStartTag("/td",
            null, null, null, null));

      // end "tr" tag
      out.print(renderHtmlElementStartTag("/tr",
            null, null, null, null));

      // close outer table
      out.print("</table>");
   }

   /**
    * Renders the xformscase using absolute positioning. This method is not
    * implemented.
    * 
    * @param out The JSP writer
    * @throws IOException
    * @throws JspTagException
    * @throws XFormsException
    */
   protected void renderAbsoluteLayoutControl(JspWriter out)
         throws IOException, JspTagException, XFormsException {
   }

   /**
    * No processing after the end tag.
    */
   public void postEndTag() throws IOException, JspTagException {
   }

   protected void initDefaultCssProperties() {
      super.initDefaultCssProperties();
      m_widgetCssClass = null;
      // Borders are drawn on the bottom, left and right only. No CSS class is used by default.
      m_widgetCssStyle = "width:100%;border-bottom: 1px solid #C6C6C6;border-left: 1px solid #C6C6C6;border-right: 1px solid #C6C6C6;";
   }
}
