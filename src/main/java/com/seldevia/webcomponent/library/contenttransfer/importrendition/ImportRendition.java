/*
 * Form component that adds a rendition to an existing repository object: the user picks a file and
 * a format, and getServiceProcessor fills an ImportRenditionProcessor with object id, format, page
 * modifier and replica-source flag. onInit reads the pageModifier and fileNameWithPath arguments,
 * guesses a default format from the file extension, then builds the header, format list and file
 * browse controls. The format list comes from the configured format filter plus the default
 * format, and is rebuilt when a file selection maps to a known format. Subclasses attach the
 * actual file to the processor.
 */
package com.seldevia.webcomponent.library.contenttransfer.importrendition;

import com.seldevia.debug.Trace;
import com.seldevia.fc.client.IDfFormat;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.contentxfer.impl.ImportRenditionProcessor;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.databound.ScrollableResultSet;
import com.seldevia.web.form.control.databound.TableResultSet;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.docbase.FormatService;
import com.seldevia.web.preset.Entry;
import com.seldevia.web.preset.FormatSelector;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.contenttransfer.SysobjectContentTransferComponent;
import com.seldevia.webcomponent.library.contentxfer.UploadUtil;
import com.seldevia.webcomponent.library.renditions.RenditionService;

import java.util.List;

public class ImportRendition extends SysobjectContentTransferComponent
{

    /**
     * Id of the panel onRender shows when a rendition in the chosen format already exists.
     */
    public final static String STR_DUPLICATE_RENDITIONS_WARNING_PANEL = "warningpanel_duplicaterenditions";
    /**
     * Page modifier from the init arguments; when set, a rendition in the object's own format is
     * allowed.
     */
    private String pageModifier;
    
    /**
     * The format list is built before the file browse control, which looks it up without creating
     * it.
     */
    protected void initControls()
    {
        initHeaderControls();
        initFormatControl();
        initFileBrowseControl();
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        setPageModifier(args.get("pageModifier"));
        
        // Optional preselected file; its extension decides the default format before any control
        // is built.
        m_strFilenameWithPath = args.get("fileNameWithPath");
        
        try {   
                if( m_strFilenameWithPath != null && m_strFilenameWithPath.trim().length() > 0 )
                {
                    String fileExtension = UploadUtil.extractExtension( m_strFilenameWithPath );                    
                    
                    FormatService      formatService = FormatService.getInstance();               
                    String formatName = formatService.guessFormatFromFileExtension( fileExtension );
                    
                    if( formatName != null )
                    {    
                        // The default changes only when FormatService recognizes the extension;
                        // otherwise it stays null and the user chooses.
                        setDefaultFormat( formatName );
                    }
                }
                
            } 
            catch (DfException e) 
            {    
                // Repository errors are rethrown unchecked because onInit cannot declare
                // DfException.
                throw new WrapperRuntimeException(e);
            }
        
        // Runs last so initFormatControl sees the default format guessed above.
        initControls();
    }
    
    protected void initHeaderControls()
    {
        // init id field
        DocbaseObject docbaseObject = getDocbaseObjectControl(true);
        // The header shows the target object and an icon for its current content format and type.
        docbaseObject.setObjectId(getObjectId());

        // init icon
        DocbaseIcon icon = getObjectDocbaseIconControl(true);
        icon.setFormat(getObjectContentType());
        icon.setType(getObjectType());
    }

    protected void initFormatControl()
    {
        ScrollableResultSet srs = createFormatsResultSet();

        DataDropDownList ddl = getFormatListControl(true);
        // The list is rebuilt on every call, so calls from onSelect refresh it and preselect the
        // current default.
        ddl.getDataProvider().setResultSet(srs, null);

        String defaultFormat = getDefaultFormat();
        if (defaultFormat != null)
            ddl.setValue(defaultFormat);
    }

    protected void initFileBrowseControl()
    {
        try 
        {   
            // Fills the browse control with the preselected path; the format list lookup below
            // does not create that control.
            if( m_strFilenameWithPath != null && m_strFilenameWithPath.trim().length() > 0 )
            {    
                FileBrowse fb = getFilebrowseControl(true);
                fb.setValue( m_strFilenameWithPath);
                
                // Only used if the format list has been initialized
                DataDropDownList ddl = getFormatListControl(false);
                if( ddl != null )
                {    
                    String fileExtension = UploadUtil.extractExtension( fb.getValue() );                    
                    
                    FormatService      formatService = FormatService.getInstance();               
                    String formatName = formatService.guessFormatFromFileExtension( fileExtension );
                                        
                    if( formatName != null )
                    {    
                        setDefaultFormat( formatName );
                    }
                }
            }
        } 
        catch (DfException e) 
        {    
            throw new WrapperRuntimeException(e);
        }        
    }

