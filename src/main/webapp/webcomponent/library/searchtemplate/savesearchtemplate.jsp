<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- savesearchtemplate (com.seldevia.webcomponent.library.searchtemplate.SaveSearchTemplate). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="error_msg"/>
<dmfx:searchtemplatehiddenfixedlist name="hidden_expressions"/>
<dmf:checkbox name="make_public"/>
<dmf:text name="object_description"/>
<dmf:text name="object_name"/>
<dmf:multiselector name="variable_selector" size="10"/>
</dmf:form>
</body>
</html>
