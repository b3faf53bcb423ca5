package com.seldevia.webcomponent.library.search.result;

import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.search.IDfQueryBuilder;
import com.seldevia.fc.client.search.IDfQueryDefinition;
import com.seldevia.fc.client.search.IDfResultsSet;
import com.seldevia.fc.client.search.IDfSearchSource;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.fc.common.IDfValue;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.Trace;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.form.control.databound.IDataboundParams;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.ObjectCacheUtil;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.session.DocbaseUtils;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.webcomponent.library.search.SearchInfo;

import java.sql.ResultSetMetaData;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A scrollable result set over search results. Columns are the attributes of the queried type,
 * then the fixed columns from buildAttributeTypes, then custom attributes; cell values are read
 * lazily and cached on each Result.
 */
public class SearchResultSet extends ScrollableResultSet {

	
    private transient boolean m_fetchFolder = true;
    private transient SearchInfo m_searchInfo;

    /**
     * A map that will contain all the possible attribute names for the objects that are returned.
     * The map keys will be the name of the attributes, and the entry will be the "logical type" of the attribute
     * as it is returned by DfAttribute.getDataType() and which is best suited to feed the
     * SearchResultSetMetaData instance.
     */
    private transient Map<String, Integer> m_hashAttributeTypes = new HashMap<String, Integer>(150);

    /**
     * A convenience List, which will contain all the above attribute names, so that
     * we are certain of the order in which they are returned.  This is only to ease the
     * implementation of the interface method getObject(int), which requires a column number.
     */
    private transient List<String> m_arrAttributeNames = new ArrayList<String>(150);
    /**
     * Column names before any custom attribute was added; these are the names handed to custom
     * attribute data handlers.
     */
    private transient List<String> m_arrInitialAttributeNames = null;

     private transient SearchResultSetMetaData m_resultSetMetaData = null;

    /**
     * Object types already used to resolve custom attribute types.
     */
    private transient ArrayList m_visitedRowTypes = new ArrayList();

    public static final String ATTR_URL = "url"; //$NON-NLS-1$
    public static final String ATTR_SOURCE = "Source"; //$NON-NLS-1$
    public static final String ATTR_SCORE = "score"; //$NON-NLS-1$
    public static final String ATTR_SUMMARY = "summary"; //$NON-NLS-1$
    public static final String ATTR_LOCATION = "Location"; //$NON-NLS-1$
    public static final String ATTR_IS_CONNECTED = "IsConnected"; //$NON-NLS-1$
    public static final String ATTR_LOCATION_FOLDERPATH = "LocationFolderPath"; //$NON-NLS-1$
    public static final String ATTR_LOCATION_URL = "LocationURL"; //$NON-NLS-1$
    public static final String ATTR_DOCBASE_ID = "DocbaseId"; //$NON-NLS-1$
    public static final String ATTR_KEY = "Key"; //$NON-NLS-1$
    public static final String ATTR_THH = "MatchingTerms"; //$NON-NLS-1$
    public static final String THH_SEPARATOR = "\n"; //$NON-NLS-1$

    private static transient List<ICustomAttributeDataHandler> s_customAttributeDataHandlers = null;
    /**
     * Copy of the custom attribute names; an entry becomes "" once its data type is resolved.
     */
    private transient String[] m_arrTrackCustAttrTypes = new String[0];
    private transient String[] m_arrCustomAttrs = new String[0];
    private transient Component m_customAttrOwnerComponent;

    /**
     * Number of results whose custom attributes are fetched together.
     */
    private transient int m_nPageSize = 1;

    /**
     * These values come only from the search results; getObject(String) never reads them from the
     * repository.
     */
    private static final List<String> m_nonFetchableAttributes = Arrays
            .asList(new String[] { ATTR_SUMMARY, ATTR_SCORE, "topic_status", "room_status" });

    private transient ModifiableResultsList m_modifiableResList;

    /**
     * Constructs a default instance of this class.
     * @param oSearchInfo Search info holding all the data required to perform the search
     * @param component component owning the custom attributes
     */
    public SearchResultSet(SearchInfo oSearchInfo, Component component) {
        // The two-element array only fills the superclass slot; buildMetaData replaces
        // m_columnNames with the real column list before prepare() runs.
        super(new String[2]);

        m_searchInfo = oSearchInfo;
        m_customAttrOwnerComponent = component;

        // Build the result  list.
        m_modifiableResList = new ModifiableResultsList(m_searchInfo);
        initCustomAttributeDataHandlers();

        // buildMetaData reads m_searchInfo, so it must run after the field is assigned and before
        // prepare().
        buildMetaData();
        prepare();
    }

    /**
     *
     * Indicate whether or not the location of the object should be fetched from
     * the repository.  When set to false, the location values of a result are
     * taken from its source instead.
     *
     * @param yesOrNo
     */
    public void setFetchFolderInformation(boolean yesOrNo) {
        m_fetchFolder = yesOrNo;
    }

    private void buildMetaData() {
        try {
            List arrAttributeNames = m_arrAttributeNames;

            // add attributes of the object type searched.
            addAttributesTypesFromQuery(arrAttributeNames);

            buildAttributeTypes(arrAttributeNames);

            // The initial names are captured once, before setCustomResultAttributes appends custom
            // attributes, so getBaseResultAttributeNames never includes custom attribute names.
            if (null == m_arrInitialAttributeNames) {
                m_arrInitialAttributeNames = new ArrayList(arrAttributeNames.size() + 1);
                m_arrInitialAttributeNames.addAll(arrAttributeNames);
            }
            m_columnNames = new String[arrAttributeNames.size()];
            arrAttributeNames.toArray(m_columnNames);

            m_resultSetMetaData = new SearchResultSetMetaData();
        } catch (DfException ex) {
            throw new WrapperRuntimeException(ex);
        }
    }

    private void buildAttributeTypes(List attributeNames) {
        attributeNames.add("r_object_id");
        // Type codes match the SearchResultSetMetaData constants: 3 ID, 2 string, 5 double. A put
        // here replaces any type read for the same name from the queried type.
        m_hashAttributeTypes.put("r_object_id", new Integer(3));

        attributeNames.add(ATTR_SUMMARY);
        m_hashAttributeTypes.put(ATTR_SUMMARY, new Integer(2));

        attributeNames.add(ATTR_SCORE);
        m_hashAttributeTypes.put(ATTR_SCORE, new Integer(5));

        attributeNames.add(ATTR_SOURCE);
        m_hashAttributeTypes.put(ATTR_SOURCE, new Integer(2));

        // URL of the external document
        attributeNames.add(ATTR_URL);
        m_hashAttributeTypes.put(ATTR_URL, new Integer(2));

        attributeNames.add(ATTR_LOCATION);
        m_hashAttributeTypes.put(ATTR_LOCATION, new Integer(2));

        attributeNames.add(ATTR_IS_CONNECTED);
        m_hashAttributeTypes.put(ATTR_IS_CONNECTED, new Integer(2));

        attributeNames.add(ATTR_LOCATION_FOLDERPATH);
        m_hashAttributeTypes.put(ATTR_LOCATION_FOLDERPATH, new Integer(2));

        attributeNames.add(ATTR_LOCATION_URL);
        m_hashAttributeTypes.put(ATTR_LOCATION_URL, new Integer(2));

        attributeNames.add(ATTR_DOCBASE_ID);
        m_hashAttributeTypes.put(ATTR_DOCBASE_ID, new Integer(2));

        attributeNames.add(ATTR_KEY);
        m_hashAttributeTypes.put(ATTR_KEY, new Integer(2));

        attributeNames.add(ATTR_THH);
        m_hashAttributeTypes.put(ATTR_THH, new Integer(2));
    }

