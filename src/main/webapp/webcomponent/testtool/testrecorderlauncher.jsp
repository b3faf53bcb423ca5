<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component testrecorderlauncher (com.seldevia.webcomponent.testtool.TestRecorderLauncher), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:tree name="targettree"/></p>
<p><dmf:label name="statepath_label"/></p>
<p><dmf:checkbox name="componentmode" onclick="onComponentMode"/></p>
<p><dmf:button name="editurl" onclick="onEditURL" nlsid="MSG_EDITURL"/></p>
<p><dmf:text name="url"/></p>
<p><dmf:text name="classname"/></p>
<p><dmf:text name="casename"/></p>
<p><dmf:text name="packagename"/></p>
<p><dmf:text name="path"/></p>
<p><dmf:text name="configpath"/></p>
<p><dmf:text name="user"/></p>
<p><dmf:password name="password"/></p>
<p><dmf:datadropdownlist name="docbase"/></p>
<p><dmf:text name="folderpath"/></p>
<p><dmf:text name="cientdatafolderpath"/></p>
<p><dmf:datadropdownlist name="application"/></p>
<p><dmf:text name="statepath"/></p>
<p><dmf:tree name="sourcetree"/></p>
<p><dmf:label name="errormsg"/></p>
<p><dmf:datadropdownlist name="language"/></p>
<p><dmf:datadropdownlist name="networklocation"/></p>
<p><dmf:text name="serverdatafolderpath"/></p>
<p><dmf:checkbox name="compound" onclick="onCompound"/></p>
<p><dmf:text name="resultpath"/></p>
<p><dmf:datadropdownlist name="switchmode" onselect="onSwitchMode"/></p>
<p><dmf:panel name="applicationpanel"></dmf:panel></p>
<p><dmf:button name="launch" onclick="onLaunch" nlsid="MSG_LAUNCH"/></p>
<p><dmf:text name="clientdatafolderpath"/></p>
<p><dmf:panel name="networklocationpanel"></dmf:panel></p>
<p><dmf:radio name="autologintrue" onclick="onSetAutoLoginTrue" group="autologintrue"/></p>
<p><dmf:radio name="autologinfalse" onclick="onSetAutoLoginFalse" group="autologinfalse"/></p>
<p><dmf:text name="addbyname_textbox"/></p>
<p><dmf:checkbox name="abortrunonjavascripterrors"/></p>
<p><dmf:button name="btn_onAdd" label="Add" onclick="onAdd"/></p>
<p><dmf:button name="btn_onDelete" label="Delete" onclick="onDelete"/></p>
<p><dmf:button name="btn_onUp" label="Up" onclick="onUp"/></p>
<p><dmf:button name="btn_onDown" label="Down" onclick="onDown"/></p>
<p><dmf:button name="btn_onEdit" label="Edit" onclick="onEdit"/></p>
<p><dmf:button name="btn_onReset" label="Reset" onclick="onReset"/></p>
<p><dmf:button name="btn_onSave" label="Save" onclick="onSave"/></p>
<p><dmf:button name="btn_onLoad" label="Load" onclick="onLoad"/></p>
<p><dmf:button name="btn_onEditParameters" nlsid="MSG_EDIT_PARAMETERS" onclick="onEditParameters"/></p>
<p><dmf:button name="btn_onRecord" label="Record" onclick="onRecord"/></p>
<p><dmf:button name="btn_onAddTestCaseByName" nlsid="MSG_ADD_TEST_CASE_BY_NAME" onclick="onAddTestCaseByName"/></p>
<p><dmf:button name="btn_onAddTestSuiteByName" nlsid="MSG_ADD_TEST_SUITE_BY_NAME" onclick="onAddTestSuiteByName"/></p>
<p><dmf:button name="btn_onAddAdHocNode" nlsid="MSG_ADD_AD_HOC_NODE" onclick="onAddAdHocNode"/></p>
<p><dmf:button name="btn_onInfo" label="Info" onclick="onInfo"/></p>
<p><dmf:button name="btn_onRefresh" label="Refresh" onclick="onRefresh"/></p>
<p><dmf:button name="btn_onShowDetail" nlsid="MSG_SHOW_DETAIL" onclick="onShowDetail"/></p>
</dmf:form>
</body>
</html>
