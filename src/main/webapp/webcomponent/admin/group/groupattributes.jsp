<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component groupattributes (com.seldevia.webcomponent.admin.group.GroupAttributes), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:docbaseobject name="groupdocbaseobject"/></p>
<p><dmfx:docbaseattributevalue name="groupnametextbox" object="groupdocbaseobject" attribute="group_name"/></p>
<p><dmf:label name="groupdirectoryidlabel"/></p>
<p><dmf:label name="groupnativeroomname"/></p>
<p><dmf:label name="duplicategrouproomerrormessagelabel"/></p>
<p><dmf:label name="duplicategrouperrormessagelabel"/></p>
<p><dmf:checkbox name="isgroupdynamic"/></p>
<p><dmf:checkbox name="isprotected"/></p>
<p><dmf:panel name="groupisglobalpanel"></dmf:panel></p>
<p><dmf:checkbox name="groupisglobalcheckbox"/></p>
<p><dmf:dropdownlist name="groupclasslist"/></p>
<p><dmf:text name="groupclasstext"/></p>
<p><dmf:textarea name="groupdescription"/></p>
<p><dmf:checkbox name="groupisprivate"/></p>
<p><dmf:label name="groupownername"/></p>
<p><dmf:label name="groupaliasset"/></p>
<p><dmf:label name="groupadminname"/></p>
<p><dmf:datadropdownlist name="ownerdropdownlist"/></p>
<p><dmfx:docbaseattributevalue name="groupemailtextbox" object="groupdocbaseobject" attribute="group_address"/></p>
<p><dmf:checkbox name="roleisdomaincheckbox"/></p>
<p><dmf:radio name="usersasmembersbydefault" group="usersasmembersbydefault"/></p>
<p><dmf:radio name="usersnotmembersbydefault" group="usersnotmembersbydefault"/></p>
</dmf:form>
</body>
</html>