    private void addAttributesTypesFromQuery(List attributeNames) throws DfException {
        IDfQueryDefinition queryDefinition = m_searchInfo.getSmartListDefinition().getQueryDefinition();
        // dm_sysobject supplies the columns unless the query comes from a query builder, whose
        // object type is used instead.
        String sObjectTypeQueried = "dm_sysobject";
        if (queryDefinition.isQueryBuilder()) {
            IDfQueryBuilder queryBuilder = (IDfQueryBuilder) queryDefinition;
            sObjectTypeQueried = queryBuilder.getObjectType();
        }
        IDfType oType = m_searchInfo.getSearchMetadataMgr().getTypeAssistant(sObjectTypeQueried).getType();

        int iAttCount = oType.getTypeAttrCount();

        String sAttName;
        int iAttType;

        for (int i = 0; i < iAttCount; i++) {
            sAttName = oType.getTypeAttrNameAt(i);
            attributeNames.add(sAttName);
            iAttType = oType.getTypeAttrDataType(sAttName);
            m_hashAttributeTypes.put(sAttName, new Integer(iAttType));
        }
    }

    public void close() {}

    /**
     * @see ResultSet#setCursor
     */
    public void setCursor(int rowIndex) {
        m_modifiableResList.setCursor(rowIndex);
    }

    /**
     * @return the number of rows in the result set
     */
    @Override
    public int getResultsCount() {
        return m_modifiableResList.size();
    }

    /**
     * Returns the docbase name, followed by a colon and the formatted primary folder path when the
     * object has one; cabinets get only the docbase name. Returns null when the ID maps to no
     * known docbase.
     */
    protected static String getDocbaseObjectLocation(IDfId objId) throws Exception {
        String location = null;

        // See if there is a Docbase we can connect to which has the objId.
        String docbase = DocbaseUtils.getDocbaseNameFromId(objId);
        if (null == docbase)
            return null;

        // Exchange the Id with the Docbase name.
        location = docbase;

        if (!FolderUtil.isCabinetType(objId.getId())) {
            String folderPath = FolderUtil.getPrimaryFolderPath(objId.getId());
            if ((null != folderPath) && (folderPath.length() > 0)) {
                folderPath = FolderUtil.formatFolderPath(folderPath);
                location += ':' + folderPath;
            }
        }

        return location;
    }

    /**
     * To retrieve the location link of a URL-addressable result: the home URL of its source.
     * For any other result a null value is returned.
     * @param result
     * @return istance of Object containing the location.
     * @throws Exception
     */
    protected Object getExternalObjectLocationsLink(Result result) throws Exception {

        // Non-URL results, and URL results whose source is not in the source map, yield NULL_VALUE
        // rather than null, so the value is still cached by retrieveLocationValue.
        Object externalObjectLocationLink = Result.NULL_VALUE;
        if (result.isUrlAddressible()) {
            String ozoneSourceName = result.getSource();
            IDfSearchSource ozoneSource = m_searchInfo.getSearchService().getSourceMap().getSource(ozoneSourceName);

            // The source may not be found.
            if (null == ozoneSource) {
                externalObjectLocationLink = Result.NULL_VALUE;
            } else {
                externalObjectLocationLink = ozoneSource.getHomeURL().toExternalForm();
            }
        }
        return externalObjectLocationLink;

    }

    /*
     * This method gets the object value of the given attribute from the result object.
     */
    protected Object getObject(Result result, String attributeName) {
        try {
            Object ozoneValue = result.getAttributeValue(attributeName);
            // A null from the result means the value was never set; only the location attributes
            // are computed here, any other name stays null.
            if (null == ozoneValue) {
                ozoneValue = retrieveLocationValue(result, attributeName);
            } else {
                if (ATTR_SOURCE.equals(attributeName)) {
                    // Location mirrors Source whenever Source is read, so Location has a value
                    // even when folder information was never fetched.
                    result.setAttribute(ATTR_LOCATION, ozoneValue);
                }
            }
            updateMetaData(attributeName, result);
            return formatObject(ozoneValue, attributeName);
        } catch (Exception ex) {
            String errMessage = "";
            if (null != result) {
                // The message carries the object ID so that a failing row can be identified.
                errMessage = "objectId: " + "'" + result.getAttributeValue("r_object_id"); //$NON-NLS-1$
                errMessage += "'";
            }
            throw new WrapperRuntimeException(errMessage, ex);
        }
    }

    private void updateMetaData(String attributeName, Result result) {
        if (!m_hashAttributeTypes.containsKey(attributeName) && m_arrAttributeNames.contains(attributeName)) {
            int atributeDataType = 2;
            IDfAttr atribut = result.getAttributeDefinition(attributeName);
            if (null == atribut) {
                atribut = getAttributeFromObjectType(result, attributeName);
            }
            if (null != atribut) {
                atributeDataType = atribut.getDataType();
            }
            m_hashAttributeTypes.put(attributeName, new Integer(atributeDataType));
        }
    }

    /*
     * getAttributeFromObjectType
     * This method is used to get the attribute definition from the type of the given result object.
     *
     */

    private IDfAttr getAttributeFromObjectType(Result result, String attributeName) {

        IDfAttr atribut = null;
        String objectType = result.getObjectType();
        if (null != objectType) {
            IDfSessionManager sessMgr = null;
            IDfSession sess = null;

            try {
                // the type is looked up in the current docbase
                String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
                // The type is read through the current docbase's session, released in finally.
                sessMgr = SessionManagerHttpBinding.getSessionManager();
                sess = sessMgr.getSession(currentDocbase);
                IDfType type = sess.getType(objectType);
                assert (type != null) : "IDfType object should not be null"; //$NON-NLS-1$
                int nPos = type.findTypeAttrIndex(attributeName);

                // A negative index means the type lacks the attribute; null is returned.
                if (nPos >= 0) {
                    atribut = type.getTypeAttr(nPos);
                    assert (atribut != null) : "Attribute should not be null"; //$NON-NLS-1$
                }
            } catch (DfException e) {
                throw new WrapperRuntimeException(e);
            } finally {
                if (null != sess) {
                    sessMgr.release(sess);
                }
            }
        }

        return atribut;
    }

    /**
     * retrieveLocationValue
     * To retrieve the location of the result object. For the folder path and location attributes this is the
     * docbase location of the object (or its source when folders are not fetched); for the location URL
     * attribute it is the external location link.
     *
     * @param result, attributeName
     * @return istance of Object containing the value of the location
     * @throws Exception
     */
    private Object retrieveLocationValue(Result result, String attributeName) throws Exception {
        Object locationValue = null;
        if ((attributeName.equals(ATTR_LOCATION_FOLDERPATH)) || (attributeName.equals(ATTR_LOCATION))) {
            IDfId objId = result.getObjectId();
            // With folder fetching off, Location and LocationFolderPath hold the source name
            // instead of a repository path.
            if (m_fetchFolder) {
                locationValue = getDocbaseObjectLocation(objId);
            } else {
                locationValue = result.getSource();
            }
        }
        if (attributeName.equals(ATTR_LOCATION_URL)) {
            locationValue = getExternalObjectLocationsLink(result);
        }

        // NULL_VALUE counts as a value here: it is cached under the requested name and also
        // written to Location, so Location ends up holding whichever location attribute was read
        // last.
        if (null != locationValue) {
            result.setAttribute(attributeName, locationValue);

            // put also in Location field.
            result.setAttribute(ATTR_LOCATION, locationValue);
        }
        return locationValue;
    }
    /*
     * formatObject
     * Method used to format the object.
     */
    private Object formatObject(Object ozoneValue, String attributeName) {
        Object result = ozoneValue;
        if (ozoneValue instanceof IDfValue) {
            result = formatValue(ozoneValue, attributeName);
        }
        return result;
    }
    /*
     * formatValue
     * Method used to format the given object value.
     */
    private Object formatValue(Object ozoneValue, String attributeName) {
        Object result;
        // data type 0: boolean
        if (((IDfValue) ozoneValue).getDataType() == 0) {
            String booltruevalue = ((IDfValue) ozoneValue).asString();
            // A value equal to "t" or "true" in any case is kept as it is; any other boolean value
            // is replaced by the decimal string of asInteger().
            if (false == booltruevalue.equalsIgnoreCase("t") && false == booltruevalue.equalsIgnoreCase("true")) //$NON-NLS-1$ //$NON-NLS-2$
                {
                result = Integer.toString(((IDfValue) ozoneValue).asInteger());
            } else {
                result = booltruevalue;
            }
        } else {
            // data type 4: time
            if (((IDfValue) ozoneValue).getDataType() == 4) {
                // Time values become java.util.Date, which getDataField turns into epoch
                // milliseconds for sorting.
                result = ((IDfValue) ozoneValue).asTime().getDate();
            } else {
                result = ((IDfValue) ozoneValue).asString();
                if (attributeName.equals(ATTR_SCORE)) {
                    // A score of 0.0 becomes NULL_VALUE, which getObject(String) turns into null,
                    // so an unscored result shows no score. A score that is not a number makes
                    // parseDouble throw NumberFormatException.
                    if (Double.parseDouble((String) result) == 0.0) result = Result.NULL_VALUE;
                }
            }
        }
        return result;
    }

