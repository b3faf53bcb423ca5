/*
 * Renders an action button for a JSP form as HTML, choosing among a plain button, a framed image
 * button and a dynamic variant driven by client script. Tag attributes are stored in fields,
 * copied onto an ActionButton control by setControlProperties, and then read back from that
 * control while renderEnd writes the markup. The button is drawn as a framed image table only when
 * the left, right and background images all exist under the configured image folder; otherwise a
 * plain button element is used. Dynamic buttons emit both enabled and disabled markup plus a
 * registerActionControl script call. Static buttons emit only the markup for their current state,
 * with an onclick built from the tag's event arguments.
 */
package com.seldevia.web.formext.control.action;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.BrandingService;
import com.seldevia.web.common.FileChecker;
import com.seldevia.web.form.Control;
import com.seldevia.web.test.recorder.TestStepRecorder;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Tag handler whose control is always an ActionButton; the class and handler checks below all name
 * that type, and the casts in this class depend on it.
 */
public class ActionButtonTag extends ActionControlTag
{
	/*FIELDS*/
	private static final String IMAGE_LEFT_TOP = "left_top.gif";
	private static final String IMAGE_RIGHT_TOP = "right_top.gif";
    private static final String IMAGE_BG_TOP = "bg_top.gif";
	private static final String IMAGE_LEFT_BOT = "left_bot.gif";
    private static final String IMAGE_BG_BOT = "bg_bot.gif";
	private static final String IMAGE_RIGHT_BOT = "right_bot.gif";
	private static final String IMAGE_LEFT = "left.gif";
	private static final String IMAGE_RIGHT = "right.gif";
    private static final String IMAGE_BG = "bg.gif";
   
    /**
     * CSS classes for the centre cell of an image button, used when the control supplies no class
     * of its own (enabled) or no disabled class (disabled).
     */
    private static final String DEFAULT_IMG_CLASS = "defaultActionButtonImageStyle"; 
    private static final String DEFAULT_IMG_DISABLED_CLASS = "defaultActionButtonImageDisabledStyle";
    
	/**
	 * Class for plain buttons; dynamic enabled buttons add any custom class after it, while the
	 * other plain variants use it only when no custom class is set.
	 */
	private static final String DEFAULT_CLASS = "button action";
	/**
	 * Attribute values from the tag; null means the attribute was not given, so the control keeps
	 * its own value.
	 */
	private String m_strLabel=null;
	
	private String m_strWidth=null;
	private String m_strHeight=null;
	private String m_strImageFolder=null;
	private String m_strAlign=null;
	private String m_strDisabledclass=null;
	private String m_strDisabledstyle=null;
	
	/*METHODS*/
	public void release()
	{
		// Tag handlers can be pooled and reused by the JSP container, so every attribute is reset
		// here to stop one use leaking into the next.
		super.release();
		m_strLabel=null;
		m_strWidth=null;
		m_strHeight=null;
		m_strImageFolder=null;
		m_strAlign=null;
		m_strDisabledclass=null;
		m_strDisabledstyle=null;
	}

	public void setLabel(String strLabel)	{ this.m_strLabel=strLabel; }
	public void setWidth(String strWidth)	{ this.m_strWidth=strWidth; }
	public void setHeight(String strHeight)	{ this.m_strHeight=strHeight; }
	public void setImagefolder(String strImagefolder) {this.m_strImageFolder=strImagefolder;}
	public void setAlign(String strAlign) {this.m_strAlign=strAlign;}
	public void setDisabledclass(String strDisabledclass) {this.m_strDisabledclass=strDisabledclass;}
	public void setDisabledstyle(String strDisabledstyle) {this.m_strDisabledstyle=strDisabledstyle;}

	protected Class getControlClass()                       { return ActionButton.class; }
	protected boolean isNlsidHandlerClass(Class clAction)   { return clAction.equals(ActionButton.class); }
	protected boolean isDatafieldHandlerClass(Class clAction){ return clAction.equals(ActionButton.class); }

