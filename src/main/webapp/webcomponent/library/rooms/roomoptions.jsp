<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- roomoptions (com.seldevia.webcomponent.library.rooms.RoomOptions). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:label name="ContributorExtPermitLabel"/>
<dmf:label name="ContributorPermitLabel"/>
<dmf:label name="OwnerExtPermitLabel"/>
<dmf:label name="OwnerPermitLabel"/>
<dmf:radio name="anyUngovern"/>
<dmfx:roombanner name="banner"/>
<dmf:filebrowse name="bannerUpload"/>
<dmf:panel name="contribButtonbar"></dmf:panel>
<dmf:label name="folderSecurity"/>
<dmf:label name="invalidbannerfile"/>
<dmf:panel name="ownerButtonbar"></dmf:panel>
<dmf:radio name="ownersUngovern"/>
<dmf:datagrid name="permitTable">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmf:checkbox name="useBanner"/>
<dmf:button name="onEditGroupDefault" nlsid="MSG_EDIT_GROUP_DEFAULT" onclick="onEditGroupDefault"/>
</dmf:form>
</body>
</html>
