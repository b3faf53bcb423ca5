<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component irmaccessor (com.seldevia.webcomponent.library.irm.IRMAccessor), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="accessorname"/></p>
<p><dmf:checkbox name="irm_copy"/></p>
<p><dmf:checkbox name="irm_offline"/></p>
<p><dmf:checkbox name="irm_print"/></p>
<p><dmf:checkbox name="irm_view_activity"/></p>
<p><dmf:dropdownlist name="irm_watermark"/></p>
</dmf:form>
</body>
</html>
