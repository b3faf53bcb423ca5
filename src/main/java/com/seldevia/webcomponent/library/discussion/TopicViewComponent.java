/*
 * Displays the discussion topic attached to one repository object and lets the user add, reply to,
 * edit and delete its comments. onInit reads the object's id and folder path, loads the object to
 * get its name and permits, and then calls updateTopicData, which binds a TopicResultSet to the
 * topic control's data provider; updateControls then sets the labels from that data. The fields
 * m_activeCommentId and m_editorType together hold the open-editor state: openEditor sets both,
 * closeEditor clears both. onClickOk sends the editor's content to editComment or
 * createNewComment, and both of those close the editor afterwards.
 */
package com.seldevia.webcomponent.library.discussion;

import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;
import com.seldevia.services.collaboration.IComment;
import com.seldevia.services.collaboration.ITopic;
import com.seldevia.services.richtext.IRichText;
import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.common.LocaleService;
import com.seldevia.web.form.Control;
import com.seldevia.web.form.control.Button;
import com.seldevia.web.form.control.Label;
import com.seldevia.web.form.control.Panel;
import com.seldevia.web.form.control.Text;
import com.seldevia.web.form.control.databound.DataProvider;
import com.seldevia.web.formext.action.ActionService;
import com.seldevia.web.formext.action.IActionCompleteListener;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.config.IConfigElement;
import com.seldevia.web.formext.control.discussion.Topic;
import com.seldevia.web.formext.control.discussion.TopicResultSet;
import com.seldevia.web.formext.control.richtext.RichTextEditor;
import com.seldevia.web.formext.docbase.FolderUtil;
import com.seldevia.web.util.TopicService;
import com.seldevia.webcomponent.common.WebComponentErrorService;
import com.seldevia.webcomponent.library.messages.MessageService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <b>Usage : </b> Component extended for topic / comment handling.<br>
 **/
public abstract class TopicViewComponent extends Component implements IActionCompleteListener
{
    /**
     * Control names that the methods below look up with getControl; they must match the controls
     * declared in the component's page.
     */
    public static final String CONTROL_BOOKMARK = "comments_bookmark";
    public static final String CONTROL_TOPIC = "topic_control";
    public static final String CONTROL_TITLE = "commentlist_title";
    public static final String CONTROL_BREADCRUMB = "commentlist_breadcrumb";
    public static final String CONTROL_ADD_BUTTON = "add_comment_button";
    public static final String CONTROL_ADD_PANEL = "add_comment_panel";
    public static final String DISCUSSION_TOP = "discussion_top";
    public static final String CONTROL_START_DISCUSSION = "turn_discussion_on";
    public static final String CONTROL_NO_COMMENTS = "no_comments";
    public static final String CONTROL_DISCUSSION_TITLE = "discussion_title";
    public static final String CONTROL_UNREAD_COUNT = "unread_count";
    public static final String CONTROL_VERSION_LABEL = "version_label";
    public static final String CONTROL_SHOW_TOPIC = "show_topic";

    /** topic data (local) */
    protected TopicResultSet m_topicData = null;

    /** topic name */
    protected String m_discussionName = "topic";

    /** current comment edit object id - not null during edit */
    protected String m_activeCommentId = null;

    /** topic id itself */
    protected String m_topicId = null;

    /**
     * Folder path taken from the folderPath argument, or else the object's primary folder path
     * when that argument is absent.
     */
    protected String m_strFolderPath;
    
    /**
     * True when the user's permit on the object is relate or higher; it decides whether the add
     * button and the welcome prompt are shown.
     */
    protected boolean m_hasRelate = false;

    /**
     * Id of the object whose topic is shown; every topic lookup first checks that it is non-null
     * and not the null id.
     */
    protected transient IDfId m_dfObjId;

    protected static final String PARAM_FOLDERPATH = "folderPath";
    protected static final String PARAM_OBJECTID = "objectId";

    /** is editor open and of what type */
    protected String m_editorType = null;

