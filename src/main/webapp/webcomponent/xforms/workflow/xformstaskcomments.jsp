<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component xformstaskcomments (com.seldevia.webcomponent.xforms.workflow.XFormsTaskComments), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="btn_onRemoveNote" nlsid="MSG_REMOVE_NOTE" onclick="onRemoveNote"/></p>
</dmf:form>
</body>
</html>
