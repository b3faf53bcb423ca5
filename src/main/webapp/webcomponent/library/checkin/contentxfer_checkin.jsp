<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component contentxfer_checkin (com.seldevia.webcomponent.library.checkin.Checkin), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="appletoptions"></dmf:panel></p>
<p><dmfx:docbaseattributevalue name="attr_value_description" object="object" attribute="log_entry"/></p>
<p><dmf:radio name="branchrevision" group="version"/> <dmf:label name="branchrevisionnum"/></p>
<p><dmf:panel name="branchversion"></dmf:panel></p>
<p><dmf:checkbox name="checkindescendents" nlsid="MSG_CHECKIN_DESCENDENTS"/></p>
<p><dmf:checkbox name="checkinfromfile" nlsid="MSG_CHECKIN_FROM_FILE"/></p>
<p><dmf:label name="checkinfromfilelabelerrormessage"/></p>
<p><dmf:radio name="donotcheckin" group="version" nlsid="MSG_DO_NOT_CHECKIN"/></p>
<p><dmf:panel name="existingobjversion"></dmf:panel></p>
<p><dmf:filebrowse name="filebrowse" onselect="onSelectFileBrowse"/></p>
<p><dmf:label name="filebrowselabel"/></p>
<p><dmf:filebrowse name="filenotfoundfilebrowse"/></p>
<p><dmf:datadropdownlist name="formatlist"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="name"/></dmf:dataoptionlist></dmf:datadropdownlist></p>
<p><dmf:panel name="fulltext"></dmf:panel></p>
<p><dmf:panel name="httpoptions"></dmf:panel></p>
<p><dmf:checkbox name="keeplocalfile" nlsid="MSG_KEEP_LOCAL_FILE"/></p>
<p><dmf:panel name="keeplocalfilepanel"></dmf:panel></p>
<p><dmf:radio name="majorversion" group="version"/> <dmf:label name="majorversionnum"/></p>
<p><dmf:checkbox name="makecurrent" nlsid="MSG_MAKE_CURRENT" onclick="onClickMakeCurrent"/></p>
<p><dmf:radio name="minorversion" group="version"/> <dmf:label name="minorversionnum"/></p>
<p><dmf:panel name="newobjversion"></dmf:panel></p>
<p><dmf:radio name="newversion" group="version"/> <dmf:label name="newversionnum"/></p>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<p><dmfx:docbaseobject name="object"/></p>
<p><dmf:panel name="optionspanel"></dmf:panel></p>
<p><dmf:checkbox name="retainlock" nlsid="MSG_RETAIN_LOCK"/></p>
<p><dmf:radio name="sameversion" group="version"/> <dmf:label name="sameversionnum"/></p>
<p><dmf:link name="showhideoptions" nlsid="MSG_SHOWHIDEOPTIONS"/></p>
<p><dmf:checkbox name="subscribe" nlsid="MSG_SUBSCRIBE"/></p>
<p><dmf:label name="unknown_format_info_label"/></p>
<p><dmf:panel name="vdmoptions"></dmf:panel></p>
<p><dmf:label nlsid="MSG_VERSION_LABEL"/> <dmf:text name="versionlabel"/></p>
<p><dmf:label name="versionlabelerrormessage"/></p>
</dmf:form>
</body>
</html>
