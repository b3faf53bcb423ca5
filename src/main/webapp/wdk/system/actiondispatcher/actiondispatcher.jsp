<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Action dispatcher component (com.seldevia.web.formext.action.ActionDispatcherComponent): the outcome of the action
     and the messages that the action's code set (the messages component). --%>
<html>
<head>
<dmf:webform/>
</head>
<body>
<dmf:form>
<p class="statusmessage"><dmf:label name="statusmessage"/></p>
<dmfx:componentinclude name="messages" component="messages"/>
</dmf:form>
</body>
</html>
