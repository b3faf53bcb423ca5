/*
 * Drives the dialog that collects the settings for importing one file or folder into the
 * repository, and hands them to the import processor. onInit copies the request arguments into
 * fields, resolves the context type and then builds the controls in a fixed order, because later
 * steps read the result sets and type chosen by earlier ones. The type and format lists are cached
 * as request attributes, so several import components built in the same request share one query
 * result. getServiceProcessor later reads the user's choices back from the controls into an
 * ImportProcessor. Auto-attribute presets decide whether commit is allowed and whether a silent
 * import is possible.
 */
package com.seldevia.webcomponent.library.contenttransfer.importcontent;

import com.seldevia.fc.client.IDfAttr;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.client.IDfValidator;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfList;
import com.seldevia.fc.common.IDfProperties;
import com.seldevia.web.common.AcsService;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.contentxfer.impl.ImportProcessor;
import com.seldevia.web.failover.TransientObjectWrapper;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.Util;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.config.ConfigElement;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.control.docbase.ITypedObjectDefaultValues;
import com.seldevia.web.formext.docbase.FormatService;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.web.preset.AclObjectSelector;
import com.seldevia.web.preset.AutoAttributeValue;
import com.seldevia.web.preset.AutoAttributesPresetItem;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.FormatSelector;
import com.seldevia.web.preset.PresetUtils;
import com.seldevia.web.preset.TypeSelector;
import com.seldevia.web.test.TestCaseProcessor;
import com.seldevia.web.test.recorder.TestStepRecorder;
import com.seldevia.web.util.DfcUtils;
import com.seldevia.web.util.DocbaseObjectAttributeReader;
import com.seldevia.web.util.XmlUtil;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferComponent;
import com.seldevia.webcomponent.library.contenttransfer.ContentTransferServiceContainer;
import com.seldevia.webcomponent.library.contentxfer.UploadUtil;

import java.io.File;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletRequest;

/**
 * Import form component; getMode supplies the BOCS write mode for the IBocsWriteModeConfigurator
 * role.
 */
public class ImportContent extends ContentTransferComponent implements ContentTransferComponent.IBocsWriteModeConfigurator {
	/**
	 * guessFormatFromFileExtension returns this value when no format matches, so it is never null.
	 * initSelectedFormat shows the warning label when the format list ends on it.
	 */
	private static final String UNKNOWN_FORMAT = "unknown";
	
	/**
	 * getEventNames adds this event, getEventHandler routes it to this component, and
	 * getEventHandlerMethod maps it to HANDLER_ONSYNCTYPE, which names onSyncType.
	 */
	protected static final String EVENT_ONSYNCTYPE = "onsynctype";
	private static final String HANDLER_ONSYNCTYPE = "onSyncType";
	
	/**
	 * Comes from the "objectId" argument and is only read back through getFolderId.
	 */
	private String folderId;
	private String m_filePath;
	private String m_parentPath;
	private String m_localFilePath;
	/**
	 * Initial object name. When it is null or empty, initFilenameLabelControl falls back to the
	 * file name taken from m_filePath.
	 */
	private String m_objectName = null;
	/**
	 * Null or empty means getDocbaseType computes a default on every call. isDirectory reads this
	 * field directly.
	 */
	private String m_docbaseType;
	/**
	 * From the "isDirectory" argument. isDirectory returns it only when neither the type nor the
	 * base type is a folder subtype.
	 */
	private boolean m_directory = false;
	private String m_baseDocbaseType;
	/**
	 * Null means the format is guessed from the file extension in createFormatsResultSet and
	 * initSelectedFormat.
	 */
	private String m_format = null;   
	private boolean m_bOLEScanEnable;
	/**
	 * Replaced in onInit by the "ignoreNullAttributeValue" config value. Passed to
	 * DocbaseObjectAttributeReader in getObjectAttributes.
	 */
	private boolean m_ignoreNullAttributeValue = true;
	
	/**
	 * Maps each attribute name to a List of String values decoded from "defaultAttributesValues".
	 * It is read by getObjectAttributes and TypedObjectDefaultValues, and stays null when the
	 * argument is absent.
	 */
	private Map m_attributes;
	private ArgumentList m_attributesArgs;
	
	/**
	 * Request attribute key. Its value is a TransientObjectWrapper around the filtered format
	 * Entry list.
	 */
	private static final String FORMATS_RESULTSET_REQ_CACHE =
		ImportContent.class.getName() + ".formatsResultSetCache";

	/**
	 * Request attribute key. Its value is a TransientObjectWrapper around a Map from a cache key
	 * (base type plus listed types) to a CachedResultSet.
	 */
	private static final String TYPES_RESULTSET_REQ_CACHE =
		ImportContent.class.getName() + ".typesResultSetCache";
	
	private static final String AUTOATTRIBUTES_DOCUMENT_PRESET_ITEM_ID = "autoattributes";

	/**
	 * Built lazily by getAutoAttributesPresetItem. onSyncType and onSelectType set it back to null
	 * so it is rebuilt for the newly selected type.
	 */
	private AutoAttributesPresetItem m_autoAttrPresetItem = null;
	
	/**
	 * Filled by isAutoAttributeValuesComplete with single auto-attribute values.
	 * getObjectAttributes merges them in for names it has no value for. The map is cleared
	 * whenever the preset item is rebuilt.
	 */
	private Map<String,Object> m_mapAutoAttrValues = new HashMap<String,Object>();

	/**
	 * Holds the types offered in the type list. initTypeListControl sets it and onSyncType
	 * replaces it; initDocbaseType, initDropDownListControl and isAutoAttributeValuesComplete read
	 * it.
	 */
	private ScrollableResultSet m_typesResultset = null;

	private static final String CONTROL_OLE_SCAN_ENABLE = "oleScanEnable";
	
