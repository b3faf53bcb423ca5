/*
 * Base class for the type administration components, supplying DQL text, event names, label keys
 * and helpers to subclasses such as TypeAttributeList. It overrides the MSG_OBJECT string so
 * titles show the contained component's object name for existing objects. It maps category,
 * materialization and fulltext flags read through IDfTypeInfo to label keys. Full-text event
 * registration opens a separate session as FULL_TEXT_INDEX_USER with a login ticket from the
 * current session. It unregisters events on registered subtypes, then registers the five EVENT_
 * names on the type and disconnects the extra session. Query helpers close their collections in
 * finally blocks through closeCollection.
 */
package com.seldevia.webcomponent.admin.type;

import com.seldevia.com.DfClientX;
import com.seldevia.com.IDfClientX;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypeInfo;
import com.seldevia.fc.client.impl.IType;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfLoginInfo;
import com.seldevia.web.common.WrapperRuntimeException;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.databound.DataDropDownList;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.component.Container;
import com.seldevia.web.formext.docbase.TypeUtil;

public class TypeComponent extends Component {
    /**
     * Category value for a standard type; getTypeCategory also falls back to the standard label
     * for null, empty or unknown values.
     */
    public static final String STANDARD_VALUE = "0";

    /**
     * This is the value returned by DfC to determine if a Type is an Aspect.
     */
    public static final String ASPECT_VALUE = "1";

    /**
     * This is the value returned by DfC to determine if a Type is Shareable.
     */
    public static final String SHAREABLE_VALUE = "2";

    /**
     * This is the value returned by DfC to determine if a Type is Light Weight.
     */
    public static final String LIGHT_WEIGHT_VALUE = "4";

    /**
     * This is the user who is responsible for updating the full text indices.
     */
    public static final String FULL_TEXT_INDEX_USER = "dm_fulltext_index_user";


    public static final String EVENT_SAVE = "dm_save";
    public static final String EVENT_DESTROY = "dm_destroy";
    public static final String EVENT_CHECK_IN = "dm_checkin";
    public static final String EVENT_MOVE_CONTENT = "dm_move_content";
    public static final String EVENT_READONLY_SAVE = "dm_readonlysave";
    /**
     * Lists the ids registered for events by FULL_TEXT_INDEX_USER, whose name is repeated inline
     * in the literal; registerEvent walks this list to find subtypes to clear.
     */
    public static final String REGISTER_INDEXING_QUERY = "select  distinct registered_id " + "from dmi_registry " + "where user_name='dm_fulltext_index_user'";
    /**
     * Feeds the parent type dropdown through loadParentType; the category literal equals
     * SHAREABLE_VALUE, and names come back sorted.
     */
    public static final String PARENT_TYPE_QUERY = "Select name from dm_type where type_category =  "
            + "2"
            + " order by name";

    /*
    * This is the auto materialize value.
    */
    public static final String MATERIALIZE_AUTO_VALUE = "AUTO MATERIALIZATION";

    /**
     * This is the materialize on request value.
     */
    public static final String MATERIALIZE_ON_REQUEST_VALUE = "MATERIALIZATION ON REQUEST";

    /**
     * This is the not materialize value.
     */
    public static final String MATERIALIZE_NOT_VALUE = "DISALLOW MATERIALIZATION";

    /**
     * This is the no fulltext value.
     */
    public static final String FULLTEXT_NO_VALUE = "FULLTEXT SUPPORT NONE";

    /**
     * This is the light fulltext value.
     */
    public static final String FULLTEXT_LIGHT_VALUE = "FULLTEXT SUPPORT LITE ADD ALL";

    /**
     * This is the full fulltext value.
     */
    public static final String FULLTEXT_FULL_VALUE = "FULLTEXT SUPPORT BASE ADD ALL";

    /**
     * This is the localized string key for standard.
     */
    public final String STANDARD_LABEL = "MSG_STANDARD_LABEL";

    /**
     * This is the localized string key for Aspect.
     */
    public final String ASPECT_LABEL = "MSG_ASPECT_LABEL";

    /**
     * This is the localized string key for Shareable.
     */
    public final String SHAREABLE_LABEL = "MSG_SHAREABLE_LABEL";

    /**
     * This is the localized string key for Light Weight.
     */
    public final String LIGHT_WEIGHT_LABEL = "MSG_LIGHTWEIGHT_LABEL";

    /**
     * This is the localized string key for auto materialize.
     */

    public final String MATERIALIZE_AUTO_LABEL = "MSG_AUTO_MATERIALIZE";

    /**
     * This is the localized string key for materialize on request.
     */
    public final String MATERIALIZE_ON_REQUEST_LABEL = "MSG_MATERIALIZE_ON_REQUEST";

