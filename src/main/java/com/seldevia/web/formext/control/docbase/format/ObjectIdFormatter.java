/*
 * Replaces an object id with the display value DocbaseAttributeIdValueFormatter derives for it.
 * The lookup uses a session on the current docbase, released after each call. Null or empty ids
 * are returned unchanged without touching the repository, and repository errors become an
 * unchecked WrapperRuntimeException.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeIdValueFormatter;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class ObjectIdFormatter extends ValueFormatter {
    public String format(String strPolicyId) {
        String strResult = strPolicyId;

        if ((strPolicyId != null) && (strPolicyId.length() > 0)) {
            String  dbName          = SessionManagerHttpBinding.getCurrentDocbase();
            IDfSessionManager sMgr  = SessionManagerHttpBinding.getSessionManager();
            IDfSession session      = null;

            try {
                session = sMgr.getSession(dbName);
                strResult = DocbaseAttributeIdValueFormatter.getAttributeDisplayValue(session, strPolicyId);
            } catch (DfException ex) {
                throw new WrapperRuntimeException(ex);
            } finally {
                // Runs on every path, including when the lookup throws, so the session is always
                // returned.
                if (session != null) {
                    sMgr.release(session);
                }
            }
        }

        return strResult;
    }
}
