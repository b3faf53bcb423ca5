<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- categoryattributes (com.seldevia.webcomponent.library.queuemanagement.CategoryAttributes). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:text name="__CATEGORY_DESCRIPTION_CONTROL"/>
<dmf:text name="__CATEGORY_NAME_CONTROL"/>
</dmf:form>
</body>
</html>
