<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component taskmanagerformcomponent (com.seldevia.webcomponent.xforms.workflow.TaskManagerFormComponent), page "start". --%>
<html>
<head>
<dmf:webform/>
<dmfx:viewerframework/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:xforms name="xform1"/></p>
<p><dmf:button name="btn_onClickButton" nlsid="MSG_CLICK_BUTTON" onclick="onClickButton"/></p>
<p><dmf:button name="btn_onComponentJump" nlsid="MSG_COMPONENT_JUMP" onclick="onComponentJump"/></p>
<p><dmf:button name="btn_onComponentNested" nlsid="MSG_COMPONENT_NESTED" onclick="onComponentNested"/></p>
<p><dmf:button name="btn_onComponentReturn" nlsid="MSG_COMPONENT_RETURN" onclick="onComponentReturn"/></p>
<p><dmf:button name="btn_onChangeAttachment" nlsid="MSG_CHANGE_ATTACHMENT" onclick="onChangeAttachment"/></p>
<p><dmf:button name="btn_onCacheFormInformation" nlsid="MSG_CACHE_FORM_INFORMATION" onclick="onCacheFormInformation"/></p>
<p><dmf:button name="btn_onLaunchTaskViewUcf" nlsid="MSG_LAUNCH_TASK_VIEW_UCF" onclick="onLaunchTaskViewUcf"/></p>
<p><dmf:button name="btn_onSubmitTrigger" nlsid="MSG_SUBMIT_TRIGGER" onclick="onSubmitTrigger"/></p>
<p><dmf:button name="btn_onSaveTrigger" nlsid="MSG_SAVE_TRIGGER" onclick="onSaveTrigger"/></p>
<p><dmf:button name="btn_onCancelTrigger" nlsid="MSG_CANCEL_TRIGGER" onclick="onCancelTrigger"/></p>
<p><dmf:button name="btn_onDatagridPageSizeSelect" nlsid="MSG_DATAGRID_PAGE_SIZE_SELECT" onclick="onDatagridPageSizeSelect"/></p>
<p><dmf:button name="btn_onDatagridFirstPage" nlsid="MSG_DATAGRID_FIRST_PAGE" onclick="onDatagridFirstPage"/></p>
<p><dmf:button name="btn_onDatagridLastPage" nlsid="MSG_DATAGRID_LAST_PAGE" onclick="onDatagridLastPage"/></p>
<p><dmf:button name="btn_onDatagridNextPage" nlsid="MSG_DATAGRID_NEXT_PAGE" onclick="onDatagridNextPage"/></p>
<p><dmf:button name="btn_onDatagridPreviousPage" nlsid="MSG_DATAGRID_PREVIOUS_PAGE" onclick="onDatagridPreviousPage"/></p>
<p><dmf:button name="btn_onDatagridGotoPage" nlsid="MSG_DATAGRID_GOTO_PAGE" onclick="onDatagridGotoPage"/></p>
<p><dmf:button name="btn_onDatagridSortColumn" nlsid="MSG_DATAGRID_SORT_COLUMN" onclick="onDatagridSortColumn"/></p>
</dmf:form>
</body>
</html>
