/*
 * Configures an XForms control from JSP tag attributes and renders it in one of two modes, chosen
 * by the form request found in request scope. On a full request it clears the control's cache,
 * writes the client script includes, the localized validator messages, a hidden wait overlay and
 * then the processor's own form markup. On an inline request it writes only the queued control
 * tags, or re-renders embedded forms, as delimited chunks followed by a status panel. Rendered
 * tags are registered on the control under their element id, and reRenderEmbeddedForm later walks
 * that same registry. setControlProperties copies the attributes onto the control.
 */
package com.seldevia.web.formext.control.xforms;

import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormRequest;
import com.seldevia.web.form.control.ImageTag;
import com.seldevia.web.form.control.LabelTag;
import com.seldevia.web.formext.control.xforms.richtext.RichText;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControl;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsControlTag;
import com.seldevia.web.formext.control.xforms.xformscontrol.XFormsStatusPanelTag;
import com.seldevia.web.util.DateUtil;
import com.seldevia.xforms.engine.XFormsProcessor;
import com.seldevia.xforms.engine.XFormsProcessorException;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;

/**
 * JSP tag whose attribute setters only store raw strings; parsing happens in setControlProperties,
 * and output happens in renderStart.
 */
public class XFormsTag extends ControlTag {

    /**
     * Raw readonly attribute, parsed with Boolean.parseBoolean only when non-empty.
     */
    private String m_readonly = null;

    /**
     * Defaults to "xforms" and, unlike the other attributes, is always passed to the control, even
     * when the tag never sets it.
     */
    private String m_xformsConfigId = "xforms";

    /**
     * Template id string, turned into a DfId only when non-empty.
     */
    private String m_formsTemplate = null;

    private String m_strObjectId = null;

    private String m_strIsFullHtml = null;

    private String m_isAutoResize = null;

    /**
     * The offset attributes are handed to the control as strings, without parsing here.
     */
    private String m_offsetRights = null;

    private String m_offsetBottoms = null;

    private String m_isEmbedded = null;

    @Override
    public void release() {
        // Clears the readonly, template, object id, full-HTML, resize and offset attributes after
        // the base class release, so a reused tag instance starts without them.
        super.release();
        m_readonly = null;
        m_formsTemplate = null;
        m_strObjectId = null;
        m_strIsFullHtml = null;
        m_isAutoResize = null;
        m_offsetRights = null;
        m_offsetBottoms = null;
    }

    @Override
    protected Class getControlClass() {
        // The base class uses this class to create or bind the control, which is why getControl
        // can be cast to XForms in renderStart.
        return com.seldevia.web.formext.control.xforms.XForms.class;
    }

    public void setReadonly(String strReadonly) {
        m_readonly = strReadonly;
    }

    public void setXformsconfigid(String strXFormsConfigId) {
        m_xformsConfigId = strXFormsConfigId;
    }

    public void setFormstemplate(String strFormsTemplate) {
        m_formsTemplate = strFormsTemplate;
    }

    public void setObjectid(String strObjectId) {
        m_strObjectId = strObjectId;
    }
    
    public void setIsFullHtml(String isFullHtml) {
        m_strIsFullHtml = isFullHtml;
    }

    public void setAutoResize(String isResize) {
        m_isAutoResize = isResize;
    }

    public void setOffsetBottoms(String offsetBottoms) {
        m_offsetBottoms = offsetBottoms;
    }

    public void setOffsetRights(String offsetRights) {
        m_offsetRights = offsetRights;
    }

    public void setIsEmbedded(String strIsEmbedded) {
        m_isEmbedded = strIsEmbedded;
    }

