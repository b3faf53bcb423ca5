<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- reordercomponents (com.seldevia.webcomponent.library.vdm.reordercomponents.ReorderComponents). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="object"/>
<dmf:radio name="alldescendents"/>
<dmf:radio name="currentversion"/>
<dmfx:docbaseicon name="obj_icon"/>
<dmf:radio name="selectedversion"/>
<dmf:panel name="selectedversionoptions"></dmf:panel>
<dmf:panel name="vdmoptions"></dmf:panel>
<dmf:radio name="xmlcheckoutall"/>
<dmf:radio name="xmlrootdownload"/>
<dmf:panel name="xmlvdmoptions"></dmf:panel>
</dmf:form>
</body>
</html>