    /**
     * This is the localized string key for not materialize.
     */
    public final String MATERIALIZE_NOT_LABEL = "MSG_NOT_MATERIALIZE";

    /**
     * This is the localized string key for no fulltext.
     */
    public final String FULLTEXT_NO_LABEL = "MSG_NO_FULLTEXT";

    /**
     * This is the localized string key for light fulltext.
     */
    public final String FULLTEXT_LIGHT_LABEL = "MSG_LIGHT_FULLTEXT";

    /**
     * This is the localized string key for full fulltext.
     */
    public final String FULLTEXT_FULL_LABEL = "MSG_FULL_FULLTEXT";

    /**
     * This is the localized string key for generate scripts only.
     */
    public final String GENERATE_SCRIPTS_ONLY = "MSG_GENERATE_SCRIPTS_ONLY";

    /**
     * This is the generate scripts only value.
     */
    public final String GENERATE_SCRIPTS_ONLY_VALUE = "GENERATE SCRIPT ONLY";

    /**
     * This is the localized string key for run with finalize.
     */
    public final String RUN_FINALIZE = "MSG_RUN_FINALIZE";

    /**
     * This is the run with finalize value.
     */
    public final String RUN_FINALIZE_VALUE = "RUN AND FINALIZE";

    /**
     * This is the localized string key for run without finalize.
     */
    public final String RUN_WITHOUT_FINALIZE = "MSG_RUN_WITHOUT_FINALIZE";

    /**
     * This is the run without finalize value.
     */
    public final String RUN_WITHOUT_FINALIZE_VALUE = "RUN WITHOUT FINALIZE";

    /**
     * This is the localized string key for finalize.
     */
    public final String FINALIZE = "MSG_FINALIZE";

    /**
     * This is the finalize value.
     */
    public final String FINALIZE_VALUE = "FINALIZE";
    /*
     * This is the localized string for the radio button that shows the 'split and finalize' option
     */
    public final String SPLIT_FINALIZE = "MSG_SPLIT_FINALIZE";

    /*
     * This is the value for the radio button that shows the 'split and finalize' option
     */
    public final String SPLIT_FINALIZE_VALUE = "Split and Finalize";
    /*
     * This is the localized string for the radio button that shows the "split without finalize' option
     */

    public final String SPLIT_WITHOUT_FINALIZE = "MSG_SPLIT_WITHOUT_FINALIZE";
    /*
     * This is the value for the radio button that shows the 'split without finalize' option
     */
    public final String SPLIT_WITHOUT_FINALIZE_VALUE = "Split without Finalize";

    /**
     * This is the type being materialized.
     */
    public String MATERIALIZED_TYPE = null;

    public TypeComponent() {
    }

    /**
     * MSG_OBJECT resolves to the contained component's objectname argument only when the top form
     * is a Container and objectId is present and not 'newobject'. Every other case, or an empty
     * name, uses the normal string lookup. For example, objectId 'newobject' with objectname 'x'
     * still yields the resource string.
     */
    public String getString(String stringId) {
        String text = null;
        if (stringId.equals("MSG_OBJECT")) {
            String objectName = null;
            Form form = getTopForm();
            if (form instanceof Container) {
                Container container = (Container) form;
                String objectId = container.getContainedComponentArgs().get("objectId");
                if (objectId != null && objectId.length() > 0 && !objectId.equals("newobject")) {
                    objectName = container.getContainedComponentArgs().get("objectname");
                }
            }
            if (objectName != null && objectName.length() > 0) {
                text = objectName;
            }
        }
        if (text == null || text.length() == 0) {
            text = super.getString(stringId);
        }
        return text;
    }

    public boolean stringExists(String stringId) {
        // MSG_OBJECT is always reported as existing, because getString supplies a value for it
        // even when no resource defines it.
        if (stringId.equals("MSG_OBJECT"))
            return true;
        else
            return super.stringExists(stringId);
    }

    /**
     * This is a helper method. This method will return a session using the full text index
     * user credentials.
     *
     * @return a user session
     */
    public IDfSession getSessionOnFullTextIndexUser() {
        try {
            // The ticket is passed as the password, so no stored password for that user is needed;
            // a DfException here surfaces as WrapperRuntimeException.
            String strUserTicket = getDfSession().getLoginTicketForUser(FULL_TEXT_INDEX_USER);
            IDfClientX clientX = new DfClientX();
            IDfClient client = clientX.getLocalClient();
            IDfLoginInfo loginInfo = clientX.getLoginInfo();
            loginInfo.setUser(FULL_TEXT_INDEX_USER);
            loginInfo.setPassword(strUserTicket);
            // Opens a new session on the current docbase; the caller owns it and must pass it to
            // disConnectSession, as registerEvent and unRegisterEvent do.
            return client.newSession(getCurrentDocbase(), loginInfo);
        }
        catch (DfException ex) {
            throw new WrapperRuntimeException(ex);
        }
    }