    @Override
    protected void renderStart(JspWriter jspwriter)
    throws IOException, JspTagException {

        XForms oXForms = (XForms) getControl();
        // An invisible control renders nothing at all, not even the script includes.
        if (!oXForms.isVisible()) {
            return;
        }

        // Without a processor the tag writes no output.
        XFormsProcessor xFormsProcessor = oXForms.getXFormsProcessor(this);
        if (xFormsProcessor != null) {
            try {

                // Scope 2 is the JSP request scope; the code assumes the form request attribute is
                // present there.
                FormRequest state = (FormRequest) pageContext.getAttribute("__dmfFormRequest", 2);
                if (state.isInlineRequest()) {
                    // render the controls queued for inline rendering first
                    Map xfcontrolTags = oXForms.getInlineRenderControlTags();
                    if (!xfcontrolTags.isEmpty()) {
                        for (XFormsControlTag tag :
                             (Collection<XFormsControlTag>)
                                     xfcontrolTags.values()) {
                            if (oXForms.outputIdAndDelimiter()) {
                                jspwriter.print(oXForms.getControlsDelimiter());
                            }
                            // The page context must be set before rendering, because these tags
                            // are rendered outside the normal JSP tag lifecycle.
                            tag.setPageContext(pageContext);
                            XFormsControl oFC
                                    = (XFormsControl) tag.getControl();

                            // prefix the rendered output with the control name
                            if (oXForms.outputIdAndDelimiter()) {
                                jspwriter.print(oFC.getName());
                                jspwriter
                                        .print(oXForms.getInternalDelimiterForCtrl());
                            }
                            tag.renderXFormsControl();

                            String controlId = oFC.getXFormsElementId();
                            // Registering each rendered control and tag under its element id fills
                            // the map that reRenderEmbeddedForm iterates on later inline requests.
                            oXForms.addIncludedFormsControl(controlId, oFC);
                            oXForms.addIncludedFormsControlTag(
                                    controlId, tag);
                        }
                        if (oXForms.outputIdAndDelimiter()) {
                            jspwriter.print(oXForms.getControlsDelimiter());
                        }
                    } else if (oXForms.isEmbedded()) {
                        // embedded forms are rendered whole by the processor
                        Map mapParameters = new HashMap();
                        mapParameters.put("__PARAM_XFORMS", oXForms);
                        mapParameters.put("__PARAM_PAGECONTEXT", pageContext);
                        xFormsProcessor.render(jspwriter, mapParameters);
                    } else {
                        // With nothing queued and a non-embedded form, only the registered tags
                        // that contain an embedded form are rendered again.
                        reRenderEmbeddedForm(oXForms);
                    }
                    
                    if (!oXForms.isEmbedded()) {
                        // The status panel is written as one more chunk, delimiter, panel id,
                        // internal delimiter, panel markup, delimiter, whatever
                        // outputIdAndDelimiter returns.
                        jspwriter.print(oXForms.getControlsDelimiter());
                        // finally, add the XFormsStatusPanel to display error message
                        XFormsStatusPanelTag statusPanelTag = new XFormsStatusPanelTag();
                        statusPanelTag.setPageContext(pageContext);
                        statusPanelTag.setXFormsId(oXForms.getName());
                        String panelId = oXForms.getElementName("xformsStatusPanel");
                        statusPanelTag.setName(panelId);
                        jspwriter.print(panelId);
                        jspwriter.print(oXForms.getInternalDelimiterForCtrl());
                        statusPanelTag.renderXFormsControl();
                        jspwriter.print(oXForms.getControlsDelimiter());
                    }

                    // Called only after all inline output for this response has been written.
                    oXForms.resetInlineRenderState();
                    
                    // reset the pre-submit client events of the contained RichText controls
                    Iterator iterator = ((Form) getForm()).getContainedControls();
                    while (iterator.hasNext()) {
                        Control control = (Control) iterator.next();
                        if (control instanceof RichText) {
                            ((RichText) control).setPreSubmitClientEvent();
                        }
                    }
                    
                } else {
                    // The full-render path clears the control's cache before any output, then
                    // writes every script tag before the processor emits the form markup.
                    oXForms.clearCache();
                    StringBuffer script = new StringBuffer(125);

                    script.append("<script type=\"text/javascript\" src=\"").append(Form.makeUrl(((com.seldevia.web.form.Form) getForm()).getPageContext().getRequest(), "webcomponent/xforms/scripts")).append("/xformsprint.js\"></script>");
                    script.append("<script type=\"text/javascript\" src=\"").append(Form.makeUrl(((com.seldevia.web.form.Form) getForm()).getPageContext().getRequest(), "webcomponent/xforms/scripts")).append("/xformsInlineRender.js\"></script>");
                    if (!oXForms.isEmbedded()) {
                        // Dojo and its companion script are included only for non-embedded forms;
                        // the locale's language is lower-cased with underscores turned to hyphens,
                        // so a French locale gives djConfig locale 'fr'.
                        script.append("<script type=\"text/javascript\" src=\"").append(Form.makeUrl(((com.seldevia.web.form.Form) getForm()).getPageContext().getRequest(), "webcomponent/xforms/scripts/dojo")).append("/dojo.js\" djConfig=\"locale: '").append(LocaleService.getLocale().getLanguage().replace("_", "-").toLowerCase()).append("'\"></script>");
                        script.append("<script type=\"text/javascript\" src=\"").append(Form.makeUrl(((com.seldevia.web.form.Form) getForm()).getPageContext().getRequest(), "webcomponent/xforms/scripts/dojo")).append("/dctmDojo.js\"></script>");
                    }
                    script.append("<script type=\"text/javascript\" src=\"").append(Form.makeUrl(((com.seldevia.web.form.Form) getForm()).getPageContext().getRequest(), "webcomponent/xforms/scripts")).append("/xformsOpenSelection.js\"></script>");

                    // Appends the validator includes and the localized message script to the same
                    // buffer, so everything is printed in one call.
                    renderValidationJavaScript(oXForms, script);

                    jspwriter.print(script.toString());
                    
                    if (!oXForms.isEmbedded()) {
                      // Non-embedded forms get a hidden, absolutely positioned wait overlay at
                      // z-index 102; ctrl-clicking its inner box calls hideProgress.
                      StringBuilder waitOverlayHtml = new StringBuilder(512);
                      waitOverlayHtml.append("<div id=\"id-wait-background\" style=\"text-align:center;display:none; width:100px; position: absolute; z-index: 102;\">\n");
                      waitOverlayHtml.append("<div style=\"padding: 10px 20px 10px 20px; background: white; text-align:center; border: 3px solid #5c5e6d; width:100px; margin:auto\" onclick=\"if (event.ctrlKey) hideProgress();\">\n");
                      jspwriter.print(waitOverlayHtml.toString());
                      // The spinner image and the label are started and ended between the printed
                      // opening and closing div markup, and both carry the timeout message.
                      ImageTag imageTag = new ImageTag();
                      imageTag.setName("waitImage");
                      imageTag.setId("id-wait-image");
                      imageTag.setSrc("images/animated/progress_spinner.gif");
                      imageTag.setLabel(oXForms.getString("MSG_TIMEOUT_MESSAGE"));
                      imageTag.setPageContext(pageContext);
                      imageTag.doStartTag();
                      imageTag.doEndTag();
                      LabelTag labelTag = new LabelTag();
                      labelTag.setId("id-wait-label");
                      labelTag.setLabel(oXForms.getString("MSG_TIMEOUT_MESSAGE"));
                      labelTag.setPageContext(pageContext);
                      labelTag.doStartTag();
                      labelTag.doEndTag();
                      waitOverlayHtml = new StringBuilder(512);
                      waitOverlayHtml.append("</div>\n");
                      waitOverlayHtml.append("</div>\n");
                      jspwriter.print(waitOverlayHtml.toString());
                    }

                    Map mapParameters = new HashMap();
                    mapParameters.put("__PARAM_XFORMS", oXForms);
                    mapParameters.put("__PARAM_PAGECONTEXT", pageContext);
                    // The processor renders the form itself with the XForms control and the page
                    // context as parameters.
                    xFormsProcessor.render(jspwriter, mapParameters);
                }

            } catch (XFormsProcessorException e) {
                // On a processor failure the processor is destroyed before the exception is
                // rethrown, wrapped as unchecked.
                xFormsProcessor.destroy();
                throw new WrapperRuntimeException(e);
            }
        }
    }

