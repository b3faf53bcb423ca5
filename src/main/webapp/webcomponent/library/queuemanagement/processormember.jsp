<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- processormember (com.seldevia.webcomponent.library.queuemanagement.ProcessorMember). --%>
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
<dmf:button name="onAddMember" nlsid="MSG_ADD_MEMBER" onclick="onAddMember"/>
</dmf:form>
</body>
</html>
