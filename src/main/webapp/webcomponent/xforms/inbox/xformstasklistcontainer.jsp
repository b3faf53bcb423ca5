<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component xformstasklistcontainer (com.seldevia.webcomponent.xforms.inbox.XFormsTaskListContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:containerinclude/></p>
<p><dmf:label name="__HEADER_CONTROL_NAME"/></p>
<p><dmfx:actionlink name="__AVAILABILITY_CONTROL_NAME"/></p>
<p><dmf:datadropdownlist name="__CONTROL_INBOXTEMPLATES_NAME"/></p>
<p><dmf:label name="__CONTROL_INBOXTEMPLATES_LABEL"/></p>
<p><dmf:panel name="btnActionsPanel"></dmf:panel></p>
<p><dmf:button name="btn_onSelectInboxOrWQ" nlsid="MSG_SELECT_INBOX_OR_WQ" onclick="onSelectInboxOrWQ"/></p>
<p><dmf:button name="btn_onCacheFormInformation" nlsid="MSG_CACHE_FORM_INFORMATION" onclick="onCacheFormInformation"/></p>
</dmf:form>
</body>
</html>
