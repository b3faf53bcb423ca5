/*
 * Edits the format-to-viewer mappings held in the ViewerData of the calling TopBar form. On init
 * an action of "deleteformatviewer" first removes the mapping named by format_name. After that,
 * the viewer drop-down is filled from the provider list of that ViewerData. With a viewer_name
 * argument the edit panel shows with that viewer preselected; otherwise the add panel shows and
 * the format drop-down is filled by a DQL query on dm_format. On commit, a format_name init
 * argument sets the chosen viewer on the matching formats; otherwise a new ViewerFormat is built
 * from the chosen "name (description)" entry and added, creating ViewerData on the TopBar when it
 * had none.
 */
package com.seldevia.webcomponent.library.imaging.configuration;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.imaging.processmanager.configuration.data.ViewerData;
import com.seldevia.imaging.processmanager.configuration.data.ViewerFormat;
import com.seldevia.imaging.processmanager.configuration.data.ViewerFormatCollection;
import com.seldevia.nls.NlsResourceBundle;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.component.Component;

import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

@SuppressWarnings("serial")
public class AddFormatViewerComponent extends Component {
    /**
     * Names of the viewer drop-down, the format drop-down and a format name control.
     */
    public static final String VIEWER_DROP_DOWN = "viewerDropDown";
    public static final String FORMAT_DROP_DOWN = "formatDropDown";
    public static final String FORMAT_NAME = "formatName";
    /**
     * Base name of the resource bundle that maps provider ids to display labels.
     */
    private static final String VIEWER_PROVIDERS = "com.seldevia.webcomponent.library.imaging.configuration.ViewerProvidersNlsProp";

    public AddFormatViewerComponent() {

    }

    @Override
    public void onInit(ArgumentList args) {
        super.onInit(args);

        // The delete acts on the caller's ViewerData during init, before any control is set up.
        if (args.get("action").equals("deleteformatviewer")) {
            String formatName = args.get("format_name");
            deleteSelectedFormatViewerMapping(formatName);
        }

        initControls(args);

    }

    /**
     * Whatever the source or arguments, completion just returns from this component.
     */
    public void onComplete(Control source, ArgumentList completionArgs) {
        setComponentReturn();
    }

    /**
     * Removes the format with exactly this name; if several share the name, the last one found is
     * the one removed. A null name does nothing.
     */
    private void deleteSelectedFormatViewerMapping(String formatName) {
        if (formatName != null) {
            // The cast requires the caller form to be a TopBar.
            ViewerData data = ((TopBar) this.getTopForm().getCallerForm()).getViewerData();
            ViewerFormatCollection formats = data.getFormats();
            ViewerFormat formatToBeDeleted = null;
            for (ViewerFormat format : formats) {
                if (format.getFormatName().equals(formatName)) {
                    formatToBeDeleted = format;
                }
            }
            formats.remove(formatToBeDeleted);
        }
    }

    private void initControls(ArgumentList args) {

        DataDropDownList viewerDropDown = (DataDropDownList) getControl(VIEWER_DROP_DOWN,
                DataDropDownList.class);
        DataDropDownList formatDropDown = (DataDropDownList) getControl(FORMAT_DROP_DOWN,
                DataDropDownList.class);

        // Each row of both result sets is {value, label}.
        TableResultSet viewerResultSet = new TableResultSet(
                new String[] { "viewer_name", "viewer_name_label" });
        TableResultSet formatResultSet = new TableResultSet(
                new String[] { "format_name", "format_name_label" });

        // A viewer_name argument selects edit mode below; without it add mode is used.
        String viewerName = args.get("viewer_name");

        ViewerData data = ((TopBar) this.getTopForm().getCallerForm()).getViewerData();

        // With no ViewerData or no provider list the viewer drop-down gets an empty result set.
        if(data != null) {
            List<String> providers = data.getProviderList();
            if(providers != null) {
                ResourceBundle resources = NlsResourceBundle.getBundle(VIEWER_PROVIDERS,
                        LocaleService.getLocale());

                Iterator<String> iter = providers.iterator();
                while(iter.hasNext()) {
                    String provider = iter.next();
                    // The provider id is the bundle key; a null or empty label falls back to the
                    // id, so provider "x" without text is shown as "x".
                    String label = resources.getString(provider);
                    if(label == null || label.length() == 0) {
                        label = provider;
                    }
                    viewerResultSet.add(new String[] { provider, label });
                }
            }
        }

        viewerDropDown.getDataProvider().setScrollableResultSet(viewerResultSet);
        viewerDropDown.getDataProvider().setDfSession(getDfSession());

        Panel addPanel = (Panel) getControl("addpanel", Panel.class);
        Panel editPanel = (Panel) getControl("editpanel", Panel.class);

        // Edit mode shows only the viewer choice, preset to the given viewer, and the format
        // drop-down gets no data.
        if (viewerName != null) {
            addPanel.setVisible(false);
            editPanel.setVisible(true);
            viewerDropDown.setValue(viewerName);
        } else {
            // The format list is queried only in add mode, where the user must pick a format.
            populateFormats(formatResultSet);
            formatDropDown.getDataProvider().setScrollableResultSet(formatResultSet);
            formatDropDown.getDataProvider().setDfSession(getDfSession());

            addPanel.setVisible(true);
            editPanel.setVisible(false);
        }

    }

