/*
 * Renders a file-picker control as HTML with inline JavaScript. The output always includes a
 * hidden input, which carries the chosen path when the form is submitted, and a real file input.
 * When the control already has a value, or accessibility is on, it also writes a read-only text
 * box and a button, and the file input is kept in an invisible span. renderEnd derives every
 * element and function name from the control's id and function name. It then calls
 * renderHiddenField, renderJavascript and renderFileInputField in that order. The copy function in
 * the script runs before submit and moves the file input's value into the hidden field.
 */
package com.seldevia.web.form.control;

import com.seldevia.nls.NlsResourceClass;
import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ClientInfo;
import com.seldevia.web.common.ClientInfoService;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.FormTag;
import com.seldevia.web.util.SafeHTMLString;
import com.seldevia.web.util.Version;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

public class FileBrowseTag extends TextTag {

  /**
   * Added to the function name to name the change-button handler, and to the text id to name the
   * span around the file input; with function name f and id t these become f_2 and t_2.
   */
  private static final String FAKE_FILEBROWSE_ID_POSTFIX = "_2";
  /**
   * Added to the function name to name the path-check function, which is written only for Internet
   * Explorer on Windows; function name f gives f_3.
   */
  private static final String BLUR_HANDLER_ID_POSTFIX = "_3";
  private static final String DEFAULT_CLASS = "defaultFilebrowseTextStyle";

  private String m_strOnselect;
  private String m_fileUpload;

  /**
   * Clears this tag's own attributes after the superclass reset, so a reused tag instance does not
   * carry them into its next use.
   */
  public void release() {
    super.release();
    m_strOnselect = null;
    m_fileUpload = null;
  }

  
  public void setOnselect(String strSelect) { 
    m_strOnselect = strSelect; }

  
  public String getOnselect() { return m_strOnselect; }

  public void setFileupload(String fileupload) {
    m_fileUpload = fileupload;
  }

  public String getFileupload() {
    return m_fileUpload;
  }


  protected Class getControlClass() { return FileBrowse.class; }

  /**
   * Set control properties.
   * 
   * @param control the control 
   */

  protected void setControlProperties(Control control) {
    super.setControlProperties(control);
    FileBrowse fileBrowse = (FileBrowse) control;
    // The onselect handler is registered with no arguments, and renderOnselectEvent writes an
    // onchange attribute only when this handler exists.
    if (getOnselect() != null) {
      fileBrowse.setEventHandler("onselect", getOnselect(), null);
    }
    // Boolean.valueOf gives true only for "true" in any letter case, so any other attribute text
    // turns file upload off.
    if (getFileupload() != null) {
      fileBrowse.setFileUpload(Boolean.valueOf(getFileupload()));
    }
  }


  /**
   * Matches this exact class only, so a subclass tag is not treated as the nlsid handler.
   */
  protected boolean isNlsidHandlerClass(Class cls) {
    boolean fRet = cls.equals(FileBrowseTag.class);

    return (fRet);
  }

