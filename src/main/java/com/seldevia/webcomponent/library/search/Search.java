/*
 * Runs a repository search and shows the results in a datagrid. The query is either a DQL
 * statement passed in the init arguments, or keyword text matched against a configured search
 * type. onInit reads the column and search-type configuration and rewrites a DQL statement so that
 * it also selects the internal, visible and full-text attributes the grid needs. updateQuery then
 * hands the final query to the grid and stores it in the HTTP session. The visible-attribute list
 * and the label map are shared state, filled by configuration, by parsing the select list and by
 * expanding '*', and setColumnVisibility turns them into grid columns. Clicks on results route to
 * view, virtual-document, assembly, folder or category components, and actions record the selected
 * object IDs so that onActionComplete can refresh just those rows.
 */
package com.seldevia.webcomponent.library.search;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IControlListener;
import com.seldevia.web.form.control.Hidden;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.databound.ColumnDescriptor;
import com.seldevia.web.form.control.databound.DFCQueryDataHandler;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.DataHandler;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.form.query.LogicalOperator;
import com.seldevia.web.form.query.Predicate;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.ComponentColumnDescriptorList;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.config.IConfigLookup;
import com.seldevia.web.formext.control.action.ActionControl;
import com.seldevia.web.formext.control.action.ActionMultiselect;
import com.seldevia.web.formext.docbase.DocbaseQuery;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.formext.docbase.StringExpression;
import com.seldevia.web.formext.docbase.VerityExpression;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contenttransfer.checkin.CheckinContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Registers itself as a control listener at the end of onInit, so every action control initialized
 * afterwards is wired to report completion to onActionComplete.
 */
public class Search extends Component implements IControlListener
{
    /**
     * Name of the results datagrid; every column update, query change, page-size change and row
     * refresh goes through this control name.
     */
    public static final String CONTROL_GRID = "doclistgrid";

    /**
     * Dropdown whose value is the index of the chosen entry in m_listSearchType, as filled by
     * initSearchTypeControl and parsed back by getCurrentSearchTypeDef.
     */
    public static final String           DROPDOWN_TYPEFILTERS = "searchTypesDropdown";
    /**
     * Key under which updateQuery stores the final query string in the HTTP session each time it
     * runs.
     */
    public static final String QUERY                = "com.seldevia.webcomponent.library.search.Search.Query";

    /**
     * Selected for full-text queries; in a rewritten DQL statement it carries the detected alias
     * prefix, unlike score, which is appended bare.
     */
    protected static final String VERITY_ATTRIBUTE       = "i_vstamp";
    
    // these component ids should come from some other place so we can change them all over the place    
    protected static final String COMPID_CATEGORY_CLASSIC = "categoryclassic";
    /**
     * Component id that navigateToCategory both selects as a tab through a client event and then
     * jumps to.
     */
    protected static final String COMPID_CATEGORY_STREAMLINE = "categorydrilldown";

    //member variables
    private ArrayList            m_arrVisibleAttrs           = new ArrayList(10);
    /**
     * Maps an attribute name to its column label; filled from the configured columns and from type
     * descriptions when '*' is expanded, and read by setColumnVisibility. The visible list above
     * holds attribute names in column order and is changed by configuration, the ranking argument,
     * select-list parsing and asterisk expansion.
     */
    private HashMap              m_mapAttrToLabel            = new HashMap(11);

    /**
     * Created lazily and only once by createComponentColumnDescriptorList; its descriptors are
     * read in processConfig and replaced in setColumnVisibility.
     */
    private ComponentColumnDescriptorList m_columns = null;

    /**
     * These attributes are used for internal use
     * The following attributes are always retrieved regardless
     * of whether they're selected in the user's view or not
     **/
    private static final String[] INTERNAL_ATTRIBUTES = {
        "r_object_id",
        "object_name",
        "r_object_type",
        "r_lock_owner",
        "owner_name",
        "r_link_cnt",
        "r_is_virtual_doc",
        "r_content_size",
        "a_content_type",
        "i_is_reference",
        "r_assembled_from_id",
        "r_has_frzn_assembly",
        "a_compound_architecture",
        "i_is_replica",
        "r_policy_id"
    };

    /**
     * Holds the DQL statement, raw until onInit rewrites it, or in keyword mode the user's search
     * text that getKeyWords splits into keywords.
     */
    private String               m_strQuery                  = "";
    /**
     * True for a DQL query; onInit clears it when the queryType argument is "string", which
     * switches to keyword search with the type dropdown.
     */
    private boolean              m_fIsDqlQueryString         = true;

    /**
     * When set, grid columns come from the query's select list instead of configuration, and
     * internal attributes are left out of the first extension of the select list; onInit sets it
     * only for DQL queries.
     */
    private boolean              m_fUseColumnsFromQuery      = false;

    /**
     * SearchTypeDef entries in configuration order, holding only usable types; an entry's position
     * here is the value stored in the type dropdown.
     */
    private ArrayList            m_listSearchType            = new ArrayList(10);
    /**
     * When true, setColumnVisibility adds "path" to the grid's visible set; set from the
     * showfolderpath configuration entry.
     */
    private boolean              m_fShowFolderPath           = false;

    /**
     * Static, so one counter is shared by every instance of this component; setComponentPage
     * writes its current value into the waitRequestId hidden field and then increments it.
     */
    private static int           m_waitRequestId             = 0;

    /**
     * Original-to-new object ID map returned by a successful checkin; it is only set and used
     * inside onActionComplete and is cleared when that method ends.
     */
    private Map                  m_hashOld2NewObjectId       = null;

    /**
     * Object IDs chosen for the running action, collected in onaction and consumed and cleared by
     * onActionComplete.
     */
    private List                 m_selectedObjectIds         = null;

    /**
     * Select-list map from the latest processSelectedAttribute call, keyed by result column name
     * (alias or plain attribute) with the source expression as value; processDqlString reuses it
     * when it adds columns for sysobject sources.
     */
    private HashMap              m_hashLastSelectedAttrs     = new HashMap(7);

    /**
     * Matches a whole token that is count(*) in any letter case with optional spaces, e.g. "COUNT(
     * * )", so it is stored under the single key "count(*)".
     */
    private static final String COUNT_ASTERISK_REGEX_PATTERN = "\\s*[cC][oO][uU][nN][tT]\\s*\\(\\s*\\*\\s*\\)\\s*";

    /**
     * The same count(*) form allowed anywhere in the select list; used so that the '*' inside
     * count(*) does not trigger asterisk expansion.
     */
    private static final String CONTAINS_COUNT_ASTERISK_REGEX_PATTERN = ".*\\s*[cC][oO][uU][nN][tT]\\s*\\(\\s*\\*\\s*\\)\\s*.*";

    public Search()
    {
    }

