/*
 * Answers questions about object types in the docbase bound to the current HTTP session: validity,
 * subtype tests, attribute names, supertype chains and labelled type lists. Lookups borrow a
 * session from the session manager for that docbase and release it in a finally block; DfException
 * is rethrown as WrapperRuntimeException except in the type-list methods. Two static caches,
 * subtype answers per docbase and type pair and data dictionary locales per docbase, are emptied
 * together by a repeating timer set up when the class loads. Type lists are built as DQL with
 * DocbaseQuery and labelled in the dictionary language closest to the client locale.
 */
package com.seldevia.web.formext.docbase;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.TimerService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.query.ParsedExpression;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimerTask;

/**
 * Type helpers for the current docbase. Data dictionary locales and subtype results are cached
 * and cleared periodically.
 */
public class TypeUtil {
    /**
     * Maps a docbase name to the Locale array read from its data dictionary; as a Hashtable, each
     * single get and put is synchronized.
     */
    private static final Map s_DDLocales = new Hashtable();
    /**
     * Accessed only through the synchronized accessors below; each value is either a stored answer
     * or the in-progress marker.
     */
    private static Map<String, Boolean> s_isSubTypeOf = new HashMap<String, Boolean>();
    /**
     * Stored while a lookup runs; because it equals Boolean true, a stored true answer is read the
     * same way as the marker.
     */
    private static final Boolean IS_PROCESSING_SUBTYPE_OF = true;
    /**
     * Default clearing period, used when the bundle gives no readable value.
     */
    private static final int CACHE_LIFESPAN = 15 * 60; // Fifteen minutes in seconds

    static {
        long lifeTime = CACHE_LIFESPAN;
        try {
            // Reads cacheLifetime, in seconds, from a resource bundle named after this class; a
            // missing bundle or key, or an unparsable number, falls back to the 900-second
            // default.
            ResourceBundle rb = ResourceBundle.getBundle(TypeUtil.class.getName());
            lifeTime = Long.parseLong(rb.getString("cacheLifetime"));
        }
        catch (Exception mre) {
        }

        try {
            // Zero or a negative value turns clearing off, so both caches then last as long as the
            // class. For example, 900 seconds become a 900000 ms delay and period.
            if (lifeTime > 0) {
                final long LIFE_TIME = lifeTime * 1000;
                TimerService.getTimer().schedule(new TimerTask() {
                    public void run() {
                        // Runs on the timer thread; the subtype map is cleared through its
                        // synchronized accessor.
                        s_DDLocales.clear();
                        clearSubTypeOfFlag();
                    }
                }, LIFE_TIME, LIFE_TIME);
            }
        }
        catch (Throwable t) {
            // A failure to schedule is printed and swallowed, so class loading still completes but
            // the caches are never cleared.
            t.printStackTrace();
        }
    }

    public static boolean isSubtypeOf(String type, String superType) {
        if (type == null || type.length() == 0) {
            throw new IllegalArgumentException("Invalid type specified!");
        }
        if (superType == null || superType.length() == 0) {
            throw new IllegalArgumentException("Invalid supertype specified!");
        }

        Boolean isSubType = false;

        String docbase = SessionManagerHttpBinding.getCurrentDocbase();
        // The key is a plain concatenation; for example, docbase db1, type my_doc and supertype
        // dm_document give db1my_docdm_document_subtypeof.
        String STR_SUBTYPEOF_KEY = docbase + type + superType + "_subtypeof";
        isSubType = getSubTypeOfFlag(STR_SUBTYPEOF_KEY);

        // A stored true, whether the marker or a real answer, leads to a fresh lookup whose result
        // is returned without being stored. Only a stored false is answered straight from the map.
        if (isSubType != null && isSubType.booleanValue() == IS_PROCESSING_SUBTYPE_OF.booleanValue()) {
            isSubType = isSubTypeOf(docbase, type, superType);
        }
        else {
            if (isSubType == null) {
                // On a miss the marker is stored before the lookup and then replaced by the
                // answer.
                setSubTypeOfFlag(STR_SUBTYPEOF_KEY, IS_PROCESSING_SUBTYPE_OF);
                // If the lookup throws, the in-progress marker stays so later calls query again.
                isSubType = isSubTypeOf(docbase, type, superType);
                setSubTypeOfFlag(STR_SUBTYPEOF_KEY, isSubType);
            }
        }
        return isSubType;
    }

