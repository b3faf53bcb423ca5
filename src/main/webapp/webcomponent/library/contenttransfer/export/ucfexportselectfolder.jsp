<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component ucfexportcontainer (com.seldevia.webcomponent.library.contenttransfer.export.UcfExportContainer), page
     "selectfolder": the destination folder on the client, chosen with the file selector applet, whose OK and Cancel
     raise onSelectDestinationFolder (selectOption option_ok / option_cancel). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_SELECT_DESTINATION_FOLDER"/></h1>
<p><dmf:fileselector name="selectdestfolder" fileselect="false" folderselect="true" multiselect="false" folderselectmode="root" launchonstart="selectFolders" onfileselect="onSelectDestinationFolder"/></p>
<p><dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
