<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component userimport (com.seldevia.webcomponent.admin.user.UserImport), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:datadropdownlist name="userhomelist"/></p>
<p><dmf:panel name="isglobalpanel"></dmf:panel></p>
<p><dmf:checkbox name="userisglobalcheckbox"/></p>
<p><dmf:textarea name="userdescription"/></p>
<p><dmf:panel name="windowspanel"></dmf:panel></p>
<p><dmf:panel name="unixchoices"></dmf:panel></p>
<p><dmf:text name="emailtextbox"/></p>
<p><dmf:dropdownlist name="usersourcedropdown"/></p>
<p><dmf:text name="windowsdomaintextbox"/></p>
<p><dmf:label name="defaultfolder"/></p>
<p><dmf:label name="defaultgroup"/></p>
<p><dmf:label name="defaultacl"/></p>
<p><dmf:text name="dbnametextbox"/></p>
<p><dmf:radio name="userexistsoverwrite" group="userexistsoverwrite"/></p>
<p><dmf:dropdownlist name="userprivilegeslist"/></p>
<p><dmf:dropdownlist name="clientcapabilitylist"/></p>
<p><dmf:label name="defaultaliasset"/></p>
<p><dmf:filebrowse name="fileinput"/></p>
</dmf:form>
</body>
</html>