    /**
     * Runs a read query over dm_format and adds one row per distinct name/description pair, sorted
     * by name. Value and label are the same "name (description)" string, e.g. name "tiff" and
     * description "TIFF Image" give "tiff (TIFF Image)", which onCommitChanges later splits apart.
     */
    private void populateFormats(TableResultSet resultSet) {
        IDfCollection collection = null;
        try {
            IDfQuery query = new DfQuery();
            query.setDQL("SELECT distinct name, description from dm_format order by name");
            collection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            while (collection.next()) {
                String formatName = collection.getString("name");
                String formatDescription = collection.getString("description");
                String labelName = formatName + " (" + formatDescription + ")";
                resultSet.add(new String[] { labelName, labelName });
            }
        } catch (DfException ex) {
            // Query failures surface as an unchecked WrapperRuntimeException; the finally block
            // still runs.
            throw new WrapperRuntimeException(ex);
        } finally {
            try {
                // The collection is still null if execute threw; a failure while closing is logged
                // and not rethrown, so it cannot replace an exception already in flight.
                if (collection != null) {
                    collection.close();
                }
            } catch (Exception e) {
                DfLogger.error(null, "Error closing collection", null, e);
            }
        }
    }

    @Override
    public boolean onCommitChanges() {

        String value = null;
        DataDropDownList viewerDropDown = (DataDropDownList) getControl(VIEWER_DROP_DOWN,
                DataDropDownList.class);
        // With a format_name init argument, every format with exactly that name gets the selected
        // viewer; nothing new is added.
        String formatName = this.getInitArgs().get("format_name");
        if (formatName != null) {
            ViewerFormatCollection formats = ((TopBar) this.getTopForm().getCallerForm())
                    .getViewerData().getFormats();
            for (ViewerFormat format : formats) {
                if (format.getFormatName().equals(formatName)) {
                    format.setViewerName(viewerDropDown.getValue());
                }
            }
        } else {
            DataDropDownList formatNameDropDown = (DataDropDownList) getControl(FORMAT_DROP_DOWN,
                    DataDropDownList.class);
            String formatNameValue = formatNameDropDown.getValue();
            // the value has the form "name (description)"
            String fmtName, fmtDescription;
            // For "tiff (TIFF Image)" the "(" is at index 5, so the name is substring(0, 4) =
            // "tiff" without the trailing space, and the description runs from index 6 to the
            // first ")", giving "TIFF Image". The first "(" and the first ")" are the ones used.
            fmtName = formatNameValue.substring(0, formatNameValue.indexOf("(") - 1);
            fmtDescription = formatNameValue.substring(formatNameValue.indexOf("(") + 1,
                    formatNameValue.indexOf(")"));
            ViewerData data = ((TopBar) this.getTopForm().getCallerForm()).getViewerData();
            ViewerFormatCollection vfc;
            // Without existing ViewerData a new collection is built, and after the format is added
            // it is wrapped in a new ViewerData stored on the TopBar.
            if (data != null) {
                vfc = data.getFormats();
            } else {
                vfc = new ViewerFormatCollection();
            }
            ViewerFormat f = new ViewerFormat();
            f.setFormatName(fmtName);
            // A null or empty viewer choice leaves the viewer name unset on the new format.
            if (viewerDropDown.getValue() != null && viewerDropDown.getValue().length() > 0)
                f.setViewerName(viewerDropDown.getValue());
            f.setFormatDescription(fmtDescription);
            vfc.add(f);
            if (data == null) {
                ViewerData newData = new ViewerData();
                newData.setFormats(vfc);
                ((TopBar) this.getTopForm().getCallerForm()).setViewerData(newData);
            }
        }
        // Returns true in both modes; nothing on this path returns false.
        return true;
    }
}