    public static boolean isValidType(String typeName) {
        boolean isValidType = false;

        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;

        try {
            String docbase = SessionManagerHttpBinding.getCurrentDocbase();
            session = sMgr.getSession(docbase);
            // A null result means the type does not exist in the current docbase; a DfException
            // from getting the session or the type becomes a WrapperRuntimeException.
            IDfType type = session.getType(typeName);
            if (type != null) {
                isValidType = true;
            }
        }
        catch (DfException dfe) {
            throw new WrapperRuntimeException("Failed to get type information", dfe);
        }
        finally {
            if (session != null) {
                sMgr.release(session);
            }
        }
        return isValidType;
    }

    public static Set getAllAttributes(String typeName) {
        if (typeName == null || typeName.length() == 0) {
            throw new IllegalArgumentException("Invalid type specified!");
        }
        String type = typeName;

        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        // Collects the names from the type's own attribute list; for an unknown type the count
        // stays 0 and the loop adds nothing.
        Set attrNamesSet = new HashSet(101);
        try {
            String docbase = SessionManagerHttpBinding.getCurrentDocbase();
            session = sMgr.getSession(docbase);
            IDfType dfcType = session.getType(type);

            int count = 0;
            if (dfcType != null) {
                count = dfcType.getTypeAttrCount();
            }

            for (int i = 0; i < count; i++) {
                attrNamesSet.add(dfcType.getTypeAttrNameAt(i));
            }

            // For dm_sysobject, dm_folder, dm_cabinet and any sysobject subtype, r_object_id is
            // added explicitly. The subtype test borrows a second session while this one is still
            // held.
            if (typeName.equals("dm_sysobject") || typeName.equals("dm_folder") || typeName.equals("dm_cabinet") || isSubtypeOf(typeName, "dm_sysobject")) {
                attrNamesSet.add("r_object_id");
            }
        }
        catch (DfException dfe) {
            throw new WrapperRuntimeException("Failed to get all attributes from the given type", dfe);
        }
        finally {
            if (session != null) {
                sMgr.release(session);
            }
        }

        return attrNamesSet;
    }

    public static String getObjectType(String objectId) {
        String objectType = null;
        // A null id returns null; an empty id still borrows and releases a session and also
        // returns null.
        if (objectId == null) {
            return objectType;
        }
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try {
            String docbase = SessionManagerHttpBinding.getCurrentDocbase();
            session = sMgr.getSession(docbase);
            if (!objectId.equals("")) {
                // Loads the object through ObjectCacheUtil and reads the name of its type.
                objectType = ObjectCacheUtil.getObject(session, objectId).getType().getName();
            }
        }
        catch (DfException dfe) {
            throw new WrapperRuntimeException("Failed to get object type", dfe);
        }
        finally {
            if (session != null) {
                sMgr.release(session);
            }
        }

        return objectType;

    }