    /**
     * This method registers the full text indexing events for a type, after removing
     * the events registered on any of its subtypes.
     *
     * @param objId The type for which events are to be registered for
     */
    public void registerEvent(DfId objId) {
        // Event changes go through the index user's session, while the registry query and the
        // lookups of registered types use the component's own session.
        IDfSession contentEngineSession = getSessionOnFullTextIndexUser();
        IDfQuery q = new DfQuery();
        q.setDQL(REGISTER_INDEXING_QUERY);
        IDfCollection regCollection = null;

        try {
            regCollection = q.execute(this.getDfSession(), IDfQuery.DF_QUERY);

            IType indexingType = (IType) contentEngineSession.getObject(objId);
            String strTypeName = indexingType.getName();

            while (regCollection.next()) {
                // Each registered id is loaded as a type and its name tested against the target;
                // each matching subtype is cleared through unRegisterEvent, which opens and
                // disconnects its own index-user session per id.
                DfId regId = new DfId(regCollection.getString("registered_id"));
                IType regType = (IType) this.getDfSession().getObject(regId);
                String superTypeName = regType.getName();

                // if the registered type is a subtype of this type, remove its events
                if (TypeUtil.isSubtypeOf(superTypeName, strTypeName)) {
                    unRegisterEvent(regId);
                }
            }

            // Registration happens only after every registered subtype has been checked and
            // cleared; all five calls pass the same empty first argument and the same trailing
            // arguments.
            indexingType.registerEvent("", EVENT_SAVE, 1, false);
            indexingType.registerEvent("", EVENT_DESTROY, 1, false);
            indexingType.registerEvent("", EVENT_READONLY_SAVE, 1, false);
            indexingType.registerEvent("", EVENT_CHECK_IN, 1, false);
            indexingType.registerEvent("", EVENT_MOVE_CONTENT, 1, false);
            this.disConnectSession(contentEngineSession);
        }
        catch (DfException ex) {
            throw new WrapperRuntimeException(ex);
        }
        finally {
            // The registry collection is closed on every path, including when a DfException is
            // rethrown.
            this.closeCollection(regCollection);
        }
    }

    /**
     * Removes the full text indexing events from a type.
     *
     * @param typeId The object which has user events set on it
     */
    public void unRegisterEvent(DfId typeId) {
        IDfSession contentEngineSession = getSessionOnFullTextIndexUser();
        try {
            // Removes the same five events that registerEvent adds, through the index-user session
            // opened just above.
            IType regType = (IType) contentEngineSession.getObject(typeId);
            regType.unRegisterEvent(EVENT_SAVE);
            regType.unRegisterEvent(EVENT_DESTROY);
            regType.unRegisterEvent(EVENT_READONLY_SAVE);
            regType.unRegisterEvent(EVENT_CHECK_IN);
            regType.unRegisterEvent(EVENT_MOVE_CONTENT);
            this.disConnectSession(contentEngineSession);
        }
        catch (DfException ex) {
            throw new WrapperRuntimeException(ex);
        }
    }

    /**
     * This is a helper method used to disconnect a session.
     *
     * @param sessionToDisconnect This is the session to be disconnected.
     */
    public void disConnectSession(IDfSession sessionToDisconnect) {
        try {
            // A null session is ignored, so callers can pass a session that was never opened.
            if (sessionToDisconnect != null) {
                sessionToDisconnect.disconnect();
            }
        }
        catch (DfException ex) {
            throw new WrapperRuntimeException(ex);
        }
    }

    /**
     * This method will return the category of a Type.
     *
     * @param strTypeCategoryValue This String will either be '0' 'for standard',
     *                             '1' for Aspect, '2' for Shareable, or '4' for 'Light Weight'.
     * @return a localized string indicating the Type Category
     */
    public String getTypeCategory(String strTypeCategoryValue) {
        // Returns label keys, not translated text: null, empty and unrecognised values such as '3'
        // all map to STANDARD_LABEL.
        if (strTypeCategoryValue == null || strTypeCategoryValue.length() <= 0)
            return STANDARD_LABEL;
        if (strTypeCategoryValue.equals(STANDARD_VALUE))
            return STANDARD_LABEL;
        if (strTypeCategoryValue.equals(ASPECT_VALUE))
            return ASPECT_LABEL;
        if (strTypeCategoryValue.equals(SHAREABLE_VALUE))
            return SHAREABLE_LABEL;
        if (strTypeCategoryValue.equals(LIGHT_WEIGHT_VALUE))
            return LIGHT_WEIGHT_LABEL;
        else
            return STANDARD_LABEL;
    }

