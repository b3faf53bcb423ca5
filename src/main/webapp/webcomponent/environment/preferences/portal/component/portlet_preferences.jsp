<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component portlet_preferences (com.seldevia.webcomponent.environment.preferences.portal.component.ComponentPreferences), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:preferencescope name="ddlScope"/></p>
<p><dmf:link name="btn_onClickPortalPrefs" nlsid="MSG_CLICK_PORTAL_PREFS" onclick="onClickPortalPrefs"/></p>
</dmf:form>
</body>
</html>
