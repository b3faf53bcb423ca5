<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component navigationcontainer (com.seldevia.webcomponent.navigation.navigationcontainer.NavigationContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:containerinclude/></p>
<p><dmf:label name="cc_object"/></p>
<p><dmfx:docbaseicon name="cc_object_icon"/></p>
<p><dmf:breadcrumb name="cc_breadcrumb" onclick="onClickBreadcrumb"/></p>
<p><dmf:label name="cc_title"/></p>
<p><dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/></p>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
