<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component newrelation (com.seldevia.webcomponent.library.create.NewRelation), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:dropdownlist name="dropdownRelationTypes"/></p>
<p><dmf:dropdownlist name="textareaDesc"/></p>
</dmf:form>
</body>
</html>
