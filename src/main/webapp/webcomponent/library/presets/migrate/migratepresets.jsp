<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- migratepresets (com.seldevia.webcomponent.library.presets.migrate.MigratePresets). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="_aclIdPanel"></dmf:panel>
<dmf:datagrid name="_aclListDataGrid">
<dmf:datagridrow>
<dmf:datagridrowtd><dmf:label datafield="unresolvedtitle"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="unresolvedlist"/></dmf:datagridrowtd>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:datagrid name="_migratedPresetListDataGrid">
<dmf:datagridrow>
<dmf:datagridrowtd><dmf:label datafield="migratedtitle"/></dmf:datagridrowtd>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:panel name="_migratedPresetPanel"></dmf:panel>
</dmf:form>
</body>
</html>