    /**
     * This method will return the materialization type.
     *
     * @param strTypeName This argument is the name of the Type.
     * @param typeSession This argument is the session object to use for this method
     * @return a localized string indicating the materialization type
     */
    public String getMaterializationType(String strTypeName, IDfSession typeSession) throws DfException {
        IDfTypeInfo typeInfo = (IDfTypeInfo) typeSession.getTypeDescription(strTypeName, null, null, null);
        boolean autoMaterialize = typeInfo.isAutoMaterializationAllowed();
        boolean onRequestMaterialize = typeInfo.isMaterializationAllowed();

        // Both flags true gives auto, on-request alone gives on request, and every other pair,
        // including auto without on-request, gives not materialize.
        if (autoMaterialize && onRequestMaterialize)
            return MATERIALIZE_AUTO_LABEL;
        else if (!autoMaterialize && onRequestMaterialize)
            return MATERIALIZE_ON_REQUEST_LABEL;
        else
            return MATERIALIZE_NOT_LABEL;
    }

    /**
     * This method will return the fulltext type.
     *
     * @param strTypeName This argument is the name of the Type.
     * @return a localized string indicating the full text indexing type
     */
    public String getFulltextType(String strTypeName, IDfSession typeSession) throws DfException {
        IDfTypeInfo typeInfo = (IDfTypeInfo) typeSession.getTypeDescription(strTypeName, null, null, null);

        // Order matters: a type reporting fulltext-only index attributes maps to no fulltext even
        // if it also has base support; otherwise base support means full and anything else light.
        if (typeInfo.hasFullTextOnlyFtIndexAttrs())
            return FULLTEXT_NO_LABEL;
        else if (typeInfo.hasFullTextSupportBase())
            return FULLTEXT_FULL_LABEL;
        else
            return FULLTEXT_LIGHT_LABEL;
    }

    /**
     * This method loads the drop down list with valid parent Types.
     *
     * @param typeSession    This argument is the session object to use for this method.
     * @param parentTypeList This argument is the drop down list to load.
     */
    protected void loadParentType(IDfSession typeSession, DataDropDownList parentTypeList) {
        if (parentTypeList != null) {
            // The session is set before the query so the dropdown runs it against that session; a
            // null list is ignored.
            parentTypeList.getDataProvider().setDfSession(typeSession);
            parentTypeList.getDataProvider().setQuery(PARENT_TYPE_QUERY);
        }
    }

    /**
     * This method will return true if a corresponding interim type exists.
     *
     * @param typeName This argument is the name of the Type.
     * @return true if an interim type exists, false otherwise
     */
    public boolean isInterimTypeExists(String typeName) {
        IDfCollection interimCollection = null;
        IDfQuery query = new DfQuery();
        boolean typeExists = false;
        // quotes are doubled so the name stays inside the DQL string literal
        String interimTypeName = "dmi_lw_" + (typeName == null ? null : typeName.replace("'", "''"));
        // The name is placed inside a quoted DQL literal; for example typeName a'b becomes
        // dmi_lw_a''b. The count alias is read back by column position below.
        String dql = "select count(*) as \"count\" from dm_type where name = '" + interimTypeName + "'";
        query.setDQL(dql);
        try {
            interimCollection = query.execute(getDfSession(), IDfQuery.DF_READ_QUERY);
            if (interimCollection != null) {
                while (interimCollection.next()) {
                    // Reads the first column by its reported name as a double; any positive count
                    // sets the result, and a null or empty collection leaves it false.
                    double dbl = interimCollection.getDouble(interimCollection.getAttr(0).getName());
                    if (dbl > 0.0)
                        typeExists = true;
                }
            }
        }
        catch (DfException ex) {
            throw new WrapperRuntimeException(ex);
        }
        finally {
            closeCollection(interimCollection);
        }
        return typeExists;
    }

    /**
     * Confirms that the supplied collection can be closed, then closes it.
     */
    public void closeCollection(IDfCollection pCollection) {
        // Null is ignored so callers can close in finally even when the query never ran; a close
        // failure keeps only the message text in the rethrown exception.
        try {
            if (pCollection != null)
                pCollection.close();
        }
        catch (DfException e) {
            throw new WrapperRuntimeException("Failed to close the collection " + e.getMessage());
        }
    }
}