	/**
	 * All fields are set before initContext and initControls, because both read the type,
	 * directory flag, format and file path.
	 */
	public void onInit(ArgumentList args) {
		super.onInit(args);

		setFolderId(args.get("objectId"));

		setFilePath(args.get("filenameWithPath"));
		setParentPath(args.get("parentPath"));
		setObjectName(args.get("objectName"));

		setDocbaseType(args.get("docbaseType"));
		setBaseDocbaseType(args.get("baseDocbaseType"));
		// Boolean.valueOf(null) is false, so a missing argument means a file import.
		setDirectory(Boolean.valueOf(args.get("isDirectory")));
		
		setDefaultFormat(args.get("format"));
		setDefaultOLEScan(Boolean.valueOf(args.get(CONTROL_OLE_SCAN_ENABLE)));
		
		// The same "format" argument also becomes the default format above. When it is present,
		// the icon shows that format with type dm_document, whatever type is chosen later.
		String format = args.get("format");
	    if ((format != null) && (format.length() > 0))
	    {
	      DocbaseIcon objIcon = (DocbaseIcon)getControl("obj_icon", DocbaseIcon.class);
	      if (objIcon != null)
	      {
	        objIcon.setFormat(format);
	        objIcon.setType("dm_document");
	      }
	    }

		String strAttrs = args.get("defaultAttributesValues");
		if (strAttrs != null) {
			// The encoded string becomes an ArgumentList, which setDefaultAttributesValues then
			// splits into name-to-values lists.
			ArgumentList defaultAttrArgs = ArgumentList.decode(strAttrs);
			setDefaultAttributesValues(defaultAttrArgs);
		}
		
		String localFilePath = args.get("localFilePath");
		if (localFilePath != null && localFilePath.length() > 0) {
			// A local path is kept only if the file exists, and it is stored in absolute form.
			// getServiceProcessor then sends this server path instead of the client path.
			File f = new File(localFilePath);
			if (f.exists()) {
				setLocalFilePath(f.getAbsolutePath());
			}
		}

		// isDirectory also checks whether the type or base type is a folder subtype, so such types
		// get the "folder" page even without the flag.
		if (isDirectory())
			setComponentPage("folder");

		setIgnoreNullAttributeValue();
		
		// The context "type" must be set before initControls, because the format and type
		// selectors built there read getContext().
		initContext();
		initControls();
	}

	/**
	 * Every value of a name is kept, e.g. "keywords" passed twice becomes a two-element List.
	 * Single-valued attributes later use only the first element. The 5 is only the initial
	 * capacity.
	 */
	protected void setDefaultAttributesValues(ArgumentList attrArgs) {
		m_attributesArgs = attrArgs;
		m_attributes = new HashMap(5);
		for (Iterator i = attrArgs.nameIterator(); i.hasNext();) {
			String attrName = (String)i.next();
			List vals = Arrays.asList(attrArgs.getValues(attrName));
			m_attributes.put(attrName, vals);
		}
	}

	protected ArgumentList getDefaultAttributesValues() {
		return m_attributesArgs;
	}
	
	protected void setDefaultFormat (String format)
	{
	  m_format = format;
	}

	protected String getDefaultFormat ()
	{
	  return m_format;
	}
	
	protected void setDefaultOLEScan(boolean bEnable)
	{
	  m_bOLEScanEnable = bEnable;
	}
	
	protected boolean getDefaultOLEScan()
	{
	  return m_bOLEScanEnable;
	}

	/**
	 * True when the config has no "preserve-file-extension" entry.
	 */
	protected boolean isPreserveFileExtension() {
		Boolean b = lookupBoolean("preserve-file-extension");
		if (b != null)
			return b.booleanValue();
		else
			return true;
	}

	/**
	 * typeExists is false for null, empty or unknown types; in that case the context gets the
	 * folder or document default instead.
	 */
	protected void initContext() {
		String type = getDocbaseType();
		if (!typeExists(type))
			type = isDirectory() ? getDefaultFolderType() : getDefaultDocumentType();

		getContext().set("type", type);
	}

	/**
	 * initTypeListControl must run first: it fills m_typesResultset, which initDocbaseType and
	 * initDropDownListControl read, and it may fix the type. initSelectedFormat runs after
	 * initFormatControl so it replaces the "unknown" placeholder. initDocbaseObjectControl runs
	 * once the type is resolved.
	 */
	protected void initControls() {
		initFormatWarningLabelControl();
		initTypeListControl();
		initDocbaseType();
		initDropDownListControl();
		initFormatControl();
		initFilenameLabelControl();
		initSelectedFormat();
		initBocsWriteOptionsControls();
		initDocbaseObjectControl();
		initOLEScanPanel();
	}

	/**
	 * Any processor that is not an ImportProcessor is returned without settings.
	 */
	public IServiceProcessor getServiceProcessor() {
		IServiceProcessor processor = createServiceProcessor();
		if(processor instanceof ImportProcessor) {
			ImportProcessor importProcessor = (ImportProcessor) processor;
	
			// An existing server-side file takes precedence; otherwise the client path from the
			// arguments is sent.
			if (getLocalFilePath() != null)
				importProcessor.setServerFilePath(getLocalFilePath());
			else
				importProcessor.setClientFilePath(getFilePathSelection());
	
			importProcessor.setDirectory(isDirectory());
			importProcessor.setClientParentPath(getParentPathSelection());
			importProcessor.setNewObjectFormat(getFormatSelection());
			importProcessor.setNewObjectName(getObjectNameSelection());
			importProcessor.setNewObjectType(getTypeSelection());
			importProcessor.setNewObjectAttributes(getObjectAttributes());
			importProcessor.setOLEScanEnable(isOLEScanEnabled());
		}
		return processor;
	}

	/**
	 * When the checkbox control is absent the scan is off.
	 */
	private boolean isOLEScanEnabled(){
		boolean bOleScanEnabled = false;
		Checkbox checkbox = (Checkbox) getControl(CONTROL_OLE_SCAN_ENABLE);
		if(checkbox != null){
			bOleScanEnabled = checkbox.getValue();
		}
		return bOleScanEnabled;
	}
	
	protected void initOLEScanPanel() {
		boolean isUcfEnabled = ContentTransferConfig.getConfig().isUcfEnabled();
		boolean isOleScanSupported = VdmUtil.isOLEScanSupported();
		
		// The checkbox gets the default only when UCF is enabled and OLE scanning is supported.
		// Otherwise the whole panel is hidden.
		if(isUcfEnabled && isOleScanSupported){
			((Checkbox) getControl(CONTROL_OLE_SCAN_ENABLE, Checkbox.class)).setValue(getDefaultOLEScan());
		}else{
			getControl("oleScanPanel", Panel.class).setVisible(false);
		}
	}	
	
	public boolean isContinueEdit() {
		// The control is looked up without the create form; a missing control counts as not
		// continuing.
		Checkbox checkbox = getContinueEditCheckBoxControl(false);
		if(checkbox != null && checkbox.getValue())
			return true;

		return false;
	}

	protected void initFormatWarningLabelControl() {
		// Both start hidden; initSelectedFormat shows them when the format resolves to "unknown".
		getFormatWarningLabelControl(true).setVisible(false);
		getFormatWarningLabelPanelControl(true).setVisible(false);
	}

	protected void initDocbaseObjectControl() {
		DocbaseObject docbaseObject = getDocbaseObjectControl(true);
		docbaseObject.setType(getDocbaseType());
		// Prepopulated values come from m_attributes through TypedObjectDefaultValues.
		docbaseObject.setPrepopulateValue(new TypedObjectDefaultValues());
		docbaseObject.setAutoAttributesPresetItem(getAutoAttributesPresetItem());
	}

