<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.webcomponent.library.imaging.topbar.TopbarControls" %>
<%-- Component topbarcontrols (com.seldevia.webcomponent.library.imaging.topbar.TopbarControls), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:hidden name="hiddenTemplateId"/></p>
<p><dmf:hidden name="hiddenSearchField"/></p>
<p><dmf:hidden name="hiddenTextMask"/></p>
<p><dmf:hidden name="hiddenTabId"/></p>
<%-- the global search box, where the role's configuration shows it --%>
<% if (((TopbarControls)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getDisplayGlobalSearch()) { %>
<p><dmf:text name="topsearchfield"/></p>
<p><dmf:button name="topsearchrun" nlsid="MSG_TOPSEARCHRUN" onclick="runOneBoxSearch" runatclient="true"/></p>
<script type="text/javascript">function runOneBoxSearch(obj) { var f = g_serverForm.name, i = f.lastIndexOf("_"), workarea = parent.frames["workarea"];
var value = function(name) { return document.forms[f].elements[f.substring(0, i) + "_" + name + f.substring(i)].value; };
if (workarea != null && workarea.oneBoxSearch) workarea.oneBoxSearch(value("hiddenSearchField"), value("topsearchfield"), value("hiddenTemplateId")); }</script>
<% } %>
<p><dmf:label name="lblLoginMsg"/></p>
<p><dmf:hidden name="selectedAppName"/></p>
<p><dmf:label name="rolesLabel"/></p>
<p><dmf:dropdownlist name="rolesDropDown"/></p>
<p><dmf:button name="btn_onUpdateAutoCompleteData" nlsid="MSG_UPDATE_AUTO_COMPLETE_DATA" onclick="onUpdateAutoCompleteData"/></p>
</dmf:form>
</body>
</html>
