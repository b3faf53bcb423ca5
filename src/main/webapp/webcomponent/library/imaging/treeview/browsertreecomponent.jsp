<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component browsertreecomponent (com.seldevia.webcomponent.library.imaging.treeview.BrowserTreeComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmi:browsertree name="docbrowser" onexpand="onexpandTree" onclick="onclickTree"/></p>
<p><dmf:panel name="workarealinkpanel"></dmf:panel></p>
<p><dmf:panel name="headerpanel"></dmf:panel></p>
<p><dmf:panel name="includeheaderpanel"></dmf:panel></p>
<p><dmf:panel name="noheaderpanel"></dmf:panel></p>
<p><dmf:panel name="displaylinkspanel"></dmf:panel></p>
<p><dmf:panel name="displaymenupanel"></dmf:panel></p>
<p><dmf:panel name="menuseparatorpanel"></dmf:panel></p>
<p><dmf:link name="showfocusednodeonlylink" nlsid="MSG_SHOWFOCUSEDNODEONLYLINK"/></p>
<p><dmf:panel name="expandallpanel"></dmf:panel></p>
<p><dmf:panel name="collapseallpanel"></dmf:panel></p>
<p><dmf:panel name="vdmpanel"></dmf:panel></p>
<p><dmf:panel name="smartnavigationpanel"></dmf:panel></p>
</dmf:form>
</body>
</html>
