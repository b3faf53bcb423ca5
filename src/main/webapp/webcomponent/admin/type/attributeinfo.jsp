<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component attributeinfo (com.seldevia.webcomponent.admin.type.AttributeInfo), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:panel name="errorlabelpanel"><p class="error"><dmf:label nlsid="MSG_NAME_EXISTS"/></p></dmf:panel>
<table>
<tr><td><dmf:label nlsid="MSG_NAME"/></td><td><dmf:panel name="namepanellabel"><dmf:label name="attributenamelabel"/></dmf:panel>
  <dmf:panel name="namepaneltext"><dmf:text name="attributename"/>
  <dmf:requiredfieldvalidator name="attributenamevalidator" controltovalidate="attributename" nlsid="MSG_NAME_REQUIRED"/></dmf:panel></td></tr>
<tr><td><dmf:label nlsid="MSG_TYPE"/></td><td><dmf:dropdownlist name="attributetype"><dmf:option value="0" nlsid="MSG_BOOLEAN"/><dmf:option value="1" nlsid="MSG_INTEGER"/><dmf:option value="2" nlsid="MSG_STRING"/><dmf:option value="3" nlsid="MSG_ID"/><dmf:option value="4" nlsid="MSG_TIME"/><dmf:option value="5" nlsid="MSG_DOUBLE"/></dmf:dropdownlist></td></tr>
<tr><td><dmf:label nlsid="MSG_SIZE"/></td><td><dmf:text name="attributesize"/></td></tr>
<tr><td></td><td><dmf:checkbox name="attributerepeating" nlsid="MSG_REPEATING"/></td></tr>
</table>
</dmf:form>
</body>
</html>
