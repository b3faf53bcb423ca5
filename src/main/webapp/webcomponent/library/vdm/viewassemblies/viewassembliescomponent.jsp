<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- viewassembliescomponent (com.seldevia.webcomponent.library.vdm.viewassemblies.ViewAssembliesComponent). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="cc_breadcrumb"/>
<dmf:label name="cc_object"/>
<dmf:label name="cc_title"/>
<dmf:datagrid name="object_grid">
<tr><dmf:datagridrow><td><dmfx:docbaseicon formatdatafield="a_content_type" typedatafield="r_object_type"/></td>
<td><dmfx:actionlink name="openassembly" action="openassembly" datafield="object_name"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionlink></td>
<td><dmf:label datafield="r_object_type"/></td><td><dmf:label datafield="owner_name"/></td>
<td><dmf:datevalueformatter type="short"><dmf:label datafield="r_modify_date"/></dmf:datevalueformatter></td></dmf:datagridrow></tr>
<dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
</dmf:datagrid>
<dmf:dropdownlist name="versionFilter" onselect="onSelectFilter"/>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClickClose"/>
</dmf:form>
</body>
</html>
