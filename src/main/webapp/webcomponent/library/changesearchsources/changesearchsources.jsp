<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component changesearchsources (com.seldevia.webcomponent.library.changesearchsources.ChangeSearchSources), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="errorsearchsources"/></p>
<p><dmf:multiselector name="externalsearchsourcesselector" size="10"/></p>
<p><dmf:panel name="externalsourcespanel"></dmf:panel></p>
<p><dmf:hidden name="hiddenText"/></p>
<p><dmf:listbox name="searchsourceslistbox"/></p>
<p><dmfx:multidocbasetree name="searchsourcestree"/></p>
<p><dmf:checkbox name="setasdefaultcheckbox"/></p>
<p><dmf:button name="addbuttonclick" nlsid="MSG_ADD_BUTTON_CLICK" onclick="onAddButtonClick"/></p>
</dmf:form>
</body>
</html>
