/*
 * Replaces a format name with the description stored for it in the repository's dm_format objects.
 * One name-to-description table per docbase is built on first use and kept in a static map shared
 * by all instances. Later calls for that docbase read only memory. Unknown names fall back to the
 * name itself, and an empty name renders as a non-breaking space.
 */
package com.seldevia.web.formext.control.docbase.format;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.format.ValueFormatter;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.HashMap;
import java.util.Hashtable;

public class DocFormatValueFormatter extends ValueFormatter {
    /**
     * Keyed by docbase name; nothing here removes entries, so a table stays as first read for the
     * life of the class.
     */
    private static Hashtable m_hashDocbases = new Hashtable(17, 1);

    public synchronized String format(String format) {
        // check if we already have a lookup table for this docbase
        String dbName = SessionManagerHttpBinding.getCurrentDocbase();
        // The docbase name is taken per call, so one instance can serve several docbases, each
        // with its own table.
        HashMap map = (HashMap)m_hashDocbases.get(dbName);

        if (map == null) {
            // create lookup table and add it
            map = createLookupTable();
            m_hashDocbases.put(dbName, map);
        }

        String result = "&nbsp;";

        // format.length() requires a non-null argument; a null name throws NullPointerException.
        if (format.length() != 0) {
            // For example, a dm_format row with name 'txt' and description 'Plain text' makes
            // 'txt' display as 'Plain text'.
            result = (String)map.get(format);

            if (result == null) {
                // Names missing from the table are shown unchanged rather than blank.
                result = format;
            }
        }

        return result;
    }

    private HashMap createLookupTable() {
        // Capacity 307 with load factor 1 holds up to 307 formats before the map resizes.
        HashMap map = new HashMap(307, 1);

        // read format descriptions from docbase
        IDfSessionManager sMgr  = SessionManagerHttpBinding.getSessionManager();
        IDfSession session      = null;
        IDfCollection col       = null;

        try {
            session = sMgr.getSession(SessionManagerHttpBinding.getCurrentDocbase());
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setDQL("select name,description from dm_format");
            col = query.execute(session, 0);
            while (col.next()) {
                String name = col.getString("name");
                String desc = col.getString("description");
                // If two rows share a name, the description read last wins.
                map.put(name, desc);
            }
        } catch (DfException ex) {
            // A failed query means no table is cached, so the next call for this docbase tries
            // again.
            throw new WrapperRuntimeException("Failed to read format descriptions from docbase.", ex);
        } finally {
            try {
                if (col != null) {
                    col.close();
                }
            } catch (DfException ex) {
                throw new WrapperRuntimeException("Failed to close collection.", ex);
            } finally {
                if (session != null) {
                    sMgr.release(session);
                }
            }
        }

        return map;
    }
}
