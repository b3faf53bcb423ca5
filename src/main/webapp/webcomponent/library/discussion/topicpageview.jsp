<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component topicpageview (com.seldevia.webcomponent.library.discussion.TopicPageView), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="add_comment_button" nlsid="MSG_ADD_COMMENT_BUTTON"/></p>
<p><dmf:panel name="add_comment_panel"></dmf:panel></p>
<p><dmf:text name="attribute_object_name"/></p>
<p><dmfx:roombanner name="banner"/></p>
<p><dmf:panel name="banner_background"></dmf:panel></p>
<p><dmfx:richtexteditor name="comment_body"/></p>
<p><dmf:breadcrumb name="commentlist_breadcrumb"/></p>
<p><dmf:label name="commentlist_title"/></p>
<p><dmf:bookmarklink name="comments_bookmark"/></p>
<p><dmf:label name="discussion_title"/></p>
<p><dmf:label name="filetype"/></p>
<p><dmfx:docbaseicon name="icon"/></p>
<p><dmf:label name="moddate"/></p>
<p><dmf:label name="modifier"/></p>
<p><dmf:label name="no_comments"/></p>
<p><dmf:panel name="show_topic"></dmf:panel></p>
<p><dmf:label name="size"/></p>
<p><dmfx:topic name="topic_control"/></p>
<p><dmf:label name="unread_count"/></p>
<p><dmf:label name="version_label"/></p>
<p><dmf:button name="clickdeletecomment" nlsid="MSG_CLICK_DELETE_COMMENT" onclick="onClickDeleteComment"/> <dmf:button name="clickcommentreply" nlsid="MSG_CLICK_COMMENT_REPLY" onclick="onClickCommentReply"/> <dmf:button name="clickeditcomment" nlsid="MSG_CLICK_EDIT_COMMENT" onclick="onClickEditComment"/> <dmf:button name="clickaddcomment" nlsid="MSG_CLICK_ADD_COMMENT" onclick="onClickAddComment"/> <dmf:button name="clickstartdiscussion" nlsid="MSG_CLICK_START_DISCUSSION" onclick="onClickStartDiscussion"/> <dmf:button name="clickcancel" nlsid="MSG_CLICK_CANCEL" onclick="onClickCancel"/> <dmf:button name="clickok" nlsid="MSG_CLICK_OK" onclick="onClickOk"/></p>
</dmf:form>
</body>
</html>
