<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- renditions (com.seldevia.webcomponent.library.renditions.Renditions). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="object_grid">
<tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_FORMAT"/></th><th><dmf:label nlsid="MSG_SIZE"/></th><th><dmf:label nlsid="MSG_STORAGE"/></th><th><dmf:label nlsid="MSG_SET_TIME"/></th><th></th></tr>
<dmf:datagridrow>
<td><dmf:label datafield="object_name"/></td>
<td><dmf:label datafield="full_format"/></td>
<td><dmf:label datafield="content_size"/></td>
<td><dmf:label datafield="storage_name"/></td>
<td><dmf:datevalueformatter type="short"><dmf:label datafield="set_time"/></dmf:datevalueformatter></td>
<td><dmfx:actionlink name="deleterendition" action="deleterendition" nlsid="MSG_DELETE"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="contentType" datafield="full_format"/><dmf:argument name="pageModifier" datafield="page_modifier"/></dmfx:actionlink></td>
</dmf:datagridrow>
<dmf:nodatarow><td colspan="6"><dmf:label nlsid="MSG_NO_RENDITIONS"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClickClose"/>
</dmf:form>
</body>
</html>