    protected String m_objectName;

    /**
     * Set in onInit when the user's permit is write or higher.
     */
    protected boolean m_hasWrite = false;

    /**
     * Callback after an action completes; refreshes the topic data.
     */
    public void onComplete(String strAction, boolean bSuccess, Map mapActionInfo)
    {
        // The refresh runs whether or not the action succeeded, so after a delete the list is
        // reloaded from the repository either way.
        updateTopicData();
    }

    public void onInit(ArgumentList args)
    {
        super.onInit(args);

        String strId = args.get(PARAM_OBJECTID);

        String strFolderPath = args.get(PARAM_FOLDERPATH);

        // Nothing below runs for a null object id, so the topic, labels and folder path stay
        // unset.
        m_dfObjId = new DfId(strId);
        if (!m_dfObjId.isNull())
        {
            try
            {
                IDfSysObject object = (IDfSysObject)getDfSession().getObject(m_dfObjId);
                if (strFolderPath == null)
                {
                    strFolderPath = FolderUtil.getPrimaryFolderPath(object.getObjectId().getId());
                }
                m_objectName = object.getObjectName();
                // 6 = write permit, 4 = relate permit
                m_hasWrite = (object.getPermit() >= 6);
                // Because both tests use >=, a higher permit grants every lower right; for
                // example, a permit of 5 gives relate but not write.
                m_hasRelate = (object.getPermit() >= 4);
            }
            catch (DfException e)
            {
                WebComponentErrorService.getService().setNonFatalError(this,"MSG_ERROR_ACCESSING_OBJECT",e);
            }
            // This still runs after a DfException, in which case the name and permit flags keep
            // their defaults and the topic is loaded without write or relate rights.
            m_strFolderPath = strFolderPath;
            updateTopicData();
            updateControls();
        }
    }

    public void onRender()
    {
        super.onRender();

        //reopen editor on post
        if ((m_activeCommentId != null) && m_editorType.equals("is_editor_open")
                && getIsValid())
            setCommentEditor(m_activeCommentId);

        setTopicPageButtons();

        updateControls();

        // The key objectId receives the topic's id, not the viewed object's id, and hasRelate is
        // passed as the string "true" or "false".
        getContext().set ("objectId", m_topicId);
        getContext().set ("hasRelate", Boolean.valueOf(m_hasRelate).toString());
    }

    protected void updateControls()
    {
        // Stays 0 when there is no result set, so the label then reads as zero unread comments.
        int iUnreadCount = 0;
        // Hide the topic panel when there is no topic.
        Panel panel = (Panel)getControl(CONTROL_SHOW_TOPIC, Panel.class);
        if (m_topicId == null)
            panel.setVisible(false);
        else
        {
            panel.setVisible(true);
            Label noCommentsLabel = (Label)getControl(CONTROL_NO_COMMENTS, Label.class);
            Label titleLabel = (Label)getControl(CONTROL_DISCUSSION_TITLE, Label.class);
            Label countLabel = (Label)getControl(CONTROL_UNREAD_COUNT, Label.class);
            String strMessage = null;
            String unreadStr = "";
            // Without a valid object the title is left unset and both the count and the
            // no-comments labels are set to empty strings.
            if (m_dfObjId != null && !m_dfObjId.isNull())
            {
                titleLabel.setLabel(getNlsClass().getString("MSG_TOPIC_TITLE", new String[] {m_objectName}, LocaleService.getLocale()));
                if (m_topicData != null)
                {
                    iUnreadCount = m_topicData.getUnreadCount();
                    noCommentsLabel.setVisible(m_topicData.getResultsCount() == 0);
                    Label versionLabel = (Label)getControl(CONTROL_VERSION_LABEL, Label.class);
                    boolean bHasVersion = (m_topicData.getVersionLabels().length() > 0);
                    versionLabel.setVisible(bHasVersion);
                }
                unreadStr = getNlsClass().getString("MSG_UNREAD_COUNT", new String[] {new Integer(iUnreadCount).toString()}, LocaleService.getLocale());
                // The welcome prompt is shown only when the user may relate and no editor is open;
                // otherwise the no-comments label gets an empty string.
                if (m_hasRelate && m_activeCommentId == null){
                    strMessage = "MSG_ADD_COMMENT_HERE";
                }
            }
            String welcomeStr = "";
            if (strMessage != null)
            {
                welcomeStr = getNlsClass().getString(strMessage, LocaleService.getLocale());
            }
            countLabel.setLabel(unreadStr);
            noCommentsLabel.setLabel(welcomeStr);
        }
    }

