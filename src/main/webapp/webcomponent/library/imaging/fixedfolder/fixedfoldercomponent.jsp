<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webcomponent.library.imaging.fixedfolder.FixedFolderComponent" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component fixedfoldercomponent (com.seldevia.webcomponent.library.imaging.fixedfolder.FixedFolderComponent), page
     "start": the folder tab, the folder tree of the tab's folder (when the tab shows it) beside the folder's content,
     the preview and the data of the folder (when the tab shows them); each frame is named by its frame id. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<%
   FixedFolderComponent folderTab = (FixedFolderComponent)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String tabId = folderTab.getTabId();
%>
<table width="100%"><tr>
<% if (folderTab.isTreeDisplayed()) { %>
<td width="25%" valign="top" rowspan="2"><iframe name="folderTree_<%= tabId %>" src="<%= Form.makeUrl(request, "/component/foldertreeviewcomponent" + folderTab.getTreeUrlArgs()) %>" width="100%" height="600" frameborder="0"></iframe></td>
<% } %>
<td valign="top"><iframe name="folderContent_<%= tabId %>" src="<%= Form.makeUrl(request, "/component/foldercontentviewcomponent" + folderTab.getContentUrlArgs()) %>" width="100%" height="400" frameborder="0"></iframe></td>
<td width="30%" valign="top" rowspan="2"><iframe name="preview_<%= tabId %>" src="<%= Form.makeUrl(request, "/component/xformspreviewcomponent" + folderTab.getPreviewUrlArgs()) %>" width="100%" height="600" frameborder="0"></iframe></td>
</tr><tr>
<% if (folderTab.isMetaDataDisplayed()) { %>
<td valign="top"><iframe name="folderData_<%= tabId %>" src="<%= Form.makeUrl(request, "/component/foldermetadatacomponent" + folderTab.getDataUrlArgs()) %>" width="100%" height="<%= folderTab.getFolderMetaDataFrameHeight() %>%" frameborder="0"></iframe></td>
<% } %>
</tr></table>
</dmf:form>
</body>
</html>
