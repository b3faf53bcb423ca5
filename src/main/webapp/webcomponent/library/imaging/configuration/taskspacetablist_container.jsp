<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component taskspacetablist_container, taskspaceactionslist_container, taskspaceactionsmenulist_container, taskspacerolelist_container, taskspacetypelist_container, selectorlistcomponent_container, importerlistcomponent_container, taskspacedashboardlist_container, taskspace_componentslist_container (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceListViewContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="buttonsPanel"></dmf:panel></p>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