    /**
     * Turns the attribute list into grid column descriptors and the grid's visible-column set. The
     * list is changed in place: score is moved to position 1, so [object_name, r_modify_date,
     * score] becomes [object_name, score, r_modify_date].
     */
    protected void setColumnVisibility(List listVisibleAttrs)
    {
        int idxScore = listVisibleAttrs.indexOf("score"); // move the column to be after icon complete
        if (idxScore > -1 && idxScore != 1)
        {
            listVisibleAttrs.remove(idxScore);
            listVisibleAttrs.add(1, "score");
        }

        // set the datagrid to use the columns specified
        ArrayList listColumns = new ArrayList(listVisibleAttrs.size() + 1);
        HashSet setColumns = new HashSet(listColumns.size());
        ColumnDescriptor descriptor;
        Iterator iterCols = listVisibleAttrs.iterator();
        String strAttr = "";
        String label = "";
        while (iterCols.hasNext())
        {
            strAttr = (String) iterCols.next();
            if (strAttr.equals("score"))
            {
                // The score column gets the localized MSG_RANK label and is tied to r_full_score
                // instead of taking its label from the label map.
                String strColLabel = getString("MSG_RANK");
                descriptor = new ColumnDescriptor("score",
                                                  "r_full_score",
                                                  strColLabel,
                                                  true);
            }
            else
            {
                // An attribute without an entry in the label map gets a null label.
                label = (String) getAttrToLabelMap().get(strAttr);
                descriptor = new ColumnDescriptor(strAttr, label, true);
            }
            listColumns.add(descriptor);
            // The visible set is keyed by attribute name, so the grid shows exactly the listed
            // attributes plus path when enabled.
            setColumns.add(strAttr);
        }

        // path is made visible without a column descriptor being added for it.
        if (getShowFolderPath())
            setColumns.add("path");

        getComponentColumnDescriptorList().setColumnDescriptors(listColumns);
        ((Datagrid) getControl(CONTROL_GRID, Datagrid.class)).setVisibleColumns(setColumns);
    }

    /**
     * Builds the keyword-search DQL for the type picked in the dropdown. Configured visible
     * columns are first adjusted per search type, then selected as DISTINCT together with
     * INTERNAL_ATTRIBUTES from the type's docbase type. The where clause and the ordering depend
     * on whether the type uses full-text search, and the adjusted list also becomes the grid's
     * column set.
     */
    protected String buildKeywordsSearchQuery()
    {
        SearchTypeDef searchTypeDef;
        searchTypeDef = getCurrentSearchTypeDef();
        if (searchTypeDef == null)
            throw new WrapperRuntimeException("a valid searchtype must be specified.");

        // Get the attribute for the seach type
        ArrayList arrayVisibleAttrs = (ArrayList) getVisibleAttrs().clone();
        HashMap   hashExtraColDef = searchTypeDef.getColumnVisibilities();
        boolean   bVisible = false;
        Iterator  iterCols = hashExtraColDef.keySet().iterator();
        String    strAttr;
        while (iterCols.hasNext())
        {
            strAttr = (String) iterCols.next();
            // A true entry adds the column if it is missing; a false entry removes it even when
            // configuration made it visible.
            bVisible = ((Boolean) hashExtraColDef.get(strAttr)).booleanValue();
            if (bVisible)
            {
                if (!arrayVisibleAttrs.contains(strAttr))
                    arrayVisibleAttrs.add(strAttr);
            }
            else
                arrayVisibleAttrs.remove(strAttr);
        }

        // Build the query using DocbaseQuery
        DocbaseQuery query = new DocbaseQuery();
        query.setSelectType("DISTINCT");
        iterCols = arrayVisibleAttrs.iterator();
        while (iterCols.hasNext())
            query.addSelectValue((String) iterCols.next(), "");

        // Internal attributes are selected whether or not they are shown, so rows always carry
        // object ID, type, lock, link and content data for actions.
        for (int iCount = 0; iCount < INTERNAL_ATTRIBUTES.length; iCount++)
            query.addSelectValue(INTERNAL_ATTRIBUTES[iCount], "");

        query.setFromClause(searchTypeDef.getDocbaseType());

        // build the where clause, using property search if Verity is not enabled and using
        // Verity search if Verity is enable
        if (searchTypeDef.isFullTextSearchEnabled())
        {
            // always selects this attribute
            query.addSelectValue(VERITY_ATTRIBUTE, VERITY_ATTRIBUTE);
            buildVeritySearchWhereClause(query);
        }
        else
        {
            // always selects this attribute
            query.addSelectValue("lower(object_name)",     "lowerobjname");
            // The lower-cased object name is selected under an alias so results can be ordered
            // case-insensitively, with r_object_id breaking ties between equal names.
            buildPropertySearchWhereClause(query);
            query.addOrderByAttribute("lowerobjname", "ASC");
            query.addOrderByAttribute("r_object_id", "ASC");
        }

        // Must use the adjusted list so that the grid columns match what this query selects.
        setColumnVisibility(arrayVisibleAttrs);
        return query.getStatement();
    }

    // Reads the configured columns and search types.
    protected void processConfig()
    {
        // prepare attributes
        createComponentColumnDescriptorList();

        // Only configured-visible columns are collected, unless columns come from the query; in
        // that mode every configured column contributes its label, but none is added to the
        // visible list because query parsing fills it instead.
        List cols = getComponentColumnDescriptorList().getColumnDescriptors();
        Iterator itr = cols.iterator();
        while (itr.hasNext())
        {
            ColumnDescriptor desc = (ColumnDescriptor) itr.next();
            if (desc.isVisible() || m_fUseColumnsFromQuery)
            {
                String strAttrName = desc.getAttribute();
                String strLabel = desc.getLabel();

                // determine whether it should be shown by default
                if (!m_fUseColumnsFromQuery)
                    getVisibleAttrs().add(strAttrName);

                // save the label for later use
                getAttrToLabelMap().put(strAttrName, strLabel);
            }
        }

        // get the show folderpath attribute
        Boolean bShowFolderPath = lookupBoolean("showfolderpath");
        // Without the configuration entry the current folder-path setting is kept.
        if (bShowFolderPath != null)
            setShowFolderPath(bShowFolderPath.booleanValue());

        IConfigElement configSearchTypes;
        IConfigElement configSearchType;
        configSearchTypes = lookupElement("searchtypes");
        // A searchtypes element is required even for DQL queries, because onInit always runs
        // processConfig.
        if (configSearchTypes == null)
            throw new WrapperRuntimeException("no docbase type for the search is configured");

        // now add each search condition
        Iterator iterTypes = configSearchTypes.getChildElements("searchtype");
        // Each searchtype child goes through processSearchTypeConfig, which a subclass can
        // override to build its own definitions.
        while (iterTypes.hasNext())
        {
            configSearchType = (IConfigElement) iterTypes.next();
            processSearchTypeConfig(configSearchType);
        }
    }

    /**
     * Configuration element name handed to ComponentColumnDescriptorList; override it to read a
     * different column set.
     */
    protected String getColumnConfigElementName()
    {
        return "columns_drilldown" ;
    }

    protected void processSearchTypeConfig(IConfigElement configSearchType)
    {
        addSearchType(new SearchTypeDef(configSearchType));
    }

    /**
     * Full-text search types are dropped when the repository has no full-text location, so the
     * dropdown indices cover only usable types. Each call for a full-text type queries the server
     * config again through isDocbaseFullTextEnabled.
     */
    protected void addSearchType(SearchTypeDef searchType)
    {
        // only add those full text search which can be enabled
        if (!searchType.isFullTextSearchEnabled() || searchType.isFullTextSearchEnabled() && isDocbaseFullTextEnabled())
            m_listSearchType.add(searchType);
    }

