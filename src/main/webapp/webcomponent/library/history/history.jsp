<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component history (com.seldevia.webcomponent.library.history.History), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="object_grid" paged="true">
  <tr><th><dmf:label nlsid="MSG_EVENT"/></th><th><dmf:label nlsid="MSG_USER"/></th><th><dmf:label nlsid="MSG_TIME"/></th></tr>
  <dmf:datagridrow><td><dmf:label datafield="event_name"/></td><td><dmf:label datafield="user_name"/></td><td><dmf:datevalueformatter type="short"><dmf:label datafield="time_stamp"/></dmf:datevalueformatter></td></dmf:datagridrow>
  <dmf:nodatarow><td colspan="3"><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td colspan="3"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmf:panel name="versions_panel"><dmf:datadropdownlist name="version_filter" onselect="onSelectVersionFilter"><dmf:dataoptionlist><dmf:option datafield="r_object_id" labeldatafield="r_version_label"/></dmf:dataoptionlist></dmf:datadropdownlist></dmf:panel></p>
<p><dmf:button name="clickclose" nlsid="MSG_CLICK_CLOSE" onclick="onClickClose"/> <dmf:button name="clickobject" nlsid="MSG_CLICK_OBJECT" onclick="onClickObject"><dmfx:argument name="objectId" contextvalue="objectId"/></dmf:button></p>
</dmf:form>
</body>
</html>
