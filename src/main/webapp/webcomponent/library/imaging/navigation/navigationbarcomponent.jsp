<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component navigationbarcomponent (com.seldevia.webcomponent.library.imaging.navigation.NavigationbarComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="subbararea"></dmf:panel></p>
<p><dmi:openitemclosabletabbar name="tabsOpenItems" tabclickaction="tabselect" closeaction="closeopenitem"/></p>
<p><dmi:closabletabbar name="tabsImgMgrNav" tabclickaction="tabselect" closeaction="closeopenitem"><dmf:argument name="inline" value="false"/></dmi:closabletabbar></p>
<%-- a selected tab's screen is shown in the work area's frame (the tab's action names it in its openItem event) --%>
<script type="text/javascript">
registerClientEventHandler(null, "openItem", function(src)
{
    var workarea = parent.frames["workarea"];
    var frames = workarea ? workarea.document.getElementsByTagName("iframe") : [];
    if (frames.length > 0)
        frames[0].src = src;
});
<%-- an open item's tab closed (closeOpenItem: the screen to show now, ...): the work area's frame shows it --%>
registerClientEventHandler(null, "closeOpenItem", function(src) { g_clientEventHandlers["openItem"][0](src); });
</script>
<p><dmf:dropdownlist name="rolesDropDown"/></p>
<p><dmf:button name="btn_onCloseOpenItemsTab" nlsid="MSG_CLOSE_OPEN_ITEMS_TAB" onclick="onCloseOpenItemsTab"/></p>
<p><dmf:button name="btn_onTabClicked" nlsid="MSG_TAB_CLICKED" onclick="onTabClicked"/></p>
<p><dmf:button name="btn_onOpenItem" nlsid="MSG_OPEN_ITEM" onclick="onOpenItem"/></p>
<p><dmf:button name="btn_onHandleTaskAction" nlsid="MSG_HANDLE_TASK_ACTION" onclick="onHandleTaskAction"/></p>
<p><dmf:button name="btn_onSelectOneBoxSearchTab" nlsid="MSG_SELECT_ONE_BOX_SEARCH_TAB" onclick="onSelectOneBoxSearchTab"/></p>
<p><dmf:button name="btn_onOpenItemActivityRender" nlsid="MSG_OPEN_ITEM_ACTIVITY_RENDER" onclick="onOpenItemActivityRender"/></p>
</dmf:form>
</body>
</html>
