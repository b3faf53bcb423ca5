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
<p><dmf:datadropdownlist name="typedefaultstorage"/></p>
<p><dmf:text name="typename"/></p>
<p><dmf:label name="typenamelabel"/></p>
<p><dmf:label name="typesupertypelabel"/></p>
<p><dmf:label name="grouplabel"/></p>
<p><dmf:label name="acllabel"/></p>
<p><dmf:panel name="supertypepanel"></dmf:panel></p>
<p><dmf:panel name="typesupertypesuperuserpanel"></dmf:panel></p>
<p><dmf:panel name="typesupertypesuperuserpanel2"></dmf:panel></p>
<p><dmf:link name="typepolicylink" nlsid="MSG_TYPEPOLICYLINK"/></p>
<p><dmf:dropdownlist name="modeltypedropdown"/></p>
<p><dmf:datadropdownlist name="parenttype"/></p>
<p><dmf:dropdownlist name="materializedropdown"/></p>
<p><dmf:dropdownlist name="fulltextdropdown"/></p>
<p><dmf:label name="modetypetext"/></p>
<p><dmf:label name="parenttypeedittext"/></p>
<p><dmf:label name="materializeedittext"/></p>
<p><dmf:label name="fulltextedittext"/></p>
<p><dmf:label name="datapartitionlabel"/></p>
<p><dmfx:actionlink name="typebrowserlink" action="typebrowse" oncomplete="doneTypeBrowse"/></p>
<p><dmf:panel name="datapartitionselectpanel"></dmf:panel></p>
<p><dmf:checkbox name="datapartitioncheckbox"/></p>
<p><dmf:checkbox name="registerindexingcheckbox"/></p>
<p><dmf:label name="typenamelabelerror"/></p>
<p><dmf:radio name="typeselectsupertyperadio" group="typeselectsupertyperadio"/></p>
<p><dmf:button name="btn_onClickPolicy" label="Click Policy" onclick="onClickPolicy"/></p>
<p><dmf:button name="btn_onClickSuperType" label="Click Super Type" onclick="onClickSuperType"/></p>
<p><dmf:button name="btn_onChangeStatus" label="Change Status" onclick="onChangeStatus"/></p>
</dmf:form>
</body>
</html>