    /**
     * Closes the open comment editor.
     */
    protected void closeEditor()
    {
        // Only the add editor lives in the separate add panel; its controls are removed so that
        // the next add starts with an empty form.
        if (m_editorType.equals("is_add_open"))
        {
            Panel panel = (Panel)getControl(CONTROL_ADD_PANEL, Panel.class);
            panel.removeContainedControls();
            panel.setVisible(false);
        }
        // Do the same for the edit panels
        if (m_topicData != null)
            m_topicData.setEditModeForComment(m_activeCommentId, m_editorType, false);
        // Removal of contained controls is turned off after a failed validation so that the editor
        // survives the redisplay; closing turns it back on.
        enableRemoveControls(true);
        m_activeCommentId = null;
        m_editorType = null;
    }

    /**
     * Opens an editor of the given type for the given comment.
     */
    protected void openEditor(String commentId, String type)
    {
        // When the arguments carry no objectId, nothing changes and no editor state is recorded.
        if (commentId != null) {
            m_activeCommentId = commentId;
            m_editorType = type;
            if (m_topicData != null) {
                m_topicData.setEditModeForComment(commentId, type, true);
            }
        }
    }

    protected void setTopicPageButtons()
    {
        boolean isVisible = false;
        // The add button appears only when a topic exists, the object is valid, the user may
        // relate and no editor is already open.
        if (m_topicId != null && m_dfObjId != null && !m_dfObjId.isNull() && m_hasRelate && m_activeCommentId == null)
            isVisible = true;
        Button button = (Button)getControl(CONTROL_ADD_BUTTON, Button.class);
        button.setVisible(isVisible);
    }

    public void onRefreshData()
    {
        updateTopicData();
    }

    protected TopicResultSet getTopicData()
    {
        return m_topicData;
    }

