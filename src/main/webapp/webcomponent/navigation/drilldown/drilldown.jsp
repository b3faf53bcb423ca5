<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.webcomponent.navigation.AbstractNavigation" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component drilldown (com.seldevia.webcomponent.navigation.drilldown.DrillDown), page "start": the
     folders (a folder's name opens it, onClickFolder) and the documents (onClickDocument) of the
     folder or of the cabinets; each document row offers the actions on its object. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label name="drilldown_title"/></h1>
<p><dmf:breadcrumb name="drilldown_breadcrumb" onclick="onClickBreadcrumb"/></p>
<%-- the actions on the folder shown (on the cabinets: a new cabinet) --%>
<% String folderId = ((AbstractNavigation)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getDestinationId(); %>
<p><% if (folderId == null) { %><dmfx:actionlink name="newcabinetlink" action="newcabinet" nlsid="MSG_NEW_CABINET"/><% } else { %>
<dmfx:actionlink name="newfolderlink" action="newfolder" nlsid="MSG_NEW_FOLDER"><dmf:argument name="objectId" value="<%= folderId %>"/></dmfx:actionlink>
<dmfx:actionlink name="newdocumentlink" action="newdocument" nlsid="MSG_NEW_DOCUMENT"><dmf:argument name="objectId" value="<%= folderId %>"/></dmfx:actionlink>
<dmfx:actionlink name="importlink" action="import" nlsid="MSG_IMPORT"><dmf:argument name="objectId" value="<%= folderId %>"/></dmfx:actionlink>
<% } %></p>
<dmf:panel name="banner_background"><dmfx:roombanner name="banner"/><dmfx:richtextdisplay name="folder_description"/></dmf:panel>
<p><dmf:dropdownlist name="nav_filter" onselect="onSelectTypeFilter"/></p>
<dmf:hidden name="oldfolderpath"/>
<h2><dmf:label name="drilldown_folders"/></h2>
<dmf:datagrid name="foldergrid" paged="true">
  <dmf:datagridrow>
    <td><dmf:link name="folderlink" datafield="object_name" onclick="onClickFolder"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></td>
    <td><dmf:label datafield="owner_name"/></td>
  </dmf:datagridrow>
</dmf:datagrid>
<%-- no documents at the cabinets --%><% if (folderId != null) { %>
<dmf:datagrid name="docgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_TYPE"/></th><th><dmf:label nlsid="MSG_FORMAT"/></th><th><dmf:label nlsid="MSG_OWNER"/></th><th><dmf:label nlsid="MSG_ACTIONS"/></th></tr>
  <dmf:datagridrow>
    <td><dmf:link name="documentlink" datafield="object_name" onclick="onClickDocument"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmf:link></td>
    <td><dmf:label datafield="r_object_type"/></td>
    <td><dmf:label datafield="a_content_type"/></td>
    <td><dmf:label datafield="owner_name"/></td>
    <td>
      <dmfx:actionlink name="propertieslink" action="properties" nlsid="MSG_PROPERTIES"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmfx:actionlink>
      <dmfx:actionlink name="clipboardlink" action="addtoclipboard" nlsid="MSG_ADD_TO_CLIPBOARD"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionlink>
    </td>
  </dmf:datagridrow>
</dmf:datagrid>
<% } %>
</dmf:form>
</body>
</html>