    /**
     * @seeResultSet#getObject
     */
    public Object getObject(int columnIndex) {
        Object result = null;

        // Column indexes are 1-based like JDBC; an index outside 1..column count returns null.
        if ((columnIndex > 0) && (columnIndex <= m_arrAttributeNames.size())) {
            String attName = (String) m_arrAttributeNames.get(columnIndex - 1);
            result = getObject(attName);
        }

        return result;
    }

    /**
     * @see ResultSet#getObject
     */
    public Object getObject(String attributeName) {
        // The value is read from the result at the current cursor position.
        Result result = m_modifiableResList.getCurrentResult();
        Object value = getObject(result, attributeName);

        // NULL_VALUE and the empty string both reach callers as null, so a caller cannot tell
        // "fetched, no value" from "empty".
        if (Result.NULL_VALUE.equals(value) || ((value instanceof String) && (value.toString().length() == 0))) {
            value = null;
        } else if (value == null && result.isRepositoryObject()) {
            if (isCustomAttribute(attributeName)) {
                // If a custom attribute is requested, retrieve all of the attributes lately
                // so that all of the custom attributes requests in the page at the scroll position can be
                // requested in one call.
                List<Result> pageSet = null;
                // Custom attribute values are fetched for a batch of m_nPageSize results in one
                // handler pass rather than one call per cell; with the default of 1 each fetch
                // covers a single result.
                pageSet = m_modifiableResList.getNextResultsList(m_nPageSize);

                CustomAttributePageSetHandler pageSetHandler = new CustomAttributePageSetHandler(pageSet);

                // doRequestData sets NULL_VALUE on every tracked result that is still missing a
                // custom attribute, so the re-read below finds a value and later reads do not
                // start another fetch.
                pageSetHandler.doRequestData();

                //now retrieve the value
                value = getObject(result, attributeName);

            } else if (isFetchableAttribute(attributeName)) {
                // Retrieve the value.
                value = getAttributeValueFromDocbaseObject(result, attributeName);
            }

            if (Result.NULL_VALUE.equals(value)) {
                value = null;
            }
        }
        return value;
    }

    private boolean isCustomAttribute(String attributeName) {
        for (int i = 0; i < m_arrCustomAttrs.length; i++) {
            if (attributeName.equals(m_arrCustomAttrs[i])) {
                return true;
            }
        }
        return false;
    }

    private boolean isFetchableAttribute(String attributeName) {
        return !m_nonFetchableAttributes.contains(attributeName);
    }

    /**
     * @see ResultSet#first
     */
    public boolean first() {
        return m_modifiableResList.first();
    }

    /**
     * @see ResultSet#next
     */
    public boolean next() {
        boolean result = m_modifiableResList.next();

        if (result)
        {
            Result curResult = m_modifiableResList.getCurrentResult();
            // The current docbase follows the row being read, so the type lookups in
            // getAttributeFromObjectType and getAttributeDataType use the repository of that row's
            // object.
            if (curResult.isRepositoryObject()) {
                updateCurrentDocbase(curResult.getObjectId());
            }
        }
        return result;
    }

    /**
     * updateObjectRows replaces the IDs of the given results with their new IDs
     * and refreshes their attribute values from the repository objects.
     *
     * @Param checkedInIds    List of the old result IDs to update.
     * @Param newToOldIds        Map of the old result IDs to the corresponding new IDs.
     */
    public void updateObjectRows(List<String> checkedInIds, Map<String, String> newToOldIds) {
        Iterator iter = checkedInIds.iterator();
        List pendingResults = new ArrayList();

        String newId, oldId;
        IDfPersistentObject docbaseObject;

        while (iter.hasNext()) {
            oldId = (String) iter.next();
            // A null newId (no entry for oldId in the map) leaves the result's ID unchanged.
            newId = (String) newToOldIds.get(oldId);

            // The object is read with its old ID. When it cannot be read, retrieveDocbaseObject
            // removes the result from the list and returns null, and only the ID update below
            // still happens.
            docbaseObject = retrieveDocbaseObject(oldId);

            // update the Id in any case, even if the object could not be retrieved
            updateObjectId(newId, oldId);

            if (null != docbaseObject) {
                // set all attributes which we already have for the result accordingly
                updateAttrValues((null != newId) ? newId : oldId, docbaseObject, pendingResults);
            }
        }

        // Custom attribute data for all refreshed results is requested in one pass after the loop
        // rather than per result.
        CustomAttributePageSetHandler pageSetHandler = new CustomAttributePageSetHandler(pendingResults);

        // request the custom attribute data for all the updated results
        pageSetHandler.doRequestData();
    }

    private void updateAttrValues(String resultId, IDfPersistentObject docbaseObject, List pendingResults) {
        // Retrieve result first..
        Result result = m_modifiableResList.getResultByObjectId(resultId);

        if (null != result) {
            // Only attributes the result already holds are refreshed; attributes the object lacks
            // keep their previous value.
            for (String attrName : result.getAttributesNames()) {
                Object attrValue = null;
                try {
                    if (docbaseObject.hasAttr(attrName)) {
                        if (docbaseObject.isAttrRepeating(attrName)) {
                            // data type 4: time
                            if (docbaseObject.getValue(attrName).getDataType() == 4) {
                                // we need to separate the values in the same way it is done
                                // by getAllRepeatingStrings(), but also to pass the
                                // milliseconds in order to be able to have the two values
                                // used by the search filters...
                                StringBuffer values = null;

                                // Repeating time values become epoch milliseconds, each followed
                                // by a comma, with null dates skipped: times at 1000 ms and 2000
                                // ms give "1000,2000,". ResultComparator in mode 2 compares only
                                // the first of these values.
                                values = new StringBuffer(512);
                                IDfTime timeObject;

                                int iRepeats = docbaseObject.getValueCount(attrName);
                                for (int i = 0; i < iRepeats; i++) {
                                    timeObject = docbaseObject.getRepeatingTime(attrName, i);

                                    if ((null != timeObject) && (false == timeObject.isNullDate())) {
                                        values.append(new Long(timeObject.getDate().getTime()).toString());
                                        values.append(",");
                                    }
                                }

                                attrValue = values.toString();
                            } else {
                                attrValue = docbaseObject.getAllRepeatingStrings(attrName, ","); // $NON-NLS-1$
                            }
                        } else {
                            attrValue = docbaseObject.getValue(attrName);
                        }
                    }
                } catch (DfException ex) {
                    //this really shouldn't have happened
                    throw new WrapperRuntimeException(ex);
                }
                if (null != attrValue)
                    result.setAttribute(attrName, attrValue);
            }

            // ...then finish..
            pendingResults.add(result);
        }
    }

    private void updateObjectId(String newId, String oldId) {
        if (null != newId) {
            m_modifiableResList.updateObjectId(oldId, newId);
        }
    }

