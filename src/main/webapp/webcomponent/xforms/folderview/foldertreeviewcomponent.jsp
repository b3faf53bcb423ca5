<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%@ taglib uri="/WEB-INF/tlds/imaging.tld" prefix="dmi" %>
<%-- Component foldertreeviewcomponent (com.seldevia.webcomponent.xforms.folderview.FolderTreeViewComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmi:foldertreecontrol name="FolderTreeView"/></p>
<p><dmfx:docbasefoldertree name="docbrowser"/></p>
<p><dmf:button name="btn_onDrop" label="Drop" onclick="onDrop"/></p>
</dmf:form>
</body>
</html>
