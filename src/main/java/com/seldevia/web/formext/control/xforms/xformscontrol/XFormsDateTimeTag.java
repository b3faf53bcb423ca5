/*
 * Renders an XFormsDateTime as a calendar date field plus a Dojo TimeTextBox for the time, with
 * client checks wired to XFormsValidator. The handlers are built from the script, flag, element id
 * and server call that XFormsDateTimeControlTag stored on the control. Date changes call
 * onChangeValidateDate and time changes call onChangeValidateTime; while recording, the time
 * widget records its value instead. Rendering ends by re-arming the control's once-per-render
 * update used during recording.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.form.control.DateTime;
import com.seldevia.web.form.control.DateTimeTag;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.DateUtil;
import com.seldevia.web.util.SafeHTMLString;

import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * This class helps XFormsDateTime render the date with calendar popup, and set
 * the on change and on blur event handlers for validation.
 * 
 */
public class XFormsDateTimeTag extends DateTimeTag {

	private static final long serialVersionUID = 1L;

	public XFormsDateTimeTag() {

	}

	protected Class getControlClass() {
		return XFormsDateTime.class;
	}

	/**
	 * The selector is set before the parent renders so that the time part uses it. The reset must
	 * come after rendering so that the next request during recording updates the control again.
	 */
	protected void renderEnd(JspWriter jspwriter) throws IOException {
		(((DateTime) getControl())).setTimeSelector(2);
		super.renderEnd(jspwriter);
		(((XFormsDateTime) getControl())).resetCommitChange();
	}

	protected void setControlProperties(Control control) {		
		super.setControlProperties(control);				
	}

	/**
	 * Ignores the event and args it is given and always writes a single-quoted onchange attribute
	 * holding the date validator call.
	 */
	protected void renderEventArg(StringBuffer buffer, String strEvent,
	        String strArgs) 
	{
		buffer.append(" onchange='")
					.append(renderValidationJSFunction(true))
					.append("';");
	}	

	/**
	 * Dates are always drawn with the calendar popup, whatever selector is passed.
	 */
	protected void renderDate(JspWriter out, DateInput dInput, int selector)
			throws IOException {
		
		renderCalendar(out, dInput, selector);
	}

	protected void renderTimeAsText(JspWriter out, DateTime dTime, int selector)
			throws IOException {
		XFormsDateTime rControl = (XFormsDateTime) getControl();

		StringBuffer strbuf = new StringBuffer(128);		
		String cssClass = dTime.getCssClass();		
		// -1 marks an unset hour or minute, and both fall back to 0, so the widget then starts at
		// 0:00.
		int hour = dTime.getHour();
		if (hour == -1)
			hour = 0;
		int minute = dTime.getMinute();		
		if (minute == -1)
			minute = 0;

		String time_id = rControl.getId("time");
		String time_name = rControl.getElementName("time");
		if (time_id == null || time_id.length() == 0) {
			time_id = time_name;
		}
		
		String date_id = rControl.getId("date");
		String date_name = rControl.getElementName("date");
		if (date_id == null || date_id.length() == 0) {
			date_id = date_name;
		}
		
		//need to keep the dom id as "name" so that the component 
		//can be accessed from the DOJO component directly. for example,
		// var date = dijit.byId(date_name);
		strbuf.append(" <input id=\"").
					append(time_id).	
					append("\"").
					append(" class=\"").
					append(cssClass).
					append("\"").									
					append(" name=\"").
					append(time_name).
					append("\"");				
		boolean isEnabled = dTime.isEnabled();
		// An enabled time field is still rendered disabled when no date is set, meaning the date
		// string and raw value are empty or the value is literally "Date".
		if (isEnabled) {
			String dateValue = rControl.toDateString(rControl.getDateFormat());
			if (dateValue == null || dateValue.length() == 0) {
				String strValue = rControl.getValue();
				if (strValue == null || strValue.length() == 0
				        || strValue.equals("Date")) {
					strbuf.append(" disabled");
					isEnabled = false;
				}
			}
		}		
		
		strbuf.append("/>");

		// render the javascript to support client side.		
		StringBuffer constBuff = new StringBuffer(128);
		// Only the hour and minute of the JavaScript Date matter, so 14:30 gives new
		// Date(0,0,0,14,30).
		constBuff.append("{value:")				 	
				 	.append("new Date(0,0,0," + hour + "," + minute + ")").append(",");
		constBuff.append("name:").append("\"").append(time_name).append("\",");
		constBuff.append("baseClass:").append("\"tundra medium dijitTextBox\",");
		constBuff.append("invalidMessage:").append("\"\",");
		constBuff.append("style:").append("\"width:80px\",");				
		// While recording, a time change sends the time text to recordClientEvent, prefixed with
		// the date field's text and a space when that field is found.
		if (TestStepRecorder.isRecording())
	    {
			//if control is not set, then just use date name			
			date_id = date_id == null ? date_name : date_id;
			constBuff.append("onChange: function(){")
				.append(" var timeObject = document.getElementById(\"").append(time_id).append("\");")
				.append("if (timeObject.value != null){")
				.append(" var timeVal = timeObject.value;")
			   .append(" var dateObject = document.getElementById(\"").append(date_id).append("\");")
			   .append(" if (dateObject != null && dateObject.value != null){timeVal = dateObject.value + \" \" + timeVal;}")
			   .append(" recordClientEvent(\"").append(rControl.getTestId())
			   .append("\", \"").append("onselect").append("\", timeVal);}")
			   .append("},");
	    } else {
	    	// Both change and blur rerun the time validator.
	    	constBuff.append("onChange:function(){").append(renderValidationJSFunction(false)).append("},");
	    	constBuff.append("onBlur:function(){").append(renderValidationJSFunction(false)).append("},");
	    }
		
		//extract the time format pattern from the whole string
		String dateFmt = DateUtil.getDateFormatPattern4DigitYear(rControl
				.getDateFormat(), LocaleService.getLocale());
		String dateTimeFmt = DateUtil.getDateTimeFormatPattern4DigitYear(rControl
				.getDateFormat(), rControl.getTimeFormat(), 
				LocaleService.getLocale());
		// The time pattern is what remains after the date pattern is removed, so "MM/dd/yyyy
		// h:mm:ss a" gives "h:mm:ss a", and stripping seconds leaves "h:mm a".
		String timePattern = StringUtility.replace(dateTimeFmt, dateFmt, "").trim();
		if(timePattern.indexOf("s")>0 || timePattern.indexOf("S")>0){
			timePattern = StringUtility.replace(timePattern, ":ss", "");
			timePattern = StringUtility.replace(timePattern, ":s", "");
		}
		constBuff.append("disabled:").append((!isEnabled)).append(",");
		// This brace opens constraints, which is closed by the first of the two braces appended
		// after the increments.
		constBuff.append("constraints:").append("{timePattern:\"").append(timePattern).
			append("\",");
		constBuff.append("clickableIncrement: \"T00:30:00\",");
		constBuff.append("visibleIncrement: \"T00:30:00\",");
		constBuff.append("visibleRange: \"T05:00:00\"");
		constBuff.append("}");
		constBuff.append("}");		
		
		strbuf.append(	"<script type=\"text/javascript\">\n");
		strbuf.append("dojo.addOnLoad(function(){ ");
		strbuf.append("var control=dijit.byId(\"").append(time_id).append("\");");
		// An existing widget under this id is destroyed first, because dijit refuses to register a
		// second widget with the same id on re-render.
		strbuf.append("if(control){control.destroy();}");
		strbuf.append("control = new dijit.form.TimeTextBox(");		
		strbuf.append(constBuff.toString()).append(",\"").append(time_id).append("\");");
		strbuf.append("});");
		strbuf.append("</script>");
		
        out.print(strbuf.toString());
    }

