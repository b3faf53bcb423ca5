<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.webcomponent.navigation.AbstractNavigation, com.seldevia.webcomponent.navigation.homecabinet.HomeCabinetList" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component doclist (com.seldevia.webcomponent.navigation.doclist.DocList), page "start": the
     folder's (or the cabinets') objects; the name opens the object (onClickObject), each row offers
     the actions on its object. The page of the lists that extend DocList (home cabinet, categories). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<%-- the home cabinet list's title marks up the user or folder name --%>
<h1><dmf:label name="doclist_title" encodelabel='<%= String.valueOf(!(pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE) instanceof HomeCabinetList)) %>'/></h1>
<p><dmf:breadcrumb name="doclist_breadcrumb" onclick="onClickFolderPath"/></p>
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
<dmf:datagrid name="doclist_grid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_TYPE"/></th><th><dmf:label nlsid="MSG_FORMAT"/></th><th><dmf:label nlsid="MSG_MODIFIED"/></th><th><dmf:label nlsid="MSG_OWNER"/></th><th><dmf:label nlsid="MSG_ACTIONS"/></th></tr>
  <dmf:datagridrow>
    <td><dmf:link name="objectlink" datafield="object_name" onclick="onClickObject"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/><dmf:argument name="isFolder" datafield="isfolder"/></dmf:link></td>
    <td><dmf:label datafield="r_object_type"/></td>
    <td><dmf:label datafield="a_content_type"/></td>
    <td><dmf:datevalueformatter type="short"><dmf:label datafield="r_modify_date"/></dmf:datevalueformatter></td>
    <td><dmf:label datafield="owner_name"/></td>
    <td>
      <dmfx:actionlink name="propertieslink" action="properties" nlsid="MSG_PROPERTIES"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" datafield="r_object_type"/></dmfx:actionlink>
      <dmfx:actionlink name="clipboardlink" action="addtoclipboard" nlsid="MSG_ADD_TO_CLIPBOARD"><dmf:argument name="objectId" datafield="r_object_id"/></dmfx:actionlink>
    </td>
  </dmf:datagridrow>
  <dmf:nodatarow><td colspan="6"><dmf:label nlsid="MSG_NO_OBJECTS"/></td></dmf:nodatarow>
</dmf:datagrid>
<p><dmfx:actionbutton name="linkhere" action="link" nlsid="MSG_LINK_HERE"/></p>
</dmf:form>
</body>
</html>
