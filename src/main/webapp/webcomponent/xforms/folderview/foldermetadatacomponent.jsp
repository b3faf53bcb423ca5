<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component foldermetadatacomponent (com.seldevia.webcomponent.xforms.folderview.FolderMetaDataComponent), page
     "start": the metadata form of the object (objectId), showing its values. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<dmfx:xforms name="xform1"/>
</dmf:form>
</body>
</html>
