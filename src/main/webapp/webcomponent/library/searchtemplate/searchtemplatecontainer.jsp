<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- searchtemplatecontainer (com.seldevia.webcomponent.library.searchtemplate.SearchTemplateContainer). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:button name="cancelbutton" nlsid="MSG_CANCEL" onclick="onCancel"/>
<dmf:button name="help" nlsid="MSG_HELP" onclick="showHelp" runatclient="true"/>
<dmf:button name="clearbutton" nlsid="MSG_CLEAR" onclick="onClickClear"/>
<dmf:button name="searchbutton" nlsid="MSG_SEARCH" onclick="onClickSearch"/>
<dmf:button name="close" nlsid="MSG_CLOSE" onclick="onClose"/>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
