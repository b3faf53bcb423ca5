/*
 * A label whose text is a localized message looked up by nlsid, with parameters gathered from an
 * argument list. The argument values are taken in name-iteration order and passed with the nlsid
 * to the form's NLS lookup for the current locale.
 */
package com.seldevia.web.formext.control.discussion;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.control.Label;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FromatMessageParams extends Label{
	/**
	 * Sets nlsid label params.
	 * @param args
	 */
	public void setMessageParams(ArgumentList args) {
		List params = new ArrayList();
		// When args is null, the previous array is kept; initially that is a single empty string.
		if (args != null) {
			Iterator itr = args.nameIterator();
			while (itr.hasNext()) {
				String argName = (String) itr.next();
				String param = (String) args.get(argName);
				params.add(param);				
			}
			m_params = new String[params.size()];
			for (int i = 0; i < params.size(); i++) {
				m_params[i] = (String) params.get(i);
			}
		}
	}

	public void setLabel(String nlsidString) {
		String msg = "";		
		// A null or empty nlsid gives an empty label and skips the lookup.
		if (nlsidString!= null && nlsidString.length() >0)
			msg = getForm().getNlsClass().getString(nlsidString, m_params, LocaleService.getLocale());
		super.setLabel(msg);
	}
	
	private String [] m_params = {""};
}
