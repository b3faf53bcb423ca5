<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- records_checkin (com.seldevia.webcomponent.library.records.checkin.Checkin). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="object"/>
<dmfx:docbaseattributevalue name="attr_value_description" object="object" attribute="log_entry"/>
<dmfx:docbaseicon name="obj_icon"/>
<dmf:panel name="oleScanPanel"></dmf:panel>
<dmf:panel name="optionspanel"></dmf:panel>
<dmf:link name="showhideoptions" nlsid="MSG_SHOWHIDEOPTIONS" onclick="onClickShowHideOptions"/>
<dmf:text name="versionlabel"/>
</dmf:form>
</body>
</html>
