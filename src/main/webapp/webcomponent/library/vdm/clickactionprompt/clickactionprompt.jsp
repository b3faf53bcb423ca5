<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- clickactionprompt (com.seldevia.webcomponent.library.vdm.clickactionprompt.ClickActionPrompt). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:radio name="vdmClickOptionStructure" group="vdmClickOption" nlsid="MSG_VDM_CLICK_STRUCTURE" value="true"/></p>
<p><dmf:radio name="vdmClickOptionContent" group="vdmClickOption" nlsid="MSG_VDM_CLICK_CONTENT"/></p>
<p><dmf:checkbox name="vdmPromptPreference" nlsid="MSG_VDM_PROMPT_PREFERENCE"/></p>
</dmf:form>
</body>
</html>