    /**
     * Parses the select list between SELECT (after ALL or DISTINCT) and FROM into a map of result
     * name to source expression, appends the list unchanged, then appends extra columns. Tokens
     * are lower-cased and trimmed, and commas inside single quotes do not split them. Traced for
     * "d.object_name, title AS t": object_name maps to d.object_name and t maps to title. In
     * query-column mode each result name is also added once to the visible list.
     */
    protected void processSelectedAttribute(StringBuffer out, String strAttrlist, boolean fHasVeritySearch)
    {
        // the attributes are seperated by commas, but they could also extistin a single quote sectino, such as 'ABC, DEFG', which
        // is one string constant in the attributes list.
        HashMap hashSelectedAtt = new HashMap(7);
        boolean fInQuote = false;
        int idxStartToken = 0;
        int lenStr = strAttrlist.length();
        char ch;
        ArrayList visibleAttributes = getVisibleAttrs();
        for (int idxCh = 0; idxCh < lenStr; idxCh++)
        {
            ch = strAttrlist.charAt(idxCh);
            if (ch == '\'')
            {
                // The token start moves past each quote, so a quoted constant's text is not part
                // of the recorded expression; for 'A, B' as x only " as x" is read, giving key x
                // with an empty expression.
                fInQuote = !fInQuote;
                idxStartToken = idxCh + 1;
            }
            else if (!fInQuote && (ch == ',' || idxCh == lenStr - 1))
            {
                // we are currently in a token and it is the end However, it
                // cannot be an empty string.
                if (idxStartToken < lenStr)
                {
                    String strToken = null;
                    if (ch == ',')
                        strToken = strAttrlist.substring(idxStartToken, idxCh).toLowerCase().trim();
                    else
                        strToken = strAttrlist.substring(idxStartToken).toLowerCase().trim();

                    // Empty tokens, as between two adjacent commas, are skipped.
                    if (strToken.length() > 0)
                    {
                        // now we have the token, check whether it has an alias or not.
                        // if it does have an alias, this token should consist of
                        // two parts, attribute name and the alias. Sepearted by "as".
                        String strAsKW = "AS";
                        // The keyword test is case-insensitive and finds " as " inside the token,
                        // or a token starting with "as ".
                        int idxAs = getKeyWordStartIndex(strToken, strAsKW); // check "as" case insensitive.
                        if (idxAs < 0) // we found no "as" token
                        {
                            int idxDot = strToken.lastIndexOf('.');
                            boolean fEndsWithBracket = (strToken.charAt(strToken.length()-1) == ')');
                            // A dotted name that is not a function call, e.g. d.title, is keyed by
                            // its part after the last dot; a token like upper(d.title) ends with
                            // ')' and is kept whole as its own key.
                            if (idxDot > 0 && ! fEndsWithBracket)
                            {
                                String attr = strToken.substring(idxDot + 1);
                                hashSelectedAtt.put(attr, strToken); // the qualified attribute is stored under its plain name
                                
                                if(m_fUseColumnsFromQuery && !visibleAttributes.contains(attr))
                                    visibleAttributes.add(attr);
                            }
                            else
                            {
                                // it's just an attribute by it self
                                String attr = strToken;
                                // special case for "count(*)" query
                                if (attr.matches(COUNT_ASTERISK_REGEX_PATTERN))
                                {
                                    attr = "count(*)";
                                }
                                // An attribute of '*' is handled in processAsteriskAttr, so don't add another '*' here.
                                if (!attr.equals("*"))
                                {
                                    hashSelectedAtt.put(attr, strToken);
                                    if(m_fUseColumnsFromQuery && !visibleAttributes.contains(attr))
                                        visibleAttributes.add(attr);
                                }
                            }
                        }
                        else // it has an alias.
                        {
                            // idxAs points at the space before AS, so skipping AS and one more
                            // character lands on the space before the alias, which trim removes;
                            // "title as t" gives idxAs 5, alias t and expression title.
                            String attr = strToken.substring(idxAs + strAsKW.length() + 1).trim();
                            hashSelectedAtt.put(attr, strToken.substring(0, idxAs).trim());
                            if(m_fUseColumnsFromQuery && !visibleAttributes.contains(attr))
                                visibleAttributes.add(attr);
                        }
                    }
                }

                // set to a new token
                idxStartToken = idxCh + 1;
            }
        }
        // Saved for processDqlString, which re-adds extra columns for sysobject sources after this
        // call.
        m_hashLastSelectedAttrs = hashSelectedAtt;
        out.append(strAttrlist);
        addExtraSelectedAttribute(out, hashSelectedAtt, fHasVeritySearch);
    }

    /**
     * Internal attributes are appended only when the grid uses configured columns; in query-column
     * mode processDqlString adds what the source type needs after this call.
     */
    protected void addExtraSelectedAttribute(StringBuffer out, HashMap hashSelectedAtt, boolean fHasVeritySearch)
    {
        // internal attributes are only added when the configured columns are used
        boolean includeInternalAttributes = true;
        if (m_fUseColumnsFromQuery)
            includeInternalAttributes = false;

        addExtraSelectedAttribute(out, hashSelectedAtt, fHasVeritySearch, includeInternalAttributes);
    }

    /**
     * Appends the columns the grid needs but the parsed select list lacks: internal attributes,
     * score and i_vstamp for full-text queries, and every visible attribute. Added names carry the
     * alias of the main object so they resolve against the right source; with object_name mapped
     * to d.object_name the alias is "d." and ",d.r_object_id" is appended.
     */
    private void addExtraSelectedAttribute(StringBuffer out, HashMap hashSelectedAtt, boolean fHasVeritySearch, boolean includeInternalAttributes)
    {
        // find the alias prefix used for the object attributes, if any
        String[] strAliasLookups = { "object_name", "r_object_id", "name", "id", "objectid" };
        String strAlias = "";
        boolean foundAlias = false;
        int idxAliasLookups = 0;
        // First pass: the first lookup name that is a key decides. A qualified expression gives
        // its prefix including the dot, while an unqualified one leaves the alias empty and still
        // ends the search.
        while (idxAliasLookups < strAliasLookups.length)
        {
            String strFullAttrQualifier = (String) hashSelectedAtt.get(strAliasLookups[idxAliasLookups]);
            if (strFullAttrQualifier == null)
            {
                idxAliasLookups++;
                continue;
            }
            if (strFullAttrQualifier.endsWith("." + strAliasLookups[idxAliasLookups]))
            {
                strAlias = strFullAttrQualifier.substring(0, strFullAttrQualifier.length() - strAliasLookups[idxAliasLookups].length());
            }
            foundAlias = true;
            break;
        }

        // otherwise look for a qualified attribute ending with one of the lookup names
        for (idxAliasLookups = 0; idxAliasLookups < strAliasLookups.length && !foundAlias; idxAliasLookups++)
        {
            Iterator itAlias = hashSelectedAtt.keySet().iterator();
            while (itAlias.hasNext())
            {
                String strFullAttrQualifier = (String) hashSelectedAtt.get(itAlias.next());
                if (strFullAttrQualifier.endsWith("." + strAliasLookups[idxAliasLookups]))
                {
                    foundAlias = true;
                    strAlias = strFullAttrQualifier.substring(0, strFullAttrQualifier.length() - strAliasLookups[idxAliasLookups].length());
                    break;
                }
            }
        }

        if (includeInternalAttributes)
        {
            for (int iCount = 0; iCount < INTERNAL_ATTRIBUTES.length; iCount++)
            {
                // Attributes already selected under their own name are not repeated.
                if (!hashSelectedAtt.containsKey(INTERNAL_ATTRIBUTES[iCount]))
                    out.append(',').append(strAlias).append(INTERNAL_ATTRIBUTES[iCount]);
            }
        }

        if (fHasVeritySearch)
        {
            // score is appended without alias, while i_vstamp takes the alias.
            if (!hashSelectedAtt.containsKey("score"))
                out.append(',').append("score");
            if (!hashSelectedAtt.containsKey(VERITY_ATTRIBUTE))
                out.append(',').append(strAlias).append(VERITY_ATTRIBUTE);
            // score stays in the visible list exactly when the query is full-text, so
            // setColumnVisibility shows the rank column only for such queries.
            if (!getVisibleAttrs().contains("score"))
                getVisibleAttrs().add("score");
        }
        else
            getVisibleAttrs().remove("score");

        // select the visible attributes that are not in the query yet
        Iterator itVisibleAttrs = getVisibleAttrs().iterator();
        while (itVisibleAttrs.hasNext())
        {
            String strAttrName = (String) itVisibleAttrs.next();
            // score and r_full_score are skipped because the full-text handling above already
            // selects score.
            if (!hashSelectedAtt.containsKey(strAttrName) && !strAttrName.equals("score") && !strAttrName.equals("r_full_score"))
                out.append(',').append(strAlias).append(strAttrName);
        }
    }