    /**
     * obtains formats from the configured format filter
     */
    protected ScrollableResultSet createFormatsResultSet()
    {
        IDfSession session = null;

        String colFormatName = "name";
        String colFormatDescr = "description";

        TableResultSet trs = new TableResultSet(new String[]
        { colFormatName, colFormatDescr });

        // Format filter entries are read from configuration once and reused for later rebuilds.
        if(m_formatEntries== null)
        {
            FormatSelector psel = new FormatSelector(getConfigBasePath(),
                    "format_filter", getContext());
            m_formatEntries = psel.getSelection();
        }
            
        boolean bDefaultFormatInList = false;
        String defaultFormat = getDefaultFormat();

        for (Entry entry : m_formatEntries)
        {
            String format = entry.getName();
            // Records whether the default format is already in the configured list so it is not
            // added twice.
            if (!bDefaultFormatInList && defaultFormat != null
                    && defaultFormat.equals(format))
                bDefaultFormatInList = true;

            String sDescription = entry.getDescription();
            trs.add(new String[]
            { format, sDescription });
        }

        // if configured format list doesn't contain default format,
        // add it (so it's displayed as selection in format list)
        if (defaultFormat != null && !bDefaultFormatInList)
        {
            // The default format is added even when the filter excludes it, so the drop-down can
            // show it selected; its description comes from the repository format, or the format
            // name when the repository has none.
            session = getDfSession();
            try 
            {
                IDfFormat docbaseFormatObj = session.getFormat(defaultFormat);
                String sFormatDescr;

                if (docbaseFormatObj != null)
                    sFormatDescr = docbaseFormatObj.getDescription();
                else
                    sFormatDescr = defaultFormat;

                trs.add(new String[]
                { defaultFormat, sFormatDescr });
            } catch (DfException e) 
            {
                // A lookup failure is only traced, and the default format stays out of the list.
                Trace.error(this, "Error getting format", e);
            }
        }

        // sort by description: sort order 0, comparator 1
        trs.sort(colFormatDescr, 0, 1);

        return trs;
    }

    /**
     * gets the default format for the import content. Note that the default
     * format can be set to null. In this case, the user can select an explicit
     * format
     */
    protected String getDefaultFormat()
    {
        return m_defaultFormat;
    }

    protected void setDefaultFormat(String format)
    {
        m_defaultFormat = format;
    }

    /**
     * Fills in object id, selected format, replica-source flag and page modifier; other processor
     * types are returned unchanged.
     */
    public IServiceProcessor getServiceProcessor()
    {
        IServiceProcessor sp = createServiceProcessor();
        if (sp instanceof ImportRenditionProcessor)
        {
            ImportRenditionProcessor irp = (ImportRenditionProcessor) sp;
            irp.setObjectId(getObjectId());

            String format = getFormatSelection();
            irp.setFormat(format);
            irp.setUpdateReplicaSource(getUpdateReplicaSource());
            irp.setPageModifier(getPageModifier());
        }
        return sp;
    }
    
    /**
     * Rejects a rendition in the object's own format unless a page modifier is set: format pdf on
     * a pdf object with no modifier fails with MSG_RENDITION_FORMAT_SAMEAS_ORIGINAL.
     */
    public boolean onCommitChanges()
    {

        String format = getFormatSelection();
        String objectFormat = getObjectContentType();

        if ((format != null) && (objectFormat != null)
                && (format.equals(objectFormat)))
        {
            String pageModi = getPageModifier();
            
            if( pageModi == null || pageModi.length() == 0 )
            {
                WebComponentErrorService.getService().setNonFatalError(this,
                        "MSG_RENDITION_FORMAT_SAMEAS_ORIGINAL", null);
                return false;
            }
        }

        return super.onCommitChanges();
    }

