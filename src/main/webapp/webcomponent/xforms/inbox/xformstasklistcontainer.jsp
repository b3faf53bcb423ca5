<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component xformstasklistcontainer (com.seldevia.webcomponent.xforms.inbox.XFormsTaskListContainer), page "start":
     the repository, the workflow availability, the user's task lists and work queues (choosing one opens it), the
     tab's actions and Get next task (the container runs it and opens the pulled task; a task with a form as an open item), and the task list form. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:label name="__HEADER_CONTROL_NAME"/>
<dmfx:actionlink name="__AVAILABILITY_CONTROL_NAME" action="workflowavailability"/></p>
<p><dmf:label name="__CONTROL_INBOXTEMPLATES_LABEL" nlsid="MSG_TASK_LISTS"/>
<dmf:datadropdownlist name="__CONTROL_INBOXTEMPLATES_NAME" onselect="onSelectInboxOrWQ"><dmf:dataoptionlist><dmf:option datafield="r_object_id" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<dmf:panel name="btnActionsPanel"><p><dmfx:actionbutton name="getnexttask" action="getnexttask" nlsid="MSG_GET_NEXT_TASK"/>
<dmi:actionbuttonpanel name="actionspanel"/></p></dmf:panel>
<%-- the task just finished asks for the next one (getNextTask, get next task automatically): Get next task runs --%>
<script type="text/javascript">
registerClientEventHandler(null, "getNextTask", function()
{
    var button = document.getElementsByName(g_serverForm.name.replace(/_([0-9]+)$/, "_getnexttask_$1"))[0];
    if (button != null)
        button.click();
});
<%-- a pulled task opened as an open item (its form, TaskItemRedirectActionExecution; openItem: its frame source): the
     work area's frame shows it, as the navigation bar's openItem does, and the navigation bar, which took the item
     (onOpenItem), is drawn again with the item's tab (onOpenItemActivityRender) --%>
registerClientEventHandler(null, "openItem", function(src)
{
    var nav = findFrame("navigation");
    if (nav != null && nav.g_clientEventHandlers != null && nav.g_clientEventHandlers["openItem"] != null)
    {
        nav.g_clientEventHandlers["openItem"][0](src);
        nav.postServerEvent2(nav.g_serverForm.name, null, null, nav.g_serverForm.name, "onOpenItemActivityRender");
    }
});
</script>
<dmfx:containerinclude/>
</dmf:form>
</body>
</html>
