<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component groupattributes (com.seldevia.webcomponent.admin.group.GroupAttributes), page "start"; roleattributes too. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="groupdocbaseobject"/>
<table>
<tr><td>Name</td><td><dmfx:docbaseattributevalue name="groupnametextbox" object="groupdocbaseobject" attribute="group_name"/>
  <dmf:requiredfieldvalidator name="groupnamevalidator" controltovalidate="groupnametextbox" nlsid="MSG_NAME_REQUIRED"/>
  <dmf:panel name="groupnamevalidatorpanel"><dmf:label name="duplicategrouperrormessagelabel" cssclass="validatorMessageStyle"/></dmf:panel>
  <dmf:panel name="grouproomnamevalidatorpanel"><dmf:label name="duplicategrouproomerrormessagelabel" cssclass="validatorMessageStyle"/></dmf:panel></td></tr>
<dmf:panel name="groupclasspanel"><tr><td>Class</td><td>
  <dmf:panel name="listpanel"><dmf:dropdownlist name="groupclasslist"><dmf:option value="group" label="Group"/><dmf:option value="role" label="Role"/></dmf:dropdownlist></dmf:panel>
  <dmf:panel name="textpanel"><dmf:text name="groupclasstext"/></dmf:panel></td></tr></dmf:panel>
<dmf:panel name="domainpanel"><tr><td>Domain</td><td><dmf:checkbox name="roleisdomaincheckbox"/></td></tr></dmf:panel>
<dmf:panel name="favoritespanel"></dmf:panel>
<dmf:panel name="groupdirecotryidpanel"><tr><td>Directory id</td><td><dmf:label name="groupdirectoryidlabel"/></td></tr></dmf:panel>
<dmf:panel name="groupnativeidpanel"><tr><td>Room</td><td><dmf:label name="groupnativeroomname"/></td></tr></dmf:panel>
<tr><td>E-mail address</td><td><dmfx:docbaseattributevalue name="groupemailtextbox" object="groupdocbaseobject" attribute="group_address"/></td></tr>
<tr><td>Description</td><td><dmf:textarea name="groupdescription"/></td></tr>
<tr><td>Owner</td><td><dmf:panel name="ownerlinkpanel"><dmf:label name="groupownername"/></dmf:panel>
  <dmf:panel name="ownerdropdownpanel"><dmf:datadropdownlist name="ownerdropdownlist"><dmf:dataoptionlist><dmf:option datafield="user_and_groups_name" labeldatafield="user_and_groups_name"/></dmf:dataoptionlist></dmf:datadropdownlist></dmf:panel></td></tr>
<dmf:panel name="groupadminpanel"><tr><td>Administrator</td><td><dmf:label name="groupadminname"/></td></tr></dmf:panel>
<tr><td>Alias set</td><td><dmf:label name="groupaliasset"/></td></tr>
<tr><td>Private</td><td><dmf:checkbox name="groupisprivate"/></td></tr>
<dmf:panel name="groupisdynamicpanel"><tr><td>Dynamic</td><td><dmf:checkbox name="isgroupdynamic" onclick="onDynamicSelected"/>
  <dmf:radio name="usersasmembersbydefault" group="membersbydefault"/> <dmf:radio name="usersnotmembersbydefault" group="membersbydefault"/></td></tr></dmf:panel>
<dmf:panel name="isgroupprotected"><tr><td>Protected</td><td><dmf:checkbox name="isprotected"/></td></tr></dmf:panel>
<dmf:panel name="groupisglobalpanel"><tr><td>Global</td><td><dmf:checkbox name="groupisglobalcheckbox"/></td></tr></dmf:panel>
</table>
</dmf:form>
</body>
</html>
