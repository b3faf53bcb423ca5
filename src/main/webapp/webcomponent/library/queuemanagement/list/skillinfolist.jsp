<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- skillinfolist (com.seldevia.webcomponent.library.queuemanagement.list.SkillInfoList). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:breadcrumb name="__BREADCRUMB_CONTROL" onclick="onClickBreadcrumb"/>
<dmf:datagrid name="__DATA_GRID_CONTROL">
<tr><th><dmf:label nlsid="MSG_NAME"/></th></tr>
<dmf:datagridrow><td><dmfx:actionlink name="skillname" action="properties" datafield="skill_name"><dmf:argument name="objectId" datafield="r_object_id"/><dmf:argument name="type" value="dmc_wq_skill_info"/></dmfx:actionlink></td></dmf:datagridrow>
<dmf:nodatarow><td><dmf:label nlsid="MSG_NO_SKILLS"/></td></dmf:nodatarow>
</dmf:datagrid>
</dmf:form>
</body>
</html>
