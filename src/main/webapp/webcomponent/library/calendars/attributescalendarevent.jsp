<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component attributescalendarevent (com.seldevia.webcomponent.library.calendars.AttributesCalendarEvent), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="allPropertiesGrid" paged="true">
  <tr><dmf:datagridrow><td><dmf:label datafield="r_object_id"/></td></dmf:datagridrow></tr>
  <dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmfx:docbaseattributelist name="attrlist" object="obj" attrconfigid="attributes"/></p>
<p><dmf:panel name="moreAttributesPanel"></dmf:panel></p>
<p><dmfx:docbaseobject name="obj"/></p>
<p><dmf:checkbox name="sendmail"/></p>
<p><dmf:checkbox name="show_all"/></p>
</dmf:form>
</body>
</html>
