<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component userattributes (com.seldevia.webcomponent.admin.user.UserAttributes), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="userdocbaseobject"/>
<table>
<tr><td>Name</td><td><dmfx:docbaseattributevalue name="usernameattribute" object="userdocbaseobject" attribute="user_name"/>
  <dmf:requiredfieldvalidator name="usernamevalidator" controltovalidate="usernameattribute" nlsid="MSG_USER_NAME_REQUIRED"/></td></tr>
<tr><td>User source</td><td><dmf:datadropdownlist name="userource" onselect="onUserSourceChanged">
  <dmf:panel name="unixchoices"><dmf:option value="0" label="UNIX only"/></dmf:panel>
  <dmf:panel name="windowspanel"><dmf:option value="1" label="Domain only"/></dmf:panel>
  <dmf:panel name="externaluserchoices"><dmf:option value="inline password" label="Inline password"/></dmf:panel>
  <dmf:dataoptionlist><dmf:option datafield="pluginid" labeldatafield="pluginid"/></dmf:dataoptionlist>
</dmf:datadropdownlist></td></tr>
<dmf:panel name="externaluserpasswordpanel">
<tr><td>Password</td><td><dmf:password name="externaluserpassword"/></td></tr>
<tr><td>Confirm password</td><td><dmf:password name="verifypassword"/></td></tr>
</dmf:panel>
<dmf:panel name="userloginnamedomainpanel">
<tr><td>Login name</td><td><dmfx:docbaseattributevalue name="userloginnameattribute" object="userdocbaseobject" attribute="user_login_name"/></td></tr>
<tr><td>Login domain</td><td><dmfx:docbaseattributevalue name="userlogindomainattribute" object="userdocbaseobject" attribute="user_login_domain"/></td></tr>
</dmf:panel>
<dmf:panel name="loginnamedomainunqiueerrorpanel"><tr><td></td><td><dmf:label nlsid="MSG_LOGIN_NAME_NOT_UNIQUE"/></td></tr></dmf:panel>
<tr><td>Description</td><td><dmf:textarea name="userdescription"/></td></tr>
<tr><td>E-mail address</td><td><dmfx:docbaseattributevalue name="useraddress" object="userdocbaseobject" attribute="user_address"/></td></tr>
<tr><td>User OS name</td><td><dmfx:docbaseattributevalue name="userosname" object="userdocbaseobject" attribute="user_os_name"/>
  <dmf:panel name="userosnamevalidatorpanel"><dmf:panel name="userosnamerequiredpanel"><dmf:requiredfieldvalidator name="userosnamevalidator" controltovalidate="userosname" nlsid="MSG_USER_OS_NAME_REQUIRED"/></dmf:panel></dmf:panel></td></tr>
<tr><td>Windows domain</td><td><dmfx:docbaseattributevalue name="userosdomain" object="userdocbaseobject" attribute="user_os_domain"/></td></tr>
<tr><td>User database name</td><td><dmfx:docbaseattributevalue name="userdbname" object="userdocbaseobject" attribute="user_db_name"/></td></tr>
<dmf:panel name="docbaselistpanel"><tr><td>Home repository</td><td><dmf:datadropdownlist name="userhomelist"><dmf:dataoptionlist><dmf:option datafield="docbasename" labeldatafield="docbasename"/></dmf:dataoptionlist></dmf:datadropdownlist></td></tr></dmf:panel>
<dmf:panel name="docbaselabelpanel"><tr><td>Home repository</td><td><dmf:label name="homedocbase"/></td></tr></dmf:panel>
<dmf:panel name="activeinactivepanel">
<tr><td>State</td><td><dmf:radio name="userstateactive" group="userstate" label="Active" onclick="onUserStateChange"/> <dmf:radio name="userstateinactive" group="userstate" label="Inactive" onclick="onUserStateChange"/></td></tr>
</dmf:panel>
<dmf:panel name="moreuserstatespanel">
<tr><td>State</td><td><dmf:dropdownlist name="userstatelist"><dmf:option value="0" label="Active"/><dmf:option value="1" label="Inactive"/><dmf:option value="2" label="Locked"/><dmf:option value="3" label="Locked and inactive"/></dmf:dropdownlist></td></tr>
</dmf:panel>
<dmf:panel name="statechangepanel"><tr><td></td><td><dmf:checkbox name="statechangecheckbox" label="Propagate state change"/></td></tr></dmf:panel>
<dmf:panel name="isuserunlistedpanel"></dmf:panel>
<tr><td>Default folder</td><td>
  <dmf:panel name="configurablefolderselection">
    <dmf:radio name="newfolderselection" group="folderselection" label="New default folder"/>
    <dmf:panel name="existingfolderlinkpanel"><dmf:radio name="existingfolderselection" group="folderselection" label="Existing folder"/></dmf:panel>
  </dmf:panel>
  <dmf:panel name="nonconfigurablefolderselection"></dmf:panel>
  <dmf:label name="defaultfolder"/>
  <dmf:panel name="nonconfigurablefolderselectionlink"></dmf:panel>