	/**
	 * Builds the XFormsValidator call used by the date onchange and the time handlers. Its
	 * arguments are element id, date id, time id, date pattern, error flag as a string, and the
	 * escaped value-change script; the escaped inline server call is added as a seventh argument
	 * only when it is non-empty.
	 */
	private String renderValidationJSFunction(boolean isDate) {
		String eventVal = "";
		XFormsDateTime control = (XFormsDateTime) getControl();
		String time_id = control.getId("time");
		String time_name = control.getElementName("time");
		if (time_id == null || time_id.length() == 0) {
			time_id = time_name;
		}
		
		String date_id = control.getId("date");
		String date_name = control.getElementName("date");
		if (date_id == null || date_id.length() == 0) {
			date_id = date_name;
		}
		String inlineServerCall = control.getInlineServerCall(); 
		
		String fmtDate = DateUtil.getDateFormatPattern4DigitYear(control
				.getDateFormat(), LocaleService.getLocale());

		StringBuilder eventBuff = new StringBuilder();		
		eventBuff.append(isDate ? "XFormsValidator.onChangeValidateDate(" : 
			"XFormsValidator.onChangeValidateTime(");
		eventBuff.append("\"").append(control.getXFormsElementId()).append("\",");
		eventBuff.append("\"").append(date_id).append("\",");
		eventBuff.append("\"").append(time_id).append("\",");
		eventBuff.append("\"").append(fmtDate).append("\",");
		eventBuff.append("\"").append(Boolean.toString(control.showCustomErrMsg())).append("\",");
		eventBuff.append("\"").append(SafeHTMLString.escapeText(control.getValueChangeJS())).append("\"");		
		eventBuff.append(!StringUtility.isEmptyOrNull(inlineServerCall) ? ", \""+SafeHTMLString.escapeText(inlineServerCall)+"\"" : "");
		eventBuff.append(");");

		eventVal = eventBuff.toString();
		return eventVal;
	}

	protected void renderClientEventTestRecordingCall(StringBuffer buffer,
	        String strEventName) {
		if (TestStepRecorder.isRecording())
	    {        
	        // get date and time value from separate elements
	        XFormsDateTime control = (XFormsDateTime)getControl();
	        String strCtlId = control.getId("time");
	        String strElName = control.getElementName("time");
	        if (strCtlId == null)
	        {
	            strCtlId = strElName;
	        }
	        // Appends script that records the date field's value under the given event name,
	        // followed by a space and the time field's value when that field is found.
	        buffer.append("if (this.value != null){").append(" var dateVal = this.value;")	        			
	        	.append(" var timeObject = document.getElementById(\"").append(strCtlId).append("\");")
	        	.append(" if (timeObject != null && timeObject.value != null){dateVal = dateVal + \" \" + timeObject.value;}")
	        	.append(" recordClientEvent(\"").append(control.getTestId())
	            .append("\", \"").append(strEventName).append("\", dateVal);}");
	    }
	}
	
}