    /**
     * Null when the format list control has not been created.
     */
    public String getFormatSelection()
    {
        String ret = null;
        DataDropDownList ddl = getFormatListControl(false);
        if (ddl != null)
            ret = ddl.getValue();
        return ret;
    }

    /**
     * event handler of the user's file selection
     */
    public void onSelect(Control cctrl, ArgumentList args)
    {
        try 
        {
            FileBrowse fb = getFilebrowseControl(false);
            DataDropDownList ddl = getFormatListControl(false);
    
            // A known extension updates the default and rebuilds the list so that format is added
            // if needed and selected; unknown extensions leave the list as it is.
            if (fb != null && ddl != null)
            {
                String fileExtension = UploadUtil.extractExtension(fb.getValue());
                FormatService formatService = FormatService.getInstance();
    
                String formatName = formatService.guessFormatFromFileExtension(fileExtension);
                if (formatName != null)
                {
                    setDefaultFormat(formatName);
                    initFormatControl();
                }
            }
        } 
        catch (DfException e) 
        {    
            throw new WrapperRuntimeException(e);
        }
    }
    
    protected String getPageModifier()
    {
        return pageModifier;
    }
    
    protected void setPageModifier(String pageModifier)
    {
        this.pageModifier = pageModifier;
    }

    /**
     * Reads the updatereplicasource configuration value, defaulting to true when unset.
     */
    protected boolean getUpdateReplicaSource()
    {
        Boolean b = lookupBoolean("updatereplicasource");
        if (b != null)
            return b.booleanValue();
        return true;
    }

    protected DataDropDownList getFormatListControl(
            boolean bCreateIfNotAvailable)
    {
        return (DataDropDownList) getControl0("formatList",
                bCreateIfNotAvailable, DataDropDownList.class);
    }

    protected FileBrowse getFilebrowseControl(boolean bCreateIfNotAvailable)
    {
        return (FileBrowse) getControl0("filebrowse", bCreateIfNotAvailable,
                FileBrowse.class);
    }

    protected DocbaseIcon getObjectDocbaseIconControl(
            boolean bCreateIfNotAvailable)
    {
        DocbaseIcon icon = (DocbaseIcon) getControl0("obj_icon",
                bCreateIfNotAvailable, DocbaseIcon.class);
        return icon;
    }

    protected DocbaseObject getDocbaseObjectControl(
            boolean bCreateIfNotAvailable)
    {
        DocbaseObject docbaseObject = (DocbaseObject) getControl0("object",
                bCreateIfNotAvailable, DocbaseObject.class);
        return docbaseObject;
    }

    /**
     * With creation allowed, the control is fetched or created with the given class; otherwise the
     * plain lookup is used, and callers treat its result as possibly null.
     */
    private Control getControl0(String cid, boolean bCreateIfNotAvailable,
            Class ctrlClass)
    {
        if (bCreateIfNotAvailable)
            return getControl(cid, ctrlClass);
        else
            return getControl(cid);
    }

    /**
     * shows a warning if a rendition in the selected format already exists
     */
    @Override
    public void onRender()
    {
        super.onRender();
        // initializing warning panel
        Control warningpanel = getControl(
                ImportRendition.STR_DUPLICATE_RENDITIONS_WARNING_PANEL,
                Panel.class);
        // Hidden on each render first, so the warning shows only while a file is chosen, a format
        // is selected and the object already has a rendition in that format.
        warningpanel.setVisible(false);

        FileBrowse fbrowse = getFilebrowseControl(false);
        if (fbrowse != null)
        {
            String filepath = fbrowse.getValue();
            if ((filepath != null) && (filepath.length() > 0))
            {
                String formatdesired = getFormatSelection();
                if (formatdesired != null)
                {
                    // get Services
                    RenditionService rnService = RenditionService.getInstance();
                    if (rnService.isRenditionExist(getObjectId(), formatdesired))
                    {
                        warningpanel.setVisible(true);
                    }
                }
            }
        }
    }
    
    public void onFormatSelected(Control control, ArgumentList arg){
        
    }
    
    // default file to be imported
    private String m_strFilenameWithPath = null;    
    /**
     * Format to preselect; null lets the user choose any format.
     */
    private String m_defaultFormat = null;
    /**
     * Cached format filter selection, loaded on first use by createFormatsResultSet.
     */
    private List<Entry> m_formatEntries = null;
}
