<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component contentxfer_importcontainer (com.seldevia.webcomponent.library.importcontent.ImportContainer), pages
     fileselection and accessibleFileselection: the files to import, chosen with the file selector applet (its choice
     comes with the next request) or added to the list; Next shows the import component of each file. --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<p><dmf:fileselector name="__FILE_SELECTOR_APPLET_CONTROL"/></p>
<p><dmf:listbox name="filelist"/></p>
<p><dmf:button name="addtolist" nlsid="MSG_ADD_TO_LIST" onclick="onAddToList"/> <dmf:button name="removefromlist" nlsid="MSG_REMOVE_FROM_LIST" onclick="onRemoveFromList"/></p>
<p><dmf:button name="next" nlsid="MSG_NEXT" onclick="onNext"/>
<dmf:button name="cancel" nlsid="MSG_CANCEL" onclick="onCancel"/></p>
</dmf:form>
</body>
</html>
