<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- newassembly (com.seldevia.webcomponent.library.vdm.newassembly.NewAssembly). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="docbaseObj"/>
<dmf:text name="attribute_object_name"/>
<dmf:text name="description"/>
<dmf:datadropdownlist name="formatList"/>
<dmf:panel name="formatpanel"></dmf:panel>
<dmf:checkbox name="freezeAssembly"/>
<dmf:text name="locationToSave"/>
<dmf:datadropdownlist name="objectTypeList"/>
<dmf:datadropdownlist name="templateList"/>
</dmf:form>
</body>
</html>
