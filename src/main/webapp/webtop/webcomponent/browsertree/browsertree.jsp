<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/webtop.tld" prefix="dmwt" %>
<%-- Component browsertree (com.seldevia.webtop.webcomponent.browsertree.BrowserTree), page "start": the
     repository selector and the browser tree of the classic view. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmwt:docbaseselector name="docbaseselector"/></p>
<dmf:panel name="headerpanel"></dmf:panel><dmf:panel name="includeheaderpanel"></dmf:panel><dmf:panel name="noheaderpanel"></dmf:panel>
<dmf:panel name="workarealinkpanel"></dmf:panel>
<dmf:panel name="displaylinkspanel"><dmf:link name="showfocusednodeonlylink" nlsid="MSG_SHOWFOCUSEDNODEONLYLINK"/></dmf:panel>
<dmf:panel name="displaymenupanel"><dmf:menugroup name="displaymenugroup"><dmf:menu name="displaymenu" nlsid="MSG_DISPLAY">
<dmf:panel name="menuseparatorpanel"><dmf:menuseparator name="displaymenuseparator"/></dmf:panel>
<dmf:menuitem name="showfocusednodeonlymenuitem"/>
</dmf:menu></dmf:menugroup></dmf:panel>
<dmf:panel name="expandallpanel"></dmf:panel>
<dmf:panel name="collapseallpanel"></dmf:panel>
<dmf:panel name="vdmpanel"></dmf:panel>
<dmf:panel name="smartnavigationpanel"></dmf:panel>
<dmwt:webtopbrowsertree name="docbrowser" onclick="onclickTree" onexpand="onexpandTree"/>
<%-- a repository node opened without a session (authenticate: the repository): the login to it, as the repository
     selector asks for it (onRequestAuthentication); the tree shows the repository on return --%>
<script type="text/javascript">
registerClientEventHandler(null, "authenticate", function(docbase)
{
    postServerEvent2(g_serverForm.name, null, null, g_serverForm.name, "onRequestAuthentication", "docbase", docbase);
});
</script>
</dmf:form>
</body>
</html>
