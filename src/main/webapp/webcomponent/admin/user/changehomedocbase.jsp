<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component changehomedocbase (com.seldevia.webcomponent.admin.user.ChangeHomeDocbase), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datadropdownlist name="docbaselist"/></p>
<p><dmf:label name="username"/></p>
<p><dmf:label name="userhomedocbase"/></p>
<p><dmf:label name="userdomainlabel"/></p>
<p><dmf:label name="userstatelabel"/></p>
<p><dmf:radio name="runatschedule" group="runatschedule"/></p>
<p><dmf:radio name="runjobnow" group="runjobnow"/></p>
</dmf:form>
</body>
</html>
