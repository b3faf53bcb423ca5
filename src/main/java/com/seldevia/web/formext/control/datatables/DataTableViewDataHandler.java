/*
 * Turns the rows of a collaboration data table into a paged cache of string arrays, so the table
 * can be shown through the query-based data handler. initBind runs a table query for the
 * configured column ids and builds the column map, which sets the column count. Only then does it
 * create the ResultCache, which reads the first block of rows. If a sort column is set, it sorts
 * and then positions on the current page. Relation columns (schema types 10 and 11) get no value
 * from the table row; custom attribute handlers fill them later through a view over a range of
 * cached rows. getDataField starts that fill lazily, one block at a time. Sorting on a relation
 * column caches every row and sorts in memory, while any other sort queries the table again with
 * an order-by.
 */
package com.seldevia.web.formext.control.datatables;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfTime;
import com.seldevia.services.collaboration.DueDate;
import com.seldevia.services.collaboration.IDataTable;
import com.seldevia.services.collaboration.IDataTableColumn;
import com.seldevia.services.collaboration.IDataTableQuery;
import com.seldevia.services.collaboration.IDataTableResults;
import com.seldevia.services.collaboration.IDataTableRow;
import com.seldevia.services.collaboration.IDataTableSchema;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.services.richtext.IRichTextFilter;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Trace;
import com.seldevia.web.form.control.databound.DFCQueryDataHandler;
import com.seldevia.web.form.control.databound.DataBoundException;
import com.seldevia.web.form.control.databound.ICustomAttributeDataHandler;
import com.seldevia.web.form.control.databound.ICustomAttributeRecordSet;
import com.seldevia.web.form.control.databound.QueryDataHandler;
import com.seldevia.web.form.control.databound.QuickSort;
import com.seldevia.web.formext.docbase.DFCQueryCustomAttributeDataHandler;
import com.seldevia.web.util.RichTextService;

