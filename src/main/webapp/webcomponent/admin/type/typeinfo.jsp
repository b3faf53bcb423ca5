<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component typeinfo (com.seldevia.webcomponent.admin.type.TypeInfo), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<table>
<tr><td><dmf:label nlsid="MSG_NAME"/></td><td>
  <dmf:panel name="namepaneltext"><dmf:text name="typename"/> <dmf:requiredfieldvalidator name="typenamevalidator" controltovalidate="typename" nlsid="MSG_NAME_REQUIRED"/></dmf:panel>
  <dmf:panel name="namepanellabel"><dmf:label name="typenamelabel"/></dmf:panel>
  <dmf:label name="typenamelabelerror" cssclass="validatorMessageStyle"/></td></tr>
<dmf:panel name="modeltypepanel"><tr><td><dmf:label nlsid="MSG_MODEL_TYPE"/></td><td><dmf:dropdownlist name="modeltypedropdown" onselect="onChangeModelType"/>
  <dmf:panel name="modetypeeditpanel"><dmf:label name="modetypetext"/></dmf:panel></td></tr></dmf:panel>
<dmf:panel name="supertypelabel"><tr><td><dmf:label nlsid="MSG_SUPERTYPE"/></td><td>
  <dmf:panel name="typesupertypesuperuserpanel"><dmf:radio name="typeselectsupertyperadio" group="typeselectsupertyperadio" onclick="onClickSuperType" nlsid="MSG_SELECT_SUPERTYPE"/></dmf:panel>
  <dmf:label name="typesupertypelabel"/>
  <dmf:panel name="supertypepanel"><dmfx:actionlink name="typebrowserlink" action="typebrowse" oncomplete="doneTypeBrowse" nlsid="MSG_SELECT"/></dmf:panel>
  <dmf:panel name="typesupertypesuperuserpanel2"></dmf:panel></td></tr></dmf:panel>
<dmf:panel name="parenttypepanel"><tr><td><dmf:label nlsid="MSG_PARENT_TYPE"/></td><td><dmf:datadropdownlist name="parenttype"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="name"/></dmf:dataoptionlist></dmf:datadropdownlist>
  <dmf:requiredfieldvalidator name="parentypevalidator" controltovalidate="parenttype" nlsid="MSG_NAME_REQUIRED"/></td></tr></dmf:panel>
<dmf:panel name="parenttypeeditpanel"><tr><td><dmf:label nlsid="MSG_PARENT_TYPE"/></td><td><dmf:label name="parenttypeedittext"/></td></tr></dmf:panel>
<dmf:panel name="materializepanel"><tr><td><dmf:label nlsid="MSG_MATERIALIZE"/></td><td><dmf:dropdownlist name="materializedropdown"/></td></tr></dmf:panel>
<dmf:panel name="materializeeditpanel"><tr><td><dmf:label nlsid="MSG_MATERIALIZE"/></td><td><dmf:label name="materializeedittext"/></td></tr></dmf:panel>
<dmf:panel name="fulltextpanel"><tr><td><dmf:label nlsid="MSG_FULLTEXT"/></td><td><dmf:dropdownlist name="fulltextdropdown"/></td></tr></dmf:panel>
<dmf:panel name="fulltexteditpanel"><tr><td><dmf:label nlsid="MSG_FULLTEXT"/></td><td><dmf:label name="fulltextedittext"/></td></tr></dmf:panel>
<tr><td><dmf:label nlsid="MSG_DEFAULT_STORAGE"/></td><td><dmf:datadropdownlist name="typedefaultstorage"><dmf:dataoptionlist><dmf:option datafield="name" labeldatafield="name"/></dmf:dataoptionlist></dmf:datadropdownlist></td></tr>
<tr><td><dmf:label nlsid="MSG_DEFAULT_GROUP"/></td><td><dmf:label name="grouplabel"/></td></tr>
<tr><td><dmf:label nlsid="MSG_DEFAULT_ACL"/></td><td><dmf:label name="acllabel"/></td></tr>
<dmf:panel name="typepolicypanel"><tr><td><dmf:label nlsid="MSG_TYPE_POLICY"/></td><td><dmf:link name="typepolicylink" onclick="onClickPolicy" nlsid="MSG_TYPEPOLICYLINK"/></td></tr></dmf:panel>
<dmf:panel name="datapartitionpanel"><tr><td><dmf:label nlsid="MSG_PARTITIONED"/></td><td><dmf:label name="datapartitionlabel"/></td></tr></dmf:panel>
<dmf:panel name="datapartitionselectpanel"><tr><td><dmf:label nlsid="MSG_PARTITIONED"/></td><td><dmf:checkbox name="datapartitioncheckbox"/></td></tr></dmf:panel>
<dmf:panel name="registerorunregisterindexingpanel"><tr><td><dmf:label nlsid="MSG_REGISTER_INDEXING"/></td><td><dmf:checkbox name="registerindexingcheckbox" onclick="onChangeStatus"/></td></tr></dmf:panel>
</table>
</dmf:form>
</body>
</html>
