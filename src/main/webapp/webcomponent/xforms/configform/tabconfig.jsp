<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component tabconfig (com.seldevia.webcomponent.xforms.configform.TabConfig), page "start": the configuration form
     of the tab's type (name, label, description, tooltip and the tab's data), the message of a failed save above it;
     page "tabactions" (tabconfig_actions.jsp): the actions the tab shows. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmf:panel name="errmsgpanel"><p><dmf:label name="errmsglbl"/></p></dmf:panel>
<dmfx:xforms name="xform1"/>
</dmf:form>
</body>
</html>
