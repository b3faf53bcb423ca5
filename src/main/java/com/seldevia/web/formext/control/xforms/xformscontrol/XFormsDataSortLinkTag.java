package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.databound.CellList;
import com.seldevia.web.form.control.databound.CellListTag;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.form.control.databound.DataSortLinkTag;
import com.seldevia.web.form.control.databound.FindEnclosingDataProvider;
import com.seldevia.web.test.TestCaseDriver;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class XFormsDataSortLinkTag extends DataSortLinkTag
{
   private String m_strIcon;
   private String m_strLabel;
   private String m_xformsId = null;

   /** Constructs a new XFormsDataSortLinkTag object */
   public XFormsDataSortLinkTag()
   {
   }

   /**
    * Gets the control class.
    *  @return Class
    */
   protected Class getControlClass()
   {
      return XFormsDataSortLink.class;
   }

   /**
    * Renders the end.
    *  @param out JspWriter
    *  @throws IOException
    */
   protected void renderEnd(JspWriter out) throws IOException
   {
      XFormsDataSortLink dsl = (XFormsDataSortLink)getControl();

      // recreate the control if the enclosing cell list has custom attributes
      CellListTag tag = (CellListTag)findAncestorWithClass(this, CellListTag.class);
      if (tag != null)
      {
         CellList cl = (CellList)tag.getControl();
         Boolean booleanCheckAttr = cl != null ? Boolean.valueOf(cl.hasCustomAttr()) : null;
         if (booleanCheckAttr != null && booleanCheckAttr.booleanValue())
         {
            getForm().remove(dsl);
            dsl = (XFormsDataSortLink)getControl();
         }
      }

      if (!dsl.isVisible())
         return;

      StringBuffer buf = new StringBuffer(200);

      // Obtain the enclosing dataprovider, which is determined by the location
      // of this component in the component tree, within the given page.
      FindEnclosingDataProvider fedp = new FindEnclosingDataProvider();
      dsl.visitContainer(fedp);
      DataProvider dp = fedp.getDataProvider();

      // A sort link cannot render without a data provider to read the sort state from.
      if (dp == null)
      {
         throw new IllegalStateException("DataSortLinkTag: No valid enclosing dataprovider found!");
      }

      if (dsl.isEnabled())
      {
         // render as enabled link

         // Is this link the link that the dataprovider is sorted on? If so, we
         // will indicate this next to the link, otherwise not.
         boolean isSortCol = false;
         String column = dsl.getColumn();
         String sort = dp.getSortColumnName();
         // column must be non-null here, or this throws.
         if ((sort != null) && column.equals(sort))
            isSortCol = true;

         if (isSortCol)
            buf.append("<b>");

         // Add the a-tag.
         buf.append("<a ").append(renderNameAndId());
         renderEventHREF(buf, "onclick");
         if (TestCaseDriver.inService())
            buf.append(renderNameAndId());
         renderTabIndex(buf);

         if (dsl.getCssClass() != null)
            buf.append(" class='").append(dsl.getCssClass());
         else
            buf.append(" class='").append("defaultDataSortLinkStyle");
         buf.append("'");

         if (dsl.getCssStyle() != null)
            buf.append(" style='").append(dsl.getCssStyle()).append('\'');

         buf.append(">");

         // now insert the icon
         boolean isFullAccessEnabled = AccessibilityService.isAllAccessibilitiesEnabled();
         String strIcon = dsl.getIcon();
         if (strIcon != null && strIcon.length() != 0)
         {
            if (isFullAccessEnabled)
            {
               // The tooltip is the icon name with its extension removed; an icon name without a
               // dot makes substring throw.
               buf.append("<span title='").append(strIcon.substring(0, strIcon.lastIndexOf("."))).append(
                  "'>");
            }
            // Generate the relative path appropriately for resolving theme images
            String strImagePath = XFormsDataSortLink.DEFAULT_XFORMS_ICON_FOLDER_PATH + strIcon;
            String strURI = BrandingService.getThemeResolver().getResourcePath(strImagePath, getForm().getPageContext(), false);
            buf.append("<img src='").append(strURI).append("' />");
            if (isFullAccessEnabled)
               buf.append("</span>");
         }

         String strLabel = dsl.getLabel();
         if (strLabel != null && strLabel.length() != 0)
         {
            if (isFullAccessEnabled)
            {
               buf.append("<span title='").append(getTooltipString(strLabel)).append("'>");
            }
            buf.append("&nbsp;");
            // The label is written without escaping, unlike the alt text below.
            buf.append(strLabel);
            if (isFullAccessEnabled)
               buf.append("</span>");
         }

         String forwardIcon = dsl.getForwardIcon();
         String reverseIcon = dsl.getReverseIcon();
         if (forwardIcon == null)
            forwardIcon = BrandingService.getThemeResolver().getResourcePath("icons/sort/sortUp.gif", getForm().getPageContext(), false);
         if (reverseIcon == null)
            reverseIcon = BrandingService.getThemeResolver().getResourcePath("icons/sort/sortDown.gif", getForm().getPageContext(), false);

         if (isSortCol)
         {
            // Add the appropriate image, if it exists, to indicate that sort is active
            if (forwardIcon != null && forwardIcon.length() != 0)
            {
               if (reverseIcon != null && reverseIcon.length() != 0)
               {
                  buf.append("<img border=0 src='");
                  // Direction 0 shows the forward icon; any other value shows the reverse icon.
                  if (dp.getSortDirection() == 0)
                  {
                     String altString = ImageService.getAltText(forwardIcon, getForm().getPageContext(),
                        getForm().getNlsClass());
                     buf.append(forwardIcon).append("' alt='").append(SafeHTMLString.escapeAttribute(altString));
                  }
                  else
                  {
                     String altString = ImageService.getAltText(reverseIcon, getForm().getPageContext(),
                        getForm().getNlsClass());
                     buf.append(reverseIcon).append("' alt='").append(SafeHTMLString.escapeAttribute(altString));
                  }
                  buf.append("'>");
               }
            }
         }

         // and close
         buf.append("</a>");

         if (isSortCol)
            buf.append("</b>");
      }
      else
      {
         // render as disabled label-like span

         buf.append("<span ");

         if (dsl.getCssClass() != null)
            buf.append(" class=").append(dsl.getCssClass());
         else
            buf.append(" class=").append("defaultDataSortLinkStyle");

         if (dsl.getCssStyle() != null)
            buf.append(" style='").append(dsl.getCssStyle()).append('\'');

         buf.append('>');

         // A null label is not printed.
         if (dsl.getLabel() != null)
            buf.append(dsl.getLabel());

         buf.append("</span>");
      }

      out.print(buf.toString());
   }

   /**
    *  Returns the localized "sort by" tooltip for the given label.
    */
   private String getTooltipString(String sort_string)
   {
      NlsResourceBundle nlsRes =
         new NlsResourceBundle("com.seldevia.web.formext.control.xforms.xformscontrol.XFormsDatasortLinkNlsProp");
      String tooltip = nlsRes.getString("MSG_SORT_BY", new Object[]
         {sort_string}, LocaleService.getLocale());
      return tooltip;
   }

   public void setIcon(String crImage)
   {
      m_strIcon = crImage;
   }

   public void release()
   {
      super.release();
      m_strIcon = null;
      m_strLabel = null;
   }

   /**
    * Sets the control properties.
    *  @param control Control
    */
   protected void setControlProperties(Control control)
   {
      super.setControlProperties(control);
      XFormsDataSortLink dataSortLink = (XFormsDataSortLink)control;
      // A null icon keeps the control's current icon, whereas the label is always overwritten,
      // even with null.
      if (m_strIcon != null)
         dataSortLink.setIcon(m_strIcon);
      dataSortLink.setLabel(m_strLabel);
   }

   protected void preStartTag()
   {
      // defer to the base tag when no label is set, or when the label is
      // empty and no icon is given
      if (m_strLabel == null || m_strLabel.length() == 0
         && (m_strIcon == null || m_strIcon.length() == 0 ))
         super.preStartTag();

   }

   public void setLabel(String label)
   {
      m_strLabel = label;
   }
}
