package com.seldevia.webcomponent.library.contenttransfer.checkin;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.operations.IDfCheckinOperation;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.contentxfer.ContentTransferConfig;
import com.seldevia.web.contentxfer.IServiceProcessor;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.FileBrowse;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.formext.control.docbase.DocbaseAttributeValue;
import com.seldevia.web.formext.control.docbase.DocbaseIcon;
import com.seldevia.web.formext.control.docbase.DocbaseObject;
import com.seldevia.web.formext.docbase.VdmUtil;
import com.seldevia.webcomponent.library.contenttransfer.SysobjectContentTransferComponent;

import java.util.HashMap;
import java.util.Map;

/**
 * Checkin component: checks in one checked-out sysobject when invoked via its container. It sets
 * the version, version label, description and the checkin options on the checkin processor; there
 * is no transport-specific functionality here (see HttpCheckin and UcfCheckin).
 */
public class Checkin extends SysobjectContentTransferComponent
{
    private boolean m_showOptions = false;

    public void onInit(ArgumentList arguments)
    {
        super.onInit(arguments);
        initControls();
    }

    /**
     * Initializes the controls of this component.
     */
    protected void initControls()
    {
        initHeaderControls();
        initVersionControls();
        initAdditionalOptionsControls();
        initVirtualDocOptions();
        initOLEScanPanel();
    }

    protected void initHeaderControls()
    {
        ((DocbaseObject)getControl("object", DocbaseObject.class)).setObjectId(getObjectId());
        DocbaseIcon icon = (DocbaseIcon)getControl("obj_icon", DocbaseIcon.class);
        icon.setFormat(getObjectContentType());
        icon.setType(getObjectType());
    }

    /**
     * Offers a branch revision for an object that is not the latest version; otherwise the same
     * version (with write permission and when the object is not immutable), the next minor and
     * the next major version. The next minor version is selected.
     */
    protected void initVersionControls()
    {
        try
        {
            IDfSysObject sysObject = (IDfSysObject)getDfSession().getObject(new com.seldevia.fc.common.DfId(getObjectId()));
            // An object that is not the latest version can only be checked in as a branch
            // revision, so every other choice is hidden.
            boolean branchOnly = !sysObject.getBoolean("i_latest_flag");
            Radio branch = getVersionRadioControl("branchrevision");
            Radio same = getVersionRadioControl("sameversion");
            Radio minor = getVersionRadioControl("minorversion");
            Radio major = getVersionRadioControl("majorversion");
            branch.setVisible(branchOnly);
            // Exactly one radio starts selected: branch revision for an older version, next minor
            // for the latest.
            branch.setValue(branchOnly);
            // A hidden radio counts as unselected in getVersionSelection, so same version can be
            // chosen only when shown here.
            same.setVisible(!branchOnly && sysObject.getPermit() > 5 && !sysObject.getBoolean("r_immutable_flag"));
            minor.setVisible(!branchOnly);
            major.setVisible(!branchOnly);
            minor.setValue(!branchOnly);
        }
        catch (DfException e)
        {
            // The checked DfException is wrapped because onInit cannot throw it.
            throw new com.seldevia.web.common.WrapperRuntimeException(e);
        }
    }

    /**
     * Sets the defaults of the additional options: make current, no version label, options
     * hidden.
     */
    protected void initAdditionalOptionsControls()
    {
        // Make current is created here on purpose, because getServiceProcessor reads it without
        // the visibility check the other checkboxes get.
        getMakeCurrentCheckboxControl(true).setValue(true);
        Text versionLabel = (Text)getControl("versionlabel", Text.class);
        versionLabel.setValue("");
        getFilebrowseLabelControl(true).setVisible(false);
        // m_showOptions starts false, so the options begin hidden and the link starts out as the
        // show label.
        showHideOptions(m_showOptions);
    }

    protected void initVirtualDocOptions()
    {
        getVdmOptionsPanel(true).setVisible(isObjectVirtualDoc());
    }

    /**
     * The OLE link scan option is offered only with UCF and when scanning is supported.
     */
    protected void initOLEScanPanel()
    {
        boolean visible = ContentTransferConfig.getConfig().isUcfEnabled() && VdmUtil.isOLEScanSupported();
        ((Panel)getControl("oleScanPanel", Panel.class)).setVisible(visible);
    }

    /**
     * Toggles the additional options.
     */
    public void onClickShowHideOptions(Link link, ArgumentList args)
    {
        // Each click flips the state, e.g. hidden, then shown, then hidden again.
        m_showOptions = !m_showOptions;
        showHideOptions(m_showOptions);
    }

    /**
     * Shows or hides the additional options and labels the link accordingly.
     */
    protected void showHideOptions(boolean show)
    {
        // The field is set here as well, so a direct call from a subclass keeps the link's toggle
        // in step with the panel.
        m_showOptions = show;
        ((Panel)getControl("optionspanel", Panel.class)).setVisible(show);
        Link link = (Link)getControl("showhideoptions", Link.class);
        link.setLabel(getString(show ? "MSG_HIDE_OPTIONS" : "MSG_SHOW_OPTIONS"));
    }

