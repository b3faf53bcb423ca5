<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- versions (com.seldevia.webcomponent.library.versions.Versions). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="object_grid">
<tr><th><dmf:label nlsid="MSG_VERSION"/></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_MODIFIED"/></th><th><dmf:label nlsid="MSG_OWNER"/></th><th><dmf:label nlsid="MSG_LOCKED_BY"/></th></tr>
<dmf:datagridrow>
<td><dmf:label datafield="r_version_label"/><dmf:celltemplate name="versionlabel"/></td>
<td><dmf:link name="objectlink" datafield="object_name" onclick="onClickObject"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></td>
<td><dmf:datevalueformatter type="short"><dmf:label datafield="r_modify_date"/></dmf:datevalueformatter></td>
<td><dmf:label datafield="owner_name"/></td>
<td><dmf:label datafield="r_lock_owner"/></td>
</dmf:datagridrow>
<dmf:nodatarow><td colspan="5"><dmf:label nlsid="MSG_NO_VERSIONS"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClickClose"/>
</dmf:form>
</body>
</html>