    /**
     * Extracts the first source type or table after FROM for type lookups; idxFrom must point at
     * the space before FROM, as getKeyWordStartIndex returns. The name ends at the first space or
     * comma, whichever comes first. Everything up to its first period is dropped, and surrounding
     * double quotes are removed, so ' FROM dbo."reg_tab" WHERE' yields reg_tab.
     */
    private String getSource(String strQuery, int idxFrom)
    {
        String source = null;

        int idxSourceStart = idxFrom + 6; // skip past " FROM "
        int idxSpace = strQuery.indexOf(" ", idxSourceStart);
        int idxComma = strQuery.indexOf(",", idxSourceStart);
        int idxSourceEnd = -1;
        if (idxComma != -1 && idxSpace != -1)
        {
            // has both spaces and commas to delimit the source
            if (idxComma < idxSpace)
                idxSourceEnd = idxComma;
            else
                idxSourceEnd = idxSpace;
        }
        else if (idxComma != -1)
            idxSourceEnd = idxComma;
        else if (idxSpace != -1)
            idxSourceEnd = idxSpace;

        // With no delimiter the source runs to the end of the query.
        if (idxSourceEnd == -1) // it's the end of query string
            source = strQuery.substring(idxSourceStart);
        else
            source = strQuery.substring(idxSourceStart, idxSourceEnd);

        // Trim spaces before and after the source
        source = source.trim();

        int idxPeriod = source.indexOf('.');

        if (idxPeriod > -1)
            source = source.substring(idxPeriod + 1);

        // remove residual double quotes from the string
        int sourceLength = source.length();
        if ((source.length() > 2) && source.startsWith("\"") && source.endsWith("\""))
            source = source.substring(1, sourceLength - 1);

        // An empty name raises a runtime exception instead of reaching a type lookup.
        if (source.length() == 0)
            throw new WrapperRuntimeException("Invalid DQL String:  No source found.");
        return source;
    }

    /**
     * Rewrites one SELECT ... FROM ... segment of a DQL statement into out, and recurses for each
     * UNION segment. The text through SELECT is copied and a leading ALL or DISTINCT is kept. The
     * select list is then extended by processSelectedAttribute and, in query-column mode, by
     * columns chosen for the source. Finally the FROM part up to the next UNION is copied
     * unchanged.
     */
    protected void processDqlString(StringBuffer out, String strQuery, boolean fHasVeritySearch)
    {
        // get rid of \r, \n and \t
        char[] chWhiteSpaces = { '\r', '\n', '\t' };
        // Tabs and line breaks become spaces because keyword detection only recognizes keywords
        // bounded by spaces.
        for (int iWhiteSpace = 0; iWhiteSpace < chWhiteSpaces.length; iWhiteSpace++)
        {
            strQuery = strQuery.replace(chWhiteSpaces[iWhiteSpace], ' ');
        }

        String strSelectKW = "SELECT";
        int idxSelect = getKeyWordStartIndex(strQuery, strSelectKW);
        if (idxSelect < 0)
            throw new WrapperRuntimeException("Invalid DQL string: SELECT not found.");

        // append all query string before the select keyword plus the select
        // keyword it self.
        out.append(strQuery.substring(0, idxSelect + strSelectKW.length() + 1));
        // Adding the keyword length plus one skips SELECT and its space when the statement starts
        // with it, or ends right after SELECT when the index is the leading space; either way the
        // remainder is trimmed next. Text before SELECT, such as " UNION" in a recursive call, is
        // kept.
        out.append(' ');
        strQuery = strQuery.substring(idxSelect + strSelectKW.length() + 1);
        strQuery = strQuery.trim();

        // check if there is an element "all" after select, which is allowed
        String strAllKW = "ALL";
        int idxAll = getKeyWordStartIndex(strQuery, strAllKW);
        // Only a keyword at the very start counts, so ALL or DISTINCT further inside the list is
        // left alone.
        if (idxAll == 0)
        {
            strQuery = strQuery.substring(strAllKW.length()); // get rid of the
                                                              // "all" keyword
            out.append("ALL ");
        }
        else
        {
            String strDistinctKW = "DISTINCT";
            int idxDistinct = getKeyWordStartIndex(strQuery, strDistinctKW);
            if (idxDistinct == 0)
            {
                strQuery = strQuery.substring(strDistinctKW.length());
                out.append("DISTINCT ");
            }
        }

        // get the first attributes and find the position of "from" key word
        String strFromKW = "FROM";
        int idxFrom = getKeyWordStartIndex(strQuery, strFromKW);
        if (idxFrom < 0)
            throw new WrapperRuntimeException("Invalid DQL string: FROM not found.");

        // The select list without the space before FROM, since idxFrom points at that space.
        String queryStart = strQuery.substring(0, idxFrom);

        processSelectedAttribute(out, queryStart, fHasVeritySearch);
        
        // In query-column mode the grid still needs object IDs and system columns, so they are
        // added according to what the source is.
        if (m_fUseColumnsFromQuery)
        {
            int idxAsterisk = queryStart.indexOf("*");
            String source = getSource(strQuery, idxFrom);

            if (idxAsterisk > -1)
            {
                // if we have a '*' in the select statement and this isn't a count(*) statment then get corresp definitions from dm_registered
                if (!queryStart.matches(CONTAINS_COUNT_ASTERISK_REGEX_PATTERN))
                {
                    processAsteriskAttr(out, source);
                }
            }
            else
            {
                // For sysobject types add the extra attributes, otherwise only r_object_id.
                try
                {
                    // When getType returns null for the source, nothing is appended.
                    IDfSession dfSession = getDfSession();
                    IDfType dfType = dfSession.getType(source);
                    if (dfType != null)
                    {
                        boolean isSysObject = false;
                        if (source.equals("dm_sysobject") || dfType.isSubTypeOf("dm_sysobject"))
                            isSysObject = true;

                        if (isSysObject)
                        {
                            // add the r_object_id, r_modify_date, score, etc.
                            HashMap selectedAttrs = m_hashLastSelectedAttrs;
                            // Internal attributes are forced here because the earlier
                            // processSelectedAttribute call skipped them in this mode; the saved
                            // select map keeps already-selected names from being repeated.
                            addExtraSelectedAttribute(out, selectedAttrs, fHasVeritySearch, true);
                        }
                        else
                            out.append(",r_object_id");
                    }
                }
                catch (DfException dfException)
                {
                    throw new WrapperRuntimeException("Failed to get type information");
                }
            }
        }

        // we have added the select clause for this part, instead copy all
        // following clauses until UNION keyword if it
        // exists. If it does, recursively process next select-from clauses.

        out.append(' ');
        // Everything from the space before FROM onward is copied verbatim up to a UNION.
        String strBeginFrom = strQuery.substring(idxFrom);
        String strUnionKW = "UNION";
        int idxUnion = getKeyWordStartIndex(strBeginFrom, strUnionKW);
        if (idxUnion < 0)
            out.append(strBeginFrom);

        else
        {
            out.append(strBeginFrom.substring(0, idxUnion));
            out.append(' ');
            // The rest, starting with " UNION SELECT", goes through the same processing; the
            // recursive call copies the text before SELECT, so UNION stays in place.
            processDqlString(out, strBeginFrom.substring(idxUnion), fHasVeritySearch);
        }
    }