    /**
     * Fetch the topic & topic data for this object
     */
    protected void updateTopicData()
    {
        // The five default attributes come first, followed by the configured custom ones.
        String[] attrs = buildAttrs(
                new String[] {"r_object_id", "title", "owner_name", "r_creation_date", "content_value"},
                getCustomAttributes());

        ITopic topicObj = null;

        // The result set is reset and the provider cleared first, so that when the topic is
        // missing or disabled no stale rows remain; m_topicId keeps its previous value.
        m_topicData = null;

        topicObj = getTopic();
        DataProvider dp = ((Topic)getControl(CONTROL_TOPIC, Topic.class))
            .getDataProvider();
        dp.clearResults();

        try
        {
            if (m_dfObjId != null && !m_dfObjId.isNull())
            {
                // Get the topic attached to this object.
                if (topicObj != null && !topicObj.getIsDisabled())
                {
                    m_topicId = ((IDfSysObject)topicObj).getObjectId().getId();
                    setTopicData(attrs, topicObj);
                    // The topic is marked read only after its result set has been built and bound.
                    dp.setScrollableResultSet(m_topicData);
                    
                    // Mark the topic as read.
                    topicObj.markTopicRead();
                }
            }
        }
        catch (DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this,"MSG_ERROR_ACCESSING_TOPIC",e);
        }
    }

    protected void setTopicData(String[] attrs, ITopic topicObj)
    {
        m_topicData = new TopicResultSet(attrs, topicObj);
    }

    protected ITopic getTopic()
    {
        ITopic topicObj = null;
        try
        {
            if (m_dfObjId != null && !m_dfObjId.isNull())
            {
                // The lookup uses m_discussionName, which is "topic" unless a subclass changes it.
                topicObj = TopicService.getInstance().getCommentManager().getTopic (m_discussionName, m_dfObjId);
            }
        }
        catch (DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_ACCESSING_TOPIC", e);
        }
        return topicObj;
    }

    /**
     * Returns the defaults in their given order, then each custom name that is not already among
     * the defaults. Only the defaults are checked, so a name repeated inside the custom list stays
     * repeated. For example, the defaults above with custom ["title", "x"] give six names, because
     * "title" is dropped.
     */
    private String[] buildAttrs(String[] defaults, ArrayList customAttrs)
    {
        ArrayList retval = new ArrayList();
        HashMap map = new HashMap(10);

        for (int i = 0; i < defaults.length; i++)
        {
            map.put(defaults[i], null);
            retval.add(defaults[i]);
        }
        if (customAttrs != null)
        {
            for (int i = 0; i < customAttrs.size(); i++)
                if (!map.containsKey(customAttrs.get(i)))
                    retval.add(customAttrs.get(i));
        }

        String[] result = new String[retval.size()];
        for (int i = 0; i < retval.size(); i++)
            result[i] = (String)retval.get(i);
        return result;
    }

    public void onClickDeleteComment(Control theCtrl, ArgumentList theArgs)
    {
        // This component is passed as the completion listener, so onComplete reloads the topic
        // after the delete.
        ActionService.execute("delete", theArgs, getContext(), this, this);
    }

    public void onClickCommentReply(Control theCtrl, ArgumentList theArgs)
    {
        openEditor(theArgs.get("objectId"), "is_reply_open");
    }

    public void onClickEditComment(Control theCtrl, ArgumentList theArgs)
    {
        openEditor(theArgs.get("objectId"), "is_editor_open");
    }

    public void onClickAddComment(Control theCtrl, ArgumentList theArgs)
    {
        Panel panel = (Panel)getControl(CONTROL_ADD_PANEL, Panel.class);
        panel.setVisible(true);
        // The add panel is made visible even when the arguments carry no objectId and openEditor
        // therefore records no editor.
        openEditor(theArgs.get("objectId"), "is_add_open");
    }

    public void onClickStartDiscussion(Control control, ArgumentList args)
    {
        try
        {
            ITopic topic = createTopic();
            IDfSysObject sysObj = (IDfSysObject)topic;
            // Once m_topicId is set, a later createNewComment takes the existing-topic branch
            // instead of creating a second topic.
            m_topicId = sysObj.getObjectId().toString();
            // Launch Add Comment Editor
            onClickAddComment(control, args);
        }
        catch (DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_ACCESSING_TOPIC", e);
        }
    }

    protected ArrayList getCustomAttributes()
    {
        ArrayList attrs = new ArrayList();

        // Without a "comments" config element, no custom attributes are added.
        IConfigElement elem = lookupElement("comments");
        if (elem == null)
            return attrs;
        Iterator iter = elem.getChildElements("comment");
        while (iter.hasNext())
        {
            IConfigElement elem2 = (IConfigElement)iter.next();
            Boolean match = elem2.getChildValueAsBoolean("visible");
            // A comment element with no visible child counts as visible; only an explicit false
            // skips it.
            if (match != null && !match.booleanValue())
                continue;
            attrs.add(elem2.getChildValue("attribute"));
        }

        return attrs;
    }

    public void onClickCancel(Control theCtrl, ArgumentList theArgs)
    {
        if (m_editorType != null){
            closeEditor();
        }
        else{
            // With no editor open, cancel only asks for the data to be refreshed.
            setRefreshDataRequired(true, false);
        }
    }

    public void onClickOk(Control theCtrl, ArgumentList theArgs)
    {
        super.validate();
        if (getIsValid())
        {
            // The edit editor updates the stored comment; any other open type (reply or add)
            // creates a new comment. With no editor open, nothing is saved, but a refresh is still
            // requested.
            if ((m_editorType != null) && m_editorType.equals("is_editor_open"))
                editComment();
            else if (m_editorType != null)
                createNewComment();
            setRefreshDataRequired(true, false);
        }
        else
        {
            // Keeps the editor's controls in the topic control so the invalid form is shown again
            // with its input.
            enableRemoveControls(false);
        }
    }

    // switch to allow or disallow control removal.
    protected void enableRemoveControls(boolean trueFalse)
    {
        Topic commentCtrl = (Topic)getControl(CONTROL_TOPIC, Topic.class);
        commentCtrl.setCanRemoveContainedControls(trueFalse);
    }

    protected void editComment()
    {
        try
        {
            IComment comment = (IComment)getDfSession().getObject(new DfId(m_activeCommentId));
            setComment(comment);
        }
        catch (DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_EDITING_COMMENT", e);
        }
        finally
        {
            // Runs whether the save succeeded or failed, so the editor never stays open after OK.
            closeEditor();
        }
    }

    protected void createNewComment()
    {
        ITopic topic = null;
        // For a reply this is the comment being answered; for an add it is whatever objectId the
        // add request carried. It becomes the parent of the new comment.
        String id = m_activeCommentId;
        IComment comment = null;
        try
        {
            if (m_topicId != null && m_topicId.length() > 0)
            {
                // The existing topic is looked up by the fixed name "topic" and then fetched again
                // to get its current state before a child is added.
                topic = TopicService.getInstance().getTopic("topic", m_dfObjId);
                ((IDfSysObject)topic).fetch(null);
            }
            else
            {
                topic = createTopic();
                m_topicId = ((IDfSysObject)topic).getObjectId().toString();
                // For a newly created topic the comment's parent is the topic itself, so it
                // becomes a top-level comment.
                id = m_topicId;
            }
            comment = topic.createComment(new DfId(id));
            setComment(comment);
            // Reached only after the save, so the success message is not shown when creation
            // fails.
            displaySuccessMessage();
        }
        catch (DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_CREATING_COMMENT", e);
        }
        finally
        {
            closeEditor();
        }
    }

    protected void setComment(IComment comment) throws DfException
    {
        Text tc = (Text)getControl("attribute_object_name", Text.class);
        String title = tc.getValue();
        RichTextEditor rte = (RichTextEditor)getControl("comment_body", RichTextEditor.class);

        comment.setTitle(title);
        // Writes the editor's content into the comment's body object; this must happen before
        // save, or the body is not persisted.
        rte.getValue(comment.getBody());

        IDfSysObject sysObj = (IDfSysObject)comment;
        sysObj.save();
    }

    protected void setCommentEditor(String objid)
    {
        try
        {
            Text tc = (Text)getControl("attribute_object_name", Text.class);
            IComment comment = (IComment)getDfSession().getObject(new DfId(objid));
            tc.setValue(comment.getTitle());
            IRichText rt = comment.getBody();

            RichTextEditor rte = (RichTextEditor)getControl("comment_body", RichTextEditor.class);
            rte.setValue(rt);
        }
        catch (DfException e)
        {
            WebComponentErrorService.getService().setNonFatalError(this, "MSG_ERROR_EDITING_COMMENT", e);
            // If the comment cannot be loaded, the editor is closed instead of being shown empty.
            closeEditor();
        }
    }

    protected ITopic createTopic() throws DfException
    {
        return TopicService.getInstance().createTopic("topic", m_dfObjId);
    }

    private void displaySuccessMessage()
    {
        Text tc = (Text)getControl("attribute_object_name", Text.class);
        // The message repeats the title still held in the title control after the save.
        MessageService.addMessage(this, "MSG_CREATE_SUCCESS", new Object[] {tc.getValue()});
    }

}
