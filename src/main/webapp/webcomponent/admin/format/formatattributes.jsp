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
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datadropdownlist name="formatrenditionlist"/></p>
<p><dmfx:docbaseobject name="dobcaseobject"/></p>
<p><dmf:radio name="rendition" group="rendition"/></p>
<p><dmf:radio name="filter" group="filter"/></p>
<p><dmf:dropdownlist name="formatfilterlist"/></p>
<p><dmfx:docbaseattributevalue name="formatnameattr" object="dobcaseobject" attribute="name"/></p>
<p><dmf:label name="formattitle"/></p>
<p><dmf:checkbox name="ishiddencheckbox"/></p>
<p><dmf:checkbox name="canbeindexed"/></p>
</dmf:form>
</body>
</html>
