/*
 * Drives the form that creates a new object type or shows and edits an existing one. onInit reads
 * the request arguments and takes the type object from session state under the given id. It then
 * sets the access and feature flags, and initializeControls shows or hides panels from those
 * flags. Browse callbacks and change handlers write straight into that shared type object or into
 * pending fields (group, ACL, indexing status). onCommitChanges validates the name and copies the
 * pending values onto the type object. The flags must be set before initializeControls runs, and
 * the browse callbacks must run before commit.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.admin.object.IDfTypeEx;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfStorageAllocationPolicy;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.client.impl.IType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.SessionState;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Checkbox;
import com.seldevia.web.form.control.DropDownList;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Link;
import com.seldevia.web.form.control.Option;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Radio;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.form.control.validator.RequiredFieldValidator;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.control.action.ActionLink;
import com.seldevia.web.formext.docbase.TypeUtil;
import com.seldevia.webcomponent.admin.control.erasevalueimage.EraseValueImage;
import com.seldevia.webcomponent.admin.utilities.TSAdminUtils;
import com.seldevia.webcomponent.admin.utilities.TSContentServerVersion;
import com.seldevia.webcomponent.library.locator.LocatorItemResultSet;

import java.util.Map;

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * Form component for one object type. It holds that type's session-scoped object in m_typeObject,
 * and every handler below reads or changes it.
 */
public class TypeInfo extends TypeComponent
{

    /**
     * Resets each per-instance field explicitly; onInit then fills in the real values for the
     * requested type.
     */
    public TypeInfo()
    {
        m_defaultACL = null;
        m_domainName = null;
        m_defaultGroup = null;
        m_typeObject = null;
        m_objectId = null;
        m_bNewType = false;
        m_bCanEditType = false;
        m_bIsSuperUser = false;
        m_IsVersion6ORAboveDocbase = false;
        m_bIsArchiveLicensed = false;
        m_policyObject = null;
        m_regIndexingCheckBoxStatus = false;
        m_statusChanged = false;
    }

    /**
     * Runs super.onInit first so the context and session exist before they are used here. The cId
     * argument is either the literal "newobject" for a type being created, or the id of an
     * existing type.
     */
    @Override
    public void onInit(ArgumentList args)
    {
        super.onInit(args);
        String cName = args.get("objectname");
        String cId = args.get("objectId");
        String owner = args.get("owner");
        Context context = getContext();
        context.set("objectname", cName);
        context.set("owner", owner);
        IDfSession session = getDfSession();
        // Precondition: whoever opens this component must already have stored the type object in
        // SessionState under cId, because every later step reads m_typeObject.
        m_typeObject = (IDfTypeEx)SessionState.getAttribute(cId);
        m_objectId = new DfId(cId);
        // The storage dropdown is bound to the store query here, before the cId branch, so it is
        // filled in both the create and edit cases.
        DataDropDownList ddl = (DataDropDownList)getControl("typedefaultstorage", DataDropDownList.class);
        ddl.getDataProvider().setDfSession(session);
        ddl.getDataProvider().setQuery("SELECT name from dm_store");
        // With a null cId none of the flags below are set, so the form is built as a read-only
        // existing type.
        if(cId != null)
            try
            {
                m_IsVersion6ORAboveDocbase = TSAdminUtils.isServerVersion(TSContentServerVersion.VERSION60, session);
                if(TSAdminUtils.isArchiveServerEnabled(session))
                    m_bIsArchiveLicensed = true;
                // Creating a type: any user may fill in the form. The superuser flag only decides
                // whether the superuser-only supertype panels appear later.
                if(cId.equals("newobject"))
                {
                    setTypeNew(true);
                    m_bCanEditType = true;
                    if(getDfSession().getUser(null).isSuperUser())
                        m_bIsSuperUser = true;
                } else
                {
                    setTypeNew(false);
                    // Existing type: superusers can always edit. Any other user can edit only when
                    // the owner argument matches their user name.
                    IDfUser currentUser = getDfSession().getUser(null);
                    if(currentUser.isSuperUser())
                    {
                        m_bCanEditType = true;
                        m_bIsSuperUser = true;
                    } else
                    if(owner.equals(currentUser.getUserName()))
                        m_bCanEditType = true;
                }
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }
        // Called last because the panel choices depend on the flags set above.
        initializeControls(session, cId, context);
    }

