<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- makelibraryrequest (com.seldevia.webcomponent.library.records.request.MakeLibraryRequest). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmf:checkbox name="SEND_ALL_ATONCE_CHECKBOX"/>
<dmf:panel name="addressPanel"></dmf:panel>
<dmf:link name="edit_contact" nlsid="MSG_EDIT_CONTACT"/>
<dmf:link name="edit_shipping_location" nlsid="MSG_EDIT_SHIPPING_LOCATION"/>
<dmf:checkbox name="for_me_checkbox_name"/>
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
<dmf:radio name="viaDocumentumInboxRadio"/>
<dmf:radio name="viaEmailRadio"/>
<dmf:radio name="viaPhoneRadio"/>
<dmf:button name="onClickEditContact" nlsid="MSG_EDIT_CONTACT" onclick="onClickEditContact"/>
<dmf:button name="onSelectShippingLocation" nlsid="MSG_SELECT_SHIPPING_LOCATION" onclick="onSelectShippingLocation"/>
</dmf:form>
</body>
</html>
