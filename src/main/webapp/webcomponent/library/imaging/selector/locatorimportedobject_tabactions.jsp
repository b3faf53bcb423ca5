<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component locatorimportedobject (com.seldevia.webcomponent.library.imaging.selector.LocatorImportedObject), page "tabactions". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="locator_label"/></p>
<p><dmf:text name="target_folder"/></p>
<p><dmf:datadropdownlist name="importerDropDown"/></p>
</dmf:form>
</body>
</html>
