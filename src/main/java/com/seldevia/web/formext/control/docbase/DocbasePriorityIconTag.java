package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Tag for the docbase priority icon control. This class extends the {@link ControlTag} class.
 * Refer to the renderEnd() function for rendering specific details.
 */
public class DocbasePriorityIconTag extends ControlTag
{
    /**
     * Size of the icon
     */
	private String m_size = null;

	/**
	 * Priority
	 */
	private String m_priority = null;

    /**
     * DataField
     */
	private String m_priorityDatafiled = null;

    /**
     * Relative path of the representative icon images
     */
    private final static String SUB_ICON_URI        = "icons/indicator/";

	/**
	 * Icon files
	 */
    private final static String ICON_PRIORITY_HIGH = "i_task_priority_high_16.gif";
    private final static String ICON_PRIORITY_MEDIUM = "i_task_priority_medium_16.gif";
    private final static String ICON_PRIORITY_LOW = "i_task_priority_low_16.gif";

    
    /**
     * Relative path of the representative space images
     */
	private final static String SPACE_IMAGE     = "images/space.gif";

	/**
     * Set the size for this icon.
     *
     * @param size
     */
    public void setSize(String size)
    {
    	m_size = size;
    }
    
    /**
     * Set the priority for this icon.
     *
     * @param priority
     */
    public void setPriority(String priority)
    {
    	m_priority = priority;
    }

    /**
     * Set the priority from datafield.
     *
     * @param priority
     */
    public void setPrioritydatafield(String priority)
    {
        m_priorityDatafiled = priority;
    }

    /**
     * @return Control class
     */
    protected Class getControlClass()
    {
        return DocbasePriorityIcon.class;
    }

    /**
     * Sets the component properties on the docbase priority icon.
     *
     * @param control
     */
    protected void setControlProperties(Control control)
    {
        super.setControlProperties(control);

        DocbasePriorityIcon icon = (DocbasePriorityIcon) control;

        if (m_size != null)
        {
        	icon.setSize(m_size);
        }

        // A datafield takes precedence over a literal priority, but only while
        // isDatafieldHandlerClass accepts this class.
        if (m_priorityDatafiled != null && isDatafieldHandlerClass(DocbasePriorityIconTag.class))
        {
            icon.setPriority(resolveDatafield(m_priorityDatafiled));
        }
        else if (m_priority != null)
        {
            icon.setPriority(m_priority);
        }
    }

    /**
     * @return true if this handler handles a datafield for the specified class.
     */
    protected boolean isDatafieldHandlerClass(Class clazz)
    {
        // Uses an exact class match, so a subclass must override this for its datafield to be
        // resolved.
        return clazz.equals(DocbasePriorityIconTag.class);
    }

    /**
     * Release all allocated resources.
     */
    public void release()
    {
        super.release();
        // Tag instances can be reused by the JSP container, so every attribute is reset to avoid
        // carrying values into the next use.
        m_priority = null;
        m_size = null;
        m_priorityDatafiled = null;
    }

    /**
     * Render the icon.  If the priority is null, empty, or otherwise invalid a
     * default priority of 5 is used.
     *
     * If no icon is found, an empty div of the icon size is rendered instead.
     *
     * @param writer the JspWriter object
     * @throws IOException
     */
    protected void renderEnd(javax.servlet.jsp.JspWriter writer) throws IOException
    {
        DocbasePriorityIcon c = (DocbasePriorityIcon) getControl();

        //
        // Don't render if we shouldn't be visible
        //
        if (!c.isVisible())
        {
            return;
        }

        // Determine the class of icon to display
        String sSize = c.getSize();
        // Only a two-character size such as "24" is kept. Anything else, including null, becomes
        // "16".
        if (sSize == null || sSize.length() != 2)
        {
        	sSize = "16";
        }

        // Size of icon
        int iSize = Integer.parseInt(sSize);

        // Priority of icon
        int iPriority = 5;
        String priorityStr = c.getPriority();

        // A priority that is missing or fails to parse leaves the default of 5, which renders as
        // medium.
        if (priorityStr != null && priorityStr.length() >= 0)
        {
            try
            {
                // Parsed as a double and truncated toward zero, so "9.8" gives 9 (medium) and "10"
                // gives high.
                Double priority = new Double(priorityStr);
                iPriority = priority.intValue();
            }
            catch (NumberFormatException e)
            {}
        }

        // Relative URI containing icon image
        String imageUrl = getIconImageUrl(iPriority, iSize);
        
        //
        // Obtain the icon image
        //
        if (imageUrl != null)
        {
            writer.print("<span title='");
            // The same escaped alt text is used for both the span title and the img alt attribute.
            writer.print(SafeHTMLString.escapeAttribute(ImageService.getAltText(getForm().getBaseUrl() + imageUrl, getForm().getPageContext(), getForm().getNlsClass())));
            writer.print("'>");
            writer.print("<img");

            writer.print(" width='");
            writer.print(sSize);
            writer.print("' height='");
            writer.print(sSize);
            writer.print('\'');

            String sClass = c.getCssClass();
            if (sClass != null)
            {
                writer.print(" class='");
                writer.print(sClass);
                writer.print('\'');
            }

            String sStyle = c.getCssStyle();
            if (sStyle != null)
            {
                writer.print(" style='");
                writer.print(sStyle);
                writer.print('\'');
            }

            writer.print(" src='");
            writer.print(imageUrl);
            writer.print("' border=0 alt='");
            writer.print(SafeHTMLString.escapeAttribute(ImageService.getAltText(getForm().getBaseUrl() + imageUrl, getForm().getPageContext(), getForm().getNlsClass())));
            writer.print("'>");
        }
        else
        {
            // Placeholder of the icon's size, used when no image path is resolved. No span is
            // opened on this path, which is why the closing tag below is guarded.
            writer.print("<div style='");
            writer.print("width:");
            writer.print(sSize);
            writer.print("px;");
            writer.print("height:");
            writer.print(sSize);
            writer.print("px;border-width=1px'/>");
        }

        if (imageUrl != null)
		{
            writer.print("</span>");
		}
    }

    /**
     * Get the image Url based on the priority and size.  Currently the size is not used.
     *
     * @param iPriority
     * @param iSize
     * @return
     */
    private String getIconImageUrl(int iPriority, int iSize)
    {
        String imageUrl  = null;
        String iconImageUrl  = null;
        
        // The three ranges cover every int: 4 or less is low, 5 to 9 is medium, and 10 or more is
        // high.
        if(iPriority <= 4)
        {
        	iconImageUrl = ICON_PRIORITY_LOW;
        }
        else if(iPriority > 4 && iPriority < 10)
        {
        	iconImageUrl = ICON_PRIORITY_MEDIUM;
        }
        else if(iPriority >= 10)
        {
        	iconImageUrl = ICON_PRIORITY_HIGH;
        }

        if (iconImageUrl != null)
        {
            // the icons only come at 16x16, so the size is not used here.
            String icon = SUB_ICON_URI + iconImageUrl;
            // The path is resolved against the current theme. If this yields null, renderEnd draws
            // the sized div instead of an image.
            imageUrl = BrandingService.getThemeResolver().getResourcePath(icon, getForm().getPageContext(), false);
        }
        return imageUrl;
    }
}
