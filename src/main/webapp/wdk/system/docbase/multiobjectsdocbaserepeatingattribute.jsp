<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ page import="com.seldevia.web.form.Form, com.seldevia.web.form.control.Hidden, com.seldevia.web.form.control.ListBox, com.seldevia.web.form.control.Option" %>
<%-- Component multiobjectsdocbaserepeatingattribute (com.seldevia.web.formext.control.docbase.MultiObjectsDocbaseRepeatingAttribute), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:panel name="openlistLabelPanel"></dmf:panel></p>
<p><dmf:panel name="valueAssistancePanel"></dmf:panel></p>
<p><dmf:listbox name="va"/></p>
<p><dmf:datetime name="noVAdateTimeAddEntry"/></p>
<p><dmf:label name="attrLabel"/></p>
<p><dmf:label name="attrLabel2"/></p>
<%-- the values so far (the hidden text, one a line) are the list's entries --%>
<% Form form = (Form)pageContext.getAttribute("__dmfForm", PageContext.REQUEST_SCOPE);
   ListBox values = (ListBox)form.getControl("attrvalue", ListBox.class);
   String text = ((Hidden)form.getControl("hiddenText", Hidden.class)).getValue();
   values.setMutable(true);
   values.clearOptions();
   for (String value : (text == null ? "" : text).split("[\r\n]+"))
   {
      if (value.length() > 0)
      {
         Option option = new Option();
         option.setValue(value);
         option.setLabel(value);
         values.addOption(option);
      }
   } %>
<p><dmf:listbox name="attrvalue"/></p>
<p><dmf:text name="noVAaddEntry"/></p>
<p><dmf:text name="addEntry"/></p>
<p><dmf:label name="attrError"/></p>
<p><dmf:button name="addbutton" nlsid="MSG_ADDBUTTON" onclick="onClickAdd"/></p>
<p><dmf:hidden name="hiddenControl"/></p>
<p><dmf:hidden name="hiddenVaControl"/></p>
<p><dmf:panel name="noVAbooleanPanel"></dmf:panel></p>
<p><dmf:panel name="noVAdatetimePanel"></dmf:panel></p>
<p><dmf:panel name="noVAdefaultPanel"></dmf:panel></p>
<p><dmf:panel name="booleanPanel"></dmf:panel></p>
<p><dmf:panel name="datetimePanel"></dmf:panel></p>
<p><dmf:panel name="defaultPanel"></dmf:panel></p>
<p><dmf:checkbox name="noVAbooleanAddEntry"/></p>
<p><dmf:label name="selectLabel"/></p>
<p><dmf:hidden name="hiddenText"/></p>
<p><dmf:button name="btn_onClickAdd" nlsid="MSG_CLICK_ADD" onclick="onClickAdd"/></p>
<p><dmf:button name="btn_onClickEdit" nlsid="MSG_CLICK_EDIT" onclick="editValue" runatclient="true"/></p>
<p><dmf:button name="btn_onClickCancel" nlsid="MSG_CLICK_CANCEL" onclick="onClickCancel"/></p>
<p><dmf:button name="btn_onClickOK" nlsid="MSG_CLICK_OK" onclick="onClickOK"/></p>
</dmf:form>
<%-- the add button runs in the browser except for a date (the component sets that); Edit puts the value selected in
     the list back into the entry field to be changed and added again, a date through the component's onClickEdit --%>
<script type="text/javascript">
function onClickAdd(obj)
{
   postServerEvent2(obj.form.name, null, obj.name, obj.form.name, "onClickAdd");
}
function editValue(obj)
{
   var form = obj.form;
   var prefix = obj.name.substring(0, obj.name.indexOf("btn_onClickEdit")), suffix = obj.name.substring(obj.name.lastIndexOf("_"));
   var list = form.elements[prefix + "attrvalue" + suffix];
   if (list.selectedIndex < 0)
      return;
   var value = list.options[list.selectedIndex].value;
   var entry = form.elements[prefix + "hiddenControl" + suffix].value;
   if (entry == "" && form.elements[prefix + "hiddenVaControl" + suffix].value == "")
   {
      postServerEvent2(form.name, null, obj.name, form.name, "onClickEdit", "selValue", value);
      return;
   }
   var field = entry == "" ? null : form.elements[prefix + entry + suffix];
   if (field == null || field.type != "text")
      return;
   field.value = value;
   list.remove(list.selectedIndex);
   var values = [];
   for (var i = 0; i < list.options.length; i++)
      values.push(list.options[i].value);
   form.elements[prefix + "hiddenText" + suffix].value = values.join("\n");
}
</script>
</body>
</html>