</td></tr>
<dmf:panel name="useraccessiblefolderpanel">
<tr><td>Accessible folders</td><td><dmf:label name="accessiblefolderlabel"/>
  <dmf:panel name="useraccessiblefoldermessagepanel"></dmf:panel>
  <dmf:panel name="accessibledefaultfolderpanel"></dmf:panel></td></tr>
</dmf:panel>
<tr><td>Default group</td><td><dmf:label name="defaultgroup"/> <dmfx:actionlink name="defaultgroupbrowse" action="groupbrowse" oncomplete="doneGroupBrowse" label="Select"/></td></tr>
<tr><td>Default permission set</td><td><dmf:label name="defaultacl"/> <dmf:hidden name="defaultaclowner"/> <dmfx:actionlink name="defaultaclbrowse" action="aclbrowse" oncomplete="doneAclBrowse" label="Select"/></td></tr>
<tr><td>Default alias set</td><td><dmf:label name="defaultaliasset"/> <dmfx:actionlink name="defaultaliassetbrowselink" action="aliassetbrowse" oncomplete="doneAliasSetBrowse" label="Select"/></td></tr>
<tr><td>Privileges</td><td><dmf:dropdownlist name="userprivilegeslist"><dmf:option value="0" label="None"/><dmf:option value="1" label="Create Type"/><dmf:option value="2" label="Create Cabinet"/><dmf:option value="3" label="Create Cabinet and Type"/><dmf:option value="4" label="Create Group"/><dmf:option value="5" label="Create Group and Type"/><dmf:option value="6" label="Create Group and Cabinet"/><dmf:option value="7" label="Create Group, Cabinet and Type"/><dmf:option value="8" label="System Administrator"/><dmf:option value="16" label="Superuser"/></dmf:dropdownlist></td></tr>
<dmf:panel name="privilegechangepanel"><tr><td></td><td><dmf:checkbox name="privilegechangecheckbox" label="Propagate privilege change"/></td></tr></dmf:panel>
<dmf:panel name="userxprivilegespanel">
<tr><td>Extended privileges</td><td><dmf:dropdownlist name="extprivilegeslist"><dmf:option name="0" value="0" label="None"/><dmf:option name="8" value="8" label="Config audit"/><dmf:option name="16" value="16" label="Purge audit"/><dmf:option name="24" value="24" label="Config and purge audit"/><dmf:option name="32" value="32" label="View audit"/><dmf:option name="40" value="40" label="Config and view audit"/><dmf:option name="48" value="48" label="View and purge audit"/><dmf:option name="56" value="56" label="Config, view and purge audit"/></dmf:dropdownlist></td></tr>
</dmf:panel>
<tr><td>Client capability</td><td><dmf:dropdownlist name="clientcapabilitylist"><dmf:option value="1" label="Consumer"/><dmf:option value="2" label="Contributor"/><dmf:option value="4" label="Coordinator"/><dmf:option value="8" label="System administrator"/></dmf:dropdownlist></td></tr>
<dmf:panel name="capabilitychangepanel"><tr><td></td><td><dmf:checkbox name="capabilitychangecheckbox" label="Propagate capability change"/></td></tr></dmf:panel>
<tr><td>Workflow disabled</td><td><dmf:checkbox name="workflowdisabled"/></td></tr>
<dmf:panel name="workflowchangepanel"><tr><td></td><td><dmf:checkbox name="workflowchangecheckbox" label="Propagate workflow change"/></td></tr></dmf:panel>
<dmf:panel name="authenticationpanel"><tr><td>Turn off authentication failure checking</td><td><dmf:checkbox name="userauthenticationcheckbox" onclick="onAuthenticationChanged"/></td></tr></dmf:panel>
<dmf:panel name="userglobalpanel"><tr><td>Global user</td><td><dmf:checkbox name="userisglobalcheckbox" onclick="onChangeUserGlobal"/></td></tr></dmf:panel>
<dmf:panel name="privilegevalidator"></dmf:panel>
</table>
</dmf:form>
</body>
</html>
