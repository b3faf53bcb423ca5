<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- Component typeattributelist (com.seldevia.webcomponent.admin.type.TypeAttributeList), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<%-- a row's check box selects its attribute for Remove (TypeAttributeList.onaction); Add opens the new attribute's
     dialog (doneAddAttribute) --%>
<dmfx:actionmultiselect name="multiselectcontrol">
<p><dmf:datagrid name="controlgrid" paged="true">
  <tr><th></th><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_TYPE"/></th><th><dmf:label nlsid="MSG_SIZE"/></th><th><dmf:label nlsid="MSG_REPEATING"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmfx:actionmultiselectcheckbox name="check" value="false"><dmf:argument name="attributename" datafield="attribute_name"/><dmf:argument name="attributeinherited" datafield="attribute_inherited"/><dmfx:argument name="objectname" contextvalue="objectname"/></dmfx:actionmultiselectcheckbox></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="attribute_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="attribute_type"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="attribute_size"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="attribute_repeating"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="5"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmfx:actionbutton name="addattribute" action="addattribute" oncomplete="doneAddAttribute" nlsid="MSG_ADD_ATTRIBUTE"><dmf:argument name="attributename" value="newattribute"/><dmfx:argument name="objectId" contextvalue="objectId"/><dmfx:argument name="objectname" contextvalue="objectname"/></dmfx:actionbutton>
<dmfx:actionbutton name="removeattribute" action="removeattribute" dynamic="multiselect" nlsid="MSG_REMOVE_ATTRIBUTE"/></p>
</dmfx:actionmultiselect>
<p><dmf:text name="jumtotextbox"/> <dmf:button name="jumptogobutton" nlsid="MSG_CLICK_JUMP_TO" onclick="onClickJumpTo"/></p>
<p><dmf:dropdownlist name="controlfilter" onselect="onModeSelect"><dmf:option value="0" nlsid="MSG_SHOW_ALL"/><dmf:option value="1" nlsid="MSG_SHOW_NON_INHERITED"/></dmf:dropdownlist></p>
</dmf:form>
</body>
</html>
