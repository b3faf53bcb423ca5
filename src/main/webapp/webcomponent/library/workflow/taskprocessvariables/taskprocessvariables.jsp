<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- taskprocessvariables (com.seldevia.webcomponent.library.workflow.taskprocessvariables.TaskProcessVariables). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="__CONTROL_GRID">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:label name="var_name"/>
<dmf:hidden name="var_type"/>
<dmf:text name="var_value"/>
<dmf:label name="var_xpath"/>
</dmf:form>
</body>
</html>