	protected void setControlProperties(Control c)
	{
		// The superclass sets the shared properties first, so the label and button settings below
		// are applied on top of them.
		super.setControlProperties(c);
		ActionButton ptbtn = (ActionButton) c;

		// Label sources are tried in a fixed order: a bound data field, then an NLS id looked up
		// through the form, then the literal label; a later source is ignored once an earlier one
		// is present.
		if ((getDatafield() != null) && isDatafieldHandlerClass(ActionButton.class))
		{
			String strValue = resolveDatafield(getDatafield());

			if (strValue != null)
			{
				ptbtn.setLabel(strValue);
			}
			else
			{
				// A data field that resolves to null does not fall back to the NLS id or literal
				// label; the warning text becomes the visible label.
				ptbtn.setLabel("WARNING: Unable to bind field: " + getDatafield());
			}
		}
		else if ((getNlsid() != null) && isNlsidHandlerClass(ActionButton.class))
		{
			ptbtn.setLabel(getForm().getString(getNlsid()));
		}
		else if (this.m_strLabel!=null)
		{
			ptbtn.setLabel(m_strLabel);
		}
		
		// Each optional attribute is copied only when it was set, so unset attributes leave the
		// control's defaults in place.
		if(m_strWidth!=null)
		{
			ptbtn.setWidth(m_strWidth);
		}
		if(m_strHeight!=null)
		{
			ptbtn.setHeight(m_strHeight);
		}
		if(m_strImageFolder!=null)
		{
			ptbtn.setImagefolder(m_strImageFolder);
		}
		if(m_strAlign!=null)
		{
			ptbtn.setAlign(m_strAlign);
		}
		if(m_strDisabledclass!=null)
		{
			ptbtn .setDisabledclass(m_strDisabledclass);
		}
		if(m_strDisabledstyle!=null)
		{
			ptbtn .setDisabledstyle(m_strDisabledstyle);
		}        
	}

	protected void renderEnd(JspWriter out)  throws IOException
	{
		ActionButton ptbtn = (ActionButton) getControl();

		// Only static buttons take their state from the current event arguments here, and this
		// happens before the visibility check so that the update can change the result.
		if (!ptbtn.isDynamic())
		{
			ptbtn.updateState(getEventArgs());
		}

		if (ptbtn.isVisible())
		{
			StringBuffer sbBuff = new StringBuffer(256);

            if (ptbtn.isDynamic())
            {
                renderDynamic(sbBuff, ptbtn);
            }
            else
            {
                renderStandard(sbBuff, ptbtn);
            }
            /*
             * The hotkey handler is rendered for non-graphic buttons and for enabled graphic buttons.
             */
			if ((isGraphicButton(ptbtn) && ptbtn.isEnabled()) || !isGraphicButton(ptbtn))
			{
                renderHotKeyHandler(sbBuff, getClientEventFunctionCall(), getDynamicElementName(ptbtn));
			}
			

			// Everything is built in one buffer and written at once, so an invisible button writes
			// nothing at all.
			out.print(sbBuff.toString());
		}		
	}

	public void renderDynamic(StringBuffer sbBuff, ActionButton ptbtn) throws IOException
	{	    
        // Both the enabled and the disabled markup are always built, so the client side holds both
        // variants and can swap them without a round trip.
        ActionMultiselect.registerActionControl(ptbtn);
        StringBuffer sbEnabled = new StringBuffer(150);
        StringBuffer sbDisabled = new StringBuffer(150);
        if (isGraphicButton(ptbtn))
        {
            renderImageButton(sbEnabled, ptbtn, true);
            renderImageButton(sbDisabled, ptbtn, false);
	    }
	    else
	    {
            renderDynamicEnabledButton(sbEnabled, ptbtn);
            renderDynamicDisabledButton(sbDisabled, ptbtn);
	    }
	    
		// The outer div uses the element name, and the inner divs use the suffixes _1 for enabled
		// and _2 for disabled. Both inner divs start with display:none, so this markup on its own
		// shows neither.
		sbBuff.append("<div id='");
		renderDynamicElementName(sbBuff, ptbtn);
		sbBuff.append("'>");
		sbBuff.append("<div id='");
		renderDynamicElementName(sbBuff, ptbtn);
		sbBuff.append("_1' style='cursor:pointer;display:none'>").append(sbEnabled.toString()).append("</div>");
		sbBuff.append("<div id='");
		renderDynamicElementName(sbBuff, ptbtn);
		sbBuff.append("_2' style='display:none'>").append(sbDisabled.toString()).append("</div>");
		sbBuff.append("</div>");
		
		// Arguments in order: element name, action, window, showIfDisabled, showIfInvalid, the
		// dynamic value, the literal false, and the on-complete script. The script is passed
		// through makeSafeQuoteString because it sits inside single quotes, and null becomes an
		// empty string.
		sbBuff.append("<script type=\"text/javascript\">").append("registerActionControl(")
				.append('\'');
		renderDynamicElementName(sbBuff, ptbtn);
		sbBuff.append('\'').append(',')
				.append('\'').append(ptbtn.getAction()).append('\'').append(',')
				.append("window").append(',')
				.append(ptbtn.showIfDisabled()).append(',').append(ptbtn.showIfInvalid()).append(',')
				.append(ptbtn.getDynamic()).append(',').append("false")
				.append(',').append('\'')
				.append(ptbtn.getOnCompleteClient() != null ? makeSafeQuoteString(ptbtn.getOnCompleteClient()) : "").append('\'')
				.append(");</script>");	
	}

