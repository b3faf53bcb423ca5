<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- webwfmwithcheckjvm (com.seldevia.webcomponent.library.workflow.webwfm.WebWFMWithCheckJVM). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:workfloweditorapplet name="WorkflowEditor"/>
<dmf:button name="onCheckJVMAppletComplete" nlsid="MSG_CHECK_JVMAPPLET_COMPLETE" onclick="onCheckJVMAppletComplete"/>
</dmf:form>
</body>
</html>