    private IDfPersistentObject retrieveDocbaseObject(String objectId) {
        IDfSession localSession = null;
        IDfPersistentObject docbaseObject = null;
        try {
            // A malformed ID string also takes the DfException path, which removes the result.
            IDfId objId = new DfId(objectId);
            String docbaseName = DocbaseUtils.getDocbaseNameFromId(objId);

            localSession = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
            docbaseObject = localSession.getObject(objId);
        } catch (DfException ex) {
            // the object cannot be retrieved: drop it from the results
            m_modifiableResList.delete(objectId);
        } finally {
            // The session is released in every case, including after the result was deleted.
            if (null != localSession) {
                SessionManagerHttpBinding.getSessionManager().release(localSession);
            }
        }
        return docbaseObject;
    }

    private Object getAttributeValueFromDocbaseObject(Result result, String attName) {
        Object attrValue = null;
        IDfId objId = result.getObjectId();
        if (null != objId) {
            IDfSession localSession = null;
            try {
                String docbaseName = DocbaseUtils.getDocbaseNameFromId(objId);
                // need to check if we are connected
                if ((null != docbaseName) && SessionManagerHttpBinding.isConnectedToDocbase(docbaseName)) {
                    localSession = SessionManagerHttpBinding.getSessionManager().getSession(docbaseName);
                    IDfPersistentObject docbaseObject = localSession.getObject(objId);
                    IDfType objType = docbaseObject.getType();

                    if (objType.findTypeAttrIndex(attName) > -1) {
                        if (objType.isTypeAttrRepeating(attName)) {
                            // data type 4: time
                            if (docbaseObject.getValue(attName).getDataType() == 4) {
                                // we need to separate the values in the same way it is done
                                // by getAllRepeatingStrings(), but also to pass the
                                // milliseconds in order to be able to have the two values
                                // used by the search filters...
                                StringBuffer values = null;

                                // Same encoding as in updateAttrValues: times at 1000 ms and 2000
                                // ms give "1000,2000,", null dates are skipped and no time at all
                                // gives "".
                                values = new StringBuffer(512);
                                IDfTime timeObject;

                                int iRepeats = docbaseObject.getValueCount(attName);
                                for (int i = 0; i < iRepeats; i++) {
                                    timeObject = docbaseObject.getRepeatingTime(attName, i);

                                    if ((null != timeObject) && (false == timeObject.isNullDate())) {
                                        values.append(new Long(timeObject.getDate().getTime()).toString());
                                        values.append(",");
                                    }
                                }

                                attrValue = values.toString();
                            } else {
                                // attribute is repeating, store the repating list as a string  separated by ','
                                attrValue = docbaseObject.getAllRepeatingStrings(attName, ",");
                            }
                        } else {
                            // retrieve the non repeating attribute
                            attrValue = docbaseObject.getValue(attName);
                        }
                    }
                }
            }
            //catch the error, if a dfexpection is thrown, the object or the attribute is not in the repository
            catch (DfException e) {
                // A DfException means the object or attribute is missing; it is traced and the
                // value is then cached as NULL_VALUE below.
                if (Trace.SEARCH) {
                    Trace.println("attribute doesn't exists or object corresponding to the object id " + objId + " doesn't exist\n" + e); //$NON-NLS-1$  //$NON-NLS-2$
                }
                //do nothing
            } finally {
                if (null != localSession) {
                    SessionManagerHttpBinding.getSessionManager().release(localSession);
                }
            }
        }
        // NULL_VALUE is cached on the result even when nothing could be read (not connected, no
        // such attribute, DfException), so the next getObject(String) for this cell returns null
        // without another repository round trip.
        if (null == attrValue) {
            attrValue = Result.NULL_VALUE;
        }
        result.setAttribute(attName, attrValue);

        return attrValue;
    }

    /**
     * @see ResultSet#sort
     */
    public void sort(String key, int direction, int mode) {
        if (null != m_arrCustomAttrs) {
            for (int i = 0, iCount = m_arrCustomAttrs.length; i < iCount; i++) {
                if (m_arrCustomAttrs[i].equals(key)) {
                    // Custom attribute values are loaded lazily per page; they are requested for
                    // every result before sorting so that no row compares as empty only because it
                    // was never fetched.
                    new CustomAttributePageSetHandler(m_modifiableResList.getAllResultsList()).doRequestData();
                    break;
                }
            }
        }

        m_modifiableResList.sort(new ResultComparator(key, direction, mode), key);
    }

    /**
     * handleAllCustAttrForType
     * For each object type a set of custom attributes may be assigned. This method finds the actual datatype
     * for the given object type.
     *
     * @param typeName
     */
    private void handleAllCustAttrForType(String typeName) {
        int newType;
        String attrName = "";

        for (int i = 0; i < m_arrTrackCustAttrTypes.length; i++) {
            attrName = m_arrTrackCustAttrTypes[i];
            //empty cust attr means is already loaded
            if (null == attrName || attrName.equals("")) {
                continue;
            }

            newType = getAttributeDataType(attrName, typeName);
            // 6: unknown type
            if (newType == 6) {
                continue;
            }

            // The map holds one type per attribute name, so the first object type that defines the
            // attribute fixes its column type for all rows. The tracking entry is blanked so the
            // attribute is not looked up again.
            m_hashAttributeTypes.put(attrName, new Integer(newType));
            m_arrTrackCustAttrTypes[i] = "";//for performance no futur check

        }
    }

    /**
     * @see ScrollableResultSet#getColumnType
     */
    public int getColumnType(String attrName) {
        int columnType = 0;
        columnType = m_resultSetMetaData.getColumnType(attrName);

        // 6: unknown type, handled as a string (2) unless a better type is found
        if (columnType == 6) {
            columnType = 2;
            String objTypeName = getTypeNameForCurrentRow();

            //we will be called for each column every row, but just process once: CPU is more precious than memory
            if (null != objTypeName && false == m_visitedRowTypes.contains(objTypeName)) {
                m_visitedRowTypes.add(objTypeName);
                handleAllCustAttrForType(objTypeName);
                //get the potentialy better type
                columnType = m_resultSetMetaData.getColumnType(attrName);
            }
        }
        return columnType;
    }

    /**
     * @see ScrollableResultSet#getColumnType
     */
    public int getColumnType(int columnIndex) {
        return getColumnType(m_resultSetMetaData.getColumnName(columnIndex));
    }

    /**
     * Returns the value of the attribute as a String, so that the sort will work.
     */
    public String getDataField(String attrName) {
        return transformToDataFieldValue(getObject(attrName));
    }

    /**
     * getTypeNameForCurrentRow
     * Returns the object type of the current row, taken from r_object_type, or derived
     * from r_object_id when the former has no value.
     *
     * @return String - The type name of the row or null if not applicable
     */
    private String getTypeNameForCurrentRow() {
        String typeName = null;
        if ((getResultsCount() > 0) && (m_modifiableResList.getCurrentResult() != null)) {

            // Reading r_object_type through getDataField may itself trigger a repository fetch for
            // the current row.
            typeName = getDataField("r_object_type");
            if (null == typeName || typeName.length() == 0) {
                // The object may not have a valid 'r_object_type', so its 'r_object_id' is used to retrieve its type name.
                String objID = getDataField("r_object_id");
                if (null != objID && objID.length() > 0) {
                    //use TypeUtil which handle all type of object id
                    typeName = TypeUtil.getObjectType(objID);
                }
            }
        }

        return typeName;
    }

    /**
     * getAttributeDataType
     * Retrieve the datatype for a attribute in an specific object type
     *
     * @param attName
     * @param objTypeName
     * @return int  the type of the attribute or
     * 6 (unknown) if cannot find the attribute in that type
     */
    private int getAttributeDataType(String attName, String objTypeName) {

        int theType = 6;
        if (attName == null || objTypeName == null) {
            return theType;
        }
        IDfSession dfsess = null;

        try {

            // Types are read from the current docbase, which next() keeps in step with the current
            // row.
            String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();

            dfsess = SessionManagerHttpBinding.getSessionManager().getSession(currentDocbase);
            IDfType oType = dfsess.getType(objTypeName);
            if (oType == null || oType.findTypeAttrIndex(attName) == -1) {
                return theType;
            }
            theType = oType.getTypeAttrDataType(attName);

        }
        catch (DfException exception) {
            // Any DfException, a missing type or a missing attribute all yield 6 (unknown), which
            // leaves the column typed as a string.
            return theType;
        } finally {
            if (null != dfsess) {
                SessionManagerHttpBinding.getSessionManager().release(dfsess);
            }
        }

        return theType;

    }