    /**
     * Appends three validator script includes, then one inline script that assigns localized
     * strings from the control's resource keys to XFormsValidator properties and the locale's
     * month and AM/PM names to XFormsDateHelper.
     */
    private void renderValidationJavaScript(XForms oXForms, StringBuffer script) {
        script.append("<script type=\"text/javascript\" src=\"").append(Form.makeUrl(((com.seldevia.web.form.Form) getForm()).getPageContext().getRequest(), "webcomponent/xforms/scripts")).append("/xformsDateValidator.js\"></script>");
        script.append("<script type=\"text/javascript\" src=\"").append(Form.makeUrl(((com.seldevia.web.form.Form) getForm()).getPageContext().getRequest(), "webcomponent/xforms/scripts")).append("/xformsValidator.js\"></script>");
        script.append("<script type=\"text/javascript\" src=\"").append(Form.makeUrl(((com.seldevia.web.form.Form) getForm()).getPageContext().getRequest(), "webcomponent/xforms/scripts")).append("/xformsErrorTip.js\"></script>");
        script.append("<script type=\"text/javascript\">\n");
        // Each message is inserted between double quotes exactly as getString returns it.
        script
                .append("    XFormsValidator.EMPTY_DATE_STRING=\"")
                .append(
                        oXForms.getString("MSG_EMPTY_DATE_STRING")).
                append("\";\n");
        script
                .append("    XFormsValidator.errMsg_validateDataType_byte=\"")
                .append(
                        oXForms.getString("MSG_ERR_DATATYPE_BYTE")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_validateDataType_short=\"").append(oXForms.getString("MSG_ERR_DATATYPE_SHORT")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_validateDataType_int=\"")
                .append(
                        oXForms.getString("MSG_ERR_DATATYPE_INT")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_validateDataType_long=\"")
                .append(
                        oXForms.getString("MSG_ERR_DATATYPE_LONG")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_validateDataType_integer=\"").append(oXForms.getString("MSG_ERR_DATATYPE_INTEGER")).append("\";\n");
        script.append("    XFormsValidator.errMsg_validateDataType_float=\"").append(oXForms.getString("MSG_ERR_DATATYPE_FLOAT")).append("\";\n");
        script.append("    XFormsValidator.errMsg_validateDataType_double=\"").append(oXForms.getString("MSG_ERR_DATATYPE_DOUBLE")).append("\";\n");
        script.append("    XFormsValidator.errMsg_validateDataType_date=\"").append(oXForms.getString("MSG_ERR_DATATYPE_DATE")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_validateDataType_dateTime=\"")
                .append(
                        oXForms.getString("MSG_ERR_DATATYPE_DATETIME")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_validateDataType_boolean=\"").append(oXForms.getString("MSG_ERR_DATATYPE_BOOLEAN")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_validateDataType_anyURI=\"")
                .append(
                        oXForms.getString("MSG_ERR_DATATYPE_ANYURI")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_pattern=\"").append(
                        oXForms.getString("MSG_ERR_PATTERN")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_minLength=\"").append(oXForms.getString("MSG_ERR_MIN_LENGTH")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_maxLength=\"").append(oXForms.getString("MSG_ERR_MAX_LENGTH")).append("\";\n");
        script.append("    XFormsValidator.errMsg_minValue=\"").append(oXForms.getString("MSG_ERR_MIN_VALUE")).append("\";\n");
        script.append("    XFormsValidator.errMsg_maxValue=\"").append(oXForms.getString("MSG_ERR_MAX_VALUE")).append("\";\n");
        script.append("    XFormsValidator.errMsg_startDate=\"").append(oXForms.getString("MSG_ERR_START_DATE")).append("\";\n");
        script.append("    XFormsValidator.errMsg_endDate=\"").append(oXForms.getString("MSG_ERR_END_DATE")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_startDateTime=\"")
                .append(
                        oXForms.getString("MSG_ERR_START_DATETIME")).append("\";\n");
        script
                .append("    XFormsValidator.errMsg_endDateTime=\"").append(oXForms.getString("MSG_ERR_END_DATETIME")).append("\";\n");
        script.append("    XFormsValidator.errMsg_generic=\"").append(oXForms.getString("MSG_ERR_GENERIC_MSG")).append("\";\n");

        // the locale's month names, full names followed by short names
        Locale curLocale = LocaleService.getLocale();
        String[] shortMonths = DateUtil.getShortMonths(curLocale);
        String[] wholeMonths = DateUtil.getMonths(curLocale);
        // Month names are emitted only when both arrays have exactly 12 entries; otherwise
        // MONTH_NAMES is not assigned at all.
        if (wholeMonths != null && wholeMonths.length == 12 &&
            shortMonths != null && shortMonths.length == 12) {
            StringBuilder strBelder = new StringBuilder(128);
            for (String month : wholeMonths) {
                // Both loops share one builder, so the separator check also joins the first short
                // name to the last full name, giving for English 'January', ..., 'December',
                // 'Jan', ..., 'Dec' as one 24-element array.
                if (strBelder.length() > 0) {
                    strBelder.append(", ");
                }
                strBelder.append("'").append(month).append("'");
            }
            for (String month : shortMonths) {
                if (strBelder.length() > 0) {
                    strBelder.append(", ");
                }
                strBelder.append("'").append(month).append("'");
            }
            script.append("    XFormsDateHelper.MONTH_NAMES=new Array(").append(strBelder.toString()).append(");\n");
        }

        // the locale's AmPm strings
        String[] ampmstrings = DateUtil.getAmPmStrings(curLocale);
        // There is no length check here; an empty array produces new Array().
        if (ampmstrings != null) {
            StringBuilder strBelder = new StringBuilder(128);
            for (String ampmstring : ampmstrings) {
                if (strBelder.length() > 0) {
                    strBelder.append(", ");
                }
                strBelder.append("'").append(ampmstring).append("'");
            }
            script.append("    XFormsDateHelper.AMPM_STRINGS=new Array(").append(strBelder.toString()).append(");\n");
        }

        // The inline script element is always closed, even when neither date array was written.
        script.append("</script>\n");

    }