  protected void renderEnd(JspWriter out) throws IOException {
    FileBrowse ctrl = (FileBrowse) getControl();
    // An invisible control writes nothing, not even the hidden field or the script.
    if (!ctrl.isVisible()) {
      return;
    }

    ClientInfo mic = ClientInfoService.getInfo();
    String hiddenName = ctrl.getElementName();
    String eventName = ctrl.getFunctionName();
    String textName = ctrl.getId();
    boolean fHasValue = ctrl.hasValue();
    boolean accessibilityEnabled = AccessibilityService.isAllAccessibilitiesEnabled();
    String changeHandlerName = eventName + FAKE_FILEBROWSE_ID_POSTFIX;
    // Outside Internet Explorer on Windows the name is null, so the later renderers leave out both
    // the onblur attribute and the path check.
    String blurHandlerName = (!mic.isPlatform(ClientInfo.WIN) || !mic.isBrowser(ClientInfo.MSIE)) ? null : eventName + BLUR_HANDLER_ID_POSTFIX;
    String fakeTextName = textName + FAKE_FILEBROWSE_ID_POSTFIX;

    renderHiddenField(out, hiddenName, ctrl);

    renderJavascript(out, eventName, hiddenName, fHasValue, changeHandlerName, textName, fakeTextName, blurHandlerName, accessibilityEnabled);

    // hidden SPAN wrapper around the real FILE input tag
    if (fHasValue || accessibilityEnabled) {
      // When a value exists or accessibility is on, the file input is wrapped in an invisible,
      // absolutely positioned span with id t_2, and the read-only box written below takes its
      // place on screen.
      out.write("<span id='");
      out.write(fakeTextName);
      out.write("' style='visibility:hidden;position:absolute'>");
    }

    renderFileInputField(out, fHasValue, textName, ctrl, eventName, blurHandlerName, accessibilityEnabled);

    // Uses the same condition that opened the span, so the span is always closed.
    if (fHasValue || accessibilityEnabled) {
      // visible display
      // no name is set so that no form value is output from this control
      out.write("</span><span style='white-space:nowrap'>" + "<input type='text' readonly");
      out.write(" id='");
      out.write(textName);
      out.write("'");
      renderCommonAttributes(out, ctrl);
      // The button calls the change handler written by renderJavascript; its label and tooltip
      // come from the NLS bundle and are escaped before being written.
      out.write("><input type='button' class='fileBrowseLeftMargin'");

      if (!ctrl.isEnabled()) {
        out.write(" disabled");
      }

      renderTabIndex(out);

      String value = "";
      String toolTip;
      // In accessibility mode the button only calls the handler, which clicks the hidden file
      // input. Otherwise the button passes itself so the handler can hide the button's span, and
      // it also reacts to key presses.
      if (accessibilityEnabled) {
        out.write(" onclick='");
        out.write(changeHandlerName);
        out.write("()' value='");
        value = SafeHTMLString.escapeScriptLiteral(getNlsString("MSG_FILEBROWSE_DUPLICATE_BUTTON"));
        out.write(value);
        out.write("' ");
        toolTip = getNlsString("MSG_FILEBROWSE_DUPLICATE_BUTTON_TIP");
      } else {
        out.write(" onclick='");
        out.write(changeHandlerName);
        out.write("(this)' onkeypress='");
        out.write(changeHandlerName);
        out.write("(this)' value='");
        value = SafeHTMLString.escapeScriptLiteral(getNlsString("MSG_FILEBROWSE_CHANGE"));
        out.write(value);
        out.write("' ");
        toolTip = getNlsString("MSG_FILEBROWSE_CHANGE_TIP");
      }

      toolTip = SafeHTMLString.escapeScriptLiteral(toolTip);
      out.write(" title='");
      out.write(toolTip);
      out.write("' ");

      out.write("/></span>");
    }
  }

