<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component changeucfcheckoutlocation (com.seldevia.webcomponent.environment.preferences.general.ChangeUcfCheckoutLocation), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:fileselector name="selectCheckoutDir" fileselect="false" folderselect="true" multiselect="false" folderselectmode="root" launchonstart="selectFolders" onfileselect="onSelectCheckoutDir"/></p>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onSelectCheckoutDir"><dmf:argument name="selectOption" value="option_cancel"/></dmf:button></p>
</dmf:form>
</body>
</html>
