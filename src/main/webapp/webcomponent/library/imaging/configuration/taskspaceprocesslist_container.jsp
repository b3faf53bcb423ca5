<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component taskspaceprocesslist_container (com.seldevia.webcomponent.library.imaging.configuration.listview.TaskSpaceProcessesListContainer), page "start":
     the button adding installed processes to the application (shown when the application may be edited; the list
     is shown again when the add screen completes, onUpdateDataGrid), then the list, which shows its title. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmf:panel name="buttonsPanel"><p><dmfx:actionbutton name="add" action="tsaddprocess" oncomplete="onUpdateDataGrid" nlsid="MSG_ADD_PROCESSES"/></p></dmf:panel>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