    /**
     * transformToDataFieldValue
     * transform the value to string
     * @param value Object value to be translated.
     * @return String representing this object.  Empty if this is null.
     */
    private String transformToDataFieldValue(Object value) {
        String theData = "";

        if (value != null && Result.NULL_VALUE.equals(value) == false) {
            // Dates become their epoch milliseconds, e.g. a date 1500 ms after the epoch gives
            // "1500"; null and NULL_VALUE give "".
            theData = (value instanceof java.util.Date) ? Long.toString(((java.util.Date) value).getTime()) : value
                    .toString();
        }
        return theData;
    }

    public String getDataField(int col) {
        String theData = "";
        Object value = getObject(col);
        // getObject(int) already maps NULL_VALUE and empty strings to null, so only real values
        // are converted here.
        if (null != value) {
            theData = (value instanceof java.util.Date) ? Long.toString(((java.util.Date) value).getTime()) : value
                    .toString();
        }
        return theData;
    }

    /**
     * Returns a {@link ResultSetMetaData ResultSetMetaData} instance
     * corresponding to the current search result set.
     *
     * @return  the meta data
     */
    public ResultSetMetaData getMetaData() {
        if (null == m_resultSetMetaData) {
            m_resultSetMetaData = new SearchResultSetMetaData();
        }
        return m_resultSetMetaData;
    }

    /**
     * A Setter for the Custom Attribute names
     * If the names not already in the 'list',add them to 'list' and update map
     * @param customAttNames String array of custom attribute names
     **/
    public void setCustomResultAttributes(String[] customAttNames) {
        //check is already exist in the attrbutes names
        if (customAttNames == null) {
            m_arrCustomAttrs = new String[0];
        } else if (customAttNames.length > 0) {
            // An empty array leaves the previous custom attributes in place; only null clears
            // them. Either way the tracking copy is rebuilt below.
            m_arrCustomAttrs = (String[]) customAttNames.clone();
            int i = 0;
            String attName;
            for (i = 0; i < m_arrCustomAttrs.length; ++i) {
                attName = m_arrCustomAttrs[i];
                //is already in the list
                if (m_arrAttributeNames.contains(attName)) {
                    continue;
                }
                //no, so add it,
                m_arrAttributeNames.add(attName);
                //and update map with unknown type (6)
                m_hashAttributeTypes.put(m_arrCustomAttrs[i], new Integer(6));
            }
            // Column names and metadata are rebuilt so that getObject(int) and getColumnName see
            // the appended custom attributes at the end, after the initial columns.
            m_columnNames = new String[m_arrAttributeNames.size()];
            m_arrAttributeNames.toArray(m_columnNames);

            m_resultSetMetaData = new SearchResultSetMetaData();
        }
        // Resetting the tracking copy makes every custom attribute eligible for type resolution
        // again, including names already resolved.
        cloneCustAttrForTracking();
    }

    /**
     * @param pageSize the number of results for which custom attribute data is
     *                requested in one call.
     */
    public void setPageSize(int pageSize) {
        m_nPageSize = pageSize;
    }

    public String geParentFolderId(String objId) {
        String retValue = null;

        // Cabinets have no parent folder and yield null; a DfException below also yields null.
        if (!FolderUtil.isCabinetType(objId)) {
            String folderPath = FolderUtil.getPrimaryFolderPath(objId);
            if ((null != folderPath) && (folderPath.length() > 0)) {
                //	            Result's folderId will be folder's objId or primary folder objId
                retValue = FolderUtil.getFolderId(folderPath);
            } else {
                // No folder path: get the folder id using internal attribute 'i_folder_id'
                String docbase = DocbaseUtils.getDocbaseNameFromId(objId);

                IDfSession session = null;

                try {
                    session = SessionManagerHttpBinding.getSessionManager().getSession(docbase);
                    // With no primary folder path, the first i_folder_id value is taken as the
                    // parent folder.
                    IDfPersistentObject persistentObject = ObjectCacheUtil.getObject(session, objId);

                    // Folder id is stored as repeating string.
                    // Store the first occurence as folder id
                    retValue = persistentObject.getRepeatingString("i_folder_id", 0);
                } catch (DfException e) {
                    if (Trace.SEARCH) {
                        Trace.println("Exception while retrieving the folderId of an object." + e); //$NON-NLS-1$
                    }
                } finally {
                    if (null != session) {
                        SessionManagerHttpBinding.getSessionManager().release(session);
                    }
                }
            }
        }

        return retValue;
    }

    private void updateCurrentDocbase(IDfId objID) {
        try {
            String strDocbaseName = DocbaseUtils.getDocbaseNameFromId(objID);
            // The current docbase changes only when the ID maps to a known docbase that differs
            // from the current one and has a connection.
            if ((null != strDocbaseName)
                    && !SessionManagerHttpBinding.getCurrentDocbase().equals(strDocbaseName)
                    && SessionManagerHttpBinding.isConnectedToDocbase(strDocbaseName)) {
                SessionManagerHttpBinding.setCurrentDocbase(strDocbaseName);
            }
        } catch (DfException ex) {
            // there is something terribly wrong with either the session or
            // the docbase, no chance of recovery
            throw new WrapperRuntimeException("Impossible to find the docbase of the current object.", ex); //$NON-NLS-1$
        }
    }

