<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%-- Component vdmpreferences (com.seldevia.webcomponent.environment.preferences.vdm.VdmPreferences), page "start". --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<table>
<tr><td><dmf:label nlsid="MSG_BROKEN_BINDINGS"/></td><td><dmf:checkbox name="brokenBindingOption"/></td></tr>
<tr><td><dmf:label nlsid="MSG_VDM_CLICK"/></td><td><dmf:radio name="vdmClickOptionStructure" group="vdmClickOption" nlsid="MSG_VDM_CLICK_STRUCTURE"/> <dmf:radio name="vdmClickOptionContent" group="vdmClickOption" nlsid="MSG_VDM_CLICK_CONTENT"/> <dmf:radio name="vdmClickOptionPrompt" group="vdmClickOption" nlsid="MSG_PROMPT"/></td></tr>
<tr><td><dmf:label nlsid="MSG_VDM_COPY"/></td><td><dmf:radio name="vdmCopyPreferenceRoot" group="vdmCopyPreference" nlsid="MSG_VDM_COPY_ROOT"/> <dmf:radio name="vdmCopyPreferenceCopy" group="vdmCopyPreference" nlsid="MSG_VDM_COPY_COPY"/> <dmf:radio name="vdmCopyPreferenceReference" group="vdmCopyPreference" nlsid="MSG_VDM_COPY_REFERENCE"/> <dmf:radio name="vdmCopyPreferencePrompt" group="vdmCopyPreference" nlsid="MSG_PROMPT"/></td></tr>
<tr><td><dmf:label nlsid="MSG_CHECKOUT_WARNING"/></td><td><dmf:radio name="checkoutCheckedoutWarningPreferenceReadOnly" group="checkoutCheckedoutWarningPreference" nlsid="MSG_CHECKOUT_WARNING_READ_ONLY"/> <dmf:radio name="checkoutCheckedoutWarningPreferencePrompt" group="checkoutCheckedoutWarningPreference" nlsid="MSG_PROMPT"/></td></tr>
</table>
</dmf:form>
</body>
</html>
