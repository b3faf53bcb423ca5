<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component attributesextresult (com.seldevia.webcomponent.library.attributes.AttributesExtResult), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="allPropertiesGrid" paged="true">
  <tr><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow></tr>
  <dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
