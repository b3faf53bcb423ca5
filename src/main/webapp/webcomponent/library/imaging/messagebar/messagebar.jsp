<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component messagebar (com.seldevia.webcomponent.library.imaging.messagebar.MessageBar), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body style="margin:0">
<dmf:form>
<%-- the last message of the message service, on one line of the message bar's frame --%>
<div style="padding:3px 8px;white-space:nowrap"><dmf:label name="_firstErrorMessage"/></div>
<%-- a message with details or of priority (detailedErrorMessage): the work area's screen nests the error dialog listing
     them (once the work area is drawn), so that its OK returns to that screen --%>
<script type="text/javascript">
registerClientEventHandler(null, "detailedErrorMessage", function showErrorDialog()
{
    var target = findFrame("workarea");
    if (target != null && !isWindowInitialised(target))
        setTimeout(showErrorDialog, 200);
    else if (target != null && target.g_serverForm != null)
        target.postServerEvent2(target.g_serverForm.name, null, null, target.g_serverForm.name, "onComponentNested",
            "__dmfTargetComponent", "taskspaceerrordialog");
    else
        window.location.href = getContextPath() + "/component/taskspaceerrordialog";
});
<%-- messages added after the bar was drawn (MessageService's HandleNewMessages client event): the bar is drawn again --%>
registerClientEventHandler(null, "HandleNewMessages", function()
{
    if (window.frameElement != null)
        window.frameElement.style.display = '';
    window.location.replace(getContextPath() + "/component/messagebar");
});
</script>
</dmf:form>
</body>
</html>
