<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- newroomgroup (com.seldevia.webcomponent.library.rooms.NewRoomGroup). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="duplicate_name"/>
<dmf:textarea name="new_group_desc"/>
<dmf:text name="new_group_name"/>
</dmf:form>
</body>
</html>
