/*
 * A JSP tag that copies its attributes onto a Radio control and writes the radio's HTML.
 * setControlProperties transfers label, alignment, group and onclick handler. renderEnd then emits
 * an input whose name is the group, optionally wrapped in a label element with its text left or
 * right of the input. The title attribute is built from the tool tip, the label or a localized
 * default, with optional NLS prefix and postfix text.
 */
package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class RadioTag extends BooleanInputControlTag {

    /**
     * Clears label, alignment, group and onclick so a reused tag instance does not pass them to
     * the next radio.
     */
    public void release() {
        super.release();
        m_strLabel = null;
        m_strLabelAlign = null;
        m_strGroup = null;
        m_strOnclick = null;
    }

    public void setLabel(String strLabel) {
        m_strLabel = strLabel;
    }

    public void setLabelalign(String strLabelAlign) {
        m_strLabelAlign = strLabelAlign;
    }

    public void setGroup(String strGroup) {
        m_strGroup = strGroup;
    }

    public void setOnclick(String strOnclick) {
        m_strOnclick = strOnclick;
    }

    protected Class getControlClass() {
        return Radio.class;
    }    

    protected boolean isNlsidHandlerClass(Class c) {
        return c.equals(RadioTag.class);
    }
    
    protected void setControlProperties(Control c) {
        super.setControlProperties(c);
        Radio radio = (Radio)c;
        // A null alignment is skipped, leaving Radio's default of right in place.
        if (m_strLabelAlign != null) {
            radio.setLabelAlign(m_strLabelAlign);
        }
        if (m_strGroup != null) {
        	radio.setGroup(m_strGroup);
        }
        if (m_strOnclick != null) {
        	radio.setEventHandler(Radio.EVENT_ONCLICK, m_strOnclick, null);
        }

        // An NLS id wins over a literal label; a subclass that makes isNlsidHandlerClass false for
        // RadioTag.class falls back to the literal label.
        if (getNlsid() != null && isNlsidHandlerClass(RadioTag.class)) {
            radio.setLabel(getForm().getString(getNlsid()));
        } else if (m_strLabel != null) {
            radio.setLabel(m_strLabel);
        }
    }

    protected void renderEnd(JspWriter out) throws IOException {
       Radio radio = (Radio) getControl();
       if (!radio.isVisible()) {
           return;
       }
       String id = radio.getId(null);
       String style = radio.getCssStyle();
       String className = radio.getCssClass();
       StringBuffer buf = new StringBuffer(128);
       boolean isAllAccessibilitiesEnabled = false;
       // A label element is opened only when both text and alignment are set; the input goes
       // inside it, so clicking the text selects the radio.
       if (radio.getLabel() != null && radio.getLabelAlign() != null ) {
           buf.append("<label");
           if (id != null) {
               buf.append(" for='").append(id).append("'");
           }
           buf.append('>');
           // Read only here, so when no label is rendered the flag stays false and a title is
           // always emitted.
           isAllAccessibilitiesEnabled = AccessibilityService.isAllAccessibilitiesEnabled();
           if (radio.getLabelAlign().equals(Radio.ALIGN_LEFT)) {
               buf.append(formatText(radio.getLabel()));
           }
       }
       buf.append("<input type='radio' ");
       // Radios sharing one name form a single browser group, so only one can be checked; the
       // value sent for it is this radio's element name.
       buf.append("name='").append(radio.getGroup()).append("'");
       if (id != null) {
           buf.append(" id='").append(id).append("'");
       }
       String tip = radio.getToolTip();
       // The tool tip falls back to the label text, then to the localized click-to-select message.
       if (tip == null) {
           tip = radio.getLabel();
           if (tip ==null)                	
           tip = getClickToSelectString();
       }
       renderTabIndex(buf);
       if ( tip != null && !isAllAccessibilitiesEnabled ) { 	   
       if (m_strPrefixassociatedlabelnlsid != null)
       {
     	  // For example, prefix text 'Choose' and tip 'Red' give the title 'Choose Red'.
     	  tip = getForm().getString(m_strPrefixassociatedlabelnlsid) + " " + tip;
       }
       if (m_strPostfixassociatedlabelnlsid!= null)
       {
      	  tip = tip + " " + getForm().getString(m_strPostfixassociatedlabelnlsid);
       }
       buf.append(" title=\"")
       		.append(SafeHTMLString.escapeAttribute(tip))
       		.append("\"");
       }
       buf.append(" value='").append(radio.getElementName()).append('\'');
       if (radio.getValue()) {
           buf.append(" checked");
       }
       if (style != null) {
           buf.append(" style='").append(style).append('\'');
       }
       if (className != null) {
           buf.append(" class='").append(className).append('\'');
       }
       if (!radio.isEnabled()) {
           buf.append(" disabled");
       }
       if (radio.getEventHandlerMethod(Radio.EVENT_ONCLICK) != null) {
           renderEventArg(buf, Radio.EVENT_ONCLICK, Radio.EVENT_ONCLICK);
       }
       buf.append('>');
       // Right-aligned text follows the input; any alignment other than left or right yields an
       // empty label.
       if (radio.getLabel() != null && radio.getLabelAlign() != null) {
           if (radio.getLabelAlign().equals(Radio.ALIGN_RIGHT)) {
               buf.append(formatText(radio.getLabel()));
           }
           buf.append("</label>");
       }
       out.print(buf.toString());
   }

    private String getClickToSelectString() {
    	String string = "";
    	// The bundle is built on each call and read for the current locale from LocaleService.
    	final NlsResourceBundle bundle = new NlsResourceBundle("com.seldevia.web.form.control.RadioNlsProp");
        string = bundle.getString("MSG_RADIO_SELECT_TIP",LocaleService.getLocale());
        return string;      	
		
	}



	private String m_strLabel = null;

    private String m_strLabelAlign = null;

    private String m_strGroup = null;

    private String m_strOnclick = null;
    
    private String m_strPrefixassociatedlabelnlsid = null;
    
    private String m_strPostfixassociatedlabelnlsid = null;
    
    public void setPrefixassociatedlabelnlsid(String m_strPrefixassociatedlabelnlsid) 
    {
		this.m_strPrefixassociatedlabelnlsid = m_strPrefixassociatedlabelnlsid;
	}

	public void setPostfixassociatedlabelnlsid(String m_strPostfixassociatedlabelnlsid)
	{
		this.m_strPostfixassociatedlabelnlsid = m_strPostfixassociatedlabelnlsid;
	}
	
}
