package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Renders a datagrid component in place, optionally inside a scroll box, and then asks the client
 * to stretch it.
 */
public abstract class XFormsDatagridTag extends XFormsControlTag
{

   /**
    * Return the name of the datagrid component, which contained all UI elements
    * for the resultset.
    *
    *  @return UI component name.
    */
   protected abstract String getDataGridComponent();

   /**
    * Return a unique name for the datagrid component.
    *
    *  @return unique name.
    */
   protected abstract String getUniqueContainerName();

   /**
    * Update the resultset for the datagrid.
    *
    *  @param control
    */
   protected abstract void updateResultSet(Control control, XFormsDatagrid dg);

   /**
    * Sets the control properties.
    *  @param control Control
    */
   protected void setControlProperties(Control control)
   {
      super.setControlProperties(control);
   }

   /**
    * Renders the end.
    *  @param out JspWriter
    *  @throws IOException
    */
   protected void renderEnd(JspWriter out) throws IOException
   {
      try
      {
         XFormsDatagrid xd = (XFormsDatagrid)getControl();
         // The grid is skipped entirely while the form is invalid.
         if (xd.isVisible() && m_xforms.isFormValid())
         {

            // The result set is refreshed before the component is included, so the page renders
            // current rows.
            updateResultSet(xd, xd);

            // register the grid as listener of the enclosing component
            ((Component)getControl().getContainer()).addControlListener(xd);

            // wrap the datagrid in a scrollable div unless it auto-fits
            StringBuffer buf = new StringBuffer();
            // The scroll div is emitted unless both dimensions auto-fit; this test must match the
            // one that closes the div.
            if (!xd.isHeightAutoFit() || !xd.isWidthAutoFit())
            {
               buf.append("<div style='overflow: auto");
               if (!xd.isWidthAutoFit() && xd.getWidth() != null)
               {
                  buf.append("; width: ").append(xd.getWidth());
               }
               if (!xd.isHeightAutoFit() && xd.getHeight() != null)
               {
                  buf.append("; height: ").append(xd.getHeight());
               }
               buf.append("'>");
               out.print(buf.toString());
            }
            // start render datagrid UI component
            pageContext.include(getDataGridComponent());
            if (!xd.isHeightAutoFit() || !xd.isWidthAutoFit())
            {
               out.print("</div>");
            }

            // render the javascript for binding the event
            ArgumentList params = new ArgumentList();
            params.add("datagridName", getUniqueContainerName());
            params.add("offsetLefts", XFormsDatagrid.LEFT_MARGIN_ELEMENT);
            String offsetRights = m_xforms.getOffsetRights().trim().replaceAll(", ", ",");
            params.add("offsetRights", offsetRights);
            params.add("offsetBottoms", XFormsDatagrid.BOTTOM_MARGIN_ELEMENT);
            // "-1px" tells the client script the dimension auto-fits. With auto-fit on and no size
            // set, null is passed instead.
            params.add("width", xd.isWidthAutoFit() && xd.getWidth() != null ? "-1px" : xd.getWidth());
            params
               .add("height", xd.isHeightAutoFit() && xd.getHeight() != null ? "-1px" : xd
                  .getHeight());
            this.getForm().setClientEvent("stretchDatagrid", params);
         }
      }
      catch (Exception e)
      {
         // Any failure, including IOException, is rethrown unchecked.
         throw new WrapperRuntimeException(e);
      }
   }

}
