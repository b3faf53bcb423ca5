<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component formatlist (com.seldevia.webcomponent.admin.format.FormatList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<p><dmf:breadcrumb name="breadcrumb" onclick="onClickBreadcrumb"/></p>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:actionlink name="newformat" action="formatpropertycontainer" nlsid="MSG_NEW_FORMAT"><dmf:argument name="objectId" value="newobject"/></dmfx:actionlink></p>
<p><dmf:text name="jumptotextbox"/> <dmf:button name="jumptobutton" nlsid="MSG_GO" onclick="onClickJumpTo"/></p>
<p><dmf:link name="formatlinka" onclick="onSortFormatList" label="A"><dmf:argument name="formatlink" value="A"/></dmf:link>
<dmf:link name="formatlinkb" onclick="onSortFormatList" label="B"><dmf:argument name="formatlink" value="B"/></dmf:link>
<dmf:link name="formatlinkc" onclick="onSortFormatList" label="C"><dmf:argument name="formatlink" value="C"/></dmf:link>
<dmf:link name="formatlinkd" onclick="onSortFormatList" label="D"><dmf:argument name="formatlink" value="D"/></dmf:link>
<dmf:link name="formatlinke" onclick="onSortFormatList" label="E"><dmf:argument name="formatlink" value="E"/></dmf:link>
<dmf:link name="formatlinkf" onclick="onSortFormatList" label="F"><dmf:argument name="formatlink" value="F"/></dmf:link>
<dmf:link name="formatlinkg" onclick="onSortFormatList" label="G"><dmf:argument name="formatlink" value="G"/></dmf:link>
<dmf:link name="formatlinkh" onclick="onSortFormatList" label="H"><dmf:argument name="formatlink" value="H"/></dmf:link>
<dmf:link name="formatlinki" onclick="onSortFormatList" label="I"><dmf:argument name="formatlink" value="I"/></dmf:link>
<dmf:link name="formatlinkj" onclick="onSortFormatList" label="J"><dmf:argument name="formatlink" value="J"/></dmf:link>
<dmf:link name="formatlinkk" onclick="onSortFormatList" label="K"><dmf:argument name="formatlink" value="K"/></dmf:link>
<dmf:link name="formatlinkl" onclick="onSortFormatList" label="L"><dmf:argument name="formatlink" value="L"/></dmf:link>
<dmf:link name="formatlinkm" onclick="onSortFormatList" label="M"><dmf:argument name="formatlink" value="M"/></dmf:link>
<dmf:link name="formatlinkn" onclick="onSortFormatList" label="N"><dmf:argument name="formatlink" value="N"/></dmf:link>
<dmf:link name="formatlinko" onclick="onSortFormatList" label="O"><dmf:argument name="formatlink" value="O"/></dmf:link>
<dmf:link name="formatlinkp" onclick="onSortFormatList" label="P"><dmf:argument name="formatlink" value="P"/></dmf:link>
<dmf:link name="formatlinkq" onclick="onSortFormatList" label="Q"><dmf:argument name="formatlink" value="Q"/></dmf:link>
<dmf:link name="formatlinkr" onclick="onSortFormatList" label="R"><dmf:argument name="formatlink" value="R"/></dmf:link>
<dmf:link name="formatlinks" onclick="onSortFormatList" label="S"><dmf:argument name="formatlink" value="S"/></dmf:link>
<dmf:link name="formatlinkt" onclick="onSortFormatList" label="T"><dmf:argument name="formatlink" value="T"/></dmf:link>
<dmf:link name="formatlinku" onclick="onSortFormatList" label="U"><dmf:argument name="formatlink" value="U"/></dmf:link>
<dmf:link name="formatlinkv" onclick="onSortFormatList" label="V"><dmf:argument name="formatlink" value="V"/></dmf:link>
<dmf:link name="formatlinkw" onclick="onSortFormatList" label="W"><dmf:argument name="formatlink" value="W"/></dmf:link>
<dmf:link name="formatlinkx" onclick="onSortFormatList" label="X"><dmf:argument name="formatlink" value="X"/></dmf:link>
<dmf:link name="formatlinky" onclick="onSortFormatList" label="Y"><dmf:argument name="formatlink" value="Y"/></dmf:link>
<dmf:link name="formatlinkz" onclick="onSortFormatList" label="Z"><dmf:argument name="formatlink" value="Z"/></dmf:link>
<dmf:link name="formatlinkall" onclick="onSortFormatList" nlsid="MSG_ALL"><dmf:argument name="formatlink" value="ALL"/></dmf:link></p>
<dmf:datagrid name="formatlistgrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_DESCRIPTION"/></th><th><dmf:label nlsid="MSG_EXTENSION"/></th></tr>
  <dmf:datagridrow>
    <td><dmfx:actionlink name="formatlink" action="formatpropertycontainer" datafield="name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="objectname" datafield="name"/></dmfx:actionlink></td>
    <td><dmf:label datafield="description"/></td>
    <td><dmf:label datafield="dos_extension"/></td>
  </dmf:datagridrow>
  <tr><td colspan="3"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid>
</dmf:form>
</body>
</html>
