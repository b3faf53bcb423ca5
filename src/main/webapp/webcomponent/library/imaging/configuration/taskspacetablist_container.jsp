<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ page import="com.seldevia.web.formext.component.Component" %>
<%-- Component taskspacetablist_container, taskspaceactionslist_container, taskspaceactionsmenulist_container, taskspacerolelist_container, taskspacetypelist_container, selectorlistcomponent_container, importerlistcomponent_container, taskspacedashboardlist_container, taskspace_componentslist_container (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceListViewContainer), page "start":
     the button adding an item of the contained list to the application (shown when the application may be
     edited; the list is shown again when the add screen completes, onUpdateDataGrid), then the list, which shows
     its title. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<% String containerId = ((Component)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getComponentId(); %>
<dmf:panel name="buttonsPanel"><p>
<% if (containerId.equals("taskspacetablist_container")) { %><dmfx:actionbutton name="add" action="tsaddtab" oncomplete="onUpdateDataGrid" nlsid="MSG_NEW_TAB"/><% } %>
<% if (containerId.equals("taskspacerolelist_container")) { %><dmfx:actionbutton name="add" action="tsaddrole" oncomplete="onUpdateDataGrid" nlsid="MSG_NEW_ROLE"/><% } %>
<% if (containerId.equals("taskspaceactionslist_container")) { %><dmfx:actionbutton name="add" action="tsaddaction" oncomplete="onUpdateDataGrid" nlsid="MSG_NEW_ACTION"/><% } %>
<% if (containerId.equals("taskspaceactionsmenulist_container")) { %><dmfx:actionbutton name="add" action="tsaddmenu" oncomplete="onUpdateDataGrid" nlsid="MSG_NEW_MENU"/><% } %>
<% if (containerId.equals("taskspace_componentslist_container")) { %><dmfx:actionbutton name="add" action="tsaddcomponent" oncomplete="onUpdateDataGrid" nlsid="MSG_ADD_COMPONENTS"/><% } %>
<% if (containerId.equals("taskspacedashboardlist_container")) { %><dmfx:actionbutton name="add" action="tsadddashboard" oncomplete="onUpdateDataGrid" nlsid="MSG_ADD_DASHBOARDS"/><% } %>
<% if (containerId.equals("taskspacetypelist_container")) { %><dmfx:actionbutton name="add" action="tsaddtype" oncomplete="onUpdateDataGrid" nlsid="MSG_ADD_TYPES"/><% } %>
<% if (containerId.equals("selectorlistcomponent_container")) { %><dmfx:actionbutton name="add" action="tsaddselector" oncomplete="onUpdateDataGrid" nlsid="MSG_ADD_SELECTORS"/><% } %>
<% if (containerId.equals("importerlistcomponent_container")) { %><dmfx:actionbutton name="add" action="tsaddimporter" oncomplete="onUpdateDataGrid" nlsid="MSG_ADD_IMPORTERS"/><% } %>
</p></dmf:panel>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
