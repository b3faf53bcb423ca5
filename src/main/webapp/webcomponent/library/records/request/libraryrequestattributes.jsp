<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- libraryrequestattributes (com.seldevia.webcomponent.library.records.request.LibraryRequestAttributes). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="obj"/>
<dmf:checkbox name="SEND_ALL_ATONCE_CHECKBOX"/>
<dmf:panel name="addressPanel"></dmf:panel>
<dmf:datagrid name="allPropertiesGrid">
<dmf:datagridrow>
</dmf:datagridrow>
<dmf:nodatarow></dmf:nodatarow>
</dmf:datagrid>
<dmfx:docbaseattributelist name="attrlist" object="obj"/>
<dmf:link name="edit_shipping_location_link" nlsid="MSG_EDIT_SHIPPING_LOCATION_LINK"/>
<dmf:checkbox name="for_me_checkbox_name"/>
<dmf:panel name="moreAttributesPanel"></dmf:panel>
<dmf:button name="newcontactbutton" nlsid="MSG_NEWCONTACTBUTTON"/>
<dmf:text name="object_name"/>
<dmf:panel name="phoneNumberPanel"></dmf:panel>
<dmf:text name="phone_number"/>
<dmf:radio name="pickupAtLocation"/>
<dmf:textarea name="request_note"/>
<dmf:dateinput name="requested_date"/>
<dmf:label name="requestor"/>
<dmf:radio name="shipToContactDirectly"/>
<dmf:radio name="shipToLocation"/>
<dmf:label name="shipping_location"/>
<dmf:label name="shipping_location_error"/>
<dmf:checkbox name="show_all"/>
<dmf:radio name="viaDocumentumInboxRadio"/>
<dmf:radio name="viaEmailRadio"/>
<dmf:radio name="viaPhoneRadio"/>
<dmf:button name="onSelectShippingLocation" nlsid="MSG_SELECT_SHIPPING_LOCATION" onclick="onSelectShippingLocation"/>
<dmf:checkbox name="onShowAllClicked" nlsid="MSG_SHOW_ALL_CLICKED" onclick="onShowAllClicked"/>
<dmf:link name="onShowHideMoreClicked" nlsid="MSG_SHOW_HIDE_MORE_CLICKED" onclick="onShowHideMoreClicked"/>
</dmf:form>
</body>
</html>
