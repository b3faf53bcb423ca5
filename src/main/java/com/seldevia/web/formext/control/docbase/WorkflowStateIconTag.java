package com.seldevia.web.formext.control.docbase;

import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.ImageService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * WorkflowStateIconTag maps to  {@link com.seldevia.web.formext.control.docbase.WorkflowStateIcon WorkflowStateIcon}
 * control and displays an icon corresponding to the workflow state.
 *
 * 
 *    <tr>
 *      <td valign="middle" width="16">
 *          <comp:workflowstateicon ID="stateIcon"/>
 *      </td>
 *      <td class="defaultHeaderStyle">
 *          <comp:datalabel controlid="stateIcon"/>
 *              &nbsp;<comp:datalabel datafield="object_name"/>
 *      </td>
 *    </tr>
 * 
 *
 */
public class WorkflowStateIconTag extends ControlTag
{
    /** datafield from which to read the workflow state */
    private String m_statedatafield;
    /** workflow state number */
    private String m_state;
    /** icon size */    
    private String m_size;
    /** Workflow state icon files directory */
    private static final String SUB_ICON_URI = "icons/indicator/";
    /** Workflow icons */
    private static final String ICON_STATUS_DORMANT = "i_workflow_state_dormant_16.gif";
    private static final String ICON_STATUS_RUNNING = "i_workflow_state_running_16.gif";
    private static final String ICON_STATUS_FINISHED = "i_workflow_state_finished_16.gif";
    private static final String ICON_STATUS_HALTED = "i_workflow_state_halted_16.gif";
    private static final String ICON_STATUS_TERMINATED = "i_workflow_state_terminated_16.gif";
    /** Space image */
    private static final String SPACE_IMAGE = "images/space.gif";

    /**
     * Reset the tag
     */
    public void release() 
    {
        super.release();
        m_statedatafield = null;
        m_size = null;
        m_state = null;
    }                

    /**
     * Render HTML representing the tag 
     */
    protected void renderEnd(JspWriter out) throws IOException
    {
        // An invisible control writes nothing at all.
        WorkflowStateIcon ctrl = (WorkflowStateIcon)getControl();
        if (!ctrl.isVisible()) 
        {
            return;
        }
        String size = ctrl.getSize();
        // Only a size of exactly two characters is used; anything else falls back to "16". A
        // two-character non-number still fails in parseInt.
        if (size == null || size.length() != 2) 
        {
            size = "16";
        }
        int nSize = Integer.parseInt(size);

        // Null for any state outside 0 to 4, which renders a blank sized div with no tooltip span.
        String imgUrl = getIconImageUrl(ctrl.getState(), nSize);
        if (imgUrl != null) 
        {
            out.print("<span title='");
            out.print(ImageService.getAltText(imgUrl, getForm().getPageContext(), getForm().getNlsClass()));
            out.print("'>");

            out.print("<img");

            out.print(" width='");
            out.print(size);
            out.print("' height='");
            out.print(size);
            out.print('\'');

            String styleClass = ctrl.getCssClass();
            if (styleClass != null) 
            {
                out.print(" class='");
                out.print(styleClass);
                out.print('\'');
            }
            String cssStyle = ctrl.getCssStyle();
            if (cssStyle != null) 
            {
                out.print(" style='");
                out.print(cssStyle);
                out.print('\'');
            }

            out.print(" src='");
            out.print(imgUrl);
            out.print('\'');
            out.print(" border=0");

            out.print(" alt='");
            out.print(SafeHTMLString.escapeAttribute(ImageService.getAltText(imgUrl, getForm().getPageContext(), getForm().getNlsClass())));

            out.print("'>");
        }
        else
        {
            out.print("<div style='");
            out.print("width:");
            out.print(size);
            out.print("px;");
            out.print("height:");
            out.print(size);
            out.print("px;border-width:1px'/>");
        }
        
        // The span is only opened when an image is drawn, so it is only closed in that case.
        if (imgUrl != null) 
        {
            out.print("</span>");
        }
    }

    /**
     * Set datafield from where the workflow state is read
     *
     * @param statedatafield datafield
     */
    public void setStatedatafield(String statedatafield) 
    {
        m_statedatafield = statedatafield;
    }
    
    /**
     * Set workflow state
     *
     * @param state workflow state
     */
    public void setState(String state) 
    {
        m_state = state;
    }
    
    /**
     * Set the icon size
     *
     * @param size icon size
     */
    public void setSize(String size) 
    {
        m_size = size;
    }

    /**
     * Get the Control class represented by this TagSupport.
     *
     * @returns class representing this Tag
     */
    protected Class getControlClass() 
    {
        return WorkflowStateIcon.class;
    }
    
    /**
     * Set control attributes
     *
     * @param c control
     */
    protected void setControlProperties(Control c) 
    {
        super.setControlProperties(c);

        WorkflowStateIcon ctrl = (WorkflowStateIcon)c;
        if (m_size != null) 
        {
            ctrl.setSize(m_size);
        }

        // The datafield takes priority over a literal state; either value must parse as an int.
        if (m_statedatafield != null && isDatafieldHandlerClass(WorkflowStateIconTag.class)) 
        {
            ctrl.setState(Integer.parseInt(resolveDatafield(m_statedatafield)));
        }
        else if (m_state != null) 
        {
            ctrl.setState(Integer.parseInt(m_state));
        }
    }

    /**
     * @return true if the given class is WorkflowStateIconTag
     */
    protected boolean isDatafieldHandlerClass(Class c) 
    {
        // Subclasses that override this can turn off datafield resolution, leaving only the
        // literal state.
        return c.equals(WorkflowStateIconTag.class);
    }

    /**
     * Returns the url of the workflow state image 
     * based on the current workflow state.
     * 
     * @param state current workflow state
     * @param size icon size
     * @return url of the workflow state image
     */
    private String getIconImageUrl(int state, int size) 
    {
        // States without a case keep iconName null, which the caller treats as drawing no icon;
        // the size argument is not used here.
        String iconName = null;
        switch (state)
        {
        case 0: // dormant
            iconName = ICON_STATUS_DORMANT;
            break;

        case 1: // running
            iconName = ICON_STATUS_RUNNING;
            break;

        case 2: // finished
            iconName = ICON_STATUS_FINISHED;
            break;

        case 3: // halted
            iconName = ICON_STATUS_HALTED;
            break;

        case 4: // terminated
            iconName = ICON_STATUS_TERMINATED;
            break;
        }
        
        if (iconName != null) 
        {
            iconName = BrandingService.getThemeResolver().getResourcePath(SUB_ICON_URI + iconName, getForm().getPageContext(), true);
        }

        return iconName;
    }
}
