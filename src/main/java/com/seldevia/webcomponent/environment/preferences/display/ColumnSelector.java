/*
 * Lets a user pick and order the columns of a list, and provides static helpers that prepare,
 * launch and store the result of that picker. launchColumnPreferenceComponent reads the available,
 * default and preferred columns from configuration and drops collaboration columns whose feature
 * is off. It then passes everything through ColumnListUtil as launch arguments, which onInit
 * decodes into the attribute selector control. onCommitChanges returns the chosen columns encoded
 * under selectedColumns, and updateColumnPreference writes that value to the user preference
 * scope. Each column is a String array whose first element is the attribute name and whose
 * optional second element is a description.
 */
package com.seldevia.webcomponent.environment.preferences.display;

import com.seldevia.web.common.AccessibilityService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.CollaborationService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.env.EnvironmentConfigScope;
import com.seldevia.web.env.EnvironmentPreferenceException;
import com.seldevia.web.env.EnvironmentService;
import com.seldevia.web.env.IPreference;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.multiselector.MultiSelectorUtil;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.AttributeSelector;
import com.seldevia.web.formext.control.preference.preferencehandlers.ColumnListUtil;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.Selector;
import com.seldevia.webcomponent.navigation.NavigationObservable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ColumnSelector extends Component
{
    /**
     * Holds the default columns decoded from the defaultSelectedColumns argument and passed
     * through getFilteredColumns, for the Reset button to restore. It stays null when that
     * argument is absent or empty, and in that case the reset panel is hidden.
     */
    private List m_lstDefaultSelectedColumns = null;

	public static final String COLUMNSELECTOR = "columnselector";
	public static final String COLUMNSELECTORCONTAINER = "columnselectorcontainer";

	public static final String ATTRIBUTESELECTOR = "attributeselectorControl";
	public static final String PANEL_RESET = "pnlReset";
	public static final String CHECKBOX_RESET = "chkReset";
	public static final String PANEL_EMPTYWARNING = "pnlEmptyWarning";
	public static final String LABEL_EMPTYWARNING = "lblEmptyWarning";

	public static final String ARG_COLUMNS = "columns";
	public static final String ARG_SELECTED_COLUMNS = "selectedColumns";
	public static final String ARG_DOCBASETYPES = "docbaseTypes";
	public static final String ARG_SHOW_REPEATING_ATTRS = "showRepeatingAttributes";
	public static final String ARG_DEFAULT_SELECTED_COLUMNS =  "defaultSelectedColumns";
	public static final String ARG_ENABLE_ORDERING =  "enableOrdering";

	public static final String MSG_MISSING_PARAM="MSG_MISSING_PARAM";
	public static final String MSG_EMPTYWARNING="MSG_EMPTYWARNING";

	public void onInit(ArgumentList args)
	{
		super.onInit(args);

		// An empty decoded columns list aborts initialisation with a localized missing-parameter
		// error. An empty selection is allowed and leaves the selector with nothing selected.
		List columns = MultiSelectorUtil.decodeItemList(args.get(ARG_COLUMNS));
		List selectedColumns = MultiSelectorUtil.decodeItemList(args.get(ARG_SELECTED_COLUMNS));

		if (columns.size() == 0)
			throw new WrapperRuntimeException(this.getString(MSG_MISSING_PARAM, new String[] { ARG_COLUMNS } ));

		AttributeSelector attributeSelector = (AttributeSelector)this.getControl(ATTRIBUTESELECTOR, AttributeSelector.class);
		attributeSelector.setItems(columns);

		if (selectedColumns.size() > 0)
			attributeSelector.setSelectedItems(selectedColumns);

        // Optional arguments override the selector's settings only when present and non-empty; an
        // absent or empty string leaves the control's setting unchanged.
        final String strDocbaseTypes = args.get(ARG_DOCBASETYPES);
        if (strDocbaseTypes != null && strDocbaseTypes.length() > 0)
        {
	        attributeSelector.setDocbaseTypes(ColumnListUtil.decodeDocbaseTypesList(strDocbaseTypes));
        }

        final String strShowRepeatingAttributes = args.get(ARG_SHOW_REPEATING_ATTRS);
        if (strShowRepeatingAttributes != null && strShowRepeatingAttributes.length() > 0)
        {
        	// Boolean.valueOf yields true only for "true" in any letter case, so any other
        	// non-empty text turns repeating attributes off.
        	attributeSelector.setShowRepeatingAttributes(Boolean.valueOf(strShowRepeatingAttributes));
        }

        //set accessibility tooltips
        attributeSelector.getItemsListBoxControl().setToolTip(this.getString("MSG_SELECT_ATTRIBUTES_TIP"));
        attributeSelector.getSelectedItemsListBoxControl().setToolTip(this.getString("MSG_SELECTED_ATTRIBUTES_TIP"));
        attributeSelector.getAddButtonControl().setToolTip(this.getString("MSG_ADD_SELECT_ATTRIBUTES_TIP"));
        attributeSelector.getRemoveButtonControl().setToolTip(this.getString("MSG_REMOVE_SELECTED_ATTRIBUTES_TIP"));
        attributeSelector.getUpButtonControl().setToolTip(this.getString("MSG_UP_SELECTED_ATTRIBUTES_TIP"));
        attributeSelector.getDownButtonControl().setToolTip(this.getString("MSG_DOWN_SELECTED_ATTRIBUTES_TIP"));

        // Show the reset panel only when the default attributes are specified.
        final String strDefaultSelectedColumns = args.get(ARG_DEFAULT_SELECTED_COLUMNS);
        final Panel pnlReset = (Panel) getControl(PANEL_RESET, Panel.class);
        if (strDefaultSelectedColumns != null && strDefaultSelectedColumns.length() > 0)
        {
            pnlReset.setVisible(true);

            // Filter the list for specific types their attributes.
            final List lstDefaultSelectedColumns1 = MultiSelectorUtil
                    .decodeItemList(strDefaultSelectedColumns);
            // The defaults are filtered against the calling form's preset configuration, the same
            // way launchEditColumnsComponent filters them when no preference is stored.
            m_lstDefaultSelectedColumns = getFilteredColumns(getCallerForm(), lstDefaultSelectedColumns1);
        }
        else
        {
            pnlReset.setVisible(false);
        }

        // Ordering is only changed when the argument is explicitly specified.
        final String strEnableOrdering = args.get(ARG_ENABLE_ORDERING);
        if(strEnableOrdering != null && strEnableOrdering.length() > 0)
        {
            attributeSelector.setOrderingEnabled(Boolean.valueOf(strEnableOrdering));
        }
	}

	public void onRender()
	{
		super.onRender();

		AttributeSelector attributeSelector = (AttributeSelector) this.getControl(ATTRIBUTESELECTOR, AttributeSelector.class);
		Panel pnlEmptyWarning = (Panel) this.getControl(PANEL_EMPTYWARNING, Panel.class);
		// The selection is checked on every render rather than once at init, so the warning
		// reflects the selection at that render.
		if (attributeSelector.getSelectedItems().size() > 0)
			pnlEmptyWarning.setVisible(false);
		else
		{
			pnlEmptyWarning.setVisible(true);
            // With accessibility on, the warning text is also sent under the key msg in a client
            // event named onSetErrorFocus.
            if (AccessibilityService.isAllAccessibilitiesEnabled())
            {
            	ArgumentList args = new ArgumentList();
        		args.add("msg", this.getForm().getString(MSG_EMPTYWARNING));
                this.setClientEvent("onSetErrorFocus", args);
            }
		}
	}

	public boolean onCommitChanges()
	{
		AttributeSelector attributeSelector = (AttributeSelector)this.getControl(ATTRIBUTESELECTOR, AttributeSelector.class);

		boolean bSuccess = false;
		// An empty selection returns false and sets no return value, so the commit is refused
		// rather than storing an empty column list.
		if (attributeSelector.getSelectedItems().size() > 0)
		{
			this.setReturnValue(ARG_SELECTED_COLUMNS, MultiSelectorUtil.encodeItemList(attributeSelector.getSelectedItems()));
			bSuccess = true;
		}
		return bSuccess;
	}

    /**
     * called when the Reset button is clicked
     */
    public void onClickReset(Button pnlControl, ArgumentList args)
    {
		AttributeSelector attributeSelector =
				(AttributeSelector) getControl(ATTRIBUTESELECTOR, AttributeSelector.class);
		// Restores the defaults saved in onInit. The reset panel holding this button is shown only
		// when those defaults were supplied.
		attributeSelector.setSelectedItems(m_lstDefaultSelectedColumns);
		attributeSelector.resetDocbaseTypesDropdownList();
    }

    /**
     * Remove the comment thread attribute and the room attribute from lstAllAttributes,
     * lstDefaultSelectedDocbaseTypesColumns and lstDefaultSelectedColumns if the matching
     * collaboration feature is not enabled.
     */
    public static void processCollaborationColumns(List lstAllAttributes, List lstDefaultSelectedDocbaseTypesColumns,
    		List lstDefaultSelectedColumns)
    {
        CollaborationService service = CollaborationService.getInstance();

        // Do not retain the collaboration attributes when the feature is not enabled.
        boolean bCommentThreadEnabled = service.isCommentThreadEnabled();
        boolean bRoomEnabled = service.isRoomEnabled();
        // Nothing is removed when both features are enabled. Each removed-flag below starts true
        // for an enabled feature, so only the disabled feature's attribute is searched for.
        if (!bCommentThreadEnabled || !bRoomEnabled)
        {
            List[] lstAttrs = {lstAllAttributes, lstDefaultSelectedDocbaseTypesColumns,
                    lstDefaultSelectedColumns
                    };

            // Null lists are skipped. The lists are edited in place through their iterators, so
            // the callers' lists lose the removed entries.
            for (int i = 0; i < lstAttrs.length; i++)
            {
                List lstTemp = lstAttrs[i];
                if (lstTemp != null)
                {
                    Iterator itAttrs = lstTemp.iterator();
                    boolean bIsCommentThreadRemoved = bCommentThreadEnabled;
                    boolean bIsRoomRemoved = bRoomEnabled;
                    while (itAttrs.hasNext())
                    {
                        String attribute[] = (String[]) itAttrs.next();
                        if (!bCommentThreadEnabled && "topic_status".equals(attribute[0]))
                        {
                        	itAttrs.remove();
                        	bIsCommentThreadRemoved = true;
                        }

                        if(!bRoomEnabled && "room_status".equals(attribute[0]))
                        {
                        	itAttrs.remove();
                        	bIsRoomRemoved = true;                        	
                        }

                        // Scanning a list stops once every disabled attribute has been removed
                        // once, and entries after that point are not examined. For example, with
                        // only comment threads disabled, the first topic_status entry ends the
                        // scan.
                        if(bIsCommentThreadRemoved && bIsRoomRemoved)
                        {
                        	break;
                        }
                    }                    
                }
            }
        }
    }

	public static void updateColumnPreference(Map docbaseTypes, String prefName, Form caller)
	{
		// Only the entry keyed selectedColumns is acted on, and other keys are ignored. A null or
		// empty value writes nothing.
		Iterator itTypes = docbaseTypes.entrySet().iterator();
		while (itTypes.hasNext())
		{
			Map.Entry entry = (Map.Entry)itTypes.next();
			if (((String)entry.getKey()).equals(ARG_SELECTED_COLUMNS))
			{
				String encodedColumns = (String)entry.getValue();
				if (encodedColumns != null && encodedColumns.length() > 0)
				{
					IPreference preferenceContract = EnvironmentService.getEnvironment().getPreferenceContract();
					try
					{
						// The value is written at user scope, and the caller's navigation
						// observers are notified only after a successful write. A preference
						// failure is rethrown as an unchecked WrapperRuntimeException.
						preferenceContract.writeString(prefName,encodedColumns, EnvironmentConfigScope.USER);
						NavigationObservable.getObservable(caller).notifyObservers();
					}
					catch (EnvironmentPreferenceException epe)
					{
						throw new WrapperRuntimeException(epe);
					}
				}
			}
		}
	}

	public static void launchColumnPreferenceComponent(IReturnListener retListener, Form caller, Context context,
		ArgumentList argList, String parentId, String preferenceId)
	{
		// Reads the stored user-scope column preference; the overload below takes the preferred
		// list from its caller instead.
		List preferredColumns = ColumnListUtil.getPreferenceAsList(preferenceId, EnvironmentConfigScope.USER);
		launchEditColumnsComponent(retListener, caller, context, argList, parentId, preferenceId, preferredColumns);
	}

	public static void launchColumnPreferenceComponent(IReturnListener retListener, Form caller, Context context,
		ArgumentList argList, String parentId, String preferenceId, List<String[]> preferredColumns)
	{
		launchEditColumnsComponent(retListener, caller, context, argList, parentId, preferenceId, preferredColumns);
	}

	/**
	 * Launches the column editor component
	 */
	private static void launchEditColumnsComponent(IReturnListener retListener, Form caller, Context context,
		ArgumentList argList, String parentId, String preferenceId, List<String[]> preferredColumns)
	{

		IConfigElement parentElement = ConfigService.getConfigLookup().lookupElement(parentId, context);
		// The two calls differ only in the first flag, and their results serve as the available
		// columns and the default set.
		List columns = ColumnListUtil.getColumnsFromColumnsElement(parentElement, false, false);
		List defaultset = ColumnListUtil.getColumnsFromColumnsElement(parentElement, true, false);
		List selectedColumns;

		// A stored preference wins over the defaults. It is copied, so the relabeling and
		// collaboration filtering below change the copy and not the caller's list. With no
		// preference, the defaults go through preset filtering instead.
		if (preferredColumns != null && preferredColumns.size() != 0)
		{
			selectedColumns = new ArrayList(preferredColumns);
			ColumnListUtil.setListLabelsFromConfig(parentElement, selectedColumns);
		}
		else
			selectedColumns = getFilteredColumns(caller, defaultset);
		// Collaboration columns whose feature is disabled are removed from the available, default
		// and selected lists alike.
		processCollaborationColumns(columns, defaultset,selectedColumns);

		IConfigElement configElement = ConfigService.getConfigLookup().lookupElement(
			DisplayPreferences.XML_DISPLAY_PREFS, context);
		if (configElement != null)
		{
			// Looks for the preference child whose id equals preferenceId. If none matches,
			// configElement stays the display-preferences element itself, and the lookups below
			// read its children. If that element is missing, every value below keeps its default.
			Iterator it = configElement.getChildElements("preference");
			while (it.hasNext())
			{
				IConfigElement e = (IConfigElement) it.next();
				if (e.getAttributeValue("id").equals(preferenceId))
				{
					configElement = e;
					break;
				}
			}
		}
		String displayTitle = null;
		if (configElement != null)
		{
			IConfigElement titleConfig = configElement.getChildElement("label");
			if (titleConfig != null)
			{
				displayTitle = titleConfig.getValue();
			}
		}
		List docbaseTypes = ColumnListUtil.getDocbaseTypes(configElement);
		boolean showRepeatingAttributes = ColumnListUtil.isShowRepeatingAttributes(configElement);

		// The component and container names fall back to columnselector and
		// columnselectorcontainer unless the element names its own through editcomponent or
		// editcontainer.
		String componentName = COLUMNSELECTOR;
		if (configElement != null)
		{
			IConfigElement componentNameConfig = configElement.getChildElement("editcomponent");
			if (componentNameConfig != null)
				componentName = componentNameConfig.getValue();
		}

		String containerName = COLUMNSELECTORCONTAINER;
    	if (configElement != null)
		{
			IConfigElement containerNameConfig = configElement.getChildElement("editcontainer");
			if (containerNameConfig != null)
				containerName = containerNameConfig.getValue();
		}

        // Ordering defaults to enabled, and only an enableordering child whose value yields a
        // Boolean overrides it.
        boolean enableOrdering = true;
        if (configElement != null)
        {
            IConfigElement enableOrderingConfig =
                    configElement.getChildElement("enableordering");
            if (enableOrderingConfig != null && enableOrderingConfig.getValueAsBoolean() != null)
            {
                enableOrdering = enableOrderingConfig.getValueAsBoolean();
            }
        }

		// Packs everything above into argList under the argument names that onInit reads, and
		// launchColumnEditor then opens the named component in the named container.
		ColumnListUtil.setupColumnEditorArgs(argList, ColumnSelector.ARG_COLUMNS,columns,
        			ColumnSelector.ARG_SELECTED_COLUMNS, selectedColumns,
        			displayTitle, docbaseTypes, showRepeatingAttributes, ColumnSelector.ARG_DEFAULT_SELECTED_COLUMNS,
        			defaultset, enableOrdering);
		ColumnListUtil.launchColumnEditor(retListener, caller, argList, componentName, containerName);
	}

    /**
     * Returns lstColumns unchanged unless the caller is a Component whose configuration has a
     * preset_item element. In that case each array becomes an Entry, which carries a description
     * only when the array has exactly two elements. A Selector for the caller's component chooses
     * from that default list, and the selection is turned back into arrays. For example,
     * {"title","Title"} becomes Entry(title, Title) and, if selected, returns as the same
     * two-element array.
     */
    private static List getFilteredColumns(final Form caller, List lstColumns)
    {
        final String strPresetComponent = null;
        if (caller instanceof Component
                && ((Component)caller).lookupElement("preset_item") != null)
        {
            List lstDefaultList = new ArrayList();
            for (int i = 0; i < lstColumns.size(); i++)
            {
                final String[] strArrTemp = (String[])lstColumns.get(i);
                Entry tempEntry = null;
                if (strArrTemp.length == 2)
                {
                    tempEntry = new Entry(strArrTemp[0], (String)strArrTemp[1]);
                }
                else
                {
                    tempEntry = new Entry(strArrTemp[0], null);
                }

                lstDefaultList.add(tempEntry);
            }

            Component component = (Component) caller;

            // The selector key comes from the caller's component id; for example, id doclist gives
            // component[id=doclist].
            Selector selector = new Selector("component[id=" + component.getComponentId()
                    + "]", null, strPresetComponent, component.getContext());

            selector.setDefaultList(lstDefaultList);
            List lstSelected = selector.getSelection();

            lstColumns = new ArrayList();
            for (Iterator iter = lstSelected.iterator(); iter.hasNext();)
            {
                final Entry entry = (Entry) iter.next();
                String[] strArrTemp = null;
                if (entry.getDescription() == null)
                {
                    strArrTemp = new String[] { entry.getName() };
                }
                else
                {
                    strArrTemp = new String[] { entry.getName(), entry.getDescription() };
                }

                lstColumns.add(strArrTemp);
            }
        }

        return lstColumns;
    }
}
