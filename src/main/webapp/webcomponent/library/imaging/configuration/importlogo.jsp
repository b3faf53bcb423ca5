<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component importlogo (com.seldevia.webcomponent.library.imaging.configuration.ImportLogo), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="selectFromLocalPanel"></dmf:panel></p>
<p><dmf:panel name="selectFromRepoPanel"></dmf:panel></p>
<p><dmf:text name="logoFile"/></p>
<p><dmf:radio name="selectFromLocal" group="selectFromLocal_group" nlsid="MSG_SELECT_FROM_LOCAL"/></p>
<p><dmf:radio name="selectFromRepo" group="selectFromRepo_group" nlsid="MSG_SELECT_FROM_REPO"/></p>
<p><dmf:filebrowse name="fileBrowse"/></p>
</dmf:form>
</body>
</html>
