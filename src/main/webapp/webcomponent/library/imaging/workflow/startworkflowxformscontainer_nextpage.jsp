<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component startworkflowxformscontainer (com.seldevia.webcomponent.library.imaging.workflow.StartWorkflowXFormsContainer), page "nextpage". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tabbar name="tabs"/></p>
<p><dmf:panel name="infopanel"></dmf:panel></p>
<p><dmfx:docbaseicon name="objecticon"/></p>
<p><dmf:button name="componentnext" nlsid="MSG_COMPONENTNEXT"/></p>
<p><dmf:button name="componentprev" nlsid="MSG_COMPONENTPREV"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="btn_onStartWorkflow" nlsid="MSG_START_WORKFLOW" onclick="onStartWorkflow"/></p>
<p><dmf:button name="btn_onCacheFormInformation" nlsid="MSG_CACHE_FORM_INFORMATION" onclick="onCacheFormInformation"/></p>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