    @Override
    protected void setControlProperties(Control c) {
        // Base properties are applied first; an empty or missing attribute leaves the control's
        // existing value unchanged.
        super.setControlProperties(c);
        XForms xForms = (XForms) c;
        if ((m_readonly != null) && (m_readonly.length() > 0)) {
            // Boolean.parseBoolean is true only for "true" in any case, so a value such as "yes"
            // sets read-only to false.
            xForms.setReadOnly(Boolean.parseBoolean(m_readonly));
        }
        xForms.setXFormsConfigId(m_xformsConfigId);
        if ((m_formsTemplate != null) && (m_formsTemplate.length() > 0)) {
            // The template and object ids are wrapped in DfId from their raw attribute strings.
            xForms.setTemplateId(new DfId(m_formsTemplate));
        }
        if ((m_strObjectId != null) && (m_strObjectId.length() > 0)) {
            xForms.setObjectId(new DfId(m_strObjectId));
        }
        if ((m_strIsFullHtml != null) && (m_strIsFullHtml.length() > 0)) {
            xForms.setIsFullHtml(Boolean.parseBoolean(m_strIsFullHtml));
        }
        if ((m_isAutoResize != null) && (m_isAutoResize.length() > 0)) {
            xForms.setAutoResize(Boolean.parseBoolean(m_isAutoResize));
        }
        if ((m_offsetRights != null) && (m_offsetRights.length() > 0)) {
            xForms.setOffsetRights(m_offsetRights);
        }
        if ((m_offsetBottoms != null) && (m_offsetBottoms.length() > 0)) {
            xForms.setOffsetBottoms(m_offsetBottoms);
        }
        if ((m_isEmbedded != null) && (m_isEmbedded.length() > 0)) {
            // The embedded flag chosen here decides which branches renderStart takes for inline
            // responses and whether Dojo and the wait overlay are written.
            xForms.setEmbedded(Boolean.parseBoolean(m_isEmbedded));
        }
    }

    /**
     * Renders again only those registered tags that are non-null and report an embedded form,
     * writing straight to the page through each tag's own page context.
     */
    private void reRenderEmbeddedForm(XForms oXForms) {
        try {
            for (XFormsControlTag tag : oXForms
                    .getIncludedFormsControlTags().values()) {
                // Null entries in the registry are skipped rather than rendered.
                if (tag != null && tag.containEmbeddedForm()) {
                    tag.setPageContext(pageContext);
                    tag.renderXFormsControl();
                }
            }
        } catch (JspTagException e) {
            // The checked JSP and IO exceptions are wrapped in WrapperRuntimeException because
            // this helper declares no checked exceptions.
            throw new WrapperRuntimeException(e);
        } catch (IOException e) {
            throw new WrapperRuntimeException(e);
        }
    }
}
