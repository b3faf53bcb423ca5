<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component taskspacecheckin (com.seldevia.webcomponent.library.imaging.versions.TaskspaceCheckin), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:filebrowse name="filebrowse"/></p>
<p><dmfx:docbaseobject name="object"/></p>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<p><dmf:text name="versionlabel"/></p>
<p><dmf:panel name="oleScanPanel"></dmf:panel></p>
<p><dmf:panel name="optionspanel"></dmf:panel></p>
<p><dmf:link name="showhideoptions" nlsid="MSG_SHOWHIDEOPTIONS" onclick="onClickShowHideOptions"/></p>
<p><dmfx:docbaseattributevalue name="attr_value_description" object="object" attribute="log_entry"/></p>
</dmf:form>
</body>
</html>