    /**
     * Parameterizes the checkin processor with the choices made on this page.
     */
    public IServiceProcessor getServiceProcessor()
    {
        IServiceProcessor processor = createServiceProcessor();
        // A processor of any other type is returned as created, without any of the choices on this
        // page.
        if (processor instanceof com.seldevia.web.contentxfer.impl.CheckinProcessor)
        {
            com.seldevia.web.contentxfer.impl.CheckinProcessor proc = (com.seldevia.web.contentxfer.impl.CheckinProcessor)processor;
            proc.setObjectId(getObjectId());
            proc.setCheckinVersion(getVersionSelection());
            proc.setVersionLabel(getVersionLabelSelection());
            // Read directly, so make current applies even if its checkbox is hidden.
            proc.setMakeCurrent(getMakeCurrentCheckboxControl(true).getValue());
            proc.setRetainLock(getCheckboxValue("retainlock"));
            proc.setKeepLocalFile(getKeepLocalFileSelection());
            proc.setCheckinFromFile(getCheckinFromFileSelection());
            proc.setWithDescendants(getCheckinDescendantsSelection());
            proc.setVirtualDocRootObjectId(getVirtualDocumentRootObjectId());
            proc.setVirtualDocNodeId(getVirtualDocumentNodeId());
            proc.setFormat(getObjectContentType());
            proc.setOLEScanEnable(getCheckboxValue("oleScanEnable"));
            proc.setNewObjectAttributes(getDescriptionAttributes());
            // Only a processor that is also this package's CheckinProcessor gets the subscribe
            // choice.
            if (proc instanceof CheckinProcessor)
            {
                ((CheckinProcessor)proc).setSubscribe(getCheckboxValue("subscribe"));
            }
        }
        return processor;
    }

    /**
     * The checkin version policy chosen.
     */
    protected int getVersionSelection()
    {
        // Branch is checked first. Hidden radios count as unselected. With nothing selected and
        // visible the default is the next minor version.
        if (isRadioSelected("branchrevision"))
            return IDfCheckinOperation.BRANCH_VERSION;
        if (isRadioSelected("sameversion"))
            return IDfCheckinOperation.SAME_VERSION;
        if (isRadioSelected("majorversion"))
            return IDfCheckinOperation.NEXT_MAJOR;
        return IDfCheckinOperation.NEXT_MINOR;
    }

    protected String getVersionLabelSelection()
    {
        Text versionLabel = (Text)getControl("versionlabel");
        // Never null: a missing control or value gives "", and " 2.0 " is passed as "2.0".
        return (versionLabel != null && versionLabel.getValue() != null) ? versionLabel.getValue().trim() : "";
    }

    /**
     * The description entered, keyed by the attribute its control is bound to.
     */
    protected Map getDescriptionAttributes()
    {
        Map attributes = new HashMap(2);
        DocbaseAttributeValue description = (DocbaseAttributeValue)getControl("attr_value_description");
        // An empty description adds no entry, so the map may be empty. The key is whatever
        // attribute the control is bound to.
        if (description != null && description.getAttribute() != null && description.getValue() != null
            && description.getValue().length() > 0)
        {
            attributes.put(description.getAttribute(), description.getValue());
        }
        return attributes;
    }

    /**
     * Whether the content is taken from a chosen file rather than the checked-out one.
     */
    protected boolean getCheckinFromFileSelection()
    {
        return getCheckboxValue("checkinfromfile");
    }

    /**
     * A file checked in from a chosen location is always kept; otherwise the user decides.
     */
    protected boolean getKeepLocalFileSelection()
    {
        // Checking in from a chosen file forces keep local file to true, whatever that checkbox
        // says.
        return getCheckinFromFileSelection() || getCheckboxValue("keeplocalfile");
    }

    /**
     * Descendants are checked in for a virtual document when asked for.
     */
    protected boolean getCheckinDescendantsSelection()
    {
        // Descendants are never checked in for a document that is not virtual, even if the box was
        // left checked.
        return isObjectVirtualDoc() && getCheckboxValue("checkindescendents");
    }

    /**
     * An object without content type has no content to check in.
     */
    protected boolean isObjectContentless()
    {
        String contentType = getObjectContentType();
        return contentType == null || contentType.length() == 0;
    }

    /**
     * The checkin page must have been shown.
     */
    public boolean canCommitChanges()
    {
        // The checkin choices exist only once the page was rendered, so an unrendered page never
        // commits.
        return hasRendered();
    }

    private boolean getCheckboxValue(String name)
    {
        Checkbox checkbox = (Checkbox)getControl(name);
        // A hidden checkbox reads as false even if its value is true.
        return checkbox != null && checkbox.isVisible() && checkbox.getValue();
    }

    private boolean isRadioSelected(String name)
    {
        Radio radio = (Radio)getControl(name);
        return radio != null && radio.isVisible() && radio.getValue();
    }

    private Radio getVersionRadioControl(String name)
    {
        return (Radio)getControl(name, Radio.class);
    }

    protected Panel getKeepLocalFilePanelControl(boolean create)
    {
        return (Panel)getControl0("keeplocalfilepanel", create, Panel.class);
    }

    protected Checkbox getKeepLocalFileControl(boolean create)
    {
        return (Checkbox)getControl0("keeplocalfile", create, Checkbox.class);
    }

    protected FileBrowse getFilebrowseControl(boolean create)
    {
        return (FileBrowse)getControl0("filebrowse", create, FileBrowse.class);
    }

    protected Label getFilebrowseLabelControl(boolean create)
    {
        return (Label)getControl0("filebrowselabel", create, Label.class);
    }

    protected Checkbox getMakeCurrentCheckboxControl(boolean create)
    {
        return (Checkbox)getControl0("makecurrent", create, Checkbox.class);
    }

    protected Checkbox getCheckinFromFileCheckboxControl(boolean create)
    {
        return (Checkbox)getControl0("checkinfromfile", create, Checkbox.class);
    }

    protected Panel getVdmOptionsPanel(boolean create)
    {
        return (Panel)getControl0("vdmoptions", create, Panel.class);
    }

    private Control getControl0(String controlName, boolean create, Class controlClass)
    {
        // With create false the control is looked up by name only and may be null.
        return create ? getControl(controlName, controlClass) : getControl(controlName);
    }
}
