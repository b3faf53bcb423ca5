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
<p><dmf:button name="ctrl_insert" nlsid="MSG_CTRL_INSERT"/></p>
<p><dmf:button name="ctrl_delete" nlsid="MSG_CTRL_DELETE"/></p>
<p><dmf:button name="ctrl_reorder" nlsid="MSG_CTRL_REORDER"/></p>
<dmfx:containerinclude/>
<p><dmf:button name="btn_onDeletePages" nlsid="MSG_DELETE_PAGES" onclick="onDeletePages"/></p>
<p><dmf:button name="btn_onLaunchDeletePageWizard" nlsid="MSG_LAUNCH_DELETE_PAGE_WIZARD" onclick="onLaunchDeletePageWizard"/></p>
<p><dmf:button name="btn_onExtractPages" nlsid="MSG_EXTRACT_PAGES" onclick="onExtractPages"/></p>
<p><dmf:button name="btn_onLaunchExtractPageWizard" nlsid="MSG_LAUNCH_EXTRACT_PAGE_WIZARD" onclick="onLaunchExtractPageWizard"/></p>
<p><dmf:button name="btn_onReorderPages" nlsid="MSG_REORDER_PAGES" onclick="onReorderPages"/></p>
<p><dmf:button name="btn_onLaunchReorderPageDialog" nlsid="MSG_LAUNCH_REORDER_PAGE_DIALOG" onclick="onLaunchReorderPageDialog"/></p>
<p><dmf:button name="btn_onLaunchInsertPageDialog" nlsid="MSG_LAUNCH_INSERT_PAGE_DIALOG" onclick="onLaunchInsertPageDialog"/></p>
<p><dmf:button name="btn_onLaunchInsertPageConfirmation" nlsid="MSG_LAUNCH_INSERT_PAGE_CONFIRMATION" onclick="onLaunchInsertPageConfirmation"/></p>
<p><dmf:button name="ok" nlsid="MSG_OK" onclick="onOk"/> <dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