	private void renderDynamicEnabledButton(StringBuffer sbBuff, ActionButton ptbtn) throws IOException
	{
		String myClass = ptbtn.getCssClass();
        String myStyle = ptbtn.getCssStyle();
        
        sbBuff.append("<button type='").append("button").append("' ")
                        .append(renderNameAndId(ptbtn));
        
        // The custom class is appended after the default, so a class of "primary" yields
        // class='button action primary'.
        sbBuff.append(" class='").append(DEFAULT_CLASS);
		
		if ((myClass != null))
		{
			sbBuff.append(' ').append(myClass);
		}
		
        sbBuff.append('\'');
        
        if (myStyle != null)
        {
                sbBuff.append(" style='").append(myStyle).append('\'');
        }
        
        renderTabIndex(sbBuff);
        
        super.renderToolTip(sbBuff);
        
        // Dynamic onclick and, when enabled, onkeypress come from renderDynamicOnclickEvent, which
        // adds the recorder call when a test recording is running.
        sbBuff.append(renderDynamicOnclickEvent(ptbtn)).append('>');
                
        sbBuff.append(formatText(ptbtn.getLabel()));
        
        sbBuff.append("</button>");
	}

	private void renderDynamicDisabledButton(StringBuffer sbBuff, ActionButton ptbtn) 
	{
		String myClass = ptbtn.getCssClass();
        String myStyle = ptbtn.getCssStyle();

		sbBuff.append("<button type='").append("button").append("' ").append(renderNameAndId(ptbtn))
			    .append(" disabled");
		
		// Unlike the enabled variant, a custom class here replaces DEFAULT_CLASS instead of being
		// added to it.
		if ((myClass != null))
		{
			sbBuff.append(" class='").append(myClass).append('\'');
		}
		else
		{
		    sbBuff.append(" class='").append(DEFAULT_CLASS).append('\'');
		}
        
        if (myStyle != null)
        {
                sbBuff.append(" style='").append(myStyle).append('\'');
        }
        
        super.renderToolTip(sbBuff);
        
        //call fireDynamicActionEvent()
        sbBuff.append(" onclick=\"setKeys(event);").append("fireDynamicActionEvent('");  
        renderDynamicElementName(sbBuff, ptbtn);
        sbBuff.append("');\" ");
        if (AccessibilityService.isAllAccessibilitiesEnabled())
        {
        	sbBuff.append(" onkeypress=\"setKeys(event);").append("fireDynamicActionEvent('");
        	renderDynamicElementName(sbBuff, ptbtn);
        	sbBuff.append("');\" ");
        }
        
        sbBuff.append('>');
        
        sbBuff.append(formatText(ptbtn.getLabel()));
        
        sbBuff.append("</button>");
	}
		
