<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component search_preferences (com.seldevia.webcomponent.environment.preferences.search.SearchPreferences), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:componentinclude name="clustercomponent" component="smartnavigation_preferences"/>
<dmfx:componentinclude name="searchsourcescomponent" component="searchsources_preferences"/>
</dmf:form>
</body>
</html>
