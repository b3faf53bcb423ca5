<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- relationships (com.seldevia.webcomponent.library.relationships.Relationships). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="object_grid">
<tr><th><dmf:label nlsid="MSG_RELATION"/></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_TYPE"/></th><th><dmf:label nlsid="MSG_OWNER"/></th></tr>
<dmf:datagridrow>
<td><dmf:label datafield="relation_name"/></td>
<td><dmf:link name="objectlink" datafield="object_name" onclick="onClickObject"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></td>
<td><dmf:label datafield="r_object_type"/></td>
<td><dmf:label datafield="owner_name"/></td>
</dmf:datagridrow>
<dmf:nodatarow><td colspan="4"><dmf:label nlsid="MSG_NO_RELATIONSHIPS"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClickClose"/>
</dmf:form>
</body>
</html>