    /**
     * Finds a keyword case-insensitively, only as a whole word bounded by spaces. Returns 0 when
     * the text starts with the keyword and a space, otherwise the index of the space before its
     * first " KEYWORD " occurrence, or -1. "a AS b" with AS gives 1, while "ASb" gives -1. Callers
     * rely on a non-zero result pointing at that leading space.
     */
    private int getKeyWordStartIndex(String strQuery, String strUppercaseKeyword)
    {
        int idxFound = -1;
        String strUppercaseQuery = strQuery.toUpperCase(); 
        if (strUppercaseQuery.startsWith(strUppercaseKeyword + ' ')) // check the keyword case insensitive. 
        {
            idxFound = 0;
        } else { 
            idxFound = strUppercaseQuery.indexOf(' '  + strUppercaseKeyword + ' '); // check the keyword case insensitive.
        }
        return idxFound;
    }

    /**
     * Prefers the columns of a registered table of that name; only when none are found are the
     * attributes of a repository type of that name used.
     */
    private void processAsteriskAttr(StringBuffer out, String source)
    {
        // there are two cases here - there are corresponding columns in dm_registered or there is something like dm_document
        if (!addAsteriskColumnsForRegisteredTable(source))
            addAsteriskColumnsForType(out, source);
        return;
    }

    /**
     * Adds every column_name value of the first matching dm_registered row to the visible list and
     * returns true, or returns false when no row matches. Nothing is appended to the query, since
     * '*' already selects these columns.
     */
    private boolean addAsteriskColumnsForRegisteredTable(String sourceName)
    {
        boolean columnsAdded = false;
        try
        {
            IDfSession dfSession = getDfSession();
            StringBuffer queryBuffer = new StringBuffer("select r_object_id, column_name from dm_registered where table_name='");
            // escape quotes so the name stays inside the string literal
            queryBuffer.append(sourceName.replace("'", "''"));
            queryBuffer.append("' order by r_object_id");
            IDfQuery query = DfcUtils.getClientX().getQuery();
            query.setDQL(queryBuffer.toString());
            IDfCollection dfCollection = null;
            ArrayList visibleAttributes = getVisibleAttrs();
            try
            {
                dfCollection = query.execute(dfSession, IDfQuery.DF_READ_QUERY);
                // Only the first row, ordered by r_object_id, is read, so one registration decides
                // even if several share the table name.
                if (dfCollection.next() == true)
                {
                    int columnCount = dfCollection.getValueCount("column_name");
                    for (int col = 0 ; col < columnCount ; col++)
                    {
                        String columnName = dfCollection.getRepeatingString("column_name", col);
                        visibleAttributes.add(columnName);
                    }
                    columnsAdded = true;
                }
            }
            finally
            {
                // Once created, the collection is closed in every case, including when reading its
                // values fails.
                if (dfCollection != null)
                {
                    // 2 is the closed state
                    if (dfCollection.getState() != 2)
                        dfCollection.close();
                }
            }          
        }
        catch (DfException dfException)
        {
            throw new WrapperRuntimeException("The attributes for '*' could not be determined in addAsteriskColumnsForRegisteredTable.", dfException);
        }
        
        return columnsAdded;
    }

    /**
     * Expands '*' for a repository type. Every single-valued attribute that is not read-only and
     * does not start with a_, r_ or i_ becomes a visible column labelled with its label_text. For
     * sysobject types four system attributes are also shown, and the extra select columns are
     * appended with an empty select map, so no alias is used and every internal and visible
     * attribute is appended. Other types only get r_object_id.
     */
    private void addAsteriskColumnsForType(StringBuffer out, String type)
    {
        try
        {
            IDfSession dfSession = getDfSession();
            IDfType dfType = dfSession.getType(type);
            if (dfType == null)
            {
                throw new WrapperRuntimeException("The type specified in the query does not exist."); 
            }
            ArrayList visibleAttributes = getVisibleAttrs();
            HashMap attrLabelMap = getAttrToLabelMap();
            int attrCount = dfType.getTypeAttrCount();

            // add all non repeating attributes for the type, skipping the read-only ones
            for (int attrIndex = 0; attrIndex < attrCount; attrIndex++)
            {
                boolean isRepeating = dfType.isTypeAttrRepeatingAt(attrIndex);
                if (!isRepeating)
                {
                    String attrName = dfType.getTypeAttrNameAt(attrIndex);
                    // The prefix filter runs before the read_only check, so system attributes need
                    // no type-description lookup.
                    if (attrName.startsWith("a_") || attrName.startsWith("r_") || attrName.startsWith("i_"))
                    {
                        continue;
                    }
                    IDfTypedObject attrInfo = dfSession.getTypeDescription(type, attrName, null , null);
                    boolean isReadOnlyAttr = attrInfo.getBoolean("read_only");
                    if (!isReadOnlyAttr)
                    {
                        addDataForAttribute(type, attrName, dfSession, visibleAttributes, attrLabelMap);
                    }
                }
            }
            
            // add the relevant sysobject attributes if this is a sysobject
            if (type.equals("dm_sysobject") || dfType.isSubTypeOf("dm_sysobject"))
            {
                addDataForAttribute(type, "r_object_type", dfSession, visibleAttributes, attrLabelMap);
                addDataForAttribute(type, "r_creation_date", dfSession, visibleAttributes, attrLabelMap);
                addDataForAttribute(type, "r_modify_date", dfSession, visibleAttributes, attrLabelMap);
                addDataForAttribute(type, "a_content_type", dfSession, visibleAttributes, attrLabelMap);
                
                // add the r_object_id, r_modify_date, score, etc.
                HashMap selectedAttrs = new HashMap();
                // Passing false appends neither score nor i_vstamp here and removes score from the
                // visible list.
                addExtraSelectedAttribute(out, selectedAttrs, false, true);
            }
            else
            {
                out.append(",r_object_id");
            }
        }
        catch (DfException dfException)
        {
            throw new WrapperRuntimeException("The attributes for '*' could not be determined in addAsteriskColumnsForType.", dfException);
        }
    }
    
    /**
     * Appends to the visible list without a duplicate check, and stores the type's label_text for
     * the attribute, replacing any earlier label.
     */
    private void addDataForAttribute(String type, String attrName, IDfSession dfSession, ArrayList visibleAttributes, HashMap attrLabelMap) throws DfException
    {
        visibleAttributes.add(attrName);
        IDfTypedObject attrInfo = dfSession.getTypeDescription(type, attrName, null, null);
        String label = attrInfo.getString("label_text");
        attrLabelMap.put(attrName, label);
    }

    /**
     * Built only once, so later calls keep the descriptors that processConfig already read.
     */
    protected void createComponentColumnDescriptorList()
    {
        if(m_columns == null)
            m_columns = new ComponentColumnDescriptorList(this, getColumnConfigElementName() );
    }

    protected ComponentColumnDescriptorList getComponentColumnDescriptorList()
    {
        return m_columns;
    }

    protected ArrayList getVisibleAttrs()
    {
        return m_arrVisibleAttrs;
    }

    protected HashMap getAttrToLabelMap()
    {
        return m_mapAttrToLabel;
    }

    protected boolean getShowFolderPath()
    {
        return m_fShowFolderPath;
    }

    protected void setShowFolderPath(boolean bShowFolderPath)
    {
        m_fShowFolderPath = bShowFolderPath;
    }

    protected String getStrQuery()
    {
        return m_strQuery;
    }

    protected void setStrQuery(String strQuery)
    {
        m_strQuery = strQuery;
    }

