<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- copyoption (com.seldevia.webcomponent.library.vdm.copyoption.CopyOption). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="vdmCopyPrompt"/>
<dmf:checkbox name="vdmCopyPromptPreference"/>
<dmf:radio name="vdmCopyRootAndDescendents"/>
<dmf:radio name="vdmCopyRootAndReferenceDescendents"/>
<dmf:radio name="vdmCopyRootOnly"/>
</dmf:form>
</body>
</html>