    public static String getSuperTypes(String typeName) {
        // Walks the super name chain upward, collecting quoted names nearest first, without the
        // starting type. For example, C with super B, B with super A, and A with none give
        // 'B','A'. A null, empty or unknown type gives an empty string.
        StringBuffer superTypeBuf = new StringBuffer();
        if (typeName != null && typeName.length() > 0) {
            String type = typeName;
            boolean cont = true;
            IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
            IDfSession session = null;
            try {
                String docbase = SessionManagerHttpBinding.getCurrentDocbase();
                session = sMgr.getSession(docbase);
                // Stays false until the first name is written, so only later names get a leading
                // comma.
                boolean first = false;
                while (cont) {
                    // The loop goes on only after a non-empty super name is found, so it stops at
                    // the root type or at a name the docbase cannot resolve.
                    cont = false;
                    IDfType dfcType = session.getType(type);
                    if (dfcType != null) {
                        String superType = dfcType.getSuperName();
                        if (superType != null && superType.length() > 0) {
                            if (!first) {
                                first = true;
                                superTypeBuf.append("'").append(superType).append("'");
                            }
                            else {
                                superTypeBuf.append(",'").append(superType).append("'");
                            }
                            type = superType;
                            cont = true;
                        }
                    }
                }
            }
            catch (DfException dfe) {
                // type holds the name whose lookup failed, since it advances with each step.
                throw new WrapperRuntimeException("Fail to retrieve docbase type " + type);
            }
            finally {
                sMgr.release(session);
            }
        }

        return superTypeBuf.toString();
    }

    public static ScrollableResultSet getTypes(String superType, String excSuperType) throws DfException {
        // Each row holds the type name, the dictionary label and a display label; for example,
        // label Document and name dm_document give Document (dm_document). The single excluded
        // supertype becomes a one-element array.
        TableResultSet trs = new TableResultSet(new String[] { "type_name", "description", "label_text" });
        List types = getTypeList(superType, new String[] { excSuperType });

        for (Iterator i = types.iterator(); i.hasNext();) {
            TypeItem typeItem = (TypeItem)i.next();
            String typeName = typeItem.getName();
            String typeDesc = typeItem.getDescription();
            String typeLabel = typeDesc + " (" + typeName + ')';
            String[] row = new String[] { typeName, typeDesc, typeLabel };
            trs.add(row);
        }

        return trs;
    }

    /*
     * Get a list of type names and labels from docbase
     */
    public static List<TypeItem> getTypeList(String superType, String[] excSuperTypes) throws DfException {
        // Resolves the NLS key for the client locale first, which may query and cache the
        // docbase's dictionary locales.
        String nlsKey = getDDLanguageCode(SessionManagerHttpBinding.getCurrentDocbase());
        return getTypeList(superType, excSuperTypes, nlsKey);
    }