	public void renderStandard(StringBuffer sbBuff, ActionButton ptbtn) throws IOException
	{
        //If it is graphical, we have to render the standard buttons differently.
        if (isGraphicButton(ptbtn))
        {
            renderImageButton(sbBuff, ptbtn, ptbtn.isEnabled());
        }
        else
        {
            renderStaticButton(sbBuff, ptbtn);
        }
	}
    private void renderStaticButton(StringBuffer sbBuff, ActionButton ptbtn) throws IOException
    {
        sbBuff.append("<button type='").append("button").append("' ").append(renderNameAndId(ptbtn));
        super.renderToolTip(sbBuff);
    
        if (ptbtn.isEnabled())
        {
            String myClass = ptbtn.getCssClass();
            String myStyle = ptbtn.getCssStyle();
    
            // When enabled, a custom class replaces DEFAULT_CLASS; it is not appended to it.
            sbBuff.append(" class=\"").append((myClass != null) ? myClass:  DEFAULT_CLASS).append('"');
                    
            if (myStyle != null)
            {
                    sbBuff.append(" style='").append(myStyle).append('\'');
            }
        }
        else
        {
            sbBuff.append(" disabled");            
            
            // Disabled buttons get the disabled class and style only if they were set; there is no
            // default class for this case.
            if (ptbtn.getDisabledclass() != null)
            {
                sbBuff.append(" class='").append(ptbtn.getDisabledclass()).append('\'');
            }
            if (ptbtn.getDisabledstyle() != null)
            {
                sbBuff.append(" style='").append(ptbtn.getDisabledstyle()).append('\'');
            }         
        }
        
        renderTabIndex(sbBuff);
        
        // The action must be registered as an event argument before renderEventArg writes the
        // onclick, so that the handler carries it.
        this.addEventArg("action", ptbtn.getAction());    
        renderEventArg(sbBuff, "onclick", "onaction");
        
        sbBuff.append('>');        
        
        sbBuff.append(formatText(ptbtn.getLabel()));
        
        sbBuff.append("</button>");
    }

