<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.webcomponent.environment.preferences.display.DisplayPreferences, com.seldevia.web.formext.control.preference.Preference" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component display_preferences (com.seldevia.webcomponent.environment.preferences.display.DisplayPreferences), page "start".
     The preference groups come from component[id=display_preferences].preferencedisplaygroups; without groups
     the class shows the noPrefs label (the groups tag is only written when there are groups). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:preferencescope name="ddlScope" defaultscope="user"/></p>
<%
   DisplayPreferences prefs = (DisplayPreferences)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   if (!prefs.getPrefGroups().isEmpty()) {
%>
<dmfx:preferencedisplaygroups name="preferenceDisplayGroups" scopeid="ddlScope" scopeidattrname="scopeid" prefidattrname="prefid"><dmfx:preference name='<%= Preference.getControlName((String)pageContext.getAttribute("prefid"), "_preference") %>' preferenceid='<%= (String)pageContext.getAttribute("prefid") %>' scopeid='<%= (String)pageContext.getAttribute("scopeid") %>'/></dmfx:preferencedisplaygroups>
<% } %>
<p><dmf:label name="noPrefs" nlsid="MSG_NO_PREFS"/></p>
</dmf:form>
</body>
</html>
