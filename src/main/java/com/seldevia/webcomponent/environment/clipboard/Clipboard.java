/*
 * Shows the user's clipboard items in a datagrid and acts as a drag source for them. On init, and
 * again after each removal, the item ids are grouped by the docbase the clipboard reports for each
 * one. Each group is fetched with one DQL read query against its docbase, and the resulting rows,
 * each prefixed with the docbase name, feed the grid. Drag-and-drop calls are passed to a builder
 * configured from the component's dragdrop element. Removing items marks the component dirty, and
 * that flag decides whether onClose sets a success return value.
 */
package com.seldevia.webcomponent.environment.clipboard;

import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.dragdrop.IDragDropData;
import com.seldevia.web.dragdrop.IDragDropDataProvider;
import com.seldevia.web.dragdrop.IDragSource;
import com.seldevia.web.dragdrop.IDragSourceAction;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.clipboard.IClipboard;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.dragdrop.DragDropSupportBuilder;
import com.seldevia.web.formext.session.SessionManagerHttpBinding;
import com.seldevia.web.util.DfcUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class Clipboard extends Component implements IDragSource, IDragDropDataProvider {

    /**
     * Control name of the grid whose data provider receives the result set from
     * buildClipboardResultSet.
     */
    public static final String CONTROL_ITEMGRID = "clipboardItems";

    private DragDropSupportBuilder m_dragDropSupportBuilder = new DragDropSupportBuilder();
    /**
     * Set only by onRemove; while it stays false, onClose returns "success", so any removal
     * suppresses that return value.
     */
    private boolean m_isDirty = false;
    /**
     * Column names of the table result set: index 0 holds the docbase added in
     * buildClipboardResultSet, and each later index must sit at the same position as in
     * CLIPBOARD_QUERY's select list, because grid column col+1 is filled from query attribute col.
     */
    private static final String CLIPBOARD_COLUMNS[] = { "docbase", "r_object_id", "object_name", "r_object_type",
            "a_content_type", "r_version_label", "r_link_cnt", "r_is_virtual_doc", "r_lock_owner", "i_is_reference",
            "r_assembled_from_id", "r_has_frzn_assembly", "a_compound_architecture", "i_is_replica", "r_policy_id" };
    /**
     * Ends with "where" so buildClipboardQuery can append the r_object_id comparisons; the (all)
     * qualifier lets the query match any version of an object, not only the current one.
     */
    private static final String CLIPBOARD_QUERY = "select r_object_id"
                                                  + ",object_name"
                                                  + ",r_object_type"
                                                  + ",a_content_type"
                                                  + ",r_version_label"
                                                  + ",r_link_cnt"
                                                  + ",r_is_virtual_doc"
                                                  + ",r_lock_owner"
                                                  + ",i_is_reference"
                                                  + ",r_assembled_from_id"
                                                  + ",r_has_frzn_assembly"
                                                  + ",a_compound_architecture"
                                                  + ",i_is_replica"
                                                  + ",r_policy_id from dm_sysobject (all) where";
    private static final String CLIPBOARD_QUERY_ORDERBY = " order by r_object_id";
    private static final String ARG_ITEMIDS = "itemIds";

    public void onInit(ArgumentList argumentlist) {
        super.onInit(argumentlist);
    	// Help visibility is set here and again on every render; the grid below is loaded once
    	// from the clipboard and is reloaded only by onRemove.
    	initHelpButton();
        ((Datagrid) getControl(CONTROL_ITEMGRID, Datagrid.class)).getDataProvider().setScrollableResultSet(
                buildClipboardResultSet());
        // This config element supplies the formats, actions and drag setting that the drag-source
        // methods below report.
        IConfigElement element = lookupElement("dragdrop");
        m_dragDropSupportBuilder.initialize(element);
    }

    public void onRender() {
        super.onRender();
        initHelpButton();
    }

    public void onRemove(Control control, ArgumentList argumentlist) {
        // The argument holds comma-separated clipboard item ids, for example "a,b" removes two
        // items; StringTokenizer skips empty tokens such as the one in "a,,b".
        String strItems = argumentlist.get(ARG_ITEMIDS);
        if (strItems == null)
            throw new IllegalArgumentException("ItemIds argument must be valid!");
        IClipboard iclipboard = getClipboard();
        for (StringTokenizer stringtokenizer = new StringTokenizer(strItems, ","); stringtokenizer.hasMoreTokens();)
            iclipboard.remove(stringtokenizer.nextToken());

        ((Datagrid) getControl(CONTROL_ITEMGRID, Datagrid.class)).getDataProvider().setScrollableResultSet(
                buildClipboardResultSet());
        // The grid is rebuilt before the flag is set so it no longer lists the removed items; the
        // flag then stops onClose from returning success.
        m_isDirty = true;
    }

    public void onClose(Control control, ArgumentList argumentlist) {
        setComponentReturn();
        if (!m_isDirty)
            setReturnValue("success", null);
    }

    // DERIVE DRAG SRC DELEGATIONS
    public IDragDropData getDragDropData(Class format, String item) {
        // Each drag-source method hands the call to the builder, so its answer depends on the
        // configuration loaded in onInit.
        return m_dragDropSupportBuilder.getDragDropData(format, item);
    }

    public com.seldevia.web.dragdrop.IDragDropDataProvider.SupportOptions isFormatSupportedForItem(Class format,
            String item) {
        return m_dragDropSupportBuilder.isFormatSupportedForItem(format, item);
    }

    public Class[] getFormats() {
        return m_dragDropSupportBuilder.getFormats();
    }

    public boolean isDragEnabled() {
        return m_dragDropSupportBuilder.isDragEnabled();
    }

    public IDragSourceAction[] getDragSourceActions() {
        return m_dragDropSupportBuilder.getDragSourceActions();
    }

    public boolean executeDragSourceAction(Form form, String action, String format, IDragDropDataProvider providers[],
            IDragDropDataProvider provider, String items[], String target) {
        return m_dragDropSupportBuilder.executeDragSourceAction(form, action, format, providers,
                provider, items, target);
    }

    // HELPER METHODS
    private ScrollableResultSet buildClipboardResultSet() {
        String columns[] = getClipboardColumns();
        TableResultSet tableresultset = new TableResultSet(columns);
        IClipboard iclipboard = getClipboard();
        // group the clipboard items by docbase
        Map itemIdsByDocbase = new HashMap(5, 1.0F);
        String values[] = iclipboard.getItemIds();
        for (int i = 0; i < values.length; i++) {
            String docbase = iclipboard.getDocbaseForItem(values[i]);
            List itemIds = (List) itemIdsByDocbase.get(docbase);
            if (itemIds == null) {
                itemIds = new ArrayList(5);
                itemIdsByDocbase.put(docbase, itemIds);
            }
            itemIds.add(values[i]);
        }

        IDfSessionManager idfsessionmanager = SessionManagerHttpBinding.getSessionManager();
        // The current docbase is switched to each docbase while it is queried, and the outer
        // finally restores it even when a query or session request fails.
        String currentDocbase = SessionManagerHttpBinding.getCurrentDocbase();
        try {
            for (Iterator iterator = itemIdsByDocbase.entrySet().iterator(); iterator.hasNext();) {
                java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
                String docbase = (String) entry.getKey();
                SessionManagerHttpBinding.setCurrentDocbase(docbase);
                IDfSession idfsession = null;
                IDfCollection idfcollection = null;
                // A DfException anywhere in this block skips the rest of this docbase; rows it
                // already added stay in the result set and the loop moves on to the next docbase.
                try {
                    idfsession = idfsessionmanager.getSession(docbase);
                    String query = buildClipboardQuery((List) entry.getValue());
                    IDfQuery idfquery = DfcUtils.getClientX().getQuery();
                    idfquery.setDQL(query);
                    idfcollection = idfquery.execute(idfsession, IDfQuery.DF_READ_QUERY);
                    // Each row reassigns values to a fresh array before the loop increment adds
                    // it, so the item-id array read earlier is never added; values[0] is the
                    // docbase and the rest follow the select order.
                    for (; idfcollection.next(); tableresultset.add(values)) {
                        int attrCount = idfcollection.getAttrCount();
                        values = new String[attrCount + 1];
                        values[0] = docbase;
                        // Repeating attributes are looked up by column name and joined with
                        // commas, so two version labels become "1.0,CURRENT"; single-valued ones
                        // are read by position col.
                        for (int col = 0; col < attrCount; col++)
                            if (idfcollection.isAttrRepeating(columns[col + 1]))
                                values[col + 1] = idfcollection.getAllRepeatingStrings(columns[col + 1], ",");
                            else
                                values[col + 1] = idfcollection.getValueAt(col).asString();

                    }

                } catch (DfException dfexception) {
                    // skip this docbase
                    continue;
                } finally {
                    // An error while closing the collection is ignored, so the inner finally still
                    // releases the session.
                    try {
                        if (idfcollection != null)
                            idfcollection.close();
                    } catch (DfException dfexception2) {
                    } finally {
                        if (idfsession != null)
                            idfsessionmanager.release(idfsession);
                    }
                }
            }

        } finally {
            SessionManagerHttpBinding.setCurrentDocbase(currentDocbase);
        }
        return tableresultset;

    }

    /**
     * Builds an OR chain over the ids: ["a","b"] yields CLIPBOARD_QUERY + " r_object_id='a' or
     * r_object_id='b' order by r_object_id", with each id inserted as given.
     */
    protected String buildClipboardQuery(List itemIds) {
        Iterator iterator = itemIds.iterator();
        StringBuffer stringbuffer = new StringBuffer(512);
        stringbuffer.append(CLIPBOARD_QUERY);
        if (iterator.hasNext()) {
            while (iterator.hasNext()) {
                stringbuffer.append(" r_object_id='");
                stringbuffer.append((String) iterator.next());
                stringbuffer.append('\'');
                if (iterator.hasNext())
                    stringbuffer.append(" or");
            }
        } else {
            // An empty list still completes the where clause with one comparison, so the DQL stays
            // well formed; buildClipboardResultSet never passes one, since its lists are created
            // only when an id is added.
            stringbuffer.append(" r_object_id=''");
        }
        stringbuffer.append(CLIPBOARD_QUERY_ORDERBY);
        return stringbuffer.toString();
    }

    private void initHelpButton() {
        Button helpButton = (Button) this.getControl("help", Button.class);
        if (helpButton == null) return;
        // Help is hidden inside a portal environment and shown everywhere else.
        if (EnvironmentService.getEnvironment().isPortalEnvironment()) {
            helpButton.setVisible(false);
        } else {
            helpButton.setVisible(true);
        }
    }
    
    // GETTERS
    protected String[] getClipboardColumns() {
        // An override must keep the alignment with CLIPBOARD_QUERY described on CLIPBOARD_COLUMNS.
        return CLIPBOARD_COLUMNS;
    }
}
