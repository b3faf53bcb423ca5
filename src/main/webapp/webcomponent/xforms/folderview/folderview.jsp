<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.webcomponent.xforms.folderview.FolderView" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component folderview (com.seldevia.webcomponent.xforms.folderview.FolderView), page "start": a folder opened as an
     item, its tree (when shown) beside its content, preview and data (when shown), each frame named by its frame id. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%
   FolderView view = (FolderView)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   String tab = view.getTabName();
%>
<table width="100%"><tr>
<% if (view.isShowTreeView()) { %>
<td width="<%= view.getTreeWidth() %>" valign="top" rowspan="2"><iframe name="folderTree_<%= tab %>" src="<%= Form.makeUrl(request, "/component/foldertreeviewcomponent" + view.getTreeUrlArgs()) %>" width="100%" height="600" frameborder="0"></iframe></td>
<% } %>
<td valign="top"><iframe name="folderContent_<%= tab %>" src="<%= Form.makeUrl(request, "/component/foldercontentviewcomponent" + view.getContentUrlArgs()) %>" width="100%" height="400" frameborder="0"></iframe></td>
<% if (view.isShowPreview()) { %>
<td width="<%= view.getPreviewWidth() %>" valign="top" rowspan="2"><iframe name="preview_<%= tab %>" src="<%= Form.makeUrl(request, "/component/xformspreviewcomponent" + view.getPreviewUrlArgs()) %>" width="100%" height="600" frameborder="0"></iframe></td>
<% } %>
</tr><tr>
<% if (view.isShowMetaData()) { %>
<td valign="top"><iframe name="folderData_<%= tab %>" src="<%= Form.makeUrl(request, "/component/foldermetadatacomponent" + view.getDataUrlArgs()) %>" width="100%" height="<%= view.getMetaDataHeight() %>" frameborder="0"></iframe></td>
<% } %>
</tr></table>
<p><dmf:button name="btn_onCacheFormInformation" nlsid="MSG_CACHE_FORM_INFORMATION" onclick="onCacheFormInformation"/></p>
</dmf:form>
</body>
</html>