    /**
     * Sets the visibility and starting values of every panel and control from the flags and the
     * type object. Each server call that fails is rethrown as WrapperRuntimeException.
     */
    private void initializeControls(IDfSession session, String cId, Context context)
    {
        Text typeName = (Text)getControl("typename", Text.class);
        Label nameLabel = (Label)getControl("typenamelabel", Label.class);
        Label supertypelabel = (Label)getControl("typesupertypelabel", Label.class);
        DataDropDownList ddl = (DataDropDownList)getControl("typedefaultstorage");
        Label groupLabel = (Label)getControl("grouplabel", Label.class);
        Label acllabel = (Label)getControl("acllabel", Label.class);
        Panel supertypepanel = (Panel)getControl("supertypepanel", Panel.class);
        Panel typeSuperUserPanel = (Panel)getControl("typesupertypesuperuserpanel", Panel.class);
        Panel typeSuperUserPanel2 = (Panel)getControl("typesupertypesuperuserpanel2", Panel.class);
        Link policyNameLabel = (Link)getControl("typepolicylink", Link.class);
        // The full-text registration panel starts hidden and is shown again below only when the
        // type is dm_sysobject or derives from it.
        disablePanel("registerorunregisterindexingpanel");
        // A new type gets an editable name field. Policy and partition display apply only to types
        // that already exist, so those panels are hidden.
        if(isTypeNew())
        {
            enablePanel("namepaneltext");
            disablePanel("namepanellabel");
            disablePanel("typepolicypanel");
            disablePanel("datapartitionpanel");
            disablePanel("datapartitionselectpanel");
        } else
        {
            initDataPartitioning();
            enablePanel("namepanellabel");
            disablePanel("namepaneltext");
            // The storage policy panel is shown only when the repository reports application-aware
            // storage. Otherwise it is hidden.
            if(TSAdminUtils.isAppStorageAware(session))
            {
                enablePanel("typepolicypanel");
                DfId objectId = new DfId(cId);
                String sLabel = null;
                String policyName = "";
                try
                {
                    // The policy is read from a fresh fetch of the type by id, not from
                    // m_typeObject. The result is kept in m_policyObject for onClickPolicy.
                    IType typeObject = (IType)session.getObject(objectId);
                    m_policyObject = typeObject.getStorageAllocationPolicy();
                    // The link is enabled only when a named policy exists. onClickPolicy
                    // dereferences m_policyObject, so an unset policy must leave the link
                    // disabled.
                    if(m_policyObject != null && m_policyObject.getObjectName() != null)
                    {
                        policyNameLabel.setEnabled(true);
                        sLabel = m_policyObject.getObjectName();
                    } else
                    {
                        policyNameLabel.setEnabled(false);
                        sLabel = getString("MSG_TYPE_POLICY_NOT_SET");
                    }
                }
                catch(DfException dfe)
                {
                    throw new WrapperRuntimeException(dfe);
                }
                policyNameLabel.setLabel(sLabel);
            } else
            {
                disablePanel("typepolicypanel");
            }
        }
        try
        {
            if(!isTypeNew())
                nameLabel.setLabel(m_typeObject.getName());
            String superType = m_typeObject.getSuperType();
            // A non-empty supertype is shown as is. The indexing panel is considered when the
            // supertype is dm_sysobject, when the type itself is dm_sysobject, or when the
            // supertype descends from dm_sysobject.
            if(superType != null && superType.length() != 0)
            {
                supertypelabel.setLabel(superType);
                if(superType.equals("dm_sysobject") || m_typeObject.getName().equals("dm_sysobject") || TypeUtil.isSubtypeOf(superType, "dm_sysobject"))
                    enableRegisterIndexingPanel();
            } else
            if(isTypeNew())
                supertypelabel.setLabel(getString("MSG_NONE_SELECTED"));
            else
            {
                supertypelabel.setLabel(getString("MSG_NULL_SUPERTYPE"));
                disablePanel("registerorunregisterindexingpanel");
            }
            // Supertype choice is possible only while creating. The two superuser sub-panels
            // additionally need the superuser flag set in onInit.
            if(isTypeNew())
            {
                supertypepanel.setVisible(true);
                supertypepanel.setEnabled(true);
                typeSuperUserPanel.setVisible(m_bIsSuperUser);
                typeSuperUserPanel.setEnabled(m_bIsSuperUser);
                typeSuperUserPanel2.setVisible(m_bIsSuperUser);
                typeSuperUserPanel2.setEnabled(m_bIsSuperUser);
            } else
            {
                supertypepanel.setVisible(false);
                supertypepanel.setEnabled(false);
                typeSuperUserPanel.setVisible(false);
                typeSuperUserPanel.setEnabled(false);
                typeSuperUserPanel2.setVisible(false);
                typeSuperUserPanel2.setEnabled(false);
            }
            // The storage dropdown is preselected only when the type already names a default
            // store. Otherwise the dropdown's own default is kept.
            String defaultStorage = m_typeObject.getDefaultStorage();
            if(defaultStorage != null && defaultStorage.length() > 0)
                ddl.setValue(defaultStorage);
            String defaultGroup = m_typeObject.getDefaultGroup();
            if(defaultGroup != null && defaultGroup.length() > 0)
                groupLabel.setLabel(defaultGroup);
            else
                groupLabel.setLabel(getString("MSG_NONE_SELECTED"));
            String aclName = m_typeObject.getACLName();
            if(aclName != null && aclName.length() > 0)
                acllabel.setLabel(aclName);
            else
                acllabel.setLabel(getString("MSG_NONE_SELECTED"));
            // Users who may not edit get a disabled storage dropdown. onCommitChanges checks
            // isEnabled, so a disabled dropdown is never written back.
            if(m_typeObject.getName() != null && !m_bCanEditType)
            {
                ddl.setEnabled(false);
                typeName.setEnabled(false);
            }
            if("dm_sysobject".equals(m_typeObject.getName()))
                enableRegisterIndexingPanel();
            // When archiving is licensed, every model-type panel is hidden first, and only the
            // ones the current mode needs are shown again below.
            if(m_bIsArchiveLicensed)
            {
                disablePanel("modetypeeditpanel");
                disablePanel("parenttypepanel");
                disablePanel("parenttypeeditpanel");
                disablePanel("materializepanel");
                disablePanel("fulltextpanel");
                disablePanel("materializeeditpanel");
                disablePanel("fulltexteditpanel");
                // Servers older than 6.0 hide the model-type choice entirely.
                if(!m_IsVersion6ORAboveDocbase)
                    disablePanel("modeltypepanel");
                else
                if(isTypeNew())
                {
                    // For a new type the category, parent, materialization and full-text dropdowns
                    // are filled. The lightweight option appears only if a shareable type exists.
                    boolean bShareableTypeExists = isShareableTypesExists();
                    DropDownList modelTypeDropDown = (DropDownList)getControl("modeltypedropdown", DropDownList.class);
                    loadModelType(modelTypeDropDown, bShareableTypeExists);
                    DataDropDownList parentDropDown = (DataDropDownList)getControl("parenttype", DataDropDownList.class);
                    loadParentType(session, parentDropDown);
                    DropDownList materializeDropDown = (DropDownList)getControl("materializedropdown", DropDownList.class);
                    loadMaterialize(materializeDropDown);
                    DropDownList fulltextDropDown = (DropDownList)getControl("fulltextdropdown", DropDownList.class);
                    loadFullText(fulltextDropDown);
                } else
                {
                    // An existing type shows its category read-only. Category "4" also shows its
                    // shared parent, materialization and full-text settings as labels.
                    disablePanel("modeltypepanel");
                    enablePanel("modetypeeditpanel");
                    Label modelTypeEdit = (Label)getControl("modetypetext", Label.class);
                    String sTypeCategory = m_typeObject.getTypeCategory();
                    modelTypeEdit.setLabel(getString(getTypeCategory(sTypeCategory)));
                    if(m_typeObject.getTypeCategory().equals("4"))
                    {
                        disablePanel("supertypelabel");
                        enablePanel("parenttypeeditpanel");
                        enablePanel("materializeeditpanel");
                        enablePanel("fulltexteditpanel");
                        ((Label)getControl("parenttypeedittext", Label.class)).setLabel(m_typeObject.getSharedParentName());
                        ((Label)getControl("materializeedittext", Label.class)).setLabel(getString(getMaterializationType(m_typeObject.getName(), session)));
                        ((Label)getControl("fulltextedittext", Label.class)).setLabel(getString(getFulltextType(m_typeObject.getName(), session)));
                    }
                }
            } else
            {
                // Without the archive licence, none of the model-type panels appear.
                disablePanel("modeltypepanel");
                disablePanel("modetypeeditpanel");
                disablePanel("parenttypepanel");
                disablePanel("parenttypeeditpanel");
                disablePanel("materializepanel");
                disablePanel("fulltextpanel");
                disablePanel("materializeeditpanel");
                disablePanel("fulltexteditpanel");
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Shows an existing type's partitioned flag. The partition selection panel, which is only for
     * creating, is always hidden here. The flag is read only on 6.5+ servers and only when the
     * type has the i_partition attribute; otherwise the whole partition panel is hidden.
     */
    private void initDataPartitioning()
    {
        disablePanel("datapartitionselectpanel");
        try
        {
            if(TSAdminUtils.isServerVersion(TSContentServerVersion.VERSION65, getDfSession()) && m_typeObject.isAttributeInType("i_partition"))
            {
                // The flag is read from a fresh fetch of the type by m_objectId, not from
                // m_typeObject.
                boolean partitioned = ((IDfType)getDfSession().getObject(m_objectId)).getBoolean("_partitioned");
                Label label = (Label)getControl("datapartitionlabel", Label.class);
                if(partitioned)
                    label.setLabel(getString("MSG_TRUE"));
                else
                    label.setLabel(getString("MSG_FALSE"));
            } else
            {
                disablePanel("datapartitionpanel");
            }
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
    }

    /**
     * Fills the category dropdown with values "0" (standard) and "2" (shareable), plus "4"
     * (lightweight) when bShareableTypesPresent is true. These are the same strings that
     * onChangeModelType and onCommitChanges compare against.
     */
    protected void loadModelType(DropDownList modelTypeDropDown, boolean bShareableTypesPresent)
    {
        Option standardOption = new Option();
        standardOption.setValue("0");
        standardOption.setLabel(getString("MSG_STANDARD_LABEL"));
        Option shareableOption = new Option();
        shareableOption.setValue("2");
        shareableOption.setLabel(getString("MSG_SHAREABLE_LABEL"));
        // Clearing before adding makes repeated calls produce exactly two or three options, never
        // duplicates.
        modelTypeDropDown.setMutable(true);
        modelTypeDropDown.clearOptions();
        modelTypeDropDown.addOption(standardOption);
        modelTypeDropDown.addOption(shareableOption);
        if(bShareableTypesPresent)
        {
            Option lightweightOption = new Option();
            lightweightOption.setValue("4");
            lightweightOption.setLabel(getString("MSG_LIGHTWEIGHT_LABEL"));
            modelTypeDropDown.addOption(lightweightOption);
        }
    }

    /**
     * Fills the materialization dropdown when it exists. The option values, not the labels, are
     * what onCommitChanges passes to setMaterialize. A null dropdown leaves nothing to fill.
     */
    protected void loadMaterialize(DropDownList materializeDropDown)
    {
        if(materializeDropDown != null)
        {
            Option autoMaterialize = new Option();
            autoMaterialize.setLabel(getString("MSG_AUTO_MATERIALIZE"));
            autoMaterialize.setValue("AUTO MATERIALIZATION");
            Option MaterializeOnRequest = new Option();
            MaterializeOnRequest.setLabel(getString("MSG_MATERIALIZE_ON_REQUEST"));
            MaterializeOnRequest.setValue("MATERIALIZATION ON REQUEST");
            Option DisallowMaterialize = new Option();
            DisallowMaterialize.setLabel(getString("MSG_NOT_MATERIALIZE"));
            DisallowMaterialize.setValue("DISALLOW MATERIALIZATION");
            materializeDropDown.setMutable(true);
            materializeDropDown.clearOptions();
            materializeDropDown.addOption(autoMaterialize);
            materializeDropDown.addOption(MaterializeOnRequest);
            materializeDropDown.addOption(DisallowMaterialize);
        }
    }

    /**
     * Fills the full-text dropdown when it exists. As with materialization, onCommitChanges passes
     * the selected value string to setFulltext.
     */
    protected void loadFullText(DropDownList fullTextDropDown)
    {
        if(fullTextDropDown != null)
        {
            Option noFullText = new Option();
            noFullText.setLabel(getString("MSG_NO_FULLTEXT"));
            noFullText.setValue("FULLTEXT SUPPORT NONE");
            Option liteFullText = new Option();
            liteFullText.setLabel(getString("MSG_LIGHT_FULLTEXT"));
            liteFullText.setValue("FULLTEXT SUPPORT LITE ADD ALL");
            Option fullFullText = new Option();
            fullFullText.setLabel(getString("MSG_FULL_FULLTEXT"));
            fullFullText.setValue("FULLTEXT SUPPORT BASE ADD ALL");
            fullTextDropDown.setMutable(true);
            fullTextDropDown.clearOptions();
            fullTextDropDown.addOption(noFullText);
            fullTextDropDown.addOption(liteFullText);
            fullTextDropDown.addOption(fullFullText);
        }
    }

    /**
     * Re-arranges the form when the model type changes. "4" shows the lightweight fields and makes
     * the parent type required. Any other value hides those fields and turns the parent
     * requirement off.
     */
    public void onChangeModelType(DropDownList ddl, ArgumentList args)
    {
        RequiredFieldValidator requiredParentType = (RequiredFieldValidator)getControl("parentypevalidator", RequiredFieldValidator.class);
        String sValue = ddl.getValue();
        if(sValue.equals("4"))
        {
            disablePanel("supertypelabel");
            enablePanel("parenttypepanel");
            enablePanel("materializepanel");
            enablePanel("fulltextpanel");
            requiredParentType.setEnabled(true);
            disablePanel("datapartitionselectpanel");
        } else
        {
            enablePanel("supertypelabel");
            disablePanel("parenttypepanel");
            disablePanel("materializepanel");
            disablePanel("fulltextpanel");
            requiredParentType.setEnabled(false);
            try
            {
                // The partition selector appears only on 6.5+ servers, for a type whose supertype
                // is the string "NULL" (case ignored), and not for shareable "2". Example:
                // choosing "0" with no supertype on 6.5 shows it, while choosing "2" hides it.
                if(TSAdminUtils.isServerVersion(TSContentServerVersion.VERSION65, getDfSession()) && "NULL".equalsIgnoreCase(m_typeObject.getSuperType()) && !sValue.equals("2"))
                    enablePanel("datapartitionselectpanel");
                else
                    disablePanel("datapartitionselectpanel");
            }
            catch(DfException ex)
            {
                throw new WrapperRuntimeException(ex);
            }
        }
        try
        {
            // Overwrites the supertype label with the control's test identity and copies that same
            // text into the type object. This replaces any supertype chosen before the category
            // change.
            Label supertypelabel = (Label)getControl("typesupertypelabel", Label.class);
            supertypelabel.setLabel(supertypelabel.getTestIdentity());
            m_typeObject.setSuperType(supertypelabel.getLabel());
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        ActionLink typebrowserlink = (ActionLink)getControl("typebrowserlink", ActionLink.class);
        // Standard types browse with "typebrowse" and other categories with "objecttypebrowse".
        // doneTypeBrowse reads a different column for each.
        if(sValue.equals("0"))
            typebrowserlink.setAction("typebrowse");
        else
            typebrowserlink.setAction("objecttypebrowse");
    }

    /**
     * Counts types whose type_category is 2. Returns true when any row's count is above zero, and
     * false when the query returns no collection.
     */
    public boolean isShareableTypesExists()
    {
        boolean bExists = false;
        IDfCollection collection = null;
        try
        {
            String sQuery = "select count(*) from dm_type where type_category = 2";
            IDfQuery query = new DfQuery();
            query.setDQL(sQuery);
            collection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            if(collection != null)
            {
                while(collection.next())
                {
                    // The count column is read by whatever name the server gave the first
                    // attribute, so the code does not depend on the alias of count(*).
                    if(collection.getDouble(collection.getAttr(0).getName()) > 0.0D)
                        bExists = true;
                }
            }
        }
        catch(DfException dfe)
        {
            // The collection is closed on failure as well as in finally. closeCollection skips
            // null, so a query that failed before returning is handled too.
            closeCollection(collection);
            throw new WrapperRuntimeException(dfe);
        }
        finally
        {
            closeCollection(collection);
        }
        return bExists;
    }

    private void setTypeNew(boolean bValue)
    {
        m_bNewType = bValue;
    }

    private boolean isTypeNew()
    {
        return m_bNewType;
    }

    /**
     * Opens the storage policy properties component nested, for the policy loaded in
     * initializeControls. It is reachable only through the policy link, which stays disabled when
     * no named policy was found.
     */
    public void onClickPolicy(Control control, ArgumentList args)
    {
        String sType = "dm_ssa_policy";
        args.add("type", sType);
        try
        {
            args.add("objectId", m_policyObject.getObjectId().toString());
            args.add("objectname", m_policyObject.getObjectName());
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
        setComponentNested("storagepolicyproperties", args, getContext(), null);
    }

    /**
     * Returns false without touching the type object when validation fails. Otherwise it copies
     * the name, category details, group, ACL and storage onto m_typeObject. A DfException is
     * rethrown rather than returned as false.
     */
    @Override
    public boolean onCommitChanges()
    {
        boolean bSuccess = false;
        validate();
        if(getIsValid())
        {
            Text typeName = (Text)getControl("typename");
            DataDropDownList ddl = (DataDropDownList)getControl("typedefaultstorage");
            Panel datapartitionselectpanel = (Panel)getControl("datapartitionselectpanel", Panel.class);
            try
            {
                if(isTypeNew())
                {
                    m_typeObject.setName(typeName.getValue());
                    // Category, parent, materialization and full-text are set only for new types
                    // on a licensed 6.0+ repository. The parent, materialization and full-text
                    // values are used only for category "4".
                    if(m_bIsArchiveLicensed && m_IsVersion6ORAboveDocbase)
                    {
                        DropDownList modelTypeDropDown = (DropDownList)getControl("modeltypedropdown", DropDownList.class);
                        String sTypeCategory = modelTypeDropDown.getValue();
                        m_typeObject.setTypeCategory(sTypeCategory);
                        if(sTypeCategory.equals("4"))
                        {
                            DropDownList parentTypeDropDown = (DropDownList)getControl("parenttype", DropDownList.class);
                            String sParentType = parentTypeDropDown.getValue();
                            m_typeObject.setSharedParentName(sParentType);
                            DropDownList materializeDropDown = (DropDownList)getControl("materializedropdown", DropDownList.class);
                            String sMaterializeType = materializeDropDown.getValue();
                            m_typeObject.setMaterialize(sMaterializeType);
                            DropDownList fulltextDropDown = (DropDownList)getControl("fulltextdropdown", DropDownList.class);
                            String sFulltextType = fulltextDropDown.getValue();
                            m_typeObject.setFulltext(sFulltextType);
                        }
                    }
                    if(datapartitionselectpanel.isVisible())
                    {
                        Checkbox datapartitioncheckbox = (Checkbox)getControl("datapartitioncheckbox", Checkbox.class);
                    }
                }
                // The group is written only when one was chosen through doneGroupBrowse. Erasing
                // it already cleared the type object directly in eraseLabelValue.
                if(m_defaultGroup != null && m_defaultGroup.length() > 0)
                    m_typeObject.setDefaultGroup(m_defaultGroup);
                // An ACL needs both its name and its owning domain. Both come together from
                // doneACLBrowse.
                if(m_defaultACL != null && m_domainName != null && m_defaultACL.length() > 0 && m_domainName.length() > 0)
                    m_typeObject.setDefaultACL(m_defaultACL, m_domainName);
                if(ddl.isEnabled())
                    m_typeObject.setDefaultStorage(ddl.getValue());
                // Registration changes only when the checkbox differs from the state loaded by
                // initRegisterIndexingCheckBox. A checked box registers the type id and an
                // unchecked one unregisters it.
                if(m_statusChanged)
                {
                    boolean checkBoxvalue = ((Checkbox)getControl("registerindexingcheckbox", Checkbox.class)).getValue();
                    if(checkBoxvalue)
                        registerEvent(m_objectId);
                    else
                        unRegisterEvent(m_objectId);
                }
                bSuccess = true;
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }
        }
        return bSuccess;
    }

    @Override
    public void validate()
    {
        Label error = (Label)getControl("typenamelabelerror", Label.class);
        error.setLabel("");
        super.validate();
        if(getIsValid())
        {
            Text junk = (Text)getControl("typename");
            String typeName = junk.getValue();
            if(typeName != null && typeName.trim().length() > 0)
            {
                String errorMessage = "";
                boolean bValidType = false;
                try
                {
                    RE r = new RE("[a-zA-Z0-9_]{1,27}");
                    // match finds the leftmost run of the pattern, so comparing getParen(0) with
                    // the whole name rejects extra characters. Example: "a-b" matches only "a" and
                    // fails. A 28-character name matches only its first 27 characters and fails.
                    // "my_type_" fails because of the trailing underscore.
                    if(r.match(typeName) && r.getParen(0).equals(typeName) && !typeName.endsWith("_"))
                        bValidType = true;
                }
                catch(RESyntaxException e)
                {
                    errorMessage = e.toString();
                }
                if(bValidType)
                {
                    // The first character must also be a letter, so "1abc" passes the pattern but
                    // is rejected here.
                    Character firstChar = new Character(typeName.charAt(0));
                    if(!Character.isLetter(firstChar.charValue()))
                        bValidType = false;
                }
                if(!bValidType)
                {
                    // A pattern syntax error is shown as is. Otherwise the generic name-validation
                    // message is used.
                    if(errorMessage == null || errorMessage.trim().length() == 0)
                        errorMessage = getString("MSG_NAME_VALIDATION_ERROR");
                    setInvalid();
                    error.setLabel(errorMessage);
                }
            }
        }
    }

    /**
     * Callback from the supertype locators. "typebrowse" results carry the type in the "name"
     * column and "objecttypebrowse" results in "r_type_name". Either way the label and the type
     * object's supertype are updated. The indexing panel follows whether the new supertype derives
     * from dm_sysobject, though enableRegisterIndexingPanel keeps it hidden for new types.
     */
    public void doneTypeBrowse(String test, boolean isInvalid, Map result)
    {
        if(test.equals("typebrowse"))
        {
            LocatorItemResultSet resultSet = (LocatorItemResultSet)result.get("_locator_sel");
            if(resultSet != null && resultSet.first())
            {
                String typeName = (String)resultSet.getObject("name");
                setLabelValue("typesupertypelabel", typeName);
                try
                {
                    m_typeObject.setSuperType(typeName);
                    if(typeName.equals("dm_sysobject") || TypeUtil.isSubtypeOf(typeName, "dm_sysobject"))
                        enableRegisterIndexingPanel();
                    else
                        disablePanel("registerorunregisterindexingpanel");
                }
                catch(DfException dfe)
                {
                    throw new WrapperRuntimeException(dfe);
                }
            }
        } else
        if(test.equals("objecttypebrowse"))
        {
            LocatorItemResultSet resultSet = (LocatorItemResultSet)result.get("_locator_sel");
            if(resultSet != null && resultSet.first())
            {
                String typeName = (String)resultSet.getObject("r_type_name");
                setLabelValue("typesupertypelabel", typeName);
                try
                {
                    m_typeObject.setSuperType(typeName);
                    if(typeName.equals("dm_sysobject") || TypeUtil.isSubtypeOf(typeName, "dm_sysobject"))
                        enableRegisterIndexingPanel();
                    else
                        disablePanel("registerorunregisterindexingpanel");
                }
                catch(DfException dfe)
                {
                    throw new WrapperRuntimeException(dfe);
                }
            }
        }
    }

    /**
     * Stores the chosen group in m_defaultGroup and shows it. The type object itself is updated
     * only in onCommitChanges.
     */
    public void doneGroupBrowse(String test, boolean isInvalid, Map result)
    {
        if(test.equals("groupbrowse"))
        {
            LocatorItemResultSet resultSet = (LocatorItemResultSet)result.get("_locator_sel");
            if(resultSet != null && resultSet.first())
            {
                m_defaultGroup = (String)resultSet.getObject("group_name");
                setLabelValue("grouplabel", m_defaultGroup);
            }
        }
    }

    /**
     * Stores the chosen ACL's object_name and owner_name as the ACL and its domain.
     * onCommitChanges applies them only when both are non-empty.
     */
    public void doneACLBrowse(String test, boolean isInvalid, Map result)
    {
        if(test.equals("aclbrowse"))
        {
            LocatorItemResultSet resultSet = (LocatorItemResultSet)result.get("_locator_sel");
            if(resultSet != null && resultSet.first())
            {
                m_defaultACL = (String)resultSet.getObject("object_name");
                m_domainName = (String)resultSet.getObject("owner_name");
                setLabelValue("acllabel", m_defaultACL);
            }
        }
    }

    /**
     * Looks the control up without a class check, so the named control must be a Label.
     */
    protected void setLabelValue(String labelName, String value)
    {
        Label label = (Label)getControl(labelName);
        label.setLabel(value);
    }

    /**
     * Enabled and visible are always switched together, so a hidden panel is never left enabled.
     */
    protected void enablePanel(String panelName)
    {
        Panel panel = (Panel)getControl(panelName, Panel.class);
        panel.setEnabled(true);
        panel.setVisible(true);
    }

    protected void disablePanel(String panelName)
    {
        Panel panel = (Panel)getControl(panelName, Panel.class);
        panel.setEnabled(false);
        panel.setVisible(false);
    }

    /**
     * New types depend only on the parent rule. Existing types also need m_bCanEditType, which is
     * set for superusers and for the matching owner.
     */
    @Override
    public boolean canCommitChanges()
    {
        boolean bResult = super.canCommitChanges();
        if(!isTypeNew() && bResult)
            bResult = m_bCanEditType;
        return bResult;
    }

    /**
     * Toggles between "has a supertype" and "no supertype". Without a supertype the type object
     * gets the string "NULL", the indexing panel is hidden, and the partition selector may appear.
     * On 6.5+ it appears when archiving is unlicensed, or when it is licensed and the model is
     * "0".
     */
    public void onClickSuperType(Control ctrl, ArgumentList args)
    {
        Radio superTypeRadio = (Radio)getControl("typeselectsupertyperadio", Radio.class);
        Panel panel = (Panel)getControl("supertypepanel", Panel.class);
        boolean selected = superTypeRadio.getValue();
        panel.setVisible(selected);
        panel.setEnabled(selected);
        try
        {
            if(!selected)
            {
                m_typeObject.setSuperType("NULL");
                disablePanel("registerorunregisterindexingpanel");
                if(TSAdminUtils.isServerVersion(TSContentServerVersion.VERSION65, getDfSession()))
                    if(!m_bIsArchiveLicensed)
                        enablePanel("datapartitionselectpanel");
                    else
                    if(((DropDownList)getControl("modeltypedropdown", DropDownList.class)).getValue().equals("0"))
                        enablePanel("datapartitionselectpanel");
                    else
                        disablePanel("datapartitionselectpanel");
                else
                    disablePanel("datapartitionselectpanel");
            } else
            {
                // Re-selecting a supertype restores it from the label text. Partition selection is
                // offered only for types without a supertype, so it is hidden here.
                Label label = (Label)getControl("typesupertypelabel", Label.class);
                m_typeObject.setSuperType(label.getLabel());
                if(label.getLabel().equals("dm_sysobject") || TypeUtil.isSubtypeOf(label.getLabel(), "dm_sysobject"))
                    enableRegisterIndexingPanel();
                disablePanel("datapartitionselectpanel");
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Resets the label bound to the erase image to "none selected". The group and ACL labels also
     * clear their pending field and the type object right away, so onCommitChanges will not set
     * them again. Any other label only has its text reset.
     */
    public void eraseLabelValue(Control cntrl, ArgumentList args)
    {
        EraseValueImage evImg = (EraseValueImage)cntrl;
        Label controlToErase = (Label)evImg.getControlToErase();
        if(controlToErase != null)
        {
            controlToErase.setLabel(getString("MSG_NONE_SELECTED"));
            try
            {
                if(controlToErase.getName().equals("grouplabel"))
                {
                    m_defaultGroup = null;
                    m_typeObject.setDefaultGroup("");
                } else
                if(controlToErase.getName().equals("acllabel"))
                {
                    m_defaultACL = null;
                    m_domainName = null;
                    m_typeObject.setDefaultACL("", "");
                }
            }
            catch(DfException dfe)
            {
                throw new WrapperRuntimeException(dfe);
            }
        }
    }

    /**
     * Sets the full-text indexing checkbox from the registry rows of the full-text index user. For
     * each registered type id, that type's name is compared with this type's name. For a licensed
     * 6.0+ category "4" type, it is compared with the shared parent's name instead.
     */
    public void initRegisterIndexingCheckBox()
    {
        IDfSession session = getDfSession();
        IDfQuery query = new DfQuery();
        IDfCollection collection = null;
        query.setDQL("select  distinct registered_id from dmi_registry where user_name='dm_fulltext_index_user'");
        try
        {
            collection = query.execute(session, IDfQuery.DF_QUERY);
            String typeName = m_typeObject.getName();
            // 0 = not registered, 1 = inherited from a registered supertype, 2 = registered directly
            int checkBoxStatus = 0;
            boolean nestedSubType = false;
            // A direct match sets status 2 but keeps scanning. An inherited match sets status 1
            // and stops the loop. Example: registrations for this type and then for a supertype
            // end at 1, so the box is checked and locked.
            while(collection.next() && !nestedSubType)
            {
                IDfId id = new DfId(collection.getString("registered_id"));
                IType type = (IType)session.getObject(id);
                String regName = type.getName();
                if(m_bIsArchiveLicensed && m_IsVersion6ORAboveDocbase && m_typeObject.getTypeCategory().equals("4"))
                {
                    if(m_typeObject.getSharedParentName().equals(regName))
                    {
                        checkBoxStatus = 2;
                        continue;
                    }
                    if(TypeUtil.isSubtypeOf(m_typeObject.getSharedParentName(), regName))
                    {
                        checkBoxStatus = 1;
                        nestedSubType = true;
                    }
                    continue;
                }
                if(typeName.equals(regName))
                {
                    checkBoxStatus = 2;
                    continue;
                }
                if(TypeUtil.isSubtypeOf(typeName, regName))
                {
                    checkBoxStatus = 1;
                    nestedSubType = true;
                }
            }

            Checkbox checkbox = (Checkbox)getControl("registerindexingcheckbox", Checkbox.class);
            // Status 0 leaves the box unchecked and editable, and status 2 leaves it checked and
            // editable. Both record the loaded state for onChangeStatus. Status 1 checks and locks
            // the box and leaves the recorded state unchanged.
            switch(checkBoxStatus)
            {
            case 0:
                checkbox.setValue(false);
                checkbox.setEnabled(true);
                m_regIndexingCheckBoxStatus = false;
                break;

            case 1:
                checkbox.setValue(true);
                checkbox.setEnabled(false);
                break;

            case 2:
                checkbox.setValue(true);
                checkbox.setEnabled(true);
                m_regIndexingCheckBoxStatus = true;
                break;
            }
            // Non-superusers always get a read-only checkbox, whatever the registry shows.
            if(!session.getUser(null).isSuperUser())
                checkbox.setEnabled(false);
        }
        catch(DfException ex)
        {
            throw new WrapperRuntimeException(ex);
        }
        finally
        {
            if(collection != null)
                closeCollection(collection);
        }
    }

    /**
     * Shows the indexing panel only on 5.3 SP5+ servers and only for existing types, and re-reads
     * the registry each time it is shown. Any other case hides the panel, which is why it never
     * appears while creating a type.
     */
    public void enableRegisterIndexingPanel()
    {
        try
        {
            if(TSAdminUtils.isServerVersion(TSContentServerVersion.VERSION53SP5, getDfSession()) && !isTypeNew())
            {
                enablePanel("registerorunregisterindexingpanel");
                initRegisterIndexingCheckBox();
            } else
            {
                disablePanel("registerorunregisterindexingpanel");
            }
        }
        catch(DfException dfe)
        {
            throw new WrapperRuntimeException(dfe);
        }
    }

    /**
     * Skips a null collection. A close failure is rethrown with only the original message text.
     */
    @Override
    public void closeCollection(IDfCollection collection)
    {
        try
        {
            if(collection != null)
                collection.close();
        }
        catch(DfException dfex)
        {
            throw new WrapperRuntimeException("Failed to close the collection " + dfex.getMessage());
        }
    }

    /**
     * Marks a pending registration change only while the checkbox differs from the loaded state.
     * Toggling back to the original value clears it, so onCommitChanges does nothing.
     */
    public void onChangeStatus(Control ctrl, ArgumentList args)
    {
        Checkbox checkbox = (Checkbox)ctrl;
        if(m_regIndexingCheckBoxStatus != checkbox.getValue())
            m_statusChanged = true;
        else
            m_statusChanged = false;
    }

    public static final String ARCHIVE_SERVICE = "Archive Service";
    public static final String TYPE_NAME = "typename";
    public static final String TYPE_SUPERTYPE_LABEL = "typesupertypelabel";
    public static final String TYPE_DEFAULT_STORAGE = "typedefaultstorage";
    public static final String TYPE_GROUP_LABEL = "grouplabel";
    public static final String TYPE_ACL_LABEL = "acllabel";
    public static final String TYPE_SUPER_TYPE_LABEL = "supertypelabel";
    public static final String TYPE_SUPERTYPE_PANEL = "supertypepanel";
    public static final String TYPE_BROWSER_LINK = "typebrowserlink";
    public static final String TYPE_POLICY_PANEL = "typepolicypanel";
    public static final String TYPE_POLICY_LINK = "typepolicylink";
    public static final String NAME_PANEL_TEXT = "namepaneltext";
    public static final String NAME_PANEL_LABEL = "namepanellabel";
    public static final String TYPE_NAME_LABEL = "typenamelabel";
    public static final String TYPE_NAME_LABEL_ERROR = "typenamelabelerror";
    public static final String MODE_TYPE_PANEL = "modeltypepanel";
    public static final String MODEL_TYPE = "modeltypedropdown";
    public static final String MODE_TYPE_EDIT_PANEL = "modetypeeditpanel";
    public static final String MODE_TYPE_EDIT = "modetypetext";
    public static final String PARENT_TYPE_PANEL = "parenttypepanel";
    public static final String PARENT_TYPE = "parenttype";
    public static final String PARENT_TYPE_EDIT_PANEL = "parenttypeeditpanel";
    public static final String PARENT_TYPE_EDIT = "parenttypeedittext";
    public static final String PARENT_TYPE_VALIDATOR = "parentypevalidator";
    public static final String MATERIALIZE_PANEL = "materializepanel";
    public static final String MATERIALIZE = "materializedropdown";
    public static final String MATERIALIZE_EDIT_PANEL = "materializeeditpanel";
    public static final String MATERIALIZE_EDIT = "materializeedittext";
    public static final String FULLTEXT_PANEL = "fulltextpanel";
    public static final String FULLTEXT = "fulltextdropdown";
    public static final String FULLTEXT_EDIT_PANEL = "fulltexteditpanel";
    public static final String FULLTEXT_EDIT = "fulltextedittext";
    public static final String FULL_TEXT_INDEX_USER = "dm_fulltext_index_user";
    public static final String TYPE_SUPERTYPE_SUPERUSER_PANEL = "typesupertypesuperuserpanel";
    public static final String TYPE_SUPERTYPE_SUPERUSER_PANEL2 = "typesupertypesuperuserpanel2";
    public static final String TYPE_SELECT_SUPERTYPE_RADIO = "typeselectsupertyperadio";
    public static final String TYPE_SUPERTYPE_NULL_RADIO = "typesupertypenullradio";
    /**
     * validate builds its pattern from its own literal, not from this constant. Changing the
     * constant alone does not change validation.
     */
    public static final String TYPE_NAME_REGEX = "[a-zA-Z0-9_]{1,27}";
    public static final String TYPE_NAME_BEGIN_REGEX = "[a-zA-Z]";
    public static final String REGISTER_INDEXING_PANEL = "registerorunregisterindexingpanel";
    public static final String REGISTER_INDEXING_CHECKBOX = "registerindexingcheckbox";
    public static final String OBJECT_TYPE_SYSOBJECT = "dm_sysobject";
    /**
     * initRegisterIndexingCheckBox uses its own copy of this query text, not this constant.
     */
    public static final String REGISTER_INDEXING_QUERY = "select  distinct registered_id from dmi_registry where user_name='dm_fulltext_index_user'";
    public static final String DATA_PARTITIONING_PANEL = "datapartitionpanel";
    public static final String DATA_PARTITIONING_LABEL = "datapartitionlabel";
    public static final String DATA_PARTITIONING_SELECT_PANEL = "datapartitionselectpanel";
    public static final String DATA_PARTITIONING_CHECKBOX = "datapartitioncheckbox";
    /**
     * Pending ACL name and domain from doneACLBrowse. Both are cleared by eraseLabelValue and
     * applied by onCommitChanges.
     */
    private String m_defaultACL;
    private String m_domainName;
    private String m_defaultGroup;
    /**
     * Type object shared through SessionState under the id passed to onInit. Handlers change it in
     * place.
     */
    private IDfTypeEx m_typeObject;
    private DfId m_objectId;
    /**
     * The same query text is written out in onInit rather than read from this constant.
     */
    private static final String STORAGE_QUERY = "SELECT name from dm_store";
    private boolean m_bNewType;
    private boolean m_bCanEditType;
    private boolean m_bIsSuperUser;
    private boolean m_IsVersion6ORAboveDocbase;
    private boolean m_bIsArchiveLicensed;
    /**
     * Policy loaded in initializeControls. It is null when the policy panel is hidden or no policy
     * is set.
     */
    private IDfStorageAllocationPolicy m_policyObject;
    /**
     * Checkbox state loaded from the registry. onChangeStatus compares against it.
     */
    private boolean m_regIndexingCheckBoxStatus;
    /**
     * True when the indexing checkbox differs from the loaded state. onCommitChanges then
     * registers or unregisters the type.
     */
    private boolean m_statusChanged;
}
