<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- declareformalrecord (com.seldevia.webcomponent.library.records.declarerecord.DeclareFormalRecord). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="file_plan_folder_path"/>
<dmf:panel name="formSelectionPanel"></dmf:panel>
<dmf:panel name="noPossibleTemplatePanel"></dmf:panel>
<dmf:panel name="noPossibleTypesPanel"></dmf:panel>
<dmf:panel name="optionspanel"></dmf:panel>
<dmf:panel name="recordOptionPanel"><dmf:radio name="declare_simple_record" group="recordoption" nlsid="MSG_DECLARE_SIMPLE_RECORD" onclick="onSelectRecordOption"/> <dmf:radio name="declare_composite_record" group="recordoption" nlsid="MSG_DECLARE_COMPOSITE_RECORD" onclick="onSelectRecordOption"/></dmf:panel>
<dmf:datadropdownlist name="recordTypeList" onselect="onSelectRecordType"><dmf:dataoptionlist><dmf:option datafield="object_name" labeldatafield="object_label"/></dmf:dataoptionlist></dmf:datadropdownlist>
<dmf:panel name="recordTypePanel"></dmf:panel>
<dmf:label name="required_file_plan_validator" nlsid="MSG_REQUIRED_FILE_PLAN"/>
<dmf:label name="required_record_type_validator" nlsid="MSG_REQUIRED_RECORD_TYPE"/>
<dmf:label name="required_xform_validator" nlsid="MSG_REQUIRED_XFORM"/>
<dmf:checkbox name="subscribe"/>
<dmf:checkbox name="unLinkFromAllFolders"/>
<dmf:datadropdownlist name="xformList"><dmf:dataoptionlist><dmf:option datafield="r_object_id" labeldatafield="object_name"/></dmf:dataoptionlist></dmf:datadropdownlist>
<dmf:link name="onClickShowHideOptions" nlsid="MSG_SHOW_HIDE_OPTIONS" onclick="onClickShowHideOptions"/>
<dmf:button name="selectfileplan" nlsid="MSG_SELECT_FILE_PLAN" onclick="onSelectFilePlan"/>
</dmf:form>
</body>
</html>
