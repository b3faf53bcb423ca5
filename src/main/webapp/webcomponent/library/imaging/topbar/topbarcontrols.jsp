<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.webcomponent.library.imaging.topbar.TopbarControls" %>
<%-- Component topbarcontrols (com.seldevia.webcomponent.library.imaging.topbar.TopbarControls), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body style="margin:0">
<dmf:form>
<dmf:hidden name="hiddenTemplateId"/><dmf:hidden name="hiddenSearchField"/><dmf:hidden name="hiddenTextMask"/><dmf:hidden name="hiddenTabId"/><dmf:hidden name="selectedAppName"/>
<%-- one row in the top bar's frame: who is logged in (user, role, time), the role list (where the user has more than one
     role) and the global search box (where the role's configuration shows it) --%>
<table border="0" cellspacing="0" cellpadding="4"><tr>
<td nowrap><dmf:label name="lblLoginMsg"/></td>
<td nowrap><dmf:label name="rolesLabel" nlsid="MSG_SELECT_ROLE"/> <dmf:dropdownlist name="rolesDropDown"/></td>
<% if (((TopbarControls)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getDisplayGlobalSearch()) { %>
<td nowrap><dmf:text name="topsearchfield"/> <dmf:button name="topsearchrun" nlsid="MSG_TOPSEARCHRUN" onclick="runOneBoxSearch" runatclient="true"/>
<script type="text/javascript">function runOneBoxSearch(obj) { var f = g_serverForm.name, i = f.lastIndexOf("_"), workarea = parent.frames["workarea"];
var value = function(name) { return document.forms[f].elements[f.substring(0, i) + "_" + name + f.substring(i)].value; };
if (workarea != null && workarea.oneBoxSearch) workarea.oneBoxSearch(value("hiddenSearchField"), value("topsearchfield"), value("hiddenTemplateId")); }</script></td>
<% } %>
</tr></table>
</dmf:form>
</body>
</html>