    protected boolean isfIsDqlQueryString()
    {
        return m_fIsDqlQueryString;
    }

    protected void setfIsDqlQueryString(boolean fIsDqlQueryString)
    {
        m_fIsDqlQueryString = fIsDqlQueryString;
    }

    /**
     * Sets the component up from its init arguments. The query mode and the useColumnsFromQuery
     * flag are read before processConfig because both decide which columns become visible. The
     * ranking argument and the DQL rewrite then extend that list before updateQuery pushes the
     * query and columns to the grid.
     */
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String strQueryType = null;
        
        // reset since it could be cashed for reload
        getVisibleAttrs().clear();

        // This component is used as in-canvas component now, so set it to be
        // non-modal
        setModal(false);

        // check if the search type has been passed in
        strQueryType = args.get("queryType");
        if (strQueryType != null && strQueryType.equals("string"))
            m_fIsDqlQueryString = false;
        
        // check to see if we should retrieve columns from the query or to ignore the external columns configuration
        String strIgnoreConfiguredColumns = args.get("useColumnsFromQuery");
        // Honoured only for DQL queries; keyword searches always build their own select list.
        if (strIgnoreConfiguredColumns != null && m_fIsDqlQueryString && strIgnoreConfiguredColumns.equalsIgnoreCase("true"))
        {
            m_fUseColumnsFromQuery = true;
        }

        // process the config to get the columns involved
        processConfig();
        setPreferences();

        // get query from the init argument list
        m_strQuery = args.get("query");

        // check whether score column should be shown
        String strShowRanking = args.get("ranking");
        // ranking=true adds score before the rewrite, and for a DQL query without SEARCH the
        // rewrite removes it again.
        if (strShowRanking != null && strShowRanking.equalsIgnoreCase("true"))
            getVisibleAttrs().add("score");

        // if the query is in DQL form, it needs some post-processing
        if (m_fIsDqlQueryString)
        {
            // this is a DQL string, the configured and internal attributes are added to it;
            // for a full text search score and i_vstamp are added as well
            StringBuffer buf = new StringBuffer(512);
            // Full-text mode is assumed when SEARCH appears as a word after the start, e.g.
            // "SELECT object_name FROM dm_document SEARCH DOCUMENT CONTAINS 'x'"; a result of 0, a
            // statement beginning with SEARCH, does not count.
            boolean useScoreColumn = getKeyWordStartIndex(m_strQuery, "SEARCH") > 0;
            // process the query to add extra selection
            processDqlString(buf, m_strQuery, useScoreColumn);
            m_strQuery = buf.toString();
        }
        
        updateQuery();

        // start out at the starting page
        setComponentPage("start");
        