	protected void initDocbaseType() {
		// use the requested (or default) type if it is among the available types,
		// otherwise fall back to the first available type.

		boolean found = false;
		// The scan reads column 1 (type_name) row by row from cursor 0. Example: rows dm_document
		// and x_doc with requested "y" find no match, so the first row's dm_document is chosen.
		int count = m_typesResultset.getResultsCount();
		m_typesResultset.setCursor(0);

		String defaultType = getDocbaseType();
		for (int i = 0; i < count; i++) {
			if (m_typesResultset.getObject(1).toString().equals(defaultType)) {
				found = true;
				break;
			}
			m_typesResultset.next();
		}

		// With an empty list the requested or default type is kept, even though it is not offered.
		if(! found && m_typesResultset.getResultsCount() != 0){ // no match found, select the first valid option
			m_typesResultset.setCursor(0);
			setDocbaseType(m_typesResultset.getObject(1).toString());
		}else
			setDocbaseType(defaultType);
	}

	protected void initFilenameLabelControl() {
		try {
			// The name argument takes precedence over the file name taken from the path.
			String objectName = getObjectName();
			if (objectName == null || objectName.length() <= 0)
				objectName = UploadUtil.getFilenameFromPath(getFilePathSelection());

			// The "filename" label gets the full client path, the "file" label only its last part,
			// and "location" the parent path.
			getFilenameLabelControl(true).setLabel(getFilePathSelection());

			Label controlObjectLocation = (Label) getControl("location", Label.class);
			if (controlObjectLocation != null)
				controlObjectLocation.setLabel(getParentPathSelection());

			Label controlObjectLabel = (Label) getControl("file", Label.class);
			if (controlObjectLabel != null)
				controlObjectLabel.setLabel(UploadUtil.getFilenameFromPath(getFilePathSelection()));

			Text objectNameControl = getObjectNameTextControl(true);

			// The extension is stripped only when preserving is switched off and FormatService
			// knows the extension. "report.pdf" becomes "report" if "pdf" is known. lastPeriod > 0
			// keeps names such as ".profile" whole.
			if (! isPreserveFileExtension() && objectName != null) {
				int lastPeriod = objectName.lastIndexOf('.');
				if (lastPeriod > 0 && lastPeriod < objectName.length()) {
					String extension = objectName.substring(lastPeriod+1);
					FormatService formatService = FormatService.getInstance();
					if (formatService.extensionExists(extension))
						objectName = objectName.substring(0, lastPeriod);
				}
			}

			objectNameControl.setValue(objectName);
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * createTypesResultSet may call setDocbaseType when exactly one type is selectable, before
	 * initDocbaseType runs.
	 */
	protected void initTypeListControl() {
	  m_typesResultset = createTypesResultSet();
	  getTypeListControl(true).getDataProvider().setScrollableResultSet(m_typesResultset);
	}

	protected void initDropDownListControl() {
		DataDropDownList dataDropDownList = getTypeListControl(true);
		dataDropDownList.setValue(getDocbaseType());

		// With zero or one type there is nothing to choose, so the list is disabled.
		if (m_typesResultset.getResultsCount() <= 1)
			dataDropDownList.setEnabled(false);
		else
			dataDropDownList.setEnabled(true);
	}

	protected void initFormatControl() {
		// Folders have no content format; getFormatSelection returns null for them.
		if (isDirectory())
			getFormatListControl(true).setVisible(false);
		else {
			ScrollableResultSet formats = createFormatsResultSet();

			DataDropDownList formatList = getFormatListControl(true);
			formatList.getDataProvider().setScrollableResultSet(formats);
			// Placeholder value; initSelectedFormat sets the real default right after.
			formatList.setValue(UNKNOWN_FORMAT);

			if (formats.getResultsCount() <= 1)
				formatList.setEnabled(false);
			else
				formatList.setEnabled(true);
		}
	}

	private void initBocsWriteOptionsControls() {
		// Nothing happens unless the panel exists and is visible.
		Panel bocsWriteOptionPanel = getBocsWriteOptionPanelControl(false);
		if((bocsWriteOptionPanel != null) && bocsWriteOptionPanel.isVisible()) {
			//Check if BOCS write mode can be changed and if the container is an UCFImportContainer
			AcsService acsService = AcsService.getInstance();

            // The options stay only when ACS allows the default to be overridden and the container
            // is a UcfImportContainer. Only the first displayed component shows the radios; every
            // other component hides its panel.
            if(acsService.canOverrideDefaultBocsWriteMode() && getContainer() instanceof UcfImportContainer) {
                ContentTransferServiceContainer container = (ContentTransferServiceContainer) getContainer();
                ContentTransferServiceContainer.IContainerInformant informant = container.getContainerInformant();
                if(informant.isDisplayingFirstComponent()) {
                    //Radio buttons reflect the default bocs write mode
                    if(acsService.isBocsSynchronousWrite()) {
                        getBocsSyncWriteRadioControl(true).setValue(true);
                    } else {
                        getBocsAsyncWriteRadioControl(true).setValue(true);
                    }

                    //With a single component the top and bottom panels are hidden
                    if(informant.getNumberOfComponents() == 1) {
                        getBocsWriteOptionTopPanelControl(true).setVisible(false);
                        getBocsWriteOptionBottomPanelControl(true).setVisible(false);
                    }
                } else
                    //make invisible
                    bocsWriteOptionPanel.setVisible(false);
            } else
                //make invisible
                bocsWriteOptionPanel.setVisible(false);
		}
	}

	protected ScrollableResultSet createFormatsResultSet() {
		try {
			List fmtlist = null;

			// see if an earlier component has already fetched the format list
			// (and put it in a TransientObjectWrapper) so that we can access
			// the same copy each Import form is displayed

			ServletRequest req = getPageContext().getRequest();
			// The first component in a request runs the FormatSelector query and stores the list.
			// Later components in the same request reuse that list.
			TransientObjectWrapper wrapper =
				(TransientObjectWrapper) req.getAttribute(FORMATS_RESULTSET_REQ_CACHE);
			if (wrapper != null)
				fmtlist = (List) wrapper.get();

			if (fmtlist == null) {
				// first time, so create a copy of the list for use by all
				// ImportContent components in a multiple import session

				FormatSelector formatSelector = new FormatSelector(getConfigBasePath(), "format_filter", getContext());
				fmtlist = formatSelector.getSelection();

				wrapper = new TransientObjectWrapper(fmtlist);
				req.setAttribute(FORMATS_RESULTSET_REQ_CACHE, wrapper);
			}

			TableResultSet resultSet = new TableResultSet(new String[]{"name", "description"});
			String defFormatName = getDefaultFormat();
			// guessFormatFromFileExtension never returns null, so from here on defFormatName is a
			// format name or "unknown".
			if (defFormatName == null) {
				defFormatName = guessFormatFromFileExtension();
			}
			boolean isFormatPresent = false;
			for (Iterator fmts = fmtlist.iterator(); fmts.hasNext();) {
				Entry format = (Entry) fmts.next();
				String fmtName = format.getName();
				if (!isFormatPresent && fmtName.equals(defFormatName))
					isFormatPresent = true;
				String desc = format.getDescription();
				resultSet.add(new String[]{fmtName, desc});
			}

			// The default format is appended when the filter left it out, so the value that
			// initSelectedFormat sets always has a row. Its description falls back to the name
			// itself, e.g. ("xyz","xyz").
			if (!isFormatPresent && defFormatName != null) {
				FormatService service = FormatService.getInstance();
				String desc = service.getFormatDescription(defFormatName);
				if (desc == null)
					desc = defFormatName;
				resultSet.add(new String[]{defFormatName, desc});
			}
			// Rows are sorted by description, so the default's position depends on its text, not
			// on when it was added.
			resultSet.sort("description", 0, 1);
			return resultSet;
		} catch (DfException e) {
			throw new WrapperRuntimeException("Unable to query formats from docbase!",e);
		}
	}

	protected ScrollableResultSet createTypesResultSet() {
		try {
			ScrollableResultSet resultSet;
			String baseType = getBaseDocbaseType();
			// The list passed as typesToDisplay depends on whether a folder or a document is
			// imported.
			String[] typesToDisplay = {"dm_folder", "dmc_rm_formal_record", "dmc_rm_formal_rec_structure"};
			// Record Module folder types
			String[] recordFolderTypesToDisplay = {"dmc_rm_formal_rec_cabinet", "dmc_rm_formal_rec_folder"};

			// An explicit base type argument wins. Otherwise folders use dm_folder and documents
			// use the configured document base type (default dm_document).
			if((baseType != null) && (baseType.length() > 0)) {
				if(isDirectory()) {
					resultSet = getTypes("folder_filter", baseType, recordFolderTypesToDisplay);
				} else {
					resultSet = getTypes("document_filter", baseType, typesToDisplay);
				}
			} else {
				if (isDirectory()) {
					resultSet = getTypes("folder_filter", "dm_folder", recordFolderTypesToDisplay);
				} else {
					resultSet = getTypes("document_filter", this.getDocumentBaseType(), typesToDisplay);
				}
			}
            return resultSet;
		} catch (DfException e) {
			throw new WrapperRuntimeException("Unable to query types from docbase!", e);
		}
	}

    private ScrollableResultSet getTypes(String filterName, String baseType, String[] typesToDisplay) throws DfException {
        CachedResultSet resultSet = null;
        String key;
        {
            // The cache key joins the base type and the listed types with commas, e.g.
            // "dm_folder,dmc_rm_formal_rec_cabinet,dmc_rm_formal_rec_folder". The filter name is
            // not part of it.
            StringBuffer keyBuff = new StringBuffer(255);
            keyBuff.append(baseType);
            if (typesToDisplay != null) {
                if (typesToDisplay.length != 0)
                    keyBuff.append(",");
                for (int i = 0; i < typesToDisplay.length; ) {
                    keyBuff.append(typesToDisplay[i++]);
                    if (i != typesToDisplay.length)
                        keyBuff.append(",");
                }
            }
            key = keyBuff.toString();
        }

        ServletRequest req = getPageContext().getRequest();
        TransientObjectWrapper wrapper = (TransientObjectWrapper) req.getAttribute(TYPES_RESULTSET_REQ_CACHE);
        Map map = null;
        // When the wrapper is missing or holds null, a new empty map is stored and the lookup is
        // skipped. A lookup happens only when a map already existed.
        if (wrapper == null || (map = (Map) wrapper.get()) == null) {
            map = new HashMap();
            wrapper = new TransientObjectWrapper(map);
            req.setAttribute(TYPES_RESULTSET_REQ_CACHE, wrapper);
        } else
            resultSet = (CachedResultSet) map.get(key);

        if (resultSet == null) {
            TableResultSet tableResultSet = new TableResultSet(new String[]{"type_name","description","label_text"} );
            TypeSelector typeSelector = new TypeSelector(baseType, typesToDisplay, getConfigBasePath(), filterName, "type_filter", getContext());
            List docbaseTypes = TypeUtil.getTypeList(baseType, typesToDisplay);
            // When the first query yields no types, it is repeated with "en" as a third argument.
            if (docbaseTypes.size() < 1)
                docbaseTypes = TypeUtil.getTypeList(baseType, typesToDisplay, "en");
            List typeList = new ArrayList();
            for (Iterator entries = docbaseTypes.iterator(); entries.hasNext(); ) {
                TypeUtil.TypeItem docbaseType = (TypeUtil.TypeItem) entries.next();
                typeList.add(new Entry(docbaseType.getName(), docbaseType.getDescription()));
            }
            // The repository types become the selector's default list; getSelection then applies
            // the configured "type_filter".
            typeSelector.setDefaultList(typeList);

            List selectedTypes = typeSelector.getSelection();
            String type = null;
            String desc = null;
            String labelText = null;
            for (Iterator i = selectedTypes.iterator(); i.hasNext(); ) {
                Entry entry = (Entry) i.next();
                type = entry.getName();
                desc = entry.getDescription();
                // Label text is the description followed by the type name in parentheses, e.g.
                // "Document (dm_document)".
                labelText = desc + " (" + type + ')';
                tableResultSet.add(new String[]{type,desc,labelText});
            }
            // When only one type survives, it becomes the component's type. This runs only when
            // the list is built, not when a cached copy is returned.
            if (selectedTypes.size() == 1)
                setDocbaseType(type);

            tableResultSet.sort("description", 0, 1);
            // The rows are copied into a CachedResultSet and stored under the key for later calls
            // in the same request.
            resultSet = new CachedResultSet(tableResultSet);

            map.put(key, resultSet);
        } else
            resultSet = (CachedResultSet) resultSet.clone();

        return resultSet;
    }

	public void onRender() {
		// The data providers get the current session before the base class renders the lists.
		DataDropDownList typeList = getTypeListControl(false);
		if (typeList != null)
			typeList.getDataProvider().setDfSession(getDfSession());
		DataDropDownList formatList = getFormatListControl(false);
		if (formatList != null)
			formatList.getDataProvider().setDfSession(getDfSession());
		super.onRender();
	}

	public void onRenderEnd() {
		super.onRenderEnd();
		// After rendering, both lists are made mutable and their options cleared, except while a
		// test case is processed or recorded.
		if (! TestCaseProcessor.inService() && ! TestStepRecorder.isRecording()) {
			DataDropDownList typeList = getTypeListControl(false);
			if (typeList != null) {
				typeList.setMutable(true);
				typeList.clearOptions();
			}
			DataDropDownList formatList = getFormatListControl(false);
			if (formatList != null) {
				formatList.setMutable(true);
				formatList.clearOptions();
			}
		}
	}

	public String[] getEventNames() {
		return (String[])Util.concatarray(super.getEventNames(),
			new String[] { EVENT_ONSYNCTYPE });
	}

	public String getEventHandlerMethod(String forEvent) {
		String sEventHandlerMethod = null;
		if(forEvent.equals(EVENT_ONSYNCTYPE)){
			sEventHandlerMethod = HANDLER_ONSYNCTYPE;
		}else{
			sEventHandlerMethod = super.getEventHandlerMethod(forEvent);
		}
		return sEventHandlerMethod;
	}

	public Control getEventHandler(String forEvent) {
		Control eventHandler = null;
		if (forEvent.equals(EVENT_ONSYNCTYPE))
			eventHandler = this;
		else
			eventHandler = super.getEventHandler(forEvent);
		return eventHandler;
	}

	/**
	 * Called in response to the 'onsynctype' event. Selects the new type
	 * when it is among the available types, otherwise restores the initial
	 * type in the type list, and then refreshes the auto attributes preset.
	 * @param control The control that fired the event.
	 * @param args The event arguments ("newType" and "initType").
	 */
	public void onSyncType(com.seldevia.web.form.Control syncControl, ArgumentList args) {
		// "newType" is the requested type; "initType" is the value the list returns to when the
		// request cannot be met.
		String newType = args.get("newType");
		String initType = args.get("initType");

		DocbaseObject docbaseObjectControl = getDocbaseObjectControl(false);

	    boolean foundType = false;
		// The types list is rebuilt; the cursor goes to -1 so the first next() lands on row 0.
		// findColumn is 0-based and getObject 1-based, hence nameIndex+1.
		m_typesResultset = createTypesResultSet();
		if(m_typesResultset != null && m_typesResultset.getResultsCount() > 0) {
			m_typesResultset.setCursor(-1); // reset

			int nameIndex = m_typesResultset.findColumn("type_name");

			while(m_typesResultset.next()) {
				String typename = (String) (m_typesResultset.getObject(nameIndex+1));
				if(typename.equals(newType)){
					foundType = true;
					if(docbaseObjectControl != null) {
						docbaseObjectControl.setType(newType);
					}
					break;
				}
			}
		}

	    // When no match is found, only the dropdown is reset; the DocbaseObject keeps its previous
	    // type.
	    if(!foundType){
		    // if new type is not in the list of types then use initType
	    	DataDropDownList control = getTypeListControl(false);
	    	if(control == null) control = getTypeListControl(true);

	    	control.setValue(initType);
	    }

	  	// Clearing the preset makes getAutoAttributesPresetItem rebuild it for the current type
	  	// selection and empty m_mapAutoAttrValues.
	  	m_autoAttrPresetItem = null;
	    if(docbaseObjectControl != null) {
	    	docbaseObjectControl.setAutoAttributesPresetItem(getAutoAttributesPresetItem());
	    }
	}

	public void onSelectType(DropDownList control, ArgumentList args) {
		// The form gets "onchangeobjecttype" with the new type, the current object name and the
		// format. getFormatListControl(false) must exist for the format to be read.
		ArgumentList forwardArgs = new ArgumentList();
		forwardArgs.add("type", control.getValue());
		forwardArgs.add("objectName", getObjectNameTextControl(false).getValue());
		forwardArgs.add("format", getFormatListControl(false).getValue());

		getForm().fireEvent("onchangeobjecttype", forwardArgs);

	    DocbaseObject docbaseObjectControl = getDocbaseObjectControl(false);
	    // The object control type, the context "type" and the preset are updated only when the
	    // DocbaseObject control exists.
	    if(docbaseObjectControl != null) {
	    	docbaseObjectControl.setType(control.getValue());
	    	// keep the context type in sync with the selected type
	    	getContext().set("type", control.getValue());
	  	    m_autoAttrPresetItem = null;
	    	docbaseObjectControl.setAutoAttributesPresetItem(getAutoAttributesPresetItem());
	    }
	}

	/**
	 * @see IBocsWriteModeConfigurator#getMode()
	 */
	public BocsWriteMode getMode() {

		// The result stays NOT_APPLICABLE when the panel is missing or hidden, or when neither
		// radio is set. Sync is checked first.
		BocsWriteMode mode = BocsWriteMode.NOT_APPLICABLE;

		Panel bocsWriteOptionPanel = getBocsWriteOptionPanelControl(false);
		if((bocsWriteOptionPanel != null) && bocsWriteOptionPanel.isVisible()) {
			Radio syncWrite = getBocsSyncWriteRadioControl(false);
			if(syncWrite != null && syncWrite.getValue())
				mode = BocsWriteMode.SYNC;
			else {
				Radio asyncWrite = getBocsAsyncWriteRadioControl(false);
				if(asyncWrite != null && asyncWrite.getValue())
					mode = BocsWriteMode.ASYNC;
			}
		}

		return mode;
	}

	public boolean onCommitChanges() {
		if (getIsValid())
			return true;
		else
	    	return false;
	}

	protected String getFolderId() {
		return folderId;
	}

	protected String getFilePathSelection() {
		return m_filePath;
	}

	protected String getObjectNameSelection() {
		return getObjectNameTextControl(true).getValue();
	}

	protected String getFormatSelection() {
		// Folders have no format and always yield null.
		return (isDirectory()) ? null : getFormatListControl(true).getValue();
	}

	protected String getTypeSelection() {
		return getTypeListControl(true).getValue();
	}

	protected Map getObjectAttributes() {
		try {
			// The selected type's definition decides below which default attributes apply and
			// whether each one is repeating.
			String type = getTypeSelection();
			IDfType dynamicType = getDfSession().getType(type);

			// retrieve attributes from the docbase object controls
			DocbaseObjectAttributeReader reader = new DocbaseObjectAttributeReader(dynamicType, getIgnoreNullAttributeValue());
            // Form values collected from the control tree take priority over all later sources.
            visitDepthFirst(reader);
			Map attributes = reader.getProperties();

			// add the default attribute values passed in as arguments
			// for attributes that have not been set yet
			if (m_attributes != null) {
				Iterator entries = m_attributes.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry entry = (Map.Entry) entries.next();
					String attrName = (String) entry.getKey();

					// A default is used only for names the form left out and only if the type
					// defines them. Repeating attributes get the whole List, single ones the first
					// element; title=[A,B] on a single-valued title gives "A".
					if (! attributes.containsKey(attrName)) { // form value has not been added
						int attrIdx = dynamicType.findTypeAttrIndex(attrName);
						if (attrIdx < 0) {
							continue;
						} else {
							IDfAttr attr = dynamicType.getTypeAttr(attrIdx);
							if (attr.isRepeating()) {
								attributes.put(attrName, entry.getValue());
							} else {
								List values = (List) entry.getValue();
								attributes.put(attrName, values.get(0));
							}
						}
					}
				}
			}

			// A copy of the context carries the selected type, so the ACL filter sees the choice
			// and the component's own context is left unchanged.
			Context ctxt = new Context(getContext());
			ctxt.set("type", type);
	    	     
			AclObjectSelector aclSelector = new AclObjectSelector(getConfigBasePath(), "acl_filter", ctxt);
			List acls = aclSelector.getSelection();
			// An ACL is set only when the filter yields exactly one entry and PresetUtils accepts
			// it. It is stored under "default-acl-arg-name".
			if (acls.size() == 1) {
				String aclName = ((Entry) acls.get(0)).getName();
				if (PresetUtils.isAclValidForAssignment(aclName))
					attributes.put("default-acl-arg-name", ((Entry) acls.get(0)).getName());
			}

			if(m_mapAutoAttrValues != null){
				Iterator iItemNames = m_mapAutoAttrValues.keySet().iterator();
				while(iItemNames.hasNext()) {
					String sItemName = (String)iItemNames.next();
					Object oValue = m_mapAutoAttrValues.get(sItemName);

					// Unlike the containsKey check above, get() == null also fills keys that are
					// present with a null value.
					if(attributes.get(sItemName) == null) {
						attributes.put(sItemName, oValue);
					}
				}
			}
			
			return attributes;
		} catch (DfException e) {
			throw new WrapperRuntimeException("Fail to retrieve docbase type " + getTypeSelection(), e);
		}
	}

	static boolean isXmlParseable(String format, IDfSession ses)
			throws RuntimeException {
		// A null format is checked as an empty string.
		String ext = (format != null) ? format : "";
		return XmlUtil.isXmlExtension(ext, ses);
	}

	protected void initSelectedFormat() {
		try {
			String defaultFormat = getDefaultFormat();
			if (defaultFormat == null)
				defaultFormat = guessFormatFromFileExtension();
			getFormatListControl(true).setValue(defaultFormat);
			// The warning depends on the value the list ends up with, not on the requested
			// default.
			if (UNKNOWN_FORMAT.equals(getFormatListControl(true).getValue())) {
				getFormatWarningLabelPanelControl(true).setVisible(true);
				getFormatWarningLabelControl(true).setVisible(true);
			}
		} catch (DfException e) {
			throw new WrapperRuntimeException(e);
		}
	}

	private String guessFormatFromFileExtension() throws DfException {
		// With no extension, or one FormatService cannot map, the result is UNKNOWN_FORMAT.
		String ext = UploadUtil.extractExtension(getFilePathSelection());
		if (ext != null) {
			FormatService srv = FormatService.getInstance();
			String format = srv.guessFormatFromFileExtension(ext);
			if (format != null)
				return format;
		}
		return UNKNOWN_FORMAT;
	}

	protected void setFolderId(String folderId) {
		this.folderId = folderId;
	}

	protected void setFilePath(String filePath) {
		this.m_filePath = filePath;
	}

	protected void setIgnoreNullAttributeValue() {
		// True when the config has no entry.
		Boolean value = lookupBoolean("ignoreNullAttributeValue");
		if (value == null) {
			this.m_ignoreNullAttributeValue = true;
		} else {
			this.m_ignoreNullAttributeValue = value.booleanValue();
		}
	}

	protected boolean getIgnoreNullAttributeValue() {
		return this.m_ignoreNullAttributeValue;
	}

	public String getLocalFilePath() {
		return m_localFilePath;
	}

	public void setLocalFilePath(String localFilePath) {
		m_localFilePath = localFilePath;
	}

	protected String getDocbaseType() {
		// The fallback is computed on each call and not stored, so it follows later changes to the
		// file path or configuration.
		if(m_docbaseType != null && m_docbaseType.length() > 0)
			return m_docbaseType;
		else
			return isDirectory() ? getDefaultFolderType() : getDefaultDocumentType();
	}

	protected String getBaseDocbaseType() {
		return m_baseDocbaseType;
	}

	private String getDefaultFolderType() {
		// The configured type is used only if it exists in the repository.
		String type = lookupString("folder-docbase-type");
		if (typeExists(type))
			return type;
		else
			return "dm_folder";
	}

	private String getDocumentBaseType() {
		String type = lookupString("document-docbase-base-type");
		if (typeExists(type))
			return type;
		else
			return "dm_document";
	}

	private String getDefaultDocumentType() {
		// Starts from the configured type. The first "docbase-type-mappings" entry whose format
		// matches the guessed format, ignoring case, replaces it. A failed guess leaves the format
		// null and skips the mappings. Any result that is not an existing type becomes
		// dm_document.
		String type = lookupString("document-docbase-type");
		String format = null;
		try {
			format = guessFormatFromFileExtension();
		} catch (DfException ignore) {
		}
		if (format != null) {
			IConfigElement definition = lookupElement("docbase-type-mappings");
			if (definition != null) {
				Iterator documentTypeMappings = definition.getChildElements();
				while (documentTypeMappings.hasNext()) {
					ConfigElement mapping = (ConfigElement) documentTypeMappings.next();
					String formatName = mapping.getChildValue("format");
					String formatType = mapping.getChildValue("type");
					if (formatName != null && formatName.equalsIgnoreCase(format) && formatType != null) {
						type = formatType;
						break;
					}
				}
			}
		}
		if (typeExists(type))
			return type;
		else
			return "dm_document";
	}

	public String getParentPathSelection() {
		return m_parentPath;
	}

	public String getObjectName() {
		return m_objectName;
	}

	public void setParentPath(String filePath) {
		m_parentPath = filePath;
	}

	public void setObjectName(String objName) {
		m_objectName = objName;
	}

	protected void setDocbaseType(String docbaseType) {
		m_docbaseType = docbaseType;
	}

	protected void setBaseDocbaseType(String baseDocbaseType) {
		m_baseDocbaseType = baseDocbaseType;
	}

	public boolean isDirectory() {
	    // Reads the raw field instead of calling getDocbaseType, because getDocbaseType itself
	    // calls isDirectory to choose its fallback.
	    if ((m_docbaseType != null) && typeExists(m_docbaseType) &&
	    		TypeUtil.isSubtypeOf(m_docbaseType, "dm_folder")) {
	      return true;
	    }
	    // A folder base type also marks a folder import; only then does the argument flag decide.
	    if ((getBaseDocbaseType() != null) && typeExists(getBaseDocbaseType()) &&
	    		TypeUtil.isSubtypeOf(getBaseDocbaseType(), "dm_folder")) {
	      return true;
	    }
	    return m_directory;
	}

	public void setDirectory(boolean directory) {
		m_directory = directory;
	}

	private boolean typeExists(String typeName) {
		// Null or empty names, and any DfException during lookup, count as nonexistent.
		if (typeName == null || typeName.length() == 0)
			return false;
		try {
			return getDfSession().getType(typeName) != null;
		} catch (DfException e) {
			return false;
		}
	}

	public Checkbox getContinueEditCheckBoxControl(boolean create) {
		return (Checkbox) getControl0("checkboxContinueEdit", create, Checkbox.class);
	}

	protected DataDropDownList getTypeListControl(boolean create) {
		return (DataDropDownList) getControl0("objectTypeList", create, DataDropDownList.class);
	}

	protected DataDropDownList getFormatListControl(boolean create) {
		return (DataDropDownList) getControl0("formatList", create, DataDropDownList.class);
	}

	protected Panel getFormatWarningLabelPanelControl (boolean create) {
		return (Panel) getControl0("unknownFormatInfoLabelPanel", create, Panel.class);
	}

	protected Label getFormatWarningLabelControl(boolean create) {
		return (Label) getControl0("unknownFormatWarningLabel", create, Label.class);
	}

	protected Label getFilenameLabelControl(boolean create) {
		return (Label) getControl0("filename", create, Label.class);
	}

	protected DocbaseObject getDocbaseObjectControl(boolean create) {
		return (DocbaseObject) getControl0("docbaseObj", create, DocbaseObject.class);
	}

	protected Text getObjectNameTextControl(boolean create) {
		return (Text) getControl0("attribute_object_name", create, Text.class);
	}

	protected Panel getBocsWriteOptionPanelControl(boolean create) {
        return (Panel) getControl0("bocswriteoption", create, Panel.class);
    }

    protected Radio getBocsSyncWriteRadioControl(boolean create) {
	    return (Radio) getControl0("bocssyncwrite", create, Radio.class);
    }

	protected Radio getBocsAsyncWriteRadioControl(boolean create) {
		return (Radio) getControl0("bocsasyncwrite", create, Radio.class);
	}

	protected Panel getBocsWriteOptionTopPanelControl(boolean create) {
		return (Panel) getControl0("bocswriteoptiontop", create, Panel.class);
	}

	protected Panel getBocsWriteOptionBottomPanelControl(boolean create) {
		return (Panel) getControl0("bocswriteoptionbottom", create, Panel.class);
	}

	private Control getControl0(String controlName, boolean create, Class clazz) {
		// The false form is a plain name lookup, and callers null-check its result. The true form
		// passes the control class.
		return create ? getControl(controlName, clazz) : getControl(controlName);
	}

	/**
	 * Column names come from the metadata in order, using JDBC 1-based indexes. A null input
	 * becomes a wrapped NullPointerException.
	 */
	private static String[] buildColumnArray(ResultSet rs) {
		try {
			if (rs == null)
				throw new WrapperRuntimeException(new NullPointerException());
			ResultSetMetaData meta = rs.getMetaData();
			int count = meta.getColumnCount();
			String[] columns = new String[count];
			for (int i = 0; i < count; i++)
				columns[i] = meta.getColumnName(i+1);
			return columns;
		} catch (SQLException e) {
			throw new WrapperRuntimeException(e);
		}
	}

	/**
	 * In-memory copy of a result set's rows as Object arrays. m_iRow is -1 before the first row.
	 */
	private class CachedResultSet extends ScrollableResultSet implements Cloneable {

		private List m_lisData;
		private ResultSetMetaData m_metaData;
		private int m_iRow = -1;

		public CachedResultSet(ScrollableResultSet rs) {
			// Column names are taken from the source; then its rows are copied and its cursor
			// reset to -1.
			super(buildColumnArray(rs));
			m_metaData = super.getMetaData();
			m_lisData = new ArrayList(rs.getResultsCount());
			initFromResultSet(rs);
			rs.setCursor(-1);
		}

		public Object clone() {
			try {
				// Object.clone is shallow, so the copy shares the row list but gets its own
				// cursor, reset here.
				CachedResultSet ret = (CachedResultSet) super.clone();
				ret.setCursor(-1);
				return ret;
			} catch (CloneNotSupportedException e) {
				throw new WrapperRuntimeException(e);
			}
		}

		public void close() {
		}

		public int getResultsCount() {
			return m_lisData.size();
		}

		/**
		 * Columns are 1-based, like the JDBC convention used by the callers.
		 */
		public Object getObject(int column) {
			Object oObj = null;
			if(m_lisData.size() - 1 >= m_iRow) {
 				Object oData[] = (Object[])m_lisData.get(m_iRow);
 				oObj = oData[column - 1];
			}
			return oObj;
		}

		public boolean next() {
			m_iRow++;
			boolean fNext = m_iRow < m_lisData.size();
			return fNext;
		}

		public void setCursor(int iRow) {
			int nDataRows = m_lisData.size();
			// Values past the end are clamped to the row count: with 3 rows, setCursor(10) gives
			// 3, one past the last row.
			m_iRow = iRow < nDataRows ? iRow : nDataRows;
		}

		/**
		 * Returns a 0-based index, unlike getObject; callers add 1. An unknown name throws.
		 */
		public int findColumn(String sColumn) {
			try {
				int nColumIdx = -1;
				int nColumns = m_metaData.getColumnCount();
				for (int i = 0; i < nColumns; i++) {
					String sTableColname = m_metaData.getColumnName(i + 1);
					if (sColumn.equals(sTableColname)) {
						nColumIdx = i;
						break;
					}
				}

	 			if (nColumIdx == -1)
					throw new WrapperRuntimeException("Specified column does not exist: " + sColumn);

				return nColumIdx;
			}catch (SQLException e) {
				throw new WrapperRuntimeException(e);
			}
		}

		/**
		 * Does nothing, so rows stay in the order copied; getTypes sorts the source before
		 * copying.
		 */
		public void sort(String column, int sortMode, int columnType) {
		}

		private void initFromResultSet(ScrollableResultSet inResultSet) {
			int nRows = 0;

			try {
				int nColumns = super.getMetaData().getColumnCount();
				// Every remaining row of the source is read, columns 1 to nColumns.
				while (inResultSet.next()) {
					nRows++;
					Object oData[] = new Object[nColumns];
					for (int i = 0; i < nColumns; i++) {
						oData[i] = inResultSet.getObject(i + 1);
					}
					m_lisData.add(oData);
				}
			}catch (SQLException e) {
				throw new WrapperRuntimeException(e);
			}
		}

	}

	public boolean canCommitChanges() {
		// The auto-attribute check runs only if the base class already allows the commit.
		boolean fCanCommit = super.canCommitChanges();
		if(fCanCommit) {
			// Continue only if auto attributes are fine
			if(!isAutoAttributeValuesComplete())
				fCanCommit = false;
		}
		return fCanCommit;
	}

	private AutoAttributesPresetItem createAutoAttributesPresetItem(String autoAttributesItemId) {
		AutoAttributesPresetItem autoAttributesPresetItem = null;

		// Returns null when no type is selected or the repository has no such type.
		String type = getTypeSelection();
		if(type != null && type.length() > 0) {
			try {
				IDfType dynamicType = getDfSession().getType(type);
				if(dynamicType != null) {
					Context ctxt = new Context(getContext());
					ctxt.set("type", type);

					// The copied context drops "objectId" and gets the selected type before the
					// preset is resolved.
					ctxt.remove("objectId");

					autoAttributesPresetItem = AutoAttributesPresetItem.createFromPresetItem(getConfigBasePath(), autoAttributesItemId, ctxt, dynamicType);
				}
			} catch (DfException e) {
				throw new WrapperRuntimeException(e);
			}
		}

		return autoAttributesPresetItem;
	}

	protected AutoAttributesPresetItem getAutoAttributesPresetItem() {
		// Built only for non-folder imports, so folders always get null. Clearing the map first
		// discards values derived for a previous type.
		if((m_autoAttrPresetItem == null)&& ! isDirectory()) {
			m_mapAutoAttrValues.clear();
			m_autoAttrPresetItem = createAutoAttributesPresetItem(AUTOATTRIBUTES_DOCUMENT_PRESET_ITEM_ID);
		}

		return m_autoAttrPresetItem;
	}

	private boolean isAutoAttributeValuesComplete() {
		boolean complete = true;

		DocbaseObject objectControl = getDocbaseObjectControl(true);
		// Once the DocbaseObject control is initialized, or no preset exists, this returns true
		// without checks.
		if(!objectControl.isInitialized()) {
			AutoAttributesPresetItem autoAttributesPresetItem = getAutoAttributesPresetItem();

			if(autoAttributesPresetItem != null) {
				// Check to ensure that there is only one possible type and a selected type/format
				String type = getTypeSelection();
				String format = getFormatSelection();

				// Needs exactly one offered type plus a non-empty type and format; otherwise the
				// values count as incomplete.
				if(m_typesResultset != null && m_typesResultset.getResultsCount() == 1 && (type != null && type.length() != 0) && (format != null && format.length() != 0)) {

					// Once m_mapAutoAttrValues holds values, later calls skip validation and
					// return true until the preset is rebuilt.
					if(m_mapAutoAttrValues.isEmpty()) {
						IDfId policyId = null;
						String state = null;

						DocbaseObject docbaseObjectControl = getDocbaseObjectControl(false);
						if(docbaseObjectControl != null) {
							state = docbaseObjectControl.getLifecycleState();

							String lifeCycleId = docbaseObjectControl.getLifecycleId();
							if(lifeCycleId != null && lifeCycleId.length() > 0) {
								// The lifecycle id string is turned into an IDfId; together with
								// the state it selects the validator's policy rules.
								policyId = DfcUtils.getClientX().getId(lifeCycleId);
							}
						}

						try {
							IDfSession session = getDfSession();
							IDfType dynamicType = session.getType(type);
							IDfValidator typeValidator = dynamicType.getTypeValidator(policyId, state);

							IDfProperties properties = DfcUtils.getClientX().getProperties();
							Map attributes = new HashMap();
							// The properties start from the merged object attributes plus the
							// chosen format and name.
							attributes.putAll(getObjectAttributes());
							attributes.put("a_content_type", getFormatSelection());
							attributes.put("object_name", getObjectNameSelection());

							// Read-only attributes are skipped. Each other value is added as
							// strings; a List adds one string per element.
							for (int i = 0, size = dynamicType.getTypeAttrCount(); i < size; i++) {
								String attrName = dynamicType.getTypeAttr(i).getName();
								IDfTypedObject attrDesc = session.getTypeDescription(type, attrName,
										typeValidator.getPolicyID(), typeValidator.getStateName());
								boolean readonly = attrDesc.getBoolean("read_only");
								if (!readonly) {
									IDfList values = DfcUtils.getClientX().getList();
									values.setElementType(IDfType.DF_STRING);
									Object value = attributes.get(attrName);
									if (value != null) {
										if (value instanceof List) {
											List l = (List)value;
											for (int j = 0; j < l.size(); j++) {
												values.appendString(((List) value).get(j).toString());
											}
										} else {
											values.appendString(value.toString());
										}
										properties.putList(attrName, values);
									}

									// Fill missing values from single-valued auto attributes
									if (properties.getList(attrName) == null) {
										AutoAttributeValue autoAttrValue = autoAttributesPresetItem.getAutoAttributeValue(attrName);
										if(autoAttrValue != null && (autoAttrValue.getAttributeValues().size() == 1)) {
											String sValue = (String)autoAttrValue.getAttributeValues().get(0);
											values.appendString(sValue);
											properties.putList(attrName, values);
											if(!dynamicType.isTypeAttrRepeatingAt(i))
												m_mapAutoAttrValues.put(attrName, sValue);
											else
												m_mapAutoAttrValues.put(attrName,  Arrays.asList(new String[] { sValue }));
										}
									}

									boolean required = false;
									// A value still missing from a visible attribute with no
									// default expression gets a placeholder when it is required or
									// not null. Nullable ID attributes get the fixed string, all
									// others an empty string.
									if (properties.getList(attrName) == null) {
										boolean hidden = attrDesc.getBoolean("is_hidden");
										if (!hidden) {
											String defaultValue = attrDesc.getString("default_expr_value");
											if (defaultValue == null || defaultValue.length() == 0) {
												boolean nullable = !attrDesc.getBoolean("not_null");
												required = attrDesc.getBoolean("is_required");
												if (required || !nullable) {
													String valueToSet = "";
													if (nullable && attrDesc.getInt("domain_type") == IDfType.DF_ID)
														valueToSet = "0000000000000000";
													values.appendString(valueToSet);
													properties.putList(attrName, values);
												}
											}
										}
									}
								}
							}

							// A validation failure only marks the values incomplete; any other
							// exception is wrapped and thrown.
							try {
								// Validation throws an exception whenever a mandatory attribute is missing.
								typeValidator.validateAll(properties, false);
							} catch(DfException e) {
								complete = false;
							}
						} catch (Exception e) {
							throw new WrapperRuntimeException(e);
						}
					}
				}else
					complete = false;
			}
		}

		return complete;
	}

	protected boolean shoudDoSilentImport() {

		// A silent import needs a preset and complete values.
		AutoAttributesPresetItem autoAttributesPresetItem = getAutoAttributesPresetItem();

		return ((autoAttributesPresetItem != null) && isAutoAttributeValuesComplete());
	}

	/**
	 * Serves the argument defaults in m_attributes to the DocbaseObject control. Unknown names
	 * give a count of 0 and a null value.
	 */
	private class TypedObjectDefaultValues implements ITypedObjectDefaultValues {
		public int getValueCount(String name) {
			if (m_attributes != null) {
				List vals = (List)m_attributes.get(name);
				if (vals == null)
					return 0;
				else
					return vals.size();
			} else
				return 0;
		}

		public String getRepeatingValue(String name, int idx) {
			if (m_attributes != null) {
				List vals = (List)m_attributes.get(name);
				if (vals == null)
					return null;
				else
					return (String)vals.get(idx);
			} else
				return null;
		}
	}
}
