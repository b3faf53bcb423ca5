<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component formatattributes (com.seldevia.webcomponent.admin.format.FormatAttributes), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label name="formattitle"/></h1>
<dmfx:docbaseobject name="dobcaseobject"/>
<table>
<tr><td><dmf:label nlsid="MSG_NAME"/></td><td><dmfx:docbaseattributevalue name="formatnameattr" object="dobcaseobject" attribute="name"/>
  <dmf:requiredfieldvalidator name="formatnamevalidator" controltovalidate="formatnameattr" nlsid="MSG_NAME_REQUIRED"/></td></tr>
<tr><td><dmf:label nlsid="description"/></td><td><dmfx:docbaseattributevalue name="formatdescription" object="dobcaseobject" attribute="description"/></td></tr>
<tr><td><dmf:label nlsid="MSG_EXTENSION"/></td><td><dmfx:docbaseattributevalue name="formatfileextension" object="dobcaseobject" attribute="dos_extension"/></td></tr>
<tr><td><dmf:label nlsid="MSG_MIME_TYPE"/></td><td><dmfx:docbaseattributevalue name="formatmimetype" object="dobcaseobject" attribute="mime_type"/></td></tr>
<tr><td><dmf:label nlsid="MSG_CAN_INDEX"/></td><td><dmf:checkbox name="canbeindexed" onclick="onIndexClick"/></td></tr>
<tr><td><dmf:label nlsid="MSG_IS_HIDDEN"/></td><td><dmf:checkbox name="ishiddencheckbox"/></td></tr>
<tr><td><dmf:radio name="rendition" group="indexing" nlsid="MSG_RENDITION" onclick="onRadioSelected"/></td><td><dmf:datadropdownlist name="formatrenditionlist"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="name"/></dmf:dataoptionlist></dmf:datadropdownlist></td></tr>
<tr><td><dmf:radio name="filter" group="indexing" nlsid="MSG_FILTER" onclick="onRadioSelected"/></td><td><dmf:dropdownlist name="formatfilterlist"><dmf:option value="none" nlsid="MSG_FILTER_NONE"/><dmf:option value="universal" nlsid="MSG_FILTER_UNIVERSAL"/></dmf:dropdownlist></td></tr>
</table>
</dmf:form>
</body>
</html>
