/*
 * Binds an XForms date element to a DateInput tag. The element's "yyyy-MM-dd" value is parsed into
 * the input, and the locale's four-digit-year date pattern is spliced into the value-change
 * script. The onselect handlers are then wired either to the client validator or straight to an
 * inline server post. getString serves localized texts from a per-locale cache shared by the
 * class; XFormsDateTime and XFormsDateTimeControl use it to recognise the MSG_DATE placeholder.
 */
package com.seldevia.web.formext.control.xforms.xformscontrol;

import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.tools.util.StringUtility;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.ControlTag;
import com.seldevia.web.form.control.DateInput;
import com.seldevia.web.formext.control.xforms.XForms;
import com.seldevia.web.util.DateUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.chiba.xml.xforms.ui.AbstractFormControl;

public class XFormsDateControlTag extends XFormsControlTag {
	/**
	 * Bundle behind getString; it is read only on a cache miss for the current locale.
	 */
	private static NlsResourceBundle m_resourceBundle = new NlsResourceBundle(
			"com.seldevia.web.form.control.DateTimeNlsProp");
	/**
	 * Cache of locale to (key to string) maps; both levels are accessed only under the class lock.
	 */
	private static Map m_stringCache = new HashMap(7);

	protected Class getControlClass() {
		return XFormsDateControl.class;
	}
	
	protected void setControlTagProperties(ControlTag tag) {
		super.setControlTagProperties(tag);

		XFormsDateControl dControl = (XFormsDateControl) getControl();
		XForms xtag = (XForms) getForm().getControl(getXFormsId());
		if (dControl != null) {
			AbstractFormControl xfc = xtag
					.getXFormsElementById(getXFormsElementId());
			String data = xfc.getValue();
			// A value that does not parse throws ParseException, which skips setValue and leaves
			// fmtStr as "".
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

			String fmtStr = "";

			try {				
				DateInput control = (DateInput) tag.getControl();
				if (data != null && data.length() > 0) {					
					// "nulldate" and an empty or null value all clear the input, so no value from
					// an earlier request is shown.
					if ("nulldate".equals(data)) {
						control.clear();
					} else {
						control.setValue(sdf.parse(data));
					}
				} else {
					//not to initialze older value.					
					control.clear();
				}
				fmtStr = DateUtil.getDateFormatPattern4DigitYear(control.getDateFormat(), 
						LocaleService.getLocale());
				
			} catch (ParseException pe) {
				//do nothing.
			}

			Control control = tag.getControl();

			if (control != null) {				
				control.setRunAtClient(true);
				String evt2 = xfc.getAction();

				String sFunction = ((XFormsControl) getControl())
						.getValueChangeJSFunction();
				// With a value-change script, onselect runs XFormsValidator.run with the script
				// and flags as event args. Without one, a handler is set only for a value-changed
				// action.
				if (!StringUtility.isEmptyOrNull(sFunction)) {					
					String[] targets = new String[] { "validateDatatype::date", 
							"startDate", "endDate" };					
					// Each target is matched at its first occurrence only and followed by "::" and
					// the pattern, so "validateDatatype::date" with "MM/dd/yyyy" becomes
					// "validateDatatype::date::MM/dd/yyyy".
					for(String target : targets){
						int iIdx = sFunction.indexOf(target);
						if (iIdx >= 0) {
							int len = iIdx + target.length();
							sFunction = sFunction.substring(0, len) + "::"+ fmtStr
									+ sFunction.substring(len);
						}
					}
						
					control.setEventHandler("onselect",
							"XFormsValidator.run", getControl());
					String val = Boolean
					    		.toString(m_showCustomErrMsg);
					tag.addEventArg("showCustomErrMsg", val);
					tag.addEventArg("sFunction", sFunction);
					tag.addEventArg("xformsElementId", getXFormsElementId());

					// The validator gets a ready call of the form
					// xformsPostInlineServerEvent(this, 'form', 'input', 'handler',
					// 'onInputChange').
					if ("xforms-value-changed".equals(evt2)) {
						StringBuilder sb = new StringBuilder();
						sb.append("xformsPostInlineServerEvent");
						sb.append("(this, ");						
						sb.append("'").append(
								getControl().getForm().getTopForm()
										.getElementName()).append("',");
						sb.append("'").append(control.getElementName()).append("',");
						sb.append("'").append(getControl().getElementName())
								.append("',");						
						sb.append("'").append("onInputChange").append("'");
						sb.append(")");
						tag.addEventArg("doServerCall", sb.toString());
					}
				} else {
					// Without client validation, the server post is itself the onselect handler,
					// and it takes the same four values as separate args.
					if ("xforms-value-changed".equals(evt2)) {
						control.setRunAtClient(true);
						control.setEventHandler("onselect",
										"xformsPostInlineServerEvent", getControl());
						tag.addEventArg("strFormId", getControl().getForm().getTopForm()
								.getElementName());
						tag.addEventArg("strSrcCtrl", control.getElementName());
						tag.addEventArg("strHandlerCtrl", getControl()
								.getElementName());
						tag.addEventArg("strHandlerMethod",
								"onInputChange");
					}
				}
			}
		}
	}

	/**
	 * Looks up the key for the current locale, creating that locale's map on first use and filling
	 * it from the bundle on a miss. It is synchronized because both map levels are plain HashMaps
	 * shared across threads.
	 */
	protected static synchronized String getString(String key) {
		Locale locale = LocaleService.getLocale();
		Map map = (Map) m_stringCache.get(locale);

		if (map == null) {
			map = new HashMap(17);
			m_stringCache.put(locale, map);
		}

		String val = (String) map.get(key);

		if (val == null) {
			val = m_resourceBundle.getString(key, locale);
			map.put(key, val);
		}

		return val;
	}

	public boolean canReRenderAsEventSource() {
		return true;
	}
}