	private void renderImageButton(StringBuffer sbBuff, ActionButton ptbtn, boolean bEnabled)
	{
        //this method is never called for normal button
        String strImgPath = null;
        
	    // For static buttons the caller's flag is overridden by the control's enabled state; only
	    // dynamic rendering, which asks for both variants, uses the flag it was given.
	    if (!ptbtn.isDynamic())
	    {
	        bEnabled = ptbtn.isEnabled();
	    }

		sbBuff.append("<table border='0' cellspacing='0' cellpadding='0' ");
        
        super.renderToolTip(sbBuff);
        
		sbBuff.append(" height=").append(ptbtn.getHeight());

        // With keyboard navigation on, the click handler moves from the table to an anchor inside
        // the centre cell, so the button can be reached by keyboard; with it off, the whole table
        // takes the click and shows a pointer.
        boolean isKeyboardNavigationEnabled = AccessibilityService.isKeyboardNavigationEnabled();
        
		if(!isKeyboardNavigationEnabled && bEnabled)
		{
	        sbBuff.append(" style='cursor:pointer' ").append(renderNameAndId());
	        
	        sbBuff.append(renderDynamicOnclickEvent(ptbtn));
		}
		
		sbBuff.append('>');
		
		// The table is a 3x3 frame: 7-pixel-wide corner and side columns around the label cell,
		// and 3-pixel-high top and bottom rows.
		sbBuff.append("<tr height=\"3\">");

		//left-top
		sbBuff.append("<td valign='top' width='7'><img src='");
		strImgPath = getImage(ptbtn, IMAGE_LEFT_TOP);
		sbBuff.append(strImgPath);
		sbBuff.append("' border=0 width='7' height='3'></td>");
		
		//top
		sbBuff.append("<td valign='top' background='");
		strImgPath = getImage(ptbtn, IMAGE_BG_TOP);
		sbBuff.append(strImgPath);
		sbBuff.append( "' class='spacer'>&nbsp;</td>");
				
		//right-top
		sbBuff.append("<td valign=top width='7'><img src='");
		strImgPath = getImage(ptbtn, IMAGE_RIGHT_TOP);
		sbBuff.append(strImgPath);
		sbBuff.append("' border=0 width='7' height='3'></td></tr>");

		//left
		sbBuff.append("<tr style='cursor:pointer'><td valign=top width='7' class='spacer' background='");
		strImgPath = getImage(ptbtn, IMAGE_LEFT);
		sbBuff.append(strImgPath);
		sbBuff.append("'>&nbsp;</td>");
        
        //center
        sbBuff.append("<td valign='middle' background='");
        strImgPath = getImage(ptbtn, IMAGE_BG);
        sbBuff.append(strImgPath);
        sbBuff.append("' nowrap ");
        
        //align
        sbBuff.append("align=").append(ptbtn.getAlign());
        
        //width
        if (ptbtn.getWidth()!= null)
        {
            sbBuff.append(" width=").append(ptbtn.getWidth());
        }

        //class & style
		StringBuffer sbClass = new StringBuffer(64);
		
		// The class and style are built once so that the same attributes can go on both the centre
		// cell and the label span inside the anchor.
		if(bEnabled)
        {
			if (ptbtn.getCssClass()!=null)
			{
				sbClass.append(" class=").append(ptbtn.getCssClass());
			}
            else
            {
				sbClass.append(" class=").append(DEFAULT_IMG_CLASS);                    
            }
            
			if (ptbtn.getCssStyle()!=null)
			{
				sbClass.append(" style='").append(ptbtn.getCssStyle()).append('\'');
			}
		}
        else
        {
            if (ptbtn.getDisabledclass()!=null)
            {
                sbClass.append(" class=").append(ptbtn.getDisabledclass());
            }
            else
            {
                sbClass.append(" class=").append(DEFAULT_IMG_DISABLED_CLASS);                    
            }
            
            if (ptbtn.getDisabledstyle()!=null)
            {
                sbClass.append(" style='").append(ptbtn.getDisabledstyle()).append('\'');
            }
        }
        
        sbBuff.append(sbClass.toString()).append('>');
        
		if (isKeyboardNavigationEnabled && bEnabled)
		{
			// Only enabled buttons get the anchor; disabled ones show the label as plain text with
			// no handler.
			sbBuff.append(" <a ").append(renderNameAndId());
			sbBuff.append(renderDynamicHrefEvent(ptbtn));
			sbBuff.append("><span").append(sbClass.toString()).append(">");
			sbBuff.append(formatText(ptbtn.getLabel()));
			sbBuff.append("</span></a>");
		}else{
			sbBuff.append(formatText(ptbtn.getLabel()));
		}		
		sbBuff.append("</td>");
		//right
		strImgPath = getImage(ptbtn,IMAGE_RIGHT);
		sbBuff.append("<td valign=top width='7' class='spacer' background='");
		sbBuff.append(strImgPath);
		sbBuff.append( "'>&nbsp;</td></tr>");
		
		//left-bottom
		sbBuff.append("<tr style='cursor:pointer' height='3'><td valign=top width='7' class='spacer'><img src='");
		strImgPath = getImage(ptbtn, IMAGE_LEFT_BOT);
		sbBuff.append(strImgPath);
		sbBuff.append("' border=0></td>");
		
		//bottom
		sbBuff.append("<td height='3' background='");
		strImgPath = getImage(ptbtn, IMAGE_BG_BOT);
		sbBuff.append(strImgPath);
		sbBuff.append("' class='spacer'>&nbsp;</td>");
				
		//right-bottom
		sbBuff.append("<td valign=top width='7' class='spacer'><img src='");
		strImgPath = getImage(ptbtn, IMAGE_RIGHT_BOT);
		sbBuff.append(strImgPath);
		sbBuff.append("' border=0></td></tr></table>");
	}

    private String renderDynamicOnclickEvent(ActionButton ptbtn)
    {
        StringBuffer sb = new StringBuffer(100);
        
        // Dynamic buttons fire fireDynamicActionEvent with the element name after setKeys. During
        // test recording, recordClientEvent is called first with the control's test id and
        // 'onaction', so the recorded step comes before the action runs.
        if (ptbtn.isDynamic())
        {
            //If it is recording, we need call recordClientEvent first
            if (TestStepRecorder.isRecording())
            {
                sb.append(" onclick=\"setKeys(event); recordClientEvent('");
                sb.append(ptbtn.getTestId());
                sb.append("', 'onaction', null)").append("; ").append("fireDynamicActionEvent('");                
            }
            else
            {
                sb.append(" onclick=\"setKeys(event); ").append("fireDynamicActionEvent('");
            }
            renderDynamicElementName(sb, ptbtn);
            sb.append("');\" ");
            // A matching onkeypress handler is added only when all accessibility features are
            // enabled.
            if (AccessibilityService.isAllAccessibilitiesEnabled())
            {
            	sb.append(" onkeypress=\"setKeys(event); ").append("fireDynamicActionEvent('");
            	renderDynamicElementName(sb, ptbtn);
            	sb.append("');\" ");
            }
        }
        else
        {
            // Static buttons post back through the tag's event-argument mechanism instead, with
            // the action added as an argument first.
            this.addEventArg("action", ptbtn.getAction());    
            renderEventArg(sb, "onclick", "onaction");
        }
        
        return sb.toString();
    }
    
