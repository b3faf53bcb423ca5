<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- deletepreset (com.seldevia.webcomponent.library.presets.delete.DeletePreset). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label nlsid="MSG_DELETE_QUESTION"/></p>
<dmf:datagrid name="summaryListDataGrid">
<dmf:datagridrow>
<dmf:datagridrowtd><dmf:label datafield="summarytitle"/></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="summarylist"/></dmf:datagridrowtd>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
