<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component taskspacepreferences (com.seldevia.webcomponent.environment.preferences.general.TaskSpacePreferences), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:checkbox name="chkboxAutoTask"/></p>
<p><dmf:hidden name="selectedAppName"/></p>
<p><dmf:checkbox name="chkpromptremovecomp"/></p>
<p><dmf:checkbox name="chkpromptremoveprocess"/></p>
<p><dmf:checkbox name="chkpromptremovetab"/></p>
<p><dmf:checkbox name="chkpromptremoverole"/></p>
<p><dmf:checkbox name="chkpromptremovedashboard"/></p>
<p><dmf:radio name="document_preview_popup_inline" group="document_preview_popup_inline"/></p>
<p><dmf:radio name="document_preview_popup_radio" group="document_preview_popup_radio"/></p>
<p><dmf:radio name="inline_expand_radio" group="inline_expand_radio"/></p>
<p><dmf:text name="inline_width_textfield"/></p>
<p><dmf:radio name="inline_collapse_radio" group="inline_collapse_radio"/></p>
<p><dmf:text name="popup_width_textfield"/></p>
<p><dmf:text name="popup_height_textfield"/></p>
<p><dmf:dropdownlist name="popup_position_selection"/></p>
<p><dmf:text name="popup_x_pos_textfield"/></p>
<p><dmf:text name="popup_y_pos_textfield"/></p>
<p><dmf:radio name="window_management_reuse_radio" group="window_management_reuse_radio"/></p>
<p><dmf:radio name="window_management_new_window_radio" group="window_management_new_window_radio"/></p>
<p><dmf:radio name="content_version_minor" group="content_version_minor"/></p>
<p><dmf:radio name="content_version_major" group="content_version_major"/></p>
<p><dmf:checkbox name="merge_document_confirmation"/></p>
<p><dmf:checkbox name="merge_document_launch_openitem"/></p>
<p><dmf:text name="merge_document_target_folder"/></p>
<p><dmf:text name="merge_document_object_name"/></p>
<p><dmf:text name="merge_document_object_type"/></p>
<p><dmf:text name="merge_document_description"/></p>
<p><dmf:checkbox name="merge_document_copy_metadata"/></p>
<p><dmf:checkbox name="merge_document_keep_original_files"/></p>
<p><dmf:checkbox name="page_extrat_confirmation"/></p>
<p><dmf:checkbox name="page_extract_data_launch_openitem"/></p>
<p><dmf:checkbox name="page_extract_data_delete_pages"/></p>
<p><dmf:radio name="page_extract_data_same_version" group="page_extract_data_same_version"/></p>
<p><dmf:radio name="page_extract_data_new_version" group="page_extract_data_new_version"/></p>
<p><dmf:radio name="page_extract_data_copy_metadata" group="page_extract_data_copy_metadata"/></p>
<p><dmf:radio name="page_extract_data_no_metadata" group="page_extract_data_no_metadata"/></p>
<p><dmf:text name="page_extract_data_comments"/></p>
<p><dmf:checkbox name="page_insert_confirmation"/></p>
<p><dmf:radio name="page_insert_data_same_version" group="page_insert_data_same_version"/></p>
<p><dmf:radio name="page_insert_data_new_version" group="page_insert_data_new_version"/></p>
<p><dmf:radio name="page_insert_data_insert_before" group="page_insert_data_insert_before"/></p>
<p><dmf:radio name="page_insert_data_insert_afer" group="page_insert_data_insert_afer"/></p>
<p><dmf:text name="page_insert_data_comments"/></p>
<p><dmf:checkbox name="page_delete_confirmation"/></p>
<p><dmf:radio name="page_delete_data_same_version" group="page_delete_data_same_version"/></p>
<p><dmf:radio name="page_delete_data_new_version" group="page_delete_data_new_version"/></p>
<p><dmf:text name="page_delete_data_commentts"/></p>
<p><dmf:checkbox name="page_reorder_confirmation"/></p>
<p><dmf:radio name="page_reorder_data_same_version" group="page_reorder_data_same_version"/></p>
<p><dmf:radio name="page_reorder_data_new_version" group="page_reorder_data_new_version"/></p>
<p><dmf:text name="page_reorder_data_commentts"/></p>
<p><dmf:datagrid name="componentDatagrid" paged="true">
  <tr><th><dmf:label nlsid="MSG_NAME"/></th><th><dmf:label nlsid="MSG_OBJECT_ID"/></th></tr>
  <dmf:datagridrow><dmf:datagridrowtd><dmf:label datafield="object_name"/></dmf:datagridrowtd><dmf:datagridrowtd><dmf:label datafield="r_object_id"/></dmf:datagridrowtd></dmf:datagridrow>
  <tr><td colspan="2"><dmf:datapaging name="pager"/></td></tr>
</dmf:datagrid></p>
<p><dmf:checkbox name="chkpromptremoveaction"/></p>
<p><dmf:button name="btn_onClickRemove" nlsid="MSG_CLICK_REMOVE" onclick="onClickRemove"/></p>
</dmf:form>
</body>
</html>
