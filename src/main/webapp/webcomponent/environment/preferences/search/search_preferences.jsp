<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component search_preferences (com.seldevia.webcomponent.environment.preferences.search.SearchPreferences), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- control clustercomponent (SmartNavigationPreferences): no tag --%>
<%-- control searchsourcescomponent (SearchSourcesPreferences): no tag --%>
</dmf:form>
</body>
</html>
