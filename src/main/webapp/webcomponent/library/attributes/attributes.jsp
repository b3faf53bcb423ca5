<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component attributes (com.seldevia.webcomponent.library.attributes.Attributes), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:docbaseobject name="obj" configid="attributes"/></p>
<dmf:datagrid name="allPropertiesGrid" paged="true">
  <tr><dmf:datagridrow><td><dmf:label datafield="label_text"/></td><td><dmfx:docbaseattributevalue name="attr_value" object="obj" datafield="attr_name" readonly="true"/></td></dmf:datagridrow></tr>
  <dmf:nodatarow><td><dmf:label nlsid="MSG_NO_ITEMS"/></td></dmf:nodatarow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmfx:docbaseattributelist name="attrlist" object="obj" attrconfigid="attributes"/></p>
<p><dmf:panel name="moreAttributesPanel"></dmf:panel></p>
<p><dmf:checkbox name="show_all"/></p>
</dmf:form>
</body>
</html>
