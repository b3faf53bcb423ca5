<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component navigationbarcomponent (com.seldevia.webcomponent.library.imaging.navigation.NavigationbarComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body style="margin:0">
<dmf:form>
<%-- one row in the navigation frame: the role's tabs, then (once an item is opened) the open items' tabs --%>
<table border="0" cellspacing="0" cellpadding="0"><tr>
<td><dmi:closabletabbar name="tabsImgMgrNav" tabclickaction="tabselect" closeaction="closeopenitem" closeimage="images/closabletabbar/close.gif"><dmf:argument name="inline" value="false"/></dmi:closabletabbar></td>
<td><dmf:panel name="subbararea"><dmi:openitemclosabletabbar name="tabsOpenItems" tabclickaction="tabselect" closeaction="closeopenitem" closeimage="images/closabletabbar/close.gif"><dmf:argument name="inline" value="false"/></dmi:openitemclosabletabbar></dmf:panel></td>
</tr></table>
<%-- a selected tab's screen is shown in the work area's frame (the tab's action names it in its openItem event) --%>
<script type="text/javascript">
registerClientEventHandler(null, "openItem", function(src)
{
    var workarea = parent.frames["workarea"];
    var frames = workarea ? workarea.document.getElementsByTagName("iframe") : [];
    if (frames.length > 0)
        frames[0].src = src;
});
<%-- an open item's tab closed (closeOpenItem: the screen to show now, ...): the work area's frame shows it, and the
     bar, whose tab the close removed (also where the item's own screen closed it), is drawn again --%>
registerClientEventHandler(null, "closeOpenItem", function(src)
{
    g_clientEventHandlers["openItem"][0](src);
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onOpenItemActivityRender");
});
</script>
</dmf:form>
</body>
</html>
