<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component deletefolder (com.seldevia.webcomponent.library.delete.DeleteFolder), page start. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:docbaseobject name="object"/><dmfx:docbaseattributevalue name="attr_value_object_name" object="object" attribute="object_name" readonly="true"/></p>
<dmf:panel name="linkoptions">
<p><dmf:radio name="deleteonlyfolderlink" group="linkoption" onclick="onDeleteFoldersLink"/></p>
<p><dmf:radio name="deleteallfolderlinks" group="linkoption" nlsid="MSG_DELETE_ALL_FOLDER_LINKS" onclick="onDeleteAllFoldersAndLinks"/></p>
</dmf:panel>
<p><dmf:radio name="deletereference" group="linkoption"/></p>
<p><dmf:label name="deletereplicamessage"/></p>
<dmf:panel name="folderoptions">
<p><dmf:radio name="deleteselectedfolder" group="folderoption" nlsid="MSG_DELETE_SELECTED_FOLDER"/></p>
<p><dmf:radio name="deletefolderdeep" group="folderoption" nlsid="MSG_DELETE_FOLDER_DEEP"/></p>
</dmf:panel>
<dmf:panel name="versionoptions">
<p><dmf:radio name="deletecurrentversion" group="versionoption" nlsid="MSG_DELETE_CURRENT_VERSION"/></p>
<p><dmf:radio name="deleteallversions" group="versionoption" nlsid="MSG_DELETE_ALL_VERSIONS"/></p>
</dmf:panel>
<dmf:panel name="vdmoptions">
<p><dmf:radio name="deleteonlyvdm" group="vdmoption" nlsid="MSG_DELETE_ONLY_VDM"/></p>
<p><dmf:radio name="deletevdmanddescendants" group="vdmoption" nlsid="MSG_DELETE_VDM_AND_DESCENDANTS"/></p>
</dmf:panel>
</dmf:form>
</body>
</html>
