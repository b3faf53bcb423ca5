<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component taskspacetabconfigcontainer (com.seldevia.webcomponent.library.imaging.configuration.TaskSpaceTabConfigContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:text name="__tabname"/></p>
<p><dmf:text name="__tablabel"/></p>
<p><dmf:textarea name="__tabdescr"/></p>
<p><dmf:text name="__tabtooltip"/></p>
<p><dmf:panel name="__errmsgpanel"></dmf:panel></p>
<p><dmf:label name="__errmsglabel"/></p>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