    private void initCustomAttributeDataHandlers() {
        synchronized (SearchResultSet.class) {
            // The handler list is static, built once for all instances under the class lock; the
            // first construction reads the configuration and later ones reuse the list.
            if (s_customAttributeDataHandlers == null) {
                s_customAttributeDataHandlers = new ArrayList<ICustomAttributeDataHandler>();

                Context context = new Context();

                IConfigElement dataHandlerElement = ConfigService.getConfigLookup().lookupElement(
                        "application.custom_attribute_data_handlers", //$NON-NLS-1$
                        context);
                if (dataHandlerElement != null) {
                    Iterator values = dataHandlerElement.getChildElements("custom_attribute_data_handler"); //$NON-NLS-1$
                    while (values.hasNext()) {
                        IConfigElement className = (IConfigElement) values.next();
                        String classNameStr = className.getValue();

                        try {
                            // Each configured class needs an accessible no-argument constructor;
                            // any configuration error surfaces as a WrapperRuntimeException from
                            // the constructor of this class.
                            Object handler = Class.forName(classNameStr).newInstance();
                            if (handler instanceof ICustomAttributeDataHandler)
                                s_customAttributeDataHandlers.add((ICustomAttributeDataHandler) handler);
                            else {
                                throw new WrapperRuntimeException(
                                        "Custom attribute data handler class does not implement com.seldevia.web.form.control.databound.ICustomAttributeDataHandler: " //$NON-NLS-1$
                                                + classNameStr);
                            }
                        } catch (ClassNotFoundException e) {
                            throw new WrapperRuntimeException(
                                    "Custom attribute data handler class not found exception: " + classNameStr, e); //$NON-NLS-1$
                        } catch (InstantiationException e) {
                            throw new WrapperRuntimeException(
                                    "Custom attribute data handler instantiation error exception: " + classNameStr, e); //$NON-NLS-1$
                        } catch (IllegalAccessException e) {
                            throw new WrapperRuntimeException(
                                    "Custom attribute data handler illegal access exception: " + classNameStr, e); //$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }

    protected void setResultsSet(IDfResultsSet resultsSet) {
        m_modifiableResList.setResultsSet(resultsSet);
    }

    /**
     * The list is static, so a handler added here applies to every instance.
     */
    void addCustomAttributeHandler(ICustomAttributeDataHandler oHandler) {
        s_customAttributeDataHandlers.add(oHandler);
    }

    /**
     * cloneCustAttrForTracking
     * We will track custom attributes by their object type. For this we add a copy
     * of the array m_arrCustAttr to keep track  for all object types
     *
     */
    private void cloneCustAttrForTracking() {
        // Tracking entries are blanked once their type is resolved; the copy keeps
        // m_arrCustomAttrs intact.
        m_arrTrackCustAttrTypes = new String[m_arrCustomAttrs.length];
        System.arraycopy(m_arrCustomAttrs, 0, m_arrTrackCustAttrTypes, 0, m_arrCustomAttrs.length);
    }

    /**
     * References are dropped for release; getObject(int), getColumnType and the metadata
     * dereference these fields, so the set must no longer be read afterwards.
     */
    public void onExit() {
        m_searchInfo = null;
        m_hashAttributeTypes = null;
        m_arrAttributeNames = null;
        m_resultSetMetaData = null;
    }

/*---------------------------------------------------------------------------*/
    /*                                                                           */
    /*                       Utility classes                                     */
    /*                                                                           */
    /*---------------------------------------------------------------------------*/

    /**
     * Comparator used to sort the results by the value of one attribute.
     */
    private class ResultComparator implements Comparator, IDataboundParams {
        // Host the comparator so that we don't need to instantiate it continuously..
        private transient Collator m_collator;

        // The name of the attribute on which the sorting is applied.
        private String m_strSortBy;

        // The sort direction (1 is descending).
        private int m_iSortDirection = 0;

        //The mode of sorting
        private int m_iSortMode = 1;

        /**
         * Constructs an instance of the ResultComparator class, specifying
         * the attribute by which to sort.
         * @param sortBy Attribute to compare
         * @param direction Sort direction (1 for descending)
         * @param mode Sort mode (0 and 1 compare text, 0 case-sensitively; 2 compares numbers)
         */
        ResultComparator(String sortBy, int direction, int mode) {
            // Collator strength decides what counts as equal: TERTIARY for mode 0 keeps case
            // differences, SECONDARY for other modes ignores case but keeps accents.
            m_collator = Collator.getInstance(LocaleService.getLocale());
            if (mode == 0) {
                m_collator.setStrength(Collator.TERTIARY);
            } else {
                m_collator.setStrength(Collator.SECONDARY);
            }
            m_strSortBy = sortBy;
            m_iSortDirection = direction;
            m_iSortMode = mode;
        }

        /**
         * Compares its two arguments for order. Returns a negative integer,
         * zero, or a positive integer as the first argument is less than, equal
         * to, or greater than the second.
         *
         * @param   left the first object to be compared.
         * @param   right the second object to be compared.
         * @return  a negative integer, zero, or a positive integer as the
         * 	       first argument is less than, equal to, or greater than the
         *	       second.
         */
        public int compare(Object left, Object right) {
            // 1. Format objects
            // 2. Make transformation to data field
            // 3. Compare those to get the correct order
            //
            Object formatedLeft = formatObject(left, m_strSortBy);

            Object formatedRight = formatObject(right, m_strSortBy);

            // Values go through the same formatting as getDataField, so a date compares as its
            // millisecond count and NULL_VALUE as "".
            String lhs = transformToDataFieldValue(formatedLeft);

            String rhs = transformToDataFieldValue(formatedRight);

            int result = 0;

            switch (m_iSortMode) {
                case 0:
                case 1:
                //normalize data before compare
                    final String leftValue = lhs != null ? lhs : "";
                    final String rightValue = rhs != null ? rhs : "";
                    result = m_collator.compare(leftValue, rightValue);
                    break;
                case 2:
                    // Numeric comparison; an empty value counts as 0
                    double temp1 = 0;
                    // An empty or missing value sorts as 0 in numeric mode.
                    if (lhs != null && lhs.length() > 0) {
                        // lhs can contain multiple values separated by ',', only the first one will be used.
                        final int commaPos = lhs.indexOf(',');
                        // Only the text before the first comma is parsed, e.g. "1000,2000,"
                        // compares as 1000. Text that is not a number makes parseDouble throw
                        // NumberFormatException.
                        temp1 = Double.parseDouble((commaPos == -1) ? lhs : lhs.substring(0, commaPos));
                    }

                    double temp2 = 0;
                    if (rhs != null && rhs.length() > 0) {
                        // rhs can contain multiple values separated by ',', only the first one will be used.
                        final int commaPos = rhs.indexOf(',');
                        temp2 = Double.parseDouble((commaPos == -1) ? rhs : rhs.substring(0, commaPos));
                    }

                    result = (temp1 < temp2 ? -1 : (temp1 > temp2 ? 1 : 0));
                // Mode 2 falls through into the empty default; any mode other than 0, 1 or 2
                // leaves every pair equal.
                default:
            }
            //reverse the sort order if it's the descending order
            return (m_iSortDirection == 1) ? -result : result;
        }
    }

    /**
     * A view object that the {@link ICustomAttributeDataHandler ICustomAttributeDataHandlers} use to
     * contribute custom attribute values to the result set.
     */
    private class CustomAttributeRecordSetView implements ICustomAttributeRecordSet {
        private List<Result> m_listResults;
        private String[] m_arrResultsAttrNames;

        public CustomAttributeRecordSetView(List<Result> listResults, String[] arrResultAttrNames) {
            m_listResults = listResults;
            m_arrResultsAttrNames = arrResultAttrNames;
        }

        public int getCount() {
            return m_listResults.size();
        }

        public String[] getAttributeNames() {
            return m_arrResultsAttrNames;
        }

        public String[] getCustomAttributeNames() {
            // The live array of this set is returned, not a copy.
            return m_arrCustomAttrs;
        }

        public String[] getRowTypes() {
            int numRows = getCount();
            Set rTypeSet = new HashSet(7);

            for (int rowPos = 0; rowPos < numRows; rowPos++)
                rTypeSet.add(getResultObjectType(rowPos));

            String rTypeList[] = new String[rTypeSet.size()];

            rTypeSet.toArray(rTypeList);

            return rTypeList;
        }

        private String getResultObjectType(int rowindex) {
            String objectType;
            Object objTypeObj = getObject(m_listResults.get(rowindex), "r_object_type");
            // r_object_type is used when it is a String; otherwise the type is derived from
            // r_object_id, and a row with neither throws IllegalStateException.
            if ((objTypeObj != null) && (objTypeObj instanceof String))
                objectType = objTypeObj.toString();
            else {
                objTypeObj = getObject(m_listResults.get(rowindex), "r_object_id");
                if (objTypeObj != null && (objTypeObj instanceof String)) {
                    //use TypeUtil which handle all type of object id
                    objectType = TypeUtil.getObjectType((String) objTypeObj);
                } else
                    throw new IllegalStateException("Could not retrieve object id"); //$NON-NLS-1$
            }
            return objectType;
        }

        public String[] getAttributeValues(String attName) {
            if (null == attName)
                throw new IllegalArgumentException("null custom attribute name"); //$NON-NLS-1$

            int rowCount = getCount();
            String[] attValues = new String[rowCount];

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                // Values come from the private getObject(Result, String), which never fetches; a
                // handler sees only values already on the result, and null where there is none.
                Object oVal = getObject(m_listResults.get(rowIndex), attName);
                if (null != oVal)
                    attValues[rowIndex] = oVal.toString();
            }

            return attValues;
        }

        /**
         * Gets row position of records of a particular
         * type
         * @param assignedType, R_OBJECT_TYPE
         * @return  [] int an array of row-index of records with the specified type.  The array could be empty
         */
        public int[] getRowsOfType(String assignedType) {
            int rowCount = getCount();

            int[] temp = new int[rowCount];
            int rowref = 0;

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                String tempCT = getResultObjectType(rowIndex);
                if (tempCT.equals(assignedType)) {
                    temp[rowref] = rowIndex;
                    rowref++;
                }
            }

            // Matching indices are copied into an array of exact size, so no match gives an empty
            // array.
            int resultRows[] = new int[rowref];

            if (rowref > 0)
                System.arraycopy(temp, 0, resultRows, 0, rowref);

            return resultRows;
        }

        /**
         * Returns rows(s) based on columnName and columnValue for the case when this method is called from CustomAttributeDataHandler.getData()
         *
         * @param     String      columnName
         * @param    String       columnValue
         * @return  int []        containing the index values of the rows matched by the filter.  The array could be empty.
         */

        public int[] getRows(String columnName, String columnValue) {
            return getRows(new String[] { columnName }, new String[] { columnValue });

        }

        /**
         * Returns rows(s) based on columnName and columnValue for the case when this method is called from CustomAttributeDataHandler.getData()
         *
         * @param     String[]      columnNames
         * @param    String[]       columnValues
         * @return    int []        containing the index values of the rows matched by the filter.  The array could be empty.
         */
        public int[] getRows(String[] colNames, String[] colValues) {

            int rowTotal = getCount();
            int rowrefs[] = new int[rowTotal];
            int rowCount = 0;

            int count;
            boolean match;
            Object oVal;

            for (int rowIndex = 0; rowIndex < rowTotal; rowIndex++) {
                count = 0;
                match = true;

                // colValues must be at least as long as colNames; a row matches only when every
                // listed column matches.
                while (match && (count < colNames.length)) {
                    String value = null;
                    oVal = getObject(m_listResults.get(rowIndex), colNames[count]);
                    if (null != oVal)
                        value = oVal.toString();

                    // A null value matches only a null filter value; otherwise values must be
                    // equal as strings.
                    if (((value == null) && (colValues[count] != null)) || ((value != null) && (colValues[count] == null))
                            || ((value != null) && (colValues[count] != null) && (value.equals(colValues[count]) == false))) {
                        match = false;
                    }
                    count++;
                }

                if (match) {
                    rowrefs[rowCount] = rowIndex;
                    rowCount++;
                }
            }

            int results[] = new int[rowCount];
            if (rowCount > 0)
                System.arraycopy(rowrefs, 0, results, 0, rowCount);
            return results;
        }

        /**
         * Returns row(s) based on columnName and columnValue for the case when this method is called from CustomAttributeDataHandler.getData()
         *
         * @param     String      columnName
         * @param    String       columnValue
         * @return  int        for the row matched by the filter.  The row number would be -1 if no row is matched.
         */

        public int getRow(String columnName, String columnValue) {

            if (null == columnName)
                throw new IllegalArgumentException("null custom attribute name"); //$NON-NLS-1$

            int theRow = -1;
            int rowCount = getCount();

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                String value = null;
                Object oVal = getObject(m_listResults.get(rowIndex), columnName);
                if (null != oVal)
                    value = oVal.toString();

                // Returns the first matching row or -1; a null value matches only a null
                // columnValue.
                if (((value == null) && (columnValue == null)) || ((value != null) && (columnValue != null) && (columnValue.equals(value)))) {
                    theRow = rowIndex;
                    break;
                }
            }

            return theRow;
        }

        /**
         * Returns row(s) based on columnName and columnValue for the case when this method is called from CustomAttributeDataHandler.getData()
         *
         * @param     String[]      columnNames
         * @param    String[]       columnValues
         * @return    int        for the row matched by the filter.  The row number would be -1 if no row is matched.
         */
        public int getRow(String[] colNames, String[] colValues) {
            int rowCount = getCount();
            int theRow = -1;

            int index;
            boolean match;
            Object oVal;

            for (int rowPos = 0; rowPos < rowCount; rowPos++) {
                index = 0;
                match = true;

                while (match && (index < colNames.length)) {
                    String value = null;
                    oVal = getObject(m_listResults.get(rowPos), colNames[index]);
                    if (null != oVal)
                        value = oVal.toString();

                    if (((value == null) && (colValues[index] != null)) || ((value != null) && (colValues[index] == null))
                            || ((value != null) && (colValues[index] != null) && (value.equals(colValues[index]) == false))) {
                        match = false;
                    }
                    index++;
                }

                if (match) {
                    theRow = rowPos;
                    break;
                }

            }

            return theRow;

        }

        public String getAttributeValue(int rowIndex, String attName) {
            String rowValue = null;

            Object oVal = getObject(m_listResults.get(rowIndex), attName);
            if (null != oVal)
                rowValue = oVal.toString();
            return rowValue;
        }

        /**
         *@param rowIndex        the index of the desired row
         *@param attName        name of  the desired attribute
         *@param attValue       the value to set
         */

        public void setCustomAttributeValue(int rowIndex, String attName, String attValue) {
            // A null value is stored as NULL_VALUE so the attribute reads as fetched-but-empty and
            // is not requested again.
            Object ozValue = attValue;
            if (ozValue == null) {
                ozValue = Result.NULL_VALUE;
            }
            m_listResults.get(rowIndex).setAttribute(attName, ozValue);

        }

    }

    private class CustomAttributePageSetHandler {

        private List<Result> m_listEntries = new ArrayList<Result>();
        private Map<String, List<Result>> m_ListEntriesByDocbase = new HashMap<String, List<Result>>();

        private String[] m_arrResultsAttrNames;

        public CustomAttributePageSetHandler(List<Result> pageSet) {
            // Without configured handlers no entries are tracked, so doRequestData has nothing to
            // fill.
            if (s_customAttributeDataHandlers.size() > 0)
                setEntries(pageSet); //only keep track if actually required to do so
        }

        /**
         * Each handler runs once per docbase with that docbase set as current, and only for the
         * results whose source is that docbase.
         */
        public void doRequestData() {

            for (ICustomAttributeDataHandler handler : s_customAttributeDataHandlers) {
                boolean requiredFound = true;
                // Check to see if dependent attributes to this handler are fetched
                final String[] sRequiredAttrNames = handler.getRequiredAttributes();
                // A handler is skipped unless every attribute it requires is one of the columns; a
                // null requirement list always qualifies it.
                if (sRequiredAttrNames != null) {
                    for (String attrName : sRequiredAttrNames) {
                        if (!m_arrAttributeNames.contains(attrName)) {
                            requiredFound = false;
                            break;
                        }
                    }
                }

                if (requiredFound) {
                    for (String docbaseName : m_ListEntriesByDocbase.keySet()) {
                        // The handler is called per docbase, with that docbase set as current.
                        String curDocbaseName = SessionManagerHttpBinding.getCurrentDocbase();

                        try {
                            // Results of a docbase without a connection are skipped for this
                            // handler and later get NULL_VALUE for their custom attributes.
                            if (SessionManagerHttpBinding.isConnectedToDocbase(docbaseName)) {
                                //switch to the appropriate docbase
                                //to transparently facilitate getting the results
                                //irrespective of source repo.
                                SessionManagerHttpBinding.setCurrentDocbase(docbaseName);
                                List<Result> subList = m_ListEntriesByDocbase.get(docbaseName);
                                handler.getData(m_customAttrOwnerComponent.getDfSession(), new CustomAttributeRecordSetView(subList,
                                        getBaseResultAttributeNames()));
                            } //else do nothing
                        } finally {
                            //we always want to get back to the original docbase
                            //if we callled setCurrentDocbase() above
                            SessionManagerHttpBinding.setCurrentDocbase(curDocbaseName);
                        }
                    }
                }
            }
            // Every custom attribute a handler did not set becomes NULL_VALUE, which stops
            // getObject(String) from requesting it again.
            if (null != m_listEntries) {
                for (Result result : m_listEntries) {
                    for (int attributeCount = 0; attributeCount < m_arrCustomAttrs.length; attributeCount++) {
                        if (null == result.getAttributeValue(m_arrCustomAttrs[attributeCount])) {
                            result.setAttribute(m_arrCustomAttrs[attributeCount], Result.NULL_VALUE);
                        }
                    }
                }
            }

        }

        /**
         * Returns "" for an index past the tracked entries or a missing value.
         */
        public String getCustomObjectValue(String attName, int objectReference) {
            String retValue = "";
            if (objectReference < m_listEntries.size()) {
                Object oVal = getObject(m_listEntries.get(objectReference), attName);
                if (null != oVal) {
                    retValue = oVal.toString();
                    if (retValue == null) {
                        retValue = "";
                    }
                }
            }
            return retValue;
        }

        public String[] getBaseResultAttributeNames() {
            if (m_arrResultsAttrNames == null) {
                m_arrResultsAttrNames = new String[m_arrInitialAttributeNames.size()];
                m_arrInitialAttributeNames.toArray(m_arrResultsAttrNames);
            }
            // A copy is returned so that a handler cannot change the cached array shared by later
            // handler calls.
            return (String[]) m_arrResultsAttrNames.clone();
        }

        protected void setEntries(List<Result> pageSet) {
            String dbReference;
            List<Result> subList;

            for (Result ozEntry : pageSet) {
                // Only repository results are tracked; others never receive custom attribute
                // values.
                if (ozEntry.isRepositoryObject()) {
                    m_listEntries.add(ozEntry);

                    // For repository results the source name is used as the docbase name, both as
                    // the grouping key and for switching the current docbase.
                    dbReference = ozEntry.getSource();
                    subList = m_ListEntriesByDocbase.get(dbReference);
                    if (null == subList) {
                        // no sublist for this db yet
                        subList = new ArrayList<Result>();
                        m_ListEntriesByDocbase.put(dbReference, subList);
                    }

                    subList.add(ozEntry);
                }
            }
        }

    }

    /**
     * Only the column count, names and types are implemented; every other ResultSetMetaData method
     * throws NotImplementedError.
     */
    private class SearchResultSetMetaData implements ResultSetMetaData {

        /** Constant indicating that the SQL type is a boolean. */
        public static final int	COLUMN_TYPE_BOOLEAN	= 0;
        /** Constant indicating that the SQL type is an integer. */
        public static final int	COLUMN_TYPE_INT		= 1;
        /** Constant indicating that the SQL type is an string. */
        public static final int	COLUMN_TYPE_STRING	= 2;
        /** Constant indicating that the SQL type is an IDfId. */
        public static final int	COLUMN_TYPE_ID		= 3;
        /** Constant indicating that the SQL type is a date. */
        public static final int	COLUMN_TYPE_DATE	= 4;

        /** Constant indicating that the SQL type is a double. */
        public static final int	COLUMN_TYPE_DOUBLE	= 5;

        //implementation of ResultSetMetaData
        /**
         * @return the number of columns
         * @see java.sql.ResultSetMetaData#getColumnCount()
         */
        public int getColumnCount() {
            // Counts custom attributes as well, since they are appended to the same list.
            return (m_arrAttributeNames.size());
        }

        /**
         * @see java.sql.ResultSetMetaData#getCatalogName(int)
         */
        public String getCatalogName(int column) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Gets the designated column's Java datatype.
         *
         * @param columnIndex   column number (1, 2, ...)
         * @return A string containing the column type
         */
        public String getColumnClassName(int columnIndex) {

            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
                * Gets the designated column's number of character.
         *
         * @param columnIndex   column number (1, 2, ...)
         * @return the number of character
                 */

        public int getColumnDisplaySize(int columnIndex) {
            throw new ScrollableResultSet.NotImplementedError();
        }
        /**
         * Gets the suggested column title for use in printouts and
         * displays, if any.
         *
         * @param 	columnIndex column number (1, 2, ...)
         * @return The column label
         */
        public String getColumnLabel(int columnIndex) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * @see ResultSetMetaData#getColumnName
         */
        public String getColumnName(int columnIndex) {
            String name = null;

            if ((columnIndex > 0) && (columnIndex <= m_arrAttributeNames.size())) {
                name = m_arrAttributeNames.get(columnIndex - 1);
            }
            return name;
        }

        /**
         * @see ResultSetMetaData#getColumnType
         */
        public int getColumnType(int columnIndex) {

            return getColumnType(getColumnName(columnIndex));
        }

        /**
         * @see ResultSetMetaData#getColumnType
         */
        public int getColumnType(String attrName) {
            // Names without a recorded type, and null, are reported as strings.
            int type = COLUMN_TYPE_STRING;
            if ((null != attrName) && m_hashAttributeTypes.containsKey(attrName)) {
                type = ((Integer) m_hashAttributeTypes.get(attrName)).intValue();
            }
            return type;
        }

        /**
         * Gets the designated column's table's schema.
         *
         * @param columnIndex   column number (1, 2, ...)
         * @return the schema name
         */
        public String getSchemaName(int columnIndex) {
            throw new ScrollableResultSet.NotImplementedError();

        }
        /**
         * Gets the designated column's number of decimal digits.
         *
         * @param column column number (1, 2, ...)
         * @return precision
         */
        public int getPrecision(int column) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Gets the designated column's number of digits to right of the
         * decimal point.
         *
         * @param column column number (1, 2, ...)
         * @return column scale
         */
        public int getScale(int column) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Gets the column's table name.
         *
         * @param column column number (1, 2, ...)
         * @return name of the table for this column
         */
        public String getTableName(int column) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Gets the designated column's datatype name in the database.
         *
         * @param columnIndex   column number (1, 2, ...)
         * @return A string containing the column type name
         */
        public String getColumnTypeName(int columnIndex) {

            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Indicates whether the designated column is automatically numbered.
         *
         * @param column column number (1, 2, ...)
         * @return true if column is auto incremented
         */
        public boolean isAutoIncrement(int column) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Indicates whether a column's case matters.
         *
         * @param column column number (1, 2, ...)
         * @return true if column is case sensitive
         */
        public boolean isCaseSensitive(int column) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Indicates whether the designated column is a cash value.
         *
         * @param column column number (1, 2, ...)
         * @return true if column is a cash value
         */
        public boolean isCurrency(int column) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Indicates whether a write on the designated column will definitely succeed.
         *
         * @param columnIndex column number (1, 2, ...)
         * @return true if definitely writable
         */
        public boolean isDefinitelyWritable(int columnIndex) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
                * Returns if the value in the designated column in the current row of a ResultSet object
                * can be NULL.
         *
         * @param   columnIndex  column number (1, 2, ...)
         * @return 	one of the following constants indicating the nullability of the column:
         *         ResultSetMetaData.columnNoNulls -> can't be null
         *         ResultSetMetaData.columnNullable -> can be null
         */

        public int isNullable(int columnIndex) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Indicates whether the designated column is definitely not writable.
         *
         * @param column column number (1, 2, ...)
         * @return true if read only
         */
        public boolean isReadOnly(int column) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
                * Indicates whether the designated column can be used in a where clause.
         *
         * @param columnIndex column number (1, 2, ...)
         * @return true if can be used in a WHERE clause
         */

        public boolean isSearchable(int columnIndex) {
            throw new ScrollableResultSet.NotImplementedError();
        }

        /**
         * Indicates whether values in the designated column are signed numbers.
         *
         * @param column column number (1, 2, ...)
         * @return true if signed number
         */
        public boolean isSigned(int column) {
            throw new ScrollableResultSet.NotImplementedError();

        }

        /**
         * Indicates whether it is possible for a write on the designated
         * column to succeed.
         *
         * @param columnIndex column number (1, 2, ...)
         * @return true if writeable
         */
        public boolean isWritable(int columnIndex) {
            throw new ScrollableResultSet.NotImplementedError();
        }

      /**
       * Members that later versions of java.sql.ResultSetMetaData added; this class does not support them.
       */
      public <T> T unwrap(Class<T> iface)
      {
        if (iface.isInstance(this))
          return iface.cast(this);
        throw new UnsupportedOperationException();
      }

      public boolean isWrapperFor(Class<?> iface)
      {
        return iface.isInstance(this);
      }
    }

}
