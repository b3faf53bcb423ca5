<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component inspector (com.seldevia.web.test.validation.ui.inspector.Inspector), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="identityGrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OBJECT_ID"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="identitygridpager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:datagrid name="controlGrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OBJECT_ID"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="controlgridpager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:checkbox name="checkAll"/></p>
<p><dmf:button name="btn_onClickOk" nlsid="MSG_CLICK_OK" onclick="onClickOk"/></p>
<p><dmf:button name="btn_onClickCancel" nlsid="MSG_CLICK_CANCEL" onclick="onClickCancel"/></p>
</dmf:form>
</body>
</html>
