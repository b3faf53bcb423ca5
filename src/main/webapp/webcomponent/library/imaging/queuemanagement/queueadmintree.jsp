<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.web.form.control.Tree, com.seldevia.webcomponent.library.imaging.queuemanagement.QueueAdminTree" %>
<%-- Component queueadmintree (com.seldevia.webcomponent.library.imaging.queuemanagement.QueueAdminTree), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<% QueueAdminTree form = (QueueAdminTree)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE); %>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tree name="__TREE_CONTROL" showroot="false" onclick="onclickTree" onexpand="onexpandTree"/></p>
<p><dmf:button name="btn_onInvalidateThenSelectItemInTree" nlsid="MSG_INVALIDATE_THEN_SELECT_ITEM_IN_TREE" onclick="onInvalidateThenSelectItemInTree"><dmf:argument name="docbase" value='<%= form.getCurrentDocbase() %>'/><dmf:argument name="objectIds" value='<%= ((Tree)form.getControl(QueueAdminTree.TREE_CONTROL, Tree.class)).getSelectedId() %>'/></dmf:button></p>
<p><dmf:button name="btn_onTreeInvalidated" nlsid="MSG_TREE_INVALIDATED" onclick="onTreeInvalidated"><dmf:argument name="docbase" value='<%= form.getCurrentDocbase() %>'/></dmf:button></p>
</dmf:form>
</body>
</html>
