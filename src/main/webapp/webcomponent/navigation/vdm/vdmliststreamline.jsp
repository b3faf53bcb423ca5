<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.formext.control.docbase.VDMTreeGrid" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component vdmliststreamline (com.seldevia.webcomponent.navigation.vdm.VDMListStreamline), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmfx:actionlinklist name="rootactionlst"/></p>
<dmfx:actionmultiselect name="multi">
<dmfx:vdmtreegrid name="vdmgrid">
  <%@ include file="/webcomponent/navigation/vdm/vdmtreegridrows.jspf" %>
</dmfx:vdmtreegrid>
</dmfx:actionmultiselect>
<p><dmf:link name="rootvdmlink" nlsid="MSG_ROOTVDMLINK" onclick="onClickRootVdm"><dmf:argument name="objectId" value='<%= ((VDMTreeGrid)((Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE)).getControl("vdmgrid", VDMTreeGrid.class)).getVdmId() %>'/></dmf:link></p>
<p><dmf:breadcrumb name="vdmlist_path" onclick="onClickVdmPath"/></p>
<p><dmf:hidden name="vdmlist_backpath"/></p>
<p><dmfx:docbaselockicon name="lockicon"/></p>
<p><dmf:label name="objectname"/></p>
<p><dmf:label name="versionlabel"/></p>
<p><dmf:label name="modifydate"/></p>
<p><dmf:dropdownlist name="vdmlist_labels" onselect="onDefaultBindingChanged"/></p>
<p><dmfx:docbaseicon name="obj_icon"/></p>
<p><dmf:button name="btn_onClickColumnsPrefs" nlsid="MSG_CLICK_COLUMNS_PREFS" onclick="onClickColumnsPrefs"/></p>
</dmf:form>
</body>
</html>
