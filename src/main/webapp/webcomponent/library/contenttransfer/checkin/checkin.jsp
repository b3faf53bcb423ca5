<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component checkin (com.seldevia.webcomponent.library.contenttransfer.checkin.Checkin), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmfx:docbaseattributevalue name="attr_value_description" object="object" attribute="log_entry"/></p>
<p><dmf:radio name="branchrevision"/></p>
<p><dmf:checkbox name="checkindescendents"/></p>
<p><dmf:checkbox name="checkinfromfile"/></p>
<p><dmf:filebrowse name="filebrowse"/></p>
<p><dmf:label name="filebrowselabel"/></p>
<p><dmf:checkbox name="keeplocalfile"/></p>
<p><dmf:panel name="keeplocalfilepanel"></dmf:panel></p>
<p><dmf:radio name="majorversion"/></p>
<p><dmf:checkbox name="makecurrent"/></p>
<p><dmf:radio name="minorversion"/></p>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<p><dmfx:docbaseobject name="object"/></p>
<p><dmf:checkbox name="oleScanEnable"/></p>
<p><dmf:panel name="oleScanPanel"></dmf:panel></p>
<p><dmf:panel name="optionspanel"></dmf:panel></p>
<p><dmf:checkbox name="retainlock"/></p>
<p><dmf:radio name="sameversion"/></p>
<p><dmf:link name="showhideoptions" nlsid="MSG_SHOWHIDEOPTIONS" onclick="onClickShowHideOptions"/></p>
<p><dmf:checkbox name="subscribe"/></p>
<p><dmf:panel name="vdmoptions"></dmf:panel></p>
<p><dmf:text name="versionlabel"/></p>
</dmf:form>
</body>
</html>