import java.io.Serializable;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DataTableViewDataHandler extends QueryDataHandler
{
    /**
     * Written into relation cells that no custom handler filled, and into null dates. A filled
     * cell is therefore never null, so getDataField does not fetch the same block again.
     */
    private static final String NULL_VALUE = "";
    /**
     * Extra key in m_hashColumns that points at the index of a topic status column. A custom
     * handler that lists this name as a required attribute then passes the filter in
     * getCustomAttrDataHandlers.
     */
    private static final String TOPIC_STATUS_ATTRIBUTE = "topic_status";
    private static final String ATTACHMENT_STATUS_ATTRIBUTE = "attachment";
    private IDataTableSchema m_Schema = null;
    private IDataTable m_datatable = null;
    private String[] m_columnNames = null;
    /**
     * Built lazily from the system handlers and filtered against m_hashColumns. createColumnMap
     * sets it back to null when it finds a relation column, so the filter runs again on the new
     * map.
     */
    private transient List<ICustomAttributeDataHandler> m_customAttrDataHandlers;
    /**
     * Names of the columns whose schema type is 10 or 11. createColumnMap replaces the whole list
     * on each call, so calling it again adds no duplicates.
     */
    private List<String> m_relationAttrNames = new ArrayList(2);
    protected IDataTableResults m_dataTableResults = null;
    /**
     * Size given to cacheNextBlock to mean no limit: it reads until the results report no further
     * row.
     */
    protected final int CACHE_ALL = -1;

    /**
     * The schema is read once here and used later by createColumnMap and getData; a DfException
     * becomes an unchecked WrapperRuntimeException.
     */
    public DataTableViewDataHandler(String[] columnNames, IDataTable adt)
    {
        super(null, null);
        m_datatable = adt;
        try
        {
            m_Schema = adt.getSchema();
        } catch(DfException ex) {
              throw new WrapperRuntimeException(ex);
        }
        setColumnNames(columnNames);
    }

    /**
     * Only replaces the array. The column map and the cached rows are not rebuilt here; they
     * change when initBind next builds a new cache.
     */
    public void setColumnNames(String[] columnNames)
    {
        m_columnNames = columnNames;
    }

    public void initBind()
    throws DataBoundException
    {
        try
        {
            // The cache is rebuilt only on the first bind or after a refresh; otherwise the cached
            // rows are reused.
            if (m_cache == null || m_bRefresh)
            {
                try
                {
                    if (m_datatable == null || m_columnNames == null ||
                        m_columnNames.length == 0)
                    {
                        throw new DataBoundException(
                            "DataTableViewDataHandler::initBind() DataTable " +
                            "Or Columns have not been set!");
                    }
                    // The order matters: createColumnMap sets m_iColumnCount, which the
                    // ResultCache constructor needs when it caches the first block from
                    // m_dataTableResults.
                    queryDataTableRows(null, 0);
                    createColumnMap();
                    // A refresh keeps the page the user was on; a first bind starts on page 0.
                    if (!m_bRefresh)
                        m_iCurrentPage = 0;
                    m_cache = new ResultCache();
                }
                catch (Exception e)
                {
                    // Any failure, including a WrapperRuntimeException from the query or the
                    // schema, is reported as a DataBoundException after clearResults.
                    clearResults();
                    throw new DataBoundException(
                            "DataTableViewDataHandler::initBind() Error " +
                            "executing query: " + e.getMessage(), e);
                }
             }

            // A rebuilt cache holds rows in unsorted query order, so the sort is applied again
            // after a refresh.
            if (!m_bSorted || m_bRefresh)
            {
                if (m_strSortColumnName != null)
                {
                    // m_hashColumns holds 1-based indexes. An unknown sort column name skips the
                    // sort, but paging is still reset and the data is marked sorted.
                    Integer colindex = (Integer)m_hashColumns.get(m_strSortColumnName);
                    if (colindex != null)
                        m_cache.sort(colindex.intValue(), m_iSortDir, m_iSortMode);
                    resetPaging();
                    m_bSorted = true;
                }
            }

            // The page number the cache returns replaces the requested one.
            m_iCurrentPage = m_cache.setPage(m_iCurrentPage);
            m_iRowCounter = 0;
            nextRow();
       }
       finally
       {
           // Runs even when binding fails, so a failed refresh is not repeated on the next call.
           m_bRefresh = false;
       }
    }

    /**
     * Besides the inherited cleanup, the table results are closed and set to null. cacheNextBlock
     * treats a null there as the sign to query again.
     */
    protected void closeResultSet()
    {
        super.closeResultSet();
        if (m_dataTableResults != null)
        {
            try
            {
                m_dataTableResults.close();
                m_dataTableResults = null;
            }
            catch (DfException dfex)
            {
                throw new WrapperRuntimeException(dfex);
            }

        }
     }


    /**
     * Maps each column name to its 1-based position and records its schema type. Example:
     * {"Title", "Status"}, where Status has type 10, gives Title→1, Status→2, topic_status→2, and
     * relation names [Status].
     */
    protected void createColumnMap()
        throws DataBoundException
    {
        m_iColumnCount = m_columnNames.length;


        if(m_iColumnCount < 1)
        {
            throw new DataBoundException(
                "DataTableViewDataHandler: no column names provided");
        }

        m_columnTypes = new int[m_iColumnCount];
        m_hashColumns = new HashMap(17, 1.0F);

        m_relationAttrNames = new ArrayList();
        for(int j = 1; j <= m_iColumnCount; j++)
        {
            m_hashColumns.put(m_columnNames[j-1], j);
            String attributeName = m_columnNames[j-1];

            //examine which attributes are of type "relation"
            int type = 2;
            try
            {
                // A column missing from the schema keeps type 2, and getData then reads it as raw
                // row data.
                if(m_Schema.getColumn(attributeName) != null)
                    type = m_Schema.getColumn(attributeName).getType() ;
                switch(type )
                {
                    case 10 : // topic status
                        m_hashColumns.put(TOPIC_STATUS_ATTRIBUTE,j);
                        m_relationAttrNames.add(attributeName);
                        // The handler list was filtered against the old map, so it is dropped and
                        // built again on next use.
                        m_customAttrDataHandlers = null;
                        break;
                    case 11 : // attachment
                        m_hashColumns.put(ATTACHMENT_STATUS_ATTRIBUTE,j);
                        m_relationAttrNames.add(attributeName);
                        m_customAttrDataHandlers = null;
                        break;
                }
            } catch (DfException ex) {
                  throw new WrapperRuntimeException(ex);
            }
            m_columnTypes[j-1] = type;
        }
    }

    /**
     * A non-zero sortDir sorts descending. A null colName runs the query unordered, and sortDir is
     * then ignored. The new results replace m_dataTableResults.
     */
    private void queryDataTableRows(String colName, int sortDir)
    {
        try
        {
            IDataTableQuery newQuery = m_datatable.newQuery();
            newQuery.setColumnIds(m_columnNames);
            if (colName != null)
            {
                if (sortDir != 0)
                    newQuery.setOrderBy(colName + " " + "DESC");
                else
                    newQuery.setOrderBy(colName);
                // Ordered text is compared with a collator for the current UI locale.
                newQuery.setCollator(Collator.getInstance(LocaleService.getLocale()));
             }
            // The data table object must also be an IDfSysObject, because the session comes from
            // it.
            m_dataTableResults = newQuery.execute(((IDfSysObject)m_datatable).getSession());
         }catch (DfException e) {
             throw new WrapperRuntimeException(e);
        }
    }

    /**
     * For a relation column, a null from the cache means its values were not fetched yet. The
     * block from the cursor is filled and the cell is read again. Any other null is returned as it
     * is.
     */
    public String getDataField( String columnName )
        throws DataBoundException
    {
        String sField = super.getDataField( columnName );
        if( sField == null && m_relationAttrNames.contains(columnName))
        {
            getNextBlockRelationAttributeValues();
            sField = super.getDataField( columnName );
        }
        return sField;
    }


    /**
     * Uses the filtered handler list, which must be built after createColumnMap because it checks
     * names against m_hashColumns.
     */
    private void getRelationAttributeValues(int nStartRow,int nEndRow)
        throws DataBoundException
    {
        List dataHandlers = getCustomAttrDataHandlers();
        getRelationAttributeValues(nStartRow, nEndRow, dataHandlers);
    }
    /**
     * Each handler gets the data table's session and a view over rows [nStartRow, nEndRow) of the
     * main cache, and writes its values through that view.
     */
    private void getRelationAttributeValues(int nStartRow,int nEndRow,List dataHandlers)
        throws DataBoundException
    {
        ResultCache mainRS =  (ResultCache)m_cache;
        CustomAttributeRecordSetView crsv = new CustomAttributeRecordSetView(mainRS,nStartRow,nEndRow);
        Iterator it = dataHandlers.iterator();
        while (it.hasNext())
        {
            ICustomAttributeDataHandler cadh = (ICustomAttributeDataHandler) it.next();
            cadh.getData(((IDfSysObject)m_datatable).getSession(), crsv);
        }

        //make sure that all relation attributes are set to some value
        for(int i=nStartRow;i<nEndRow;i++)
        {
            String[] sARow = m_cache.getRow(i);
            Iterator itRel = m_relationAttrNames.iterator();
            while(itRel.hasNext())
            {
                String sRelationAttr = (String)itRel.next();
                Integer colindex = (Integer)m_hashColumns.get(sRelationAttr);
                // colindex is 1-based, hence the -1. Cells a handler already set are left
                // unchanged.
                if(sARow[colindex.intValue()-1] == null)
                    sARow[colindex.intValue()-1] = NULL_VALUE;
            }
        }
    }

    /**
     * Fills relation values from the cursor up to one cache size, stopping at the end of the
     * cache. Example: cursor 40, cache size 25, 50 rows cached gives the range [40, 50).
     */
    private void getNextBlockRelationAttributeValues()
        throws DataBoundException
    {
        int cursor = m_cache.getCursor();
        getRelationAttributeValues(cursor,((cursor + m_iCacheSize)< m_cache.getSize() ? (cursor + m_iCacheSize) : m_cache.getSize() ));
    }


    /**
     * System handlers are kept only if they are not DFCQueryCustomAttributeDataHandler instances
     * and each of their required attributes is a key in m_hashColumns. A null required list counts
     * as met.
     */
    private List getCustomAttrDataHandlers()
    {
        if (m_customAttrDataHandlers == null)
        {
            List dataHandlers = DFCQueryDataHandler.getSystemCustomAttrDataHandlers();
            m_customAttrDataHandlers = new ArrayList();
            Iterator it = dataHandlers.iterator();
            while (it.hasNext())
            {
                ICustomAttributeDataHandler cadh = (ICustomAttributeDataHandler) it.next();
                if (cadh instanceof DFCQueryCustomAttributeDataHandler)
                    continue;

                String[] requiredAttrs = cadh.getRequiredAttributes();
                boolean bIncludeAttributes = true;
                for (int i = 0; requiredAttrs != null && i < requiredAttrs.length; i++)
                {
                    if (m_hashColumns.get(requiredAttrs[i]) == null)
                    {
                        bIncludeAttributes = false;
                        break;
                    }
                }
                if (bIncludeAttributes)
                    m_customAttrDataHandlers.add(cadh);
            }
        }
        return m_customAttrDataHandlers;
    }


    /**
     * class CustomAttributeRecordSetView
     * The CustomAttributeRecordSetView operates on the main ResultCache;
     * custom data handlers operate on this view instead of a 'pulled' in dataset
     */
    private class CustomAttributeRecordSetView implements ICustomAttributeRecordSet {

        private ResultCache m_mainResultCache = null;
        private int m_startRowIndex = -1;
        private int m_endRowIndex = -1;

        /**
         * Row indexes are absolute positions in the main cache, with the end row excluded; the
         * view copies no rows.
         */
        public CustomAttributeRecordSetView(ResultCache rsMain,int startRow,int endRow)
        {
            m_mainResultCache = rsMain;
            m_startRowIndex = startRow;
            m_endRowIndex = endRow;
        }

        /**This methods gets the count (i.e. the number of rows) of this
         * ICustomAttributeRecordSet. */
        public int getCount(){
         // Example: start 40 and end 50 give 10 rows.
         return m_endRowIndex - m_startRowIndex;

        }

        /** This method returns a array of Strings that correspond to the
         *  column names of this view.
         *  @return String[]
         * */
        public String[] getAttributeNames(){
         // Returns the handler's own column name array, not a copy.
         return m_columnNames;
        }

        /** This method returns a array of Strings that correspond to the names
         * of the relation attributes.
         * @return String[]
         * */
        public String[] getCustomAttributeNames(){
             String[] astrCustomAttributeNames= new String[m_relationAttrNames.size()];
             m_relationAttrNames.toArray(astrCustomAttributeNames);
             return astrCustomAttributeNames;


        }

        /**This method returns a array of Strings that correspond to the values
         *  of the specified attribute for all the rows in
         *  this CustomAttributeRecordSet.
         * @param attributeName the name of the attribute
         * @return String[]
         * */
        public String[] getAttributeValues(String attributeName) {

            if (attributeName == null)
                return new String[0];

            // in case the specified attribute name can not be mapped to a column index
            // the value -1 is used and all returned values are null
            int iColumnIndex = -1;
            Integer columnIDX = (Integer)m_hashColumns.get(attributeName);
            if(columnIDX != null)
                iColumnIndex = columnIDX.intValue() -1 ;
            String[] attrValues = new String[getCount()];
            for(int i=m_startRowIndex;i<m_endRowIndex;i++)
            {
                String theValue = null;
                if(iColumnIndex != -1)
                 theValue = m_mainResultCache.getRow(i)[iColumnIndex];
                // The result is indexed relative to the view, so cache row 42 in a view that
                // starts at 40 goes to slot 2.
                attrValues[i-m_startRowIndex] = theValue;
            }

            return attrValues;
        }

        /**
         * Not supported.
         * */
        public String[] getRowTypes() {

            throw new UnsupportedOperationException();

        }

        /**
         * Not supported.
         * */
        public int[] getRowsOfType(String strRowType){

          throw new UnsupportedOperationException();

        }

        /**
         * This method returns an array of integer-row indeces that correspond to
         * the indeces of all the rows, specified trough the given attribute and
         * its value.
         * @param strAttribute the attribute name
         * @param strValue the value for the given attribute that has to be fulfilled
         * @return array of row indeces that contain the specified value
         *         at the given attribute-name.
         * */
        public int[] getRows(String strAttribute,String strValue) {

          return getRows(new String[]{strAttribute}, new String[]{strValue});
        }
        /**
         * This method returns an array of integer-row indeces that correspond to
         * the indeces of all the rows, specified trough given attributes and
         * their values.
         * @param strAttributes the attribute names
         * @param strValues the values for the given attributes that have to be fulfilled
         * @return array of row indeces that contain the specified values
         *         at the given attribute-names.
         * */
        public int[] getRows(String[] strAttributes,String[] strValues)
        {
            List rowsIndex=new ArrayList(getCount());

            // Every attribute name must be in the column map, and strValues must not be longer
            // than strAttributes.
            int[] iIndexes=new int[strAttributes.length];
            for (int i=0;i<iIndexes.length;i++)
            {
                iIndexes[i]=((Integer)m_hashColumns.get(strAttributes[i])).intValue()-1;
            }

            for (int i = m_startRowIndex; i < m_endRowIndex; i++)
            {
                boolean bValidated=true;
                String[] sARow = m_mainResultCache.getRow(i);

                for(int k=0;k<strValues.length;k++)
                {
                // Each value in strValues must be non-null. A null cell never matches, because
                // equals is called on the requested value.
                if(!strValues[k].equals(sARow[iIndexes[k]]))
                {
                  bValidated=false;
                  break;
                }
                }
                if(bValidated)
                {
                  // Indexes are absolute cache row numbers, not positions within the view.
                  rowsIndex.add(Integer.valueOf(i));
                }
            }
            int[] result=new int[rowsIndex.size()];
            for (int i=0;i<result.length;i++)
            {
                result[i]=((Integer)rowsIndex.get(i)).intValue();

            }
            return result;
        }


        /**
         * returns the first row number at which the specified attribute has
         * the given value, or -1 if there is none.
         * @param strAttribute the name of the attribute
         * @param strValue the value to look for
         * @return int the row index
         * */
        public int getRow(String strAttribute,String strValue) {


            String strSingleValue=null;
            int rowsIndex=-1;

            // The attribute must be in the column map. Null cells are skipped, and a null strValue
            // never matches.
            Integer columnIdx = (Integer)m_hashColumns.get(strAttribute);
            int iIndex=columnIdx.intValue()-1;

            for (int i = m_startRowIndex; i < m_endRowIndex; i++)
            {
                boolean bValidated=false;
                String[] sARow = m_mainResultCache.getRow(i);

                strSingleValue=sARow[iIndex];
                if(strSingleValue !=null)
                {
                  bValidated=strSingleValue.equals(strValue);
                }
                if(bValidated)
                {
                  rowsIndex=i;
                  break;
                }
            }
            return rowsIndex;
        }

        /**
         * Not supported.
         * */
        public int getRow(String[] strAttribute,String[] strValue) {

           throw new UnsupportedOperationException();

        }


        /**returns the attributes values
          * @param rowIndex   the index of the row for which the attributes should be
         *                    returned (zero-based)
         * @param strAttribute the name of the attribute
         * @return String
         */
        public String getAttributeValue(int rowIndex,String strAttribute) {

            Integer columnIdx = (Integer)(m_hashColumns.get(strAttribute));
            // rowIndex is an absolute cache row number, the same numbering getRows and getRow
            // return.
            return  m_mainResultCache.getRow(rowIndex)[columnIdx.intValue()-1];
        }

        public void setCustomAttributeValue(int rowIndex,String strAttributeName,String strValue) {

            Integer columnIdx = (Integer)(m_hashColumns.get(strAttributeName));
            // Writes straight into the cached row array, so the value is at once visible to
            // getDataField and the relation fill.
            m_mainResultCache.getRow(rowIndex)[columnIdx.intValue()-1] = strValue;
        }
    }


    protected class ResultCache extends QueryDataHandler.ResultCache implements Serializable
    {
        /**
         * With no open results the cache stays empty. Otherwise the first next() moves onto row 0,
         * which cacheNextBlock expects to be the current row.
         */
        public ResultCache() throws DataBoundException {
            super();

            if (m_dataTableResults == null)
                       return;

            m_results = new ArrayList(m_iCacheSize);
            try
            {
                if (m_dataTableResults.next())
                    cacheNextBlock(m_iCacheSize);
                else
                {
                    m_bIsEmpty = true;
                    // An empty result is flagged and closed at once, so cacheNextBlock returns
                    // without reading.
                    closeResultSet();
                 }
            }
            catch (DfException e)
            {
                closeResultSet();
                throw new DataBoundException("DataTableViewDataHandler::ResultCache() " + e.getMessage(), e);
            }
            resetCursor();

        }

        /**
         * Converts one cell to the string stored in the cache. Columns missing from the schema are
         * read raw. Types 10, 11 and any other unlisted types yield null, which the relation fill
         * later replaces.
         */
        private String getData(IDataTableRow row, String sColName)
        {
            try{
                if ( m_Schema.getColumn(sColName) == null)
                    return row.getRowData().getString(sColName);

                String theValue = null;
                IDataTableColumn dtColumn = m_Schema.getColumn(sColName);
                switch(dtColumn.getType()){
                    case 0: // plain text
                        theValue = row.getPlainText(sColName);
                         break;
                     case 1: // rich text
                         theValue = getRichText(row, sColName);
                         break;
                     case 2: // date
                         IDfTime dateTime = row.getDate(sColName);
                         // A date is stored as epoch milliseconds in text; a null date becomes
                         // NULL_VALUE.
                         if (!dateTime.isNullDate())
                         theValue = String.valueOf(dateTime.getDate().getTime());
                         else
                             theValue = NULL_VALUE;
                         break;
                     case 3: // number
                         theValue = row.  getNumberString(sColName);
                         break;
                     case 4: // auto number
                         theValue = Integer.toString(row.getAutoNumber(sColName));
                         break;
                     case 5: // yes/no
                         theValue = String.valueOf(row.getYesNo(sColName));
                        break;
                    case 6: // traffic light
                        theValue = String.valueOf(row.getTrafficLight(sColName));
                        break;
                    case 7: // choice
                        if (dtColumn.getAllowMultipleChoices() == false)
                            theValue = row.getChoice(sColName);
                        else{
                            String[] values = row.getChoices(sColName);
                            StringBuffer buffer = new StringBuffer();
                            // Several choices are joined with ", ": {"A", "B"} gives "A, B", and a
                            // null array gives "".
                            for (int i = 0; values != null && i < values.length; i++) {
                                if (i > 0)
                                    buffer.append(", ");
                                String thevalue = values[i];
                                buffer.append(thevalue);
                            }
                            theValue = buffer.toString();
                        }
                        break;
                    case 8: // member
                        // return the member or the comma separated members
                        if (dtColumn.getAllowMultipleChoices() == false)
                            theValue = row.getMember(sColName);
                        else{
                            String[] values = row.getMembers(sColName);
                            StringBuffer buffer = new StringBuffer();
                            for (int i = 0; values != null && i < values.length; i++) {
                                if (i > 0)
                                    buffer.append(", ");
                                String thevalue = values[i];
                                buffer.append(thevalue);
                            }
                            theValue = buffer.toString();
                        }
                        break;
                    case 13: // due date
                        DueDate dueDate = row.getDueDate(sColName);
                        IDfTime dtTime = dueDate.getDate();
                        // A set due date gives its epoch milliseconds, with " true" appended when
                        // done; a null due date leaves the cell null.
                        if (!dtTime.isNullDate())
                        {
                            theValue = String.valueOf(dtTime.getDate().getTime());
                            if (dueDate.isDone())
                                theValue += " " + Boolean.TRUE;
                        }
                        break;
                    default:
                        break;
                  }
                return theValue;
            }catch(DfException dfex){
                throw new WrapperRuntimeException(dfex);
             }
        }
        /**
         * Returns the content passed through the output filter. It returns null when the row has
         * no formatted text or when a DfException occurs; that exception is printed, not rethrown.
         */
        private String getRichText(IDataTableRow row, String colName){
            String strRet =null;
            try{
                IRichText richText = row.getFormattedText(colName);
                IRichTextFilter richtextFilter = RichTextService.getInstance().getOutputFilter();
                if (richText != null){
                    strRet = richText.getContent(richtextFilter);
                 }
             }catch(DfException ex){
                 ex.printStackTrace();
             }
             return strRet;
        }

        /**
         * iColumn is 1-based. For a relation column, all rows are cached unordered, their relation
         * values are fetched, and they are sorted in memory by QuickSort. That sort uses the
         * fields m_iSortDir and m_iSortMode, not the iDir and sortMode parameters. Any other
         * column is queried again with an order-by, and only the first block is cached.
         */
        public void sort(int iColumn, int iDir, int sortMode)
        {
            String colName =  m_columnNames[iColumn - 1];
            // Old rows are cleared first so the new query's rows do not mix with them.
            m_results.clear();
            resetCursor();

            if(m_relationAttrNames.contains(colName))
            {
                queryDataTableRows(null, iDir);
            }
            else
                queryDataTableRows(colName, iDir);

            try{
                if (m_dataTableResults.next())
                {
                    if(m_relationAttrNames.contains(colName))
                    {
                        cacheNextBlock(CACHE_ALL);//cacheAll results first
                        getRelationAttributeValues(0, m_results.size());
                        QuickSort quickSorter = new QuickSort(m_results, iColumn-1,
                            m_iSortDir == 0, m_iSortMode);
                        quickSorter.sort();
                    }
                    else cacheNextBlock(m_iCacheSize);
                 }
                 else{
                    m_bIsEmpty = true;
                    closeResultSet();
                  }
            }catch(DfException dfe){
                closeResultSet();
                throw new DataBoundException("DataTableViewDataHandler::ResultCache() " + dfe.getMessage(), dfe);
             }
        }

        /**
         * size -1 caches every row. While m_bIsPaged is false, the loop ignores size and reads to
         * the end. The results must be on a valid current row when this starts.
         */
        protected void cacheNextBlock(int size) throws DataBoundException
        {
            boolean hasMore = false;

            if (m_bIsEmpty) {
                m_bNextBlockAvail = hasMore;
                return;
            }
            try
            {
                if (m_dataTableResults == null)
                {
                    if (Trace.DATABOUND)
                    {
                        Trace.println("DataTableViewDataHandler::cacheNextPage() " +
                            "re-querying and walking through resultset to row " +
                            getSize());
                    }
                    // The results were closed after the previous block, so the query runs again
                    // with the stored sort. createColumnMap also resets the relation list and the
                    // handler list.
                    queryDataTableRows(m_strSortColumnName, m_iSortDir);
                    createColumnMap();

                    int count = getSize();
                    IDataTableResults drs = m_dataTableResults;

                    // Moves forward count + 1 times, which lands on the first row not yet cached.
                    // Example: 25 cached rows take 26 calls to next(), ending on row index 25.
                    for (int i = 0; i <= count && drs.next(); i++) { }
                }

                if (Trace.DATABOUND){
                    Trace.println("DataTableViewDataHandler::cacheNextPage() trying to cache next block of results size: " + size);
                 }

               IDataTableResults drs = m_dataTableResults;
               // Example: with size 25 and paging on, up to 25 rows are cached, or fewer if the
               // results end first.
               for (int i = 0; (size == -1) || (i < size) || !m_bIsPaged; i++)
               {
                   int count = m_iColumnCount;
                   String[] sRow = new String[count];
                   IDataTableRow datatableRow = drs.getCurrentRow();
                   for (int j = 1; j <= count; j++){
                       String colunmName = m_columnNames[j-1];
                       String theValue = getData(datatableRow, colunmName);
                       sRow[j-1] = theValue;
                    }
                    cacheRow(sRow);
                    // Whether another row exists becomes m_bNextBlockAvail.
                    hasMore = drs.next();
                    if (!hasMore)
                       break;
               }
            }catch(DfException ex)
            {
                throw new DataBoundException("DataTableDataHandler::cacheNextPage() " + ex.getMessage(), ex);
            }finally{
                // Results are closed after every block, even on error, so each later block goes
                // through the query-again path above.
                closeResultSet();
            }
            m_bNextBlockAvail = hasMore;
        }
    }
}
