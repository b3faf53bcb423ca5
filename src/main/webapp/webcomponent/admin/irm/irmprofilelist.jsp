<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component irmprofilelist (com.seldevia.webcomponent.admin.irm.IRMProfileList), page "start": the rights management
     profiles (the class's query); New and a row's name open the profile's info in irmprofilepropertycontainer. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:label name="irmheader"/></p>
<p><dmfx:actionlink name="newprofile" action="irmprofilepropertycontainer" nlsid="MSG_NEW_PROFILE"><dmf:argument name="objectId" value="newobject"/></dmfx:actionlink></p>
<dmf:datagrid name="irmdatagrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OWNER"/></th></tr>
  <dmf:datagridrow>
    <td><dmfx:actionlink name="profilelink" action="irmprofilepropertycontainer" datafield="object_name"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionlink></td>
    <td><dmf:label datafield="owner_name"/></td>
  </dmf:datagridrow>
  <dmf:nodatarow><td colspan="2"><dmf:label nlsid="MSG_NO_PROFILES"/></td></dmf:nodatarow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
<p><dmf:button name="btn_onUpdateData" nlsid="MSG_REFRESH" onclick="onUpdateData"/></p>
</dmf:form>
</body>
</html>