  /**
   * The copy function finds the file input by id t_file in accessibility mode and by id t
   * otherwise. When the control has a value, id t belongs to the read-only box until the change
   * handler moves it, so the box's value is what gets copied. Nothing is copied unless both
   * elements are found.
   */
  private void renderJavascript(JspWriter out, String eventName, String hiddenName, boolean fHasValue, String fakeEventName, String textName, String fakeTextName, String blurHandlerName, boolean accessibilityEnabled) throws IOException {
    out.write("<script language='javascript'>function ");
    out.write(eventName);
    out.write("(){");
    ClientInfo clientInfo = ClientInfoService.getInfo();
    // Only for Firefox versions newer than 3.0 does the copy function first request the
    // UniversalFileRead privilege.
    if ((clientInfo.isBrowser(ClientInfo.FIREFOX))
        && (clientInfo.getBrowserVersion().compareTo(new Version(3, 0)) > 0)) {
      out.write(" netscape.security.PrivilegeManager.enablePrivilege(\"UniversalFileRead\"); ");
    }
    out.write("var f = document.getElementById('");
    if (accessibilityEnabled) {
      out.write(textName + "_file");
    } else {
      out.write(textName);
    }
    out.write("');var h=document.getElementById('");
    out.write(hiddenName);
    out.write("');if(h != null && f != null){h.value=f.value;}}");

    // register the function with the framework to be called from presubmit client event
    out.write("registerPreSubmitClientEventHandler(null, '");
    out.write(eventName);
    out.write("', ");
    out.write(eventName);
    out.write(");");

    // since function is internal, can set the pre-submit client event handler directly
    Form form;
    Form topForm;
    // The event is set only when both the page form and its top form exist; the top form then gets
    // eventName as its pre-submit client event, with an empty argument list.
    if (((form = getForm()) != null) && ((topForm = form.getTopForm()) != null)) {
      topForm.setPreSubmitClientEvent(eventName, new ArgumentList());
    }

    // The path check accepts a value whose second character is ':' or which starts with two
    // backslashes, so C:\a and \\srv\a pass and a.txt fails. An empty value or a missing element
    // also passes. On failure the check refocuses and selects the input, alerts only if its second
    // argument is true, and returns false.
    if (blurHandlerName != null) {
      out.write("function ");
      out.write(blurHandlerName);
      // check for a drive char second, or \\ first
      // alert only if requested
      out.write("(f,a) {if(f && f.value){var s=f.value;if(s.length<2 || (s.charAt(1)!=':' && s.indexOf('\\\\\\\\')!=0)){f.focus();f.select();if(a)alert('");
      // The alert text comes from the NLS bundle and is escaped for the single-quoted script
      // literal.
      out.write(SafeHTMLString.escapeScriptLiteral(getNlsString("MSG_INVALID_FILEPATH")));
      out.write("');return false;}}return true;}");
    }

    // In accessibility mode the handler clicks the hidden file input t_file and then copies its
    // value into the visible read-only box t.
    if (accessibilityEnabled) {
      String funcCallFileBrowse = "function " + fakeEventName + "(){" + "var fileObj = document.getElementById('" + textName + "_file" + "');"
          + "fileObj.click();";
      String funcNullCheck = "var fakeTxt=document.getElementById('" + textName + "');"
                             + "fakeTxt.value = fileObj.value;}";
      out.write(funcCallFileBrowse + funcNullCheck);
    } else {
      // Without accessibility, the swap handler is needed only when a value exists; otherwise the
      // file input is shown directly with id t.
      if (fHasValue) {
        String coord;
        // In right-to-left locales the hidden button span is pinned with right=0 instead of
        // left=0.
        if (!LocaleService.isRightToLeftLocale()) {
          coord = "left";
        } else {
          coord = "right";
        }
        out.write("function ");
        out.write(fakeEventName);
        // hide the parent of the current control
        out.write("(b){with(b.parentNode.style){visibility='hidden';position='absolute';");
        out.write(coord);
        out.write("='0'}");
        // find the next element
        out.write("var s=document.getElementById('");
        out.write(fakeTextName);
        out.write("');");
        // show the new element
        out.write("with(s.style){visibility='visible';position='static'}");
        // reset sibling element ids
        out.write("with(b.parentNode.getElementsByTagName('input').item(0)){id=name=''}");
        // set the new ids
        out.write("with(s.getElementsByTagName('input').item(0)){id=name='");
        out.write(textName);
        out.write("'}");

        // The old value is removed from the hidden field; at submit the copy function refills it
        // from the file input, which now has id t.
        out.write("document.getElementById('");
        out.write(hiddenName);
        out.write("').value='';");
        out.write("}");
      }
    }

    out.write("</script>");
  }

  // render INPUT type=file, with framework onselect handler, with file upload handler
  private void renderFileInputField(JspWriter out, boolean fHasValue, String textName, FileBrowse ctrl, String eventName, String blurHandlerName, boolean accessibilityEnabled) throws IOException {
    out.write("<input type='file'");
    if (blurHandlerName != null) {
      out.write(" onblur='");
      out.write(blurHandlerName);
      out.write("(this,true)'");
    }
    // The file input's id is t_file in accessibility mode and t when there is no value. When a
    // value exists it gets no id, because the change handler assigns it id and name t later.
    if (accessibilityEnabled) {
      out.write(" id='");
      out.write(textName + "_file");
      out.write("'");
    } else {
      if (!fHasValue) {
        out.write(" id='");
        out.write(textName);
        out.write("'");
      }
    }
    renderTabIndex(out);

    // Only file-upload controls get a name. They also switch an enclosing form tag that has no
    // enctype to multipart/form-data, while an enctype that was already set is kept.
    if (ctrl.isFileUpload()) {
      FormTag form = (FormTag) findAncestorWithClass(this, FormTag.class);
      if ((form != null) && (form.getEnctype() == null)) {
        form.setEnctype("multipart/form-data");
      }

      if (accessibilityEnabled) {
        out.write(" name='");
        out.write(textName + "_file");
        out.write("'");
      } else {
        // file has no value and real file id set, set file.name
        if (!fHasValue) {
          out.write(" name='");
          out.write(textName);
          out.write("'");
        }
      }
    }

    renderCommonAttributes(out, ctrl);

    if (!ctrl.isEnabled()) {
      out.write(" disabled='true'");
    }

    // set implicit defaults after default button press
    if (ctrl.isDefaultOnEnter() && !ctrl.isDisableEnter()) {
      // Enter handling is added only when default-on-enter is set and Enter is not disabled; the
      // form is then told that a default-on-enter control exists.
      out.write(" onkeypress=\"handleKeyPress(event)\"");
      getForm().setDefaultOnEnter();
    }

    //always call setKeys on change
    renderOnselectEvent(out, blurHandlerName);

    out.write(">");
  }

