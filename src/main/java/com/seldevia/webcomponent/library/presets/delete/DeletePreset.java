/*
 * Shows a summary of a preset package's configuration scopes and deletes that package on commit.
 * onInit must run first: it stores the package name from the "objectName" argument and fetches the
 * preset service, and both are shared with onCommitChanges. The summary is built once during init
 * as a two-column result set with one row per scope, and the rows are handed to the summary
 * datagrid. Location scope values are rewritten through getLocationScopeValue before they are
 * joined for display.
 */
package com.seldevia.webcomponent.library.presets.delete;

import com.seldevia.services.preset.PresetService;
import com.seldevia.services.preset.PresetServiceException;
import com.seldevia.services.preset.instance.PresetPackage;
import com.seldevia.services.preset.instance.Scope;
import com.seldevia.services.preset.instance.ScopeSet;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.ErrorMessageService;
import com.seldevia.web.form.control.databound.Datagrid;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.web.preset.WDKPresetServiceFactory;
import com.seldevia.web.util.StringUtil;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DeletePreset extends Component{


	/**
	 * Name of the datagrid control that receives the scope summary rows.
	 */
	public final static String SUMMARY_DATAGRID = "summaryListDataGrid";

            private PresetService m_presetService = null;
            private String m_strObjectName = null;

            public void onInit(ArgumentList args)
            {
                super.onInit(args);
                m_strObjectName = args.get("objectName");               
                // The service must be set before displayPresetScopeSummary runs, because the
                // summary looks up the package through it.
                m_presetService = WDKPresetServiceFactory.getPresetService();
				displayPresetScopeSummary();				
            }

            public boolean onCommitChanges()
            {
                if(getIsValid()) {
                    try {
                       // The package is destroyed by the name captured in onInit, so a commit
                       // without a prior init has no name to act on.
                       m_presetService.destroyPresetPackageByName(m_strObjectName);
                       // Preset info is updated for deleted packages only when the preset info
                       // type exists for the current session.
                       if (PresetUtils.presetInfoTypeExist(getDfSession()))
									m_presetService.updatePresetInfoForDeletedPackages();
                       MessageService.addMessage(this, "MSG_DELETE_SUCCESS", new Object[] {m_strObjectName});
                    } catch(PresetServiceException pse) {
						// Any service failure becomes a non-fatal error on this component, so the
						// success message is skipped.
						WebComponentErrorService.getService().setNonFatalError(this, "MSG_DELETE_ERROR", pse);
                    }
                }
				// Returns true whether validation failed, the delete succeeded or an error was
				// recorded.
				return true;
            }
	    /**
		 * Displays the preset scope summary in the DataGrid
		 */
		private void displayPresetScopeSummary()
		{
			// The column names must match the two values added for each row below: the formatted
			// label and the joined values.
			TableResultSet rs = new TableResultSet(new String[] {"summarytitle", "summarylist"});

			try {	
				PresetPackage pkg = m_presetService.getPresetPackageByName(m_strObjectName);
				ScopeSet set = pkg.getConfigScope();
				// A package without a config scope set produces no rows, and the grid then shows
				// an empty result set.
				if(set != null) {
					List scopes = set.getScopes();
					for(Iterator it = scopes.iterator(); it.hasNext();) {	
						Scope scope = (Scope)it.next();
						String label = scope.getScopeDefinition().getLabel();
						// Capitalises the first letter and lower-cases the rest, so "LOCATION"
						// becomes "Location" and "role" becomes "Role".
						label = (label.substring(0,1)).toUpperCase() + label.substring(1,label.length()).toLowerCase();
						List scopeValues = scope.getValues();

						// Determine docbase name and folder path for the location scope
						if("location".equals(scope.getScopeDefinition().getName())) {
							scopeValues = getLocationScopeValue(scope, scopeValues);							
						}
						
						// Values are comma-joined, so a scope with values ["a","b"] shows "a, b".
						String allScopeValues = StringUtil.join(scopeValues, ", ");
						rs.add(new String[] {label+": ", allScopeValues});
					}
				}
			} catch(PresetServiceException e) {
				// If the package cannot be read, an error is recorded and the component is told to
				// return; the grid below still receives the rows gathered so far.
				ErrorMessageService.getService().setNonFatalError(this, "UNABLE_TO_OPEN_PRESET_PACKAGE", e);
				setComponentReturn();
			}          
    
			Datagrid grid = (Datagrid)getControl(SUMMARY_DATAGRID, Datagrid.class);
			grid.getDataProvider().setScrollableResultSet(rs);
		}
		// change the scope value from id to docbase name and folder path
		private List getLocationScopeValue(Scope scope, List scopeValues){
			// Builds a new list with one display string per input value, in the same order; null
			// input yields an empty list.
			List retValues = new ArrayList();
			if(scopeValues != null) {
				for(Iterator it2 = scopeValues.iterator(); it2.hasNext();) {
					String scopeValue = (String)it2.next();
					String[] docbaseAndPath = PresetUtils.getDocbaseNameAndPathFromLocationScopeValue(scope, scopeValue);
					if(docbaseAndPath != null){
						// Shown as "path (docbase)"; for example {"repo1", "/Cabinet/Folder"}
						// becomes "/Cabinet/Folder (repo1)". If no pair can be resolved, the raw
						// value is kept.
						retValues.add(docbaseAndPath[1] + " (" + docbaseAndPath[0] + ")");
					}else
						retValues.add(scopeValue);
				}
			}
			return retValues;
		}
    
       
}
