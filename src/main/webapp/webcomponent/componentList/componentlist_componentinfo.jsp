<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component componentlist (com.seldevia.webcomponent.componentList.ComponentList), page "componentinfo". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datagrid name="_complist_grid" paged="true">
  <tr><th><dmf:label nlsid="MSG_COMPONENT_ID"/></th><th><dmf:label nlsid="MSG_SCOPE"/></th><th><dmf:label nlsid="MSG_ISCONTAINER"/></th><th><dmf:label nlsid="MSG_DESCRIPTION"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="compid"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="compscope"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="iscontainer"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="desc"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="4"><dmf:datapaging name="complist_gridpager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:datagrid name="_compinfo_grid" paged="true">
  <tr><th><dmf:label nlsid="MSG_PROPERTY"/></th><th><dmf:label nlsid="MSG_VALUE"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="propname"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="propvalue"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="compinfo_gridpager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:button name="btn_onClickCompId" nlsid="MSG_CLICK_COMP_ID" onclick="onClickCompId"/></p>
<p><dmf:button name="btn_onClickCompList" nlsid="MSG_CLICK_COMP_LIST" onclick="onClickCompList"/></p>
</dmf:form>
</body>
</html>