  private void renderOnselectEvent(JspWriter out, String blurHandlerName) throws IOException {
    // Nothing is written unless an onselect handler was registered, which setControlProperties
    // does from the onselect attribute.
    if (getControl().getEventHandlerMethod("onselect") != null) {
      StringBuffer onChange = new StringBuffer(128);
      onChange.append(" onchange='");
      // When a path-check function exists, an invalid path returns false before setKeys and the
      // submit code can run.
      renderPathValidateEvent(onChange, blurHandlerName);
      onChange.append("setKeys(event);");
      renderSubmitCode(onChange, "onselect");
      onChange.append("' ");
      // In accessibility mode a key press on the file input also runs the path check and submits
      // the onselect event.
      if (AccessibilityService.isAllAccessibilitiesEnabled()) {
        // also submit on key press
        onChange.append(" onkeypress='");
        renderPathValidateEvent(onChange, blurHandlerName);
        renderKeyPressSubmitCode(onChange, "onselect");
        onChange.append("' ");
      }
      out.write(onChange.toString());
    }
  }

  /**
   * Writes a guard that calls the path check with alerts turned off and returns false on failure;
   * with no path-check function it adds nothing.
   */
  private void renderPathValidateEvent(StringBuffer onclick, String blurHandlerName) {
    if (blurHandlerName != null) {
      onclick.append("if(!");
      onclick.append(blurHandlerName);
      onclick.append("(this,false))return false;");
    }
  }

  private void renderHiddenField(JspWriter out, String hiddenName, FileBrowse ctrl) throws IOException {
    out.write("<input type='hidden'");
    out.write(" name='");
    out.write(hiddenName);
    out.write("' id='");
    out.write(hiddenName);
    out.write("'");

    // A null value leaves out the value attribute; otherwise the value is passed through
    // formatAttribute.
    if (ctrl.getValue() != null) {
      out.write(" value='");
      out.write(formatAttribute(ctrl.getValue()));
      out.write("'");
    }
    out.write(">");
  }

  private void renderCommonAttributes(JspWriter out, FileBrowse ctrl) throws IOException {
    String strClass = ctrl.getCssClass();
    if (strClass == null) {
      strClass = DEFAULT_CLASS;
    }

    out.write(" class='");
    out.write(strClass);
    out.write("'");

    String style = ctrl.getCssStyle();
    if (style != null) {
      out.write(" style='");
      out.write(style);
      out.write("'");
    }

    if (ctrl.getValue() != null) {
      out.write(" value='");
      String ctrl_value = formatAttribute(ctrl.getValue());
      out.write(ctrl_value);
      out.write("'");
    }

    // A missing tooltip falls back to MSG_FILEBROWSE_TIP, and either way the text is passed
    // through formatAttribute.
    String toolTip = ctrl.getToolTip();
    if (toolTip == null) {
      toolTip = getNlsString("MSG_FILEBROWSE_TIP");
    }
    out.write(" title='");
    toolTip = formatAttribute(toolTip);
    out.write(toolTip);
    out.write("'");

    String strSize = ctrl.getSize();
    if (strSize != null) {
      out.write(" size='");
      out.write(strSize);
      out.write("'");
    }

    // Blocks the Enter key (key code 13) in the field by returning false from onkeydown.
    if (ctrl.isDisableEnter()) {
      out.write(" onkeydown='");
      out.write("if (event.keyCode == 13) return false; '");
    }
  }

  /**
   * Reads the key from the FileBrowseNlsProp resource class for the locale that LocaleService
   * reports.
   */
  private String getNlsString(String key) {
    return NlsResourceClass.getResource("com.seldevia.web.form.control.FileBrowseNlsProp")
        .getString(key, LocaleService.getLocale());
  }

}
