<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component insertpageconfirmation (com.seldevia.webcomponent.library.imaging.pagemodification.InsertPageConfirmation), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="ctrl_subtitle"/></p>
<p><dmf:radio name="ctrl_newversion" group="ctrl_newversion_group" nlsid="MSG_CTRL_NEWVERSION"/></p>
<p><dmf:radio name="ctrl_insertafter" group="ctrl_insertposition_group" nlsid="MSG_CTRL_INSERTAFTER"/></p>
<p><dmf:radio name="ctrl_insertbefore" group="ctrl_insertposition_group" nlsid="MSG_CTRL_INSERTBEFORE"/></p>
<p><dmf:text name="ctrl_comments"/></p>
</dmf:form>
</body>
</html>
