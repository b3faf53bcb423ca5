/*
 * Launches the search results component for a saved search whose stored content is a query. The
 * query text is read from the object's content as UTF-8 and passed on as a DQL query with ranking
 * enabled. If the content is empty, nothing is launched and false is returned.
 */
package com.seldevia.webcomponent.library.savedsearches;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.formext.action.LaunchComponentWithPermitCheck;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.io.ByteArrayInputStream;
import java.util.Map;

public class ViewQueryResults extends LaunchComponentWithPermitCheck {
	public boolean execute(String event, IConfigElement config,
			ArgumentList argumentlist, Context context, Component comp,
			Map params) {
		boolean isValid = false;
		// A missing or empty objectId throws before the try, so it isn't wrapped like the other
		// failures.
		String objectId = argumentlist.get("objectId");
		if ((objectId == null) || (objectId.length() < 1))
			throw new IllegalArgumentException("object id must be specified");
		try {
			String query = getQueryString(comp, objectId);
			// Empty or missing content skips the launch and returns false.
			if ((query != null) && (query.length() > 0)) {
				argumentlist.add("queryType", "dql");
				argumentlist.add("query", query);
				argumentlist.add("ranking", "true");

				isValid = super.execute(event, config, argumentlist, context,
						comp, params);
			}
			return isValid;
		} catch (Exception e) {
			// Any failure, from reading the content or from the launch itself, is rethrown
			// unchecked.
			throw new WrapperRuntimeException(e);
		}
	}

	protected String getQueryString(Component comp, String objectId)
			throws Exception {
		String query = null;
		IDfSession session = comp.getDfSession();
		IDfSysObject sysObject = (IDfSysObject) session
				.getObject(new DfId(objectId));
		ByteArrayInputStream stream = sysObject.getContent();
		if (stream != null) {
			try {
				// available() gives the number of bytes remaining in the in-memory stream, which
				// is used as the content length.
				int len = stream.available();
				if (len > 0) {
					byte[] bytes = new byte[len];
					stream.read(bytes, 0, bytes.length);
					// The content bytes are decoded as UTF-8 to get the query text.
					query = new String(bytes, "UTF-8");
				}
			} finally {
				stream.close();
			}
		}
		return query;
	}
}