        // Registered last, so action controls initialized from here on are wired to
        // onActionComplete by onControlInitialized.
        addControlListener(this);        
    }

    /**
     * Reapplies the page-size preference and gives the grid's data provider the current session on
     * every render.
     */
    public void onRender()
    {
        super.onRender();
        setPreferences();        

        // set the df session on the grid's data provider
        Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);        
        datagrid.getDataProvider().setDfSession(getDfSession());
    }

    /**
     * Only switches to the results page; updateQuery has already given the grid its query.
     */
    public void onRunSearch(Control control, ArgumentList args)
    {

        // go to results page
        setComponentPage("results");
    }

    public void onCloseSearchResults(Control control, ArgumentList args)
    {
        // return
        setComponentReturn();
    }

    /**
     * Clears leftover selection data and lets the base class run the action. Then, when an
     * "action" argument is present, records the affected object IDs for onActionComplete.
     */
    public void onaction(ActionControl actionControl, ArgumentList args)
    {
        // Clear the selection info of any previous action, so that
        // old data is not used in the new action.
        m_hashOld2NewObjectId = null;
        m_selectedObjectIds = null;

        super.onaction(actionControl, args);
        
        // If this is an active action (user actually clicked on something to run
        // the action), remember which objects were selected to perform the 
        // action on; we need them for refreshing in onActionComplete.
        String strAction = args.get("action");
        if (strAction != null)
        {
            m_selectedObjectIds = new ArrayList(10);
            
            if (actionControl instanceof ActionMultiselect)
            {               
                ActionMultiselect actionMultiselectControl = (ActionMultiselect)actionControl;
                String strSelectionFlags = args.get("selection");
                
                if (strSelectionFlags != null)
                {
                    // Note that the selection string is a series of zeroes and ones indicating whether
                    // the object was selected; for each 1 bit, the object ID is in the ArgumentList
                    // for the corresponding item.
                    ArgumentList[] selItemsActionArgs = actionMultiselectControl.getMultiselectItemArgs();
                    
                    // Each position of the selection string maps to the multiselect item of the
                    // same index, so "0110" records the objectId of items 1 and 2.
                    for (int iSel = 0; iSel < strSelectionFlags.length(); iSel++)
                    {
                        if (strSelectionFlags.charAt(iSel) == '1')
                        {
                            // This action was performed on one of the selected items.
                            // Remember the object ID.
                            m_selectedObjectIds.add(selItemsActionArgs[iSel].get("objectId"));
                        }
                    }
                }
                else
                {
                    // without a selection, look at the generic item args.
                    ArgumentList actionArgs = actionMultiselectControl.getGenericItemArgs();
                    if (actionArgs != null)
                    {
                        // The action was performed only on a single object, and the action handler
                        // used the generic item ArgumentList to pass the object ID.
                        String strObjectId = actionArgs.get("objectId");
                        m_selectedObjectIds.add(strObjectId);                            
                    }
                    
                }
            }
            else
            {
                // not a multiselect action; generic action handler called
                m_selectedObjectIds.add(args.get("objectId"));
            }
        }
    } 
    
    /**
     * Routes a clicked result by its type. Non-folders are fetched and opened as a virtual
     * document, an assembly or a plain view, in that order of precedence. dm_category and
     * dm_taxonomy objects go to category drilldown, and other folders to folder drilldown.
     */
    public void onClickObject(Link linkbtn, ArgumentList args)
    {
        String strObjectId = args.get("objectId");

        // if it's not a folder, open it; otherwise navigate into it
        if (!FolderUtil.isFolderType(strObjectId))
        {
            try
            {
                IDfSysObject sysobj = null;
                boolean isAssembly = false;
                // need to query the doc to determine if it is a doc, its assembly status or if it is a VDM.
                try
                {
                    sysobj = (IDfSysObject) getDfSession().getObject(new DfId(strObjectId));
                    // An object counts as an assembly when its assembled-from ID is not null.
                    isAssembly = !sysobj.getAssembledFromId().isNull();
                }
                catch (DfException e)
                {
                    // Fetch failures are reported as non-fatal errors, and nothing is opened.
                    setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
                    WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);            
                    return;
                }

                // determine if it is first a VDM.  If it is not a VDM, then determine if
                // it is an assembly or just a simple document. Route accordingly.

                if(sysobj.isVirtualDocument())
                {
                    // route to vdm
                    args.add("structureComponent", getVDMComponent());
                    ActionService.execute("openvirtualdocument", args, getContext(), this, null);
                }
                else if(isAssembly)
                {
                    // route to assembly
                    args.add("structureComponent", getAssemblyComponent());
                    ActionService.execute("openassembly", args, getContext(), this, null);
                }
                else // route to simple view
                    ActionService.execute("view", args, getContext(), this, null);
                // Returns so the folder handling below never runs for documents.
                return;
            }
            catch (DfException e)
            {
                // A DfException after the fetch, such as from isVirtualDocument, is wrapped as a
                // runtime exception instead of becoming a non-fatal error.
                throw new WrapperRuntimeException("Unable to view document.", e);
            }
        }

        // The following cases are handled:
        // 1) real folder
        // 2) virtual link to real folder
        // 3) category/taxonomy ... navigate to it using the natural categorydrilldown
        try
        {
            IDfSysObject sysobj = (IDfSysObject) getDfSession().getObject(new DfId(strObjectId));
            String strTypeName = sysobj.getTypeName();
            if (strTypeName.equals("dm_category") || strTypeName.equals("dm_taxonomy"))
            {
                // case 3: dm_category or dm_taxonomy  (virtual links considered)
                navigateToCategory(strObjectId);
            }
            else
            {
                // case 1 and 2: folders (virtual links considered)
                navigateToFolder(strObjectId);
            }
        }
        catch (DfException e)
        {
            setReturnError("MSG_CANNOT_FETCH_OBJECT", null, e);
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_CANNOT_FETCH_OBJECT", e);
        }

    }

    // search type filter
    public void onSelectTypeFilter(DataDropDownList dropDownList, ArgumentList args)
    {
        // Refreshes only when checkNoJump reports that no jump to another component configuration
        // was started.
        if (checkNoJump())
        {
            // keep the search results
            updateQuery();

            // go to classic page
            setComponentPage("start");
        }
    }

    /**
     * Decides whether the selected type can be handled by this configuration. It looks up the
     * component configuration for a context whose type is the dropdown value and that lacks
     * r_object_id. If that differs from the initial configuration element, it jumps the top form's
     * component with these arguments, naming this component as "component", and returns false.
     */
    protected boolean checkNoJump()
    {
        if (m_fIsDqlQueryString)
            return true; // there is no search filter for DQL search string.


        boolean fJumpped = false;

        // only consider -- chiefly -- go to classic if it's not a DQL query
        DataDropDownList dwlistTypes = (DataDropDownList) getControl(DROPDOWN_TYPEFILTERS, DataDropDownList.class);

        Context jumpContext = new Context(getContext());
        ArgumentList jumpArgs = new ArgumentList(this.getInitArgs());
        String strSearchType = dwlistTypes.getValue();

        // modify the context and search arg for the new type
        jumpContext.set("type", strSearchType);

        // The type is replaced both in the context, which selects the configuration, and in the
        // arguments the jumped-to component receives.
        jumpArgs.replace("type", strSearchType);

        jumpContext.remove("r_object_id");

        jumpArgs.remove("r_object_id"); // remove the objectid for
                                        // the jump search

        // new path and element
        String strCompCfgBase = this.getConfigBasePath();

        // check that these new contexts are jumptype, rather than this type
        IConfigLookup cfglookup;
        cfglookup = ConfigService.getConfigLookup();

        IConfigElement jumpToCfgElement = cfglookup.lookupElement(strCompCfgBase, jumpContext);
        IConfigElement initialCfgElement = cfglookup.lookupElement(strCompCfgBase, this.getInitialContext());

        // Compared by reference, so two lookups that resolve to the same element count as no
        // change.
        if (jumpToCfgElement != initialCfgElement)
        {
            jumpArgs.replace("component", this.getComponentId()); // put in our id - for return
            // The jump targets the top form's component id, not this component's.
            this.setComponentJump(((Component) this.getTopForm()).getComponentId(), jumpArgs, jumpContext);

            fJumpped = true;
        }

        return !fJumpped;
    }

    /**
     * Each time the start page is shown, the hidden waitRequestId field gets a fresh counter
     * value: 0 the first time in the process, then 1, and so on across all instances.
     */
    public void setComponentPage(String strPage)
    {
        if (strPage.equals("start"))
        {
            Hidden hidden = (Hidden) getControl("waitRequestId", Hidden.class);
            hidden.setValue(String.valueOf(m_waitRequestId++));
        }

        super.setComponentPage(strPage);
    }

    /**
     * Component name passed as structureComponent when a virtual document is opened; override to
     * use another.
     */
    protected String getVDMComponent()
    {
        return "vdmliststreamline";
    }
    
    /**
     * Component name passed as structureComponent when an assembly is opened; override to use
     * another.
     */
    protected String getAssemblyComponent()
    {
        return "assemblyliststreamline";
    }

    /**
     * Jumps to the drilldown component at the given folder with the current context. In a portal
     * environment it also passes this component's id and its encoded init arguments as the
     * home_component arguments.
     */
    protected void navigateToFolder(String strFolderId)
    {
        ArgumentList args = new ArgumentList();
        args.add("folderId", strFolderId);
        if (EnvironmentService.getEnvironment().isPortalEnvironment())
        {
            args.add("home_component", this.getComponentId());
            args.add("home_component_args", ArgumentList.encode(this.getInitArgs()));
        }

        setComponentJump("drilldown", args, this.getContext());
    }

    /**
     * Navigate to the specified category.
     *
     * @param strCategoryId -
     *            the category or taxonomy
     */
    protected void navigateToCategory(String strCategoryId)
    {
        // switch to the category tab
        ArgumentList oArgs = new ArgumentList();
        oArgs.add("compid", COMPID_CATEGORY_STREAMLINE);
        // The tab switch is a client-side event; the jump below is what loads the category
        // component itself.
        setClientEvent("selectComponentTab", oArgs);

        // remove the type and object id from the jump context
        Context jumpContext = new Context(this.getContext());
        // type and objectId of the search are kept out of the context given to the category
        // component.
        jumpContext.remove("type");
        jumpContext.remove("objectId");

        ArgumentList jumpArgs = new ArgumentList();
        jumpArgs.add("folderId", strCategoryId);

        if (EnvironmentService.getEnvironment().isPortalEnvironment())
        {
            jumpArgs.add("home_component", this.getComponentId());
            jumpArgs.add("home_component_args", ArgumentList.encode(this.getInitArgs()));
        }

        this.setComponentJump(COMPID_CATEGORY_STREAMLINE, jumpArgs, jumpContext);
    }

    /**
     * In keyword mode, fills the type dropdown with one row per usable search type, storing its
     * list index as the value so getCurrentSearchTypeDef can parse it back to the entry. DQL
     * queries hide the dropdown.
     */
    protected void initSearchTypeControl()
    {
        DataDropDownList dwlistTypes = (DataDropDownList) getControl(DROPDOWN_TYPEFILTERS, DataDropDownList.class);
        if (m_fIsDqlQueryString)
            dwlistTypes.setVisible(false);
        else
        {
            // init the search type drop down list
            TableResultSet resultSet = new TableResultSet(new String[] { "seachTypeId", "displayName" });
            int nType = m_listSearchType.size();
            SearchTypeDef searchDef;
            for (int iTypeIdx = 0; iTypeIdx < nType; iTypeIdx++)
            {
                searchDef = (SearchTypeDef) m_listSearchType.get(iTypeIdx);
                resultSet.add(new String[] { Integer.toString(iTypeIdx), searchDef.getDisplayName() });
            }

            dwlistTypes.setVisible(true);
            dwlistTypes.getDataProvider().setScrollableResultSet(resultSet);
        }
    }

    /**
     * Build up the verity where clause, subclasses should override if it has
     * different where clause. The default implementation is just to build on
     * primary 'verity' where clause according the keywords
     *
     * @param query
     */
    protected void buildVeritySearchWhereClause(DocbaseQuery query)
    {
        // Keywords come from m_strQuery, which in keyword mode holds the user's search text.
        Vector vecKeywords = getKeyWords();
        VerityExpression expr = new VerityExpression(vecKeywords);
        expr.setAccrue(true);
        expr.setUseWildcards(true);
        query.addVerityWhereClause("AND", expr);
    }

    /**
     * Build up the property search where clause according to some criteria,
     * primary property name and property value matching. The default
     * implementation matches the keywords against object_name, subject and title.
     *
     * @param query
     */
    protected void buildPropertySearchWhereClause(DocbaseQuery query)
    {
        String[] strAttribs = { "object_name", "subject", "title" };
        Vector vecKeywords = getKeyWords();
        // With no keywords no where clause is added at all.
        if (vecKeywords.size() > 0)
        {
            for (int iAttr = 0; iAttr < strAttribs.length; iAttr++)
            {
                // Each of the three attributes is matched against the whole keyword vector with
                // Predicate.OBJ_CO, and each expression is added with LogicalOperator.OBJ_OR.
                StringExpression exp = new StringExpression(LogicalOperator.OBJ_OR, strAttribs[iAttr], Predicate.OBJ_CO, vecKeywords);
                query.addWhereClause(LogicalOperator.OBJ_OR, exp);
            }
        }
    }

    /**
     * The page size comes from application.display.streamline_files, looked up with an empty
     * context; when it is unset the grid keeps its current page size.
     */
    protected void setPreferences()
    {
        IConfigLookup lookup = getConfigLookup();
        Integer nItems = lookup.lookupInteger("application.display.streamline_files", new Context());
        if (nItems != null)
            ((Datagrid) getControl(CONTROL_GRID, Datagrid.class)).getDataProvider().setPageSize(nItems.intValue());
    }

    /**
     * Refreshes the dropdown, then picks the query. Keyword mode builds it for the current search
     * type, which also sets the columns, while DQL mode reuses the rewritten statement and sets
     * the columns from the visible list. The result goes to the grid and to the HTTP session under
     * QUERY.
     */
    protected void updateQuery()
    {
        initSearchTypeControl();
        String strQuery = m_strQuery;
        if (!m_fIsDqlQueryString)
            strQuery = buildKeywordsSearchQuery();
        else
            setColumnVisibility(getVisibleAttrs());

        Datagrid datagrid = (Datagrid) getControl(CONTROL_GRID, Datagrid.class);
        datagrid.getDataProvider().setQuery(strQuery);
        getPageContext().getSession().setAttribute(QUERY, strQuery);
    }

    /**
     * An empty or missing dropdown value selects the first type. An index at or past the end of
     * the list, including an empty list, throws IllegalStateException, and a non-numeric value
     * fails in Integer.parseInt.
     */
    protected SearchTypeDef getCurrentSearchTypeDef()
    {
        DataDropDownList dwlist = (DataDropDownList) getControl(DROPDOWN_TYPEFILTERS, DataDropDownList.class);
        String strItemIdx = dwlist.getValue();
        int idxItem = 0;
        if (strItemIdx != null && strItemIdx.length() > 0)
            idxItem = Integer.parseInt(strItemIdx);

        if (m_listSearchType.size() <= idxItem)
            throw new IllegalStateException("invalid search type definition found");

        return (SearchTypeDef) m_listSearchType.get(idxItem);
    }

    /***************************************************************************
     * Examine the search parameters and turn the keywords into a vector.
     *
     * @return a Vector containing all of the keywords in the search box. If
     *         they are split in a double-quote block, then the spaces are
     *         ignored. Essentially, this method breaks off into words which are
     *         actually used in the search.
     **************************************************************************/
    protected Vector getKeyWords()
    {
        // Get all of the keywords in the search box.
        Vector vecKeywords = new Vector(10);

        // Start parsing the keywords. If we're in a quotation mark area, then
        // ignore the spaces. Otherwise, break at the breakable characters.
        boolean fInQuote = false;
        String strQuote = "\"";
        // Quotes are returned as tokens so the loop can toggle phrase mode: for foo "bar baz", bar
        // baz becomes one keyword, while foo is split by SearchWordTokenizer. An unclosed quote
        // makes the rest of the text one phrase.
        StringTokenizer anyTokens = new StringTokenizer(m_strQuery, strQuote, true);

        while (anyTokens.hasMoreTokens())
        {
            String strToken = anyTokens.nextToken();

            if (strToken.equals(strQuote))
            {
                // toggle the quote area.
                fInQuote = !fInQuote;
            }

            else if (fInQuote)
            {
                // we do have a word.
                vecKeywords.add(strToken);
            }

            else
            {
                // split the text into single words
                SearchWordTokenizer wordTokenizer = new SearchWordTokenizer(strToken);
                while (wordTokenizer.hasMoreTokens())
                {
                    String strWord = wordTokenizer.nextToken();
                    if (strWord.length() > 0)
                    {
                        vecKeywords.add(strWord);
                    }
                }
            }
        }

        return vecKeywords;
    }

    /**
     * Full-text search counts as available when the server config has a non-blank verity_location;
     * any DfException leaves it false.
     */
    private boolean isDocbaseFullTextEnabled()
    {
        boolean fEnabled = false; // default to false;
        try
        {
            String strVerityLocation = getDfSession().getServerConfig().getString("verity_location");
            if (strVerityLocation != null && strVerityLocation.trim().length() > 0)
                fEnabled = true;
        }
        catch (DfException ex)
        {
            // just ignore this exception to keep fEnabled false.
        }
        return fEnabled;
    }

    /**
     * Every action control gets onActionComplete as its completion handler.
     */
    public void onControlInitialized(Form form, Control control)
    {
        if (control instanceof ActionControl)
        {
            ActionControl actionControl = (ActionControl) control;
            actionControl.setOnComplete("onActionComplete");
        }
    }
    
    /**
     * Refreshes only the grid rows of the objects recorded by onaction. After a successful checkin
     * the old-to-new ID map from CheckinContainer is passed along too, so rows can switch to the
     * checked-in objects. Only a DFCQueryDataHandler is asked to update rows, and other handlers
     * leave the grid unchanged. Selection data is cleared in all cases, even when the refresh
     * throws.
     */
    public void onActionComplete(String strAction, boolean bSuccess, Map map)
    {
        try
        {
            // Only worry about refreshing the data grid if the user has made a selection
            // when the action was performed.
            if ((m_selectedObjectIds != null) && (m_selectedObjectIds.size() > 0))
            {          
                // For checkins, the selected objects are replaced by new object IDs.
                // If any objects were checked in, ask the checkin code for the mapping
                // between the original object IDs and the new (checked-in) object IDs,
                // so that the refresh can use the new objects.
                if (strAction.equals("checkin"))
                {
                    // success must be the string "true"; any other value leaves the ID map null.
                    String strSuccessReturn = (String) map.get("success");
                    if ((strSuccessReturn != null) && (strSuccessReturn.equals("true")))
                    {
                        // At least one object was successfully checked in; retrieve the
                        // mapping of original object ID to new object ID from the checkin code.
                        m_hashOld2NewObjectId = CheckinContainer.retrieveReturnObjectIds(map);
                    }
                }
              
                // Both collections are passed; the map stays null unless a checkin succeeded.
                DataHandler handler = ((Datagrid) getControl(CONTROL_GRID, Datagrid.class)).getDataProvider().getDataHandler();
                if (handler instanceof DFCQueryDataHandler)
                {
                    DFCQueryDataHandler dfcQueryHandler = (DFCQueryDataHandler) handler;
                    dfcQueryHandler.updateObjectRows(m_selectedObjectIds, m_hashOld2NewObjectId);
                }
            }            
        }
        finally
        {
            // Be sure we clean out the selection data ... for the next action.
            m_hashOld2NewObjectId = null;
            m_selectedObjectIds = null;
        }
    }
    
    /**
     * Returns false for both cancel and commit, so this component offers neither.
     */
    public boolean canCancelChanges()  
    {
        return false;
    }

    public boolean canCommitChanges()
    {
        return false;
    }

}
