<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component httpimportcontainer (com.seldevia.webcomponent.library.contenttransfer.importcontent.HttpImportContainer), page fileselection: the files to upload. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:filebrowse name="filebrowse" fileupload="true"/></p>
<p><dmf:filebrowse name="filebrowse" fileupload="true"/></p>
<p><dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
