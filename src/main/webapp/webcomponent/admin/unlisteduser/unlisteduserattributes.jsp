<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component unlisteduserattributes (com.seldevia.webcomponent.admin.unlisteduser.UserAttributes), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:password name="externaluserpassword"/></p>
<p><dmf:password name="verifypassword"/></p>
<p><dmf:checkbox name="userisunlistedcheckbox"/></p>
<p><dmf:datadropdownlist name="userource"/></p>
<p><dmf:panel name="externaluserpasswordpanel"></dmf:panel></p>
<p><dmf:dropdownlist name="userstatelist"/></p>
<p><dmfx:docbaseobject name="userdocbaseobject"/></p>
<p><dmf:checkbox name="workflowdisabled"/></p>
<p><dmfx:docbaseattributevalue name="userdbname" object="userdocbaseobject" attribute="user_db_name"/></p>
<p><dmfx:docbaseattributevalue name="usernameattribute" object="userdocbaseobject" attribute="user_name"/></p>
<p><dmfx:docbaseattributevalue name="userloginnameattribute" object="userdocbaseobject" attribute="user_login_name"/></p>
<p><dmf:textarea name="userdescription"/></p>
<p><dmfx:docbaseattributevalue name="useraddress" object="userdocbaseobject" attribute="user_address"/></p>
<p><dmfx:docbaseattributevalue name="userosname" object="userdocbaseobject" attribute="user_os_name"/> <dmf:requiredfieldvalidator name="userosnamevalidator" controltovalidate="userosname" nlsid="MSG_USER_OS_NAME_REQUIRED"/></p>
<p><dmfx:docbaseattributevalue name="userosdomain" object="userdocbaseobject" attribute="user_os_domain"/></p>
<p><dmfx:actionlink name="defaultgroupbrowse" action="groupbrowse" oncomplete="doneGroupBrowse"/></p>
<p><dmfx:actionlink name="defaultaclbrowse" action="aclbrowse" oncomplete="doneAclBrowse"/></p>
<p><dmf:dropdownlist name="userprivilegeslist"><dmf:option value="0" label="None"/><dmf:option value="1" label="Create Type"/><dmf:option value="2" label="Create Cabinet"/><dmf:option value="3" label="Create Cabinet and Type"/><dmf:option value="4" label="Create Group"/><dmf:option value="5" label="Create Group and Type"/><dmf:option value="6" label="Create Group and Cabinet"/><dmf:option value="7" label="Create Group, Cabinet and Type"/><dmf:option value="8" label="System Administrator"/><dmf:option value="16" label="Superuser"/></dmf:dropdownlist></p>
<p><dmf:dropdownlist name="clientcapabilitylist"/></p>
<p><dmfx:actionlink name="defaultaliassetbrowselink" action="aliassetbrowse" oncomplete="doneAliasSetBrowse"/></p>
<p><dmf:checkbox name="userauthenticationcheckbox"/></p>
<p><dmf:panel name="userglobalpanel"></dmf:panel></p>
<p><dmf:checkbox name="userisglobalcheckbox"/></p>
<p><dmf:radio name="newfolderselection" group="newfolderselection"/></p>
<p><dmf:radio name="userstateactive" group="userstateactive"/></p>
<p><dmf:datadropdownlist name="userhomelist"/></p>
<p><dmf:label name="homedocbase"/></p>
<p><dmf:panel name="authenticationpanel"></dmf:panel></p>
<p><dmf:panel name="userxprivilegespanel"></dmf:panel></p>
<p><dmf:dropdownlist name="extprivilegeslist"/></p>
<p><dmfx:docbaseattributevalue name="userlogindomainattribute" object="userdocbaseobject" attribute="user_login_domain"/></p>
<p><dmf:panel name="existingfolderlinkpanel"></dmf:panel></p>
<p><dmf:label name="defaultfolder"/></p>
<p><dmf:label name="defaultgroup"/></p>
<p><dmf:label name="defaultacl"/></p>
<p><dmf:label name="defaultaliasset"/></p>
<p><dmf:hidden name="defaultaclowner"/></p>
<p><dmf:radio name="existingfolderselection" group="existingfolderselection"/></p>
<p><dmf:panel name="configurablefolderselection"></dmf:panel></p>
<p><dmf:radio name="userstateinactive" group="userstateinactive"/></p>
<p><dmf:panel name="windowspanel"></dmf:panel></p>
<p><dmf:panel name="unixchoices"></dmf:panel></p>
<p><dmf:checkbox name="capabilitychangecheckbox"/></p>
<p><dmf:checkbox name="privilegechangecheckbox"/></p>
<p><dmf:checkbox name="statechangecheckbox"/></p>
<p><dmf:checkbox name="workflowchangecheckbox"/></p>
<p><dmf:button name="btn_onClearRestricted" nlsid="MSG_CLEAR_RESTRICTED" onclick="onClearRestricted"/></p>
</dmf:form>
</body>
</html>
