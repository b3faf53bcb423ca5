<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component recordingurlgenerator (com.seldevia.webcomponent.testtool.RecordingURLGenerator), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="parametergrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OBJECT_ID"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:datadropdownlist name="componentdropdown"/></p>
<p><dmf:label name="chosen"/></p>
<p><dmf:datadropdownlist name="componentscopedropdown"/></p>
<p><dmf:label name="errormessage"/></p>
<p><dmf:radio name="component" onclick="onSetModeAsComponent" group="component"/></p>
<p><dmf:radio name="action" onclick="onSetModeAsAction" group="action"/></p>
<p><dmf:text name="extraParameters"/></p>
<p><dmf:button name="btn_onOK" label="OK" onclick="onOK"/></p>
<p><dmf:button name="btn_onAddParam" nlsid="MSG_ADD_PARAM" onclick="onAddParam"/></p>
</dmf:form>
</body>
</html>
