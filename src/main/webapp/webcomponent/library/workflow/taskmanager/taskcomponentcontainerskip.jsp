<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- taskcomponentcontainer (com.seldevia.webcomponent.library.workflow.taskmanager.TaskComponentContainer), page "skip":
     the task component needs no page of its own (a reject with only one path, fireTerminateEvent); once the page is
     loaded its script raises the container's onFireTerminateEvent, which completes the task and returns. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="fireterminateevent" nlsid="MSG_OK" onclick="onFireTerminateEvent"/></p>
<script type="text/javascript">
window.addEventListener("load", function()
{
    var buttons = document.getElementsByTagName("button");
    for (var i = 0; i < buttons.length; i++)
    {
        if (/_fireterminateevent_\d+$/.test(buttons[i].name))
        {
            buttons[i].click();
            break;
        }
    }
});
</script>
</dmf:form>
</body>
</html>
