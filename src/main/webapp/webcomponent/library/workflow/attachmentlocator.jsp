<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- attachmentlocator (com.seldevia.webcomponent.library.workflow.AttachmentLocator). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:datagrid name="_add_objects">
<dmf:datagridrow><dmf:datagridrowtd><dmf:link name="open" datafield="object_name" onclick="onClickContainer" style="display:none"><dmf:argument name="objectId" datafield="r_object_id"/></dmf:link><dmf:link name="choose" datafield="object_name" runatclient="true" onclick="chooseAttachment"><dmf:argument name="id" datafield="r_object_id"/><dmf:argument name="navigatable" datafield="navigatable"/></dmf:link></dmf:datagridrowtd>
<dmf:datagridrowtd><dmf:label datafield="r_object_type"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:hidden name="_hidden_name_fiterstring"/>
<dmf:promptedtext name="_name_fiterstring" nlsid="MSG_FILTER" onclick="onClickStartsWith"/>
<dmf:datagrid name="_remove_objects">
<dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd></dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:breadcrumb name="_web_path" onclick="onClickBreadcrumb"/>
<dmf:panel name="_web_path_panel"></dmf:panel>
<dmf:hidden name="addobjectids"/>
<dmf:panel name="arrange_body_panel"></dmf:panel>
<dmf:panel name="arrange_header_panel"></dmf:panel>
<dmf:panel name="contentTypePanel"></dmf:panel>
<dmf:datadropdownlist name="contenttypes"/>
<dmf:panel name="fileNamePanelWithFilter"></dmf:panel>
<dmf:panel name="fileNamePanelWithoutFilter"></dmf:panel>
<dmfx:actionimage name="newfolder" action="newfolder"/>
<dmf:panel name="remove_body_panel"></dmf:panel>
<dmf:panel name="remove_header_panel"></dmf:panel>
<dmf:hidden name="removeobjectids"/>
<dmf:button name="upOneLevelButton" nlsid="MSG_UP_ONE_LEVEL_BUTTON" onclick="onClickUpOneLevel"/>
<dmf:dropdownlist name="versiondropdown"/>
<dmf:panel name="versiondropdown_panel"></dmf:panel>
<p><dmf:button name="clickadd" nlsid="MSG_ADD" onclick="onClickAdd"/></p>
</dmf:form>
<script type="text/javascript">
// a row clicked: a folder opens (its hidden link raises onClickContainer), a document is chosen (its id into the
// add field, then Add: onClickAdd reads the field)
function chooseAttachment(link, id, navigatable)
{
  if (navigatable == "y")
  {
    link.parentNode.querySelector("a[name*='_open_']").click();
    return;
  }
  var form = link.closest("form");
  form.querySelector("input[name$='addobjectids_0']").value = id;
  form.querySelector("button[name$='clickadd_0']").click();
}
</script>
</body>
</html>
