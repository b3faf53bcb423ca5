<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Action dispatcher component (com.seldevia.web.formext.action.ActionDispatcherComponent): the outcome of the action. --%>
<html>
<head>
<dmf:webform/>
</head>
<body>
<dmf:form>
<p class="statusmessage"><dmf:label name="statusmessage"/></p>
</dmf:form>
</body>
</html>
