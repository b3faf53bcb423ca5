<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component processparameters (com.seldevia.webcomponent.library.imaging.workflow.processparameters.ProcessParameters), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="__CONTROL_GRID_MOD" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="control_grid_modpager"/></td></tr></dmf:datagrid></p>
<p><dmf:datagrid name="__CONTROL_GRID" paged="true"><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow><tr><td><dmf:datapaging name="control_gridpager"/></td></tr></dmf:datagrid></p>
<p><dmf:label name="var_name"/></p>
<p><dmf:label name="var_type"/></p>
<p><dmf:datetime name="var_value"/></p>
</dmf:form>
</body>
</html>