    /**
     * Filters type info with ANY r_supertype for the wanted supertype and with one NOT ANY clause
     * for each excluded name; nlsKey is used only in the first branch.
     */
    public static List<TypeItem> getTypeList(String superType, String[] excSuperTypes, String nlsKey) throws DfException {
        // prepare dql query string:
        String query;
        List types = new ArrayList();

        String docbaseId = SessionManagerHttpBinding.getCurrentDocbase();

        // When ServerUtil.compareDocbaseVersion(4, 2) holds, labels come from the data dictionary
        // joined on type name; otherwise the type name serves as both name and label.
        if (ServerUtil.compareDocbaseVersion(4, 2)) {
            DocbaseQuery docbaseQuery = new DocbaseQuery();
            docbaseQuery.setFromClause("dmi_type_info a, dmi_dd_type_info b");
            docbaseQuery.addSelectValue("b.type_name", "type_name");
            docbaseQuery.addSelectValue("b.label_text", "label_text");

            if (superType != null && superType.length() > 0) {
                // Every literal goes through quoteLiteral, so embedded single quotes are doubled.
                docbaseQuery.addWhereClause("AND", new ParsedExpression("ANY a.r_supertype='" + quoteLiteral(superType) + "'"));
            }
            if (excSuperTypes != null && excSuperTypes.length > 0) {
                int i = 0;
                while (i < excSuperTypes.length) {
                    // The i++ inside the call advances the loop, adding one clause per excluded
                    // name.
                    docbaseQuery.addWhereClause("AND", new ParsedExpression("NOT ANY a.r_supertype='" + quoteLiteral(excSuperTypes[i++]) + "'"));
                }
            }

            docbaseQuery.addWhereClause("AND", new ParsedExpression("a.r_type_name = b.type_name"));
            // Together with the next two clauses, keeps only rows for the chosen language, the
            // given business_policy_id literal and a life_cycle other than 3.
            docbaseQuery.addWhereClause("AND", new ParsedExpression("b.nls_key = '" + quoteLiteral(nlsKey) + "'"));
            docbaseQuery.addWhereClause("AND", new ParsedExpression("b.business_policy_id = '0000000000000000'"));
            docbaseQuery.addWhereClause("AND", new ParsedExpression("NOT (b.life_cycle = 3)"));
            query = docbaseQuery.getStatement();
        }
        else {
            DocbaseQuery docbaseQuery = new DocbaseQuery();
            docbaseQuery.setFromClause("dmi_type_info");
            docbaseQuery.addSelectValue("r_type_name", "type_name");
            docbaseQuery.addSelectValue("r_type_name", "label_text");

            if (superType != null && superType.length() > 0) {
                docbaseQuery.addWhereClause("AND", new ParsedExpression("ANY r_supertype='" + quoteLiteral(superType) + "'"));
            }
            if (excSuperTypes != null && excSuperTypes.length > 0) {
                int i = 0;
                while (i < excSuperTypes.length) {
                    docbaseQuery.addWhereClause("AND", new ParsedExpression("NOT ANY r_supertype='" + quoteLiteral(excSuperTypes[i++]) + "'"));
                }
            }
            query = docbaseQuery.getStatement();
        }

        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        IDfCollection colType = null;

        try {
            session = sMgr.getSession(docbaseId);
            IDfQuery dfcQuery = DfcUtils.getClientX().getQuery();
            dfcQuery.setDQL(query);
            // Read-only query; items are added in the order the server returns the rows.
            colType = dfcQuery.execute(session, IDfQuery.DF_READ_QUERY);

            while (colType.next()) {
                String typeName = colType.getString("type_name");
                String labelText = colType.getString("label_text");
                types.add(new TypeItem(typeName, labelText));
            }
        }
        finally {

            // The nested finally releases the session even if closing the collection throws.
            try {
                if (colType != null) {
                    colType.close();
                }
            }
            finally {
                if (session != null) {
                    sMgr.release(session);
                }
            }
        }

        return types;

    }

