/*
 * Maps a stored attribute value to the display value the repository's value assistance defines for
 * one attribute of one type. The tag sets the type and data field before format runs. format opens
 * a session on the current docbase, asks the type's validator for that field's value assistance,
 * and returns the session afterwards. Null or empty input, a null type, or no value assistance
 * leave the input unchanged.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfValueAssistance;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;

public class DDValueMappingFormatter extends ValueFormatter {
    /**
     * A null type skips the value-assistance lookup, so the input is returned as is.
     */
    private String m_type        = null;
    private String m_datafield   = null;
    private String m_objectId    = null;

    public String  format(String strIn) {
        String strResult = strIn;

        if ((strIn != null) && (strIn.length() > 0)) {
            String  dbName          = SessionManagerHttpBinding.getCurrentDocbase();
            IDfSessionManager sMgr  = SessionManagerHttpBinding.getSessionManager();
            IDfSession session      = null;

            try {
                // The session is taken before m_type is checked, so even a null type costs one get
                // and release.
                session = sMgr.getSession(dbName);

                if (m_type != null) {
                    IDfType type         = session.getType(m_type);
                    IDfValueAssistance assistance = type.getTypeValidator(null, null).getValueAssistance(m_datafield, null);

                    if (assistance != null) {
                        // Only a non-null assistance replaces the input; the raw value is the
                        // fallback.
                        strResult = assistance.getDisplayValue(strIn);
                    }
                }
            } catch (DfException ex) {
                // Repository failures surface as an unchecked WrapperRuntimeException instead of
                // falling back to the raw value.
                throw new WrapperRuntimeException(ex);
            } finally {
                // Runs on every path, including the rethrow above, so the session is always handed
                // back.
                if (session != null) {
                    sMgr.release(session);
                }
            }
        }

        return strResult;
    }

    public void setType(String type) {
        m_type = type;
    }

    public void setDataField(String name) {
        m_datafield = name;
    }

    public void setObjectId(String id) {
        m_objectId = id;
    }
}
