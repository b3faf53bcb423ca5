<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component httpcheckin (com.seldevia.webcomponent.library.contenttransfer.checkin.HttpCheckin), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmfx:docbaseicon name="obj_icon"/> <dmfx:docbaseobject name="object"/><dmfx:docbaseattributevalue name="attr_value_object_name" object="object" attribute="object_name" readonly="true"/></p>
<p><dmf:radio name="branchrevision" group="version" nlsid="MSG_BRANCH_REVISION"/>
<dmf:radio name="sameversion" group="version" nlsid="MSG_SAME_VERSION"/>
<dmf:radio name="minorversion" group="version" nlsid="MSG_MINOR_VERSION"/>
<dmf:radio name="majorversion" group="version" nlsid="MSG_MAJOR_VERSION"/></p>
<p><dmf:label nlsid="MSG_DESCRIPTION"/> <dmfx:docbaseattributevalue name="attr_value_description" object="object" attribute="log_entry"/></p>
<p><dmf:checkbox name="checkinfromfile" nlsid="MSG_CHECKIN_FROM_FILE"/></p>
<p><dmf:filebrowse name="filebrowse"/> <dmf:label name="filebrowselabel"/></p>
<p><dmf:link name="showhideoptions" nlsid="MSG_SHOWHIDEOPTIONS" onclick="onClickShowHideOptions"/></p>
<dmf:panel name="optionspanel">
<p><dmf:label nlsid="MSG_VERSION_LABEL"/> <dmf:text name="versionlabel"/></p>
<p><dmf:checkbox name="makecurrent" nlsid="MSG_MAKE_CURRENT"/></p>
<p><dmf:checkbox name="retainlock" nlsid="MSG_RETAIN_LOCK"/></p>
<p><dmf:checkbox name="subscribe" nlsid="MSG_SUBSCRIBE"/></p>
<dmf:panel name="keeplocalfilepanel"><p><dmf:checkbox name="keeplocalfile"/></p></dmf:panel>
</dmf:panel>
<dmf:panel name="vdmoptions"><p><dmf:checkbox name="checkindescendents" nlsid="MSG_CHECKIN_DESCENDENTS"/></p></dmf:panel>
<dmf:panel name="oleScanPanel"><p><dmf:checkbox name="oleScanEnable"/></p></dmf:panel>
</dmf:form>
</body>
</html>