    private static String quoteLiteral(String value) {
        // Doubles each single quote for a DQL string literal, so o'x becomes o''x; null passes
        // through.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * All three accessors lock on the class, so reads, writes and the timer's clear run one at a
     * time.
     */
    private synchronized static Boolean getSubTypeOfFlag(String key) {
        return s_isSubTypeOf.get(key);
    }

    private synchronized static void setSubTypeOfFlag(String key, Boolean isSubType) {
        s_isSubTypeOf.put(key, isSubType);
    }

    private synchronized static void clearSubTypeOfFlag() {
        s_isSubTypeOf.clear();
    }

    private static boolean isSubTypeOf(String docbaseID, String type, String superType) {
        boolean subtypeFlag = false;
        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        IDfSession session = null;
        try {
            session = sMgr.getSession(docbaseID);
            // A type counts as its own subtype, answered without fetching it; an unknown type
            // gives false.
            if (type.equals(superType)) {
                subtypeFlag = true;
            }
            else {
                IDfType dfType = session.getType(type);
                if (dfType != null) {
                    subtypeFlag = dfType.isSubTypeOf(superType);
                }
            }
        }
        catch (DfException dfe) {
            throw new WrapperRuntimeException("Failed to test supertype", dfe);
        }
        finally {
            if (session != null) {
                sMgr.release(session);
            }
        }
        return subtypeFlag;
    }

    /*
     * Find out the NLS key of data dictionary that best match the web client locale.
     */
    private static String getDDLanguageCode(String docbase) throws DfException {
        // Three passes run from strictest to loosest, and within a pass the first locale in
        // docbase order wins. With no match, or no locales at all, the key is en.
        Locale current = LocaleService.getLocale();
        Locale[] allLocale = getDDLocales(docbase);

        int LOCALES_COUNT = allLocale.length;

        // Check for total match, i.e., match language and country
        for (int i = 0; i < LOCALES_COUNT; i++) {
            // Locale.equals also compares the variant, so this pass needs an exact match.
            if (current.equals(allLocale[i])) {
                // Returns Locale.toString, for example en_US, which is the underscore form
                // parseLocale read from nls_key.
                return allLocale[i].toString();
            }
        }

        // Check for language match and country match
        for (int i = 0; i < LOCALES_COUNT; i++) {
            // Ignores the variant; for example, client en_US matches a dictionary locale en_US_x.
            if (current.getLanguage().equals(allLocale[i].getLanguage()) && current.getCountry().equals(allLocale[i].getCountry())) {
                return allLocale[i].toString();
            }
        }

        // Just check the language match
        for (int i = 0; i < LOCALES_COUNT; i++) {
            // Language only; for example, client fr_CA falls back to a dictionary locale fr or
            // fr_FR, whichever is listed first.
            if (current.getLanguage().equals(allLocale[i].getLanguage())) {
                return allLocale[i].toString();
            }
        }

        return "en";
    }

    private static Locale[] getDDLocales(String docbaseName) throws DfException {
        // Cached per docbase until the timer clears the map; two threads that miss at the same
        // time may each query and put.
        Locale[] allLocales = (Locale[])s_DDLocales.get(docbaseName);
        if (allLocales == null) {
            allLocales = queryDDLocales(docbaseName);
            s_DDLocales.put(docbaseName, allLocales);
        }

        return allLocales;
    }

    private static Locale[] queryDDLocales(String docbase) throws DfException {
        List allLocalesList = new LinkedList();

        IDfSessionManager sMgr = SessionManagerHttpBinding.getSessionManager();
        // The session is taken before the try, so a failure here propagates with nothing to
        // release.
        IDfSession session = sMgr.getSession(docbase);
        IDfCollection colLanguageCode = null;

        try {
            IDfQuery query = DfcUtils.getClientX().getQuery();
            // DISTINCT gives one row per nls_key value.
            query.setDQL("SELECT DISTINCT nls_key FROM dmi_dd_type_info");
            colLanguageCode = query.execute(session, IDfQuery.DF_READ_QUERY);

            while (colLanguageCode.next()) {
                Locale locale = parseLocale(colLanguageCode.getString("nls_key"));
                // Keys that do not parse into a locale are skipped.
                if (locale != null) {
                    allLocalesList.add(locale);
                }
            }
        }
        finally {
            try {
                if (colLanguageCode != null) {
                    colLanguageCode.close();
                }
            }
            finally {
                if (session != null) {
                    sMgr.release(session);
                }
            }
        }

        Locale[] allLocales = new Locale[allLocalesList.size()];
        allLocalesList.toArray(allLocales);

        return allLocales;
    }

    private static Locale parseLocale(String str) {
        if (str == null) {
            return null;
        }

        // Splits on underscores; StringTokenizer drops empty tokens, so en__X yields the two
        // tokens en and X.
        StringTokenizer st = new StringTokenizer(str, "_");

        Locale locale = null;
        // One to three parts map to language, country and variant; no tokens, or four or more,
        // give null.
        switch (st.countTokens()) {
            case 1:
                locale = new Locale(st.nextToken(), "");
                break;
            case 2:
                locale = new Locale(st.nextToken(), st.nextToken());
                break;
            case 3:
                locale = new Locale(st.nextToken(), st.nextToken(), st.nextToken());
                break;
        }
        return locale;
    }

    /**
     * Name and label pair for one type row; the description holds the query's label_text column,
     * which is the type name when no data dictionary join is used.
     */
    public static class TypeItem {
        private String m_typeName = null;
        private String m_typeDescription = null;

        public TypeItem(String typeName, String typeDescription) {
            m_typeName = typeName;
            m_typeDescription = typeDescription;
        }

        public String getName() {
            return m_typeName;
        }

        public String getDescription() {
            return m_typeDescription;
        }
    }
}