    private String renderDynamicHrefEvent(ActionButton ptbtn)
    {
        StringBuffer sb = new StringBuffer(128);
        
        if (ptbtn.isDynamic())
        {
            //If it is recording, we need call recordClientEvent first
            if (TestStepRecorder.isRecording())
            {
                sb.append(" href='#' onclick=\"recordClientEvent('");
                sb.append(ptbtn.getTestId());
                sb.append("', 'onaction', null)").append("; ").append("fireDynamicActionEvent('");                
            }
            else
            {
                // The href is '#', and the handler returns what setKeys returns after firing the
                // event. An inline handler that returns false stops the browser from following the
                // link.
                sb.append(" href='#' onclick=\"").append("fireDynamicActionEvent('");
            }
            renderDynamicElementName(sb, ptbtn);
            sb.append("');return setKeys(event);\" ");
            if (AccessibilityService.isAllAccessibilitiesEnabled())
            {
            	sb.append(" onkeypress=\"").append("fireDynamicActionEvent('");
            	renderDynamicElementName(sb, ptbtn);
            	sb.append("');return setKeys(event);\" ");
            }
        }
        else
        {
            this.addEventArg("action", ptbtn.getAction());    
            // For static image buttons the anchor gets its href from renderEventHREF, with the
            // action argument added just before.
            renderEventHREF(sb, "onaction");
        }
        
        return sb.toString();
    }    
	
	public String makeSafeQuoteString(String strInput)
	{
		// Null and empty input are returned unchanged.
		String strOutput = strInput;

		if ((strInput == null) || (strInput.length() == 0))
		{
			return strOutput;
		}
		else
		{
			StringBuffer sb = new StringBuffer(strInput.length() + 8);
			int iChar = 0;
			int iLength = strInput.length();
			char cInput = ' ';
			
			for (iChar = 0; iChar < iLength; iChar++)
			{
				cInput = strInput.charAt(iChar);
				
				switch(cInput)
				{
					case '"':
						sb.append("\"");
						break;
						
					case '\'':
						// A single quote gets a backslash, so it's becomes it\'s and can sit
						// inside the single-quoted JavaScript argument it is placed in.
						sb.append("\\'");
						break;
						
					default:
						sb.append(cInput);
						break;
				}
			}					
				
			strOutput = sb.toString();
		}
		
		return strOutput;
	}		
	
    private boolean isGraphicButton(ActionButton ptbtn)
    {
       // Only the left, right and centre images are checked. The corner and top and bottom images
       // are still referenced when drawing, but their absence does not stop a button from being
       // graphic.
       return (FileChecker.isExist(getImage(ptbtn, IMAGE_LEFT),pageContext)
                && FileChecker.isExist(getImage(ptbtn,IMAGE_RIGHT),pageContext)
                && FileChecker.isExist(getImage(ptbtn, IMAGE_BG),pageContext));
    }

    private String getImage(ActionButton ptbtn, String strImg)
    {
        String strImagePath = null;
        String strFolder = ptbtn.getImagefolder();

        if( strFolder!=null)
        {
            // A slash is inserted only when the folder lacks a trailing one, so "img/btn" and
            // "img/btn/" both give "img/btn/left.gif". The theme resolver then maps that path to
            // the resource path that is actually written.
            strImg = (strFolder.charAt(strFolder.length()-1) != '/') ? strFolder +'/'+ strImg : strFolder + strImg;
            strImagePath = BrandingService.getThemeResolver().getResourcePath(strImg, this.getForm().getPageContext(), false);
        }

        // Returns null when the control has no image folder.
        return strImagePath;
    }
}
