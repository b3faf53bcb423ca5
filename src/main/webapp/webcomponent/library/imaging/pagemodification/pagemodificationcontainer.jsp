<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component pagemodificationcontainer (com.seldevia.webcomponent.library.imaging.pagemodification.PageModificationContainer), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:button name="ctrl_insert" label="ctrl_insert"/></p>
<p><dmf:button name="ctrl_delete" label="ctrl_delete"/></p>
<p><dmf:button name="ctrl_reorder" label="ctrl_reorder"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="btn_onDeletePages" label="DeletePages" onclick="onDeletePages"/></p>
<p><dmf:button name="btn_onLaunchDeletePageWizard" label="LaunchDeletePageWizard" onclick="onLaunchDeletePageWizard"/></p>
<p><dmf:button name="btn_onExtractPages" label="ExtractPages" onclick="onExtractPages"/></p>
<p><dmf:button name="btn_onLaunchExtractPageWizard" label="LaunchExtractPageWizard" onclick="onLaunchExtractPageWizard"/></p>
<p><dmf:button name="btn_onReorderPages" label="ReorderPages" onclick="onReorderPages"/></p>
<p><dmf:button name="btn_onLaunchReorderPageDialog" label="LaunchReorderPageDialog" onclick="onLaunchReorderPageDialog"/></p>
<p><dmf:button name="btn_onLaunchInsertPageDialog" label="LaunchInsertPageDialog" onclick="onLaunchInsertPageDialog"/></p>
<p><dmf:button name="btn_onLaunchInsertPageConfirmation" label="LaunchInsertPageConfirmation" onclick="onLaunchInsertPageConfirmation"/></p>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
