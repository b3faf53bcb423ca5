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
<p><dmf:checkbox name="brokenBindingOption"/></p>
<p><dmf:radio name="vdmClickOptionStructure" group="vdmClickOptionStructure"/></p>
<p><dmf:radio name="vdmClickOptionContent" group="vdmClickOptionContent"/></p>
<p><dmf:radio name="vdmClickOptionPrompt" group="vdmClickOptionPrompt"/></p>
<p><dmf:radio name="vdmCopyPreferenceRoot" group="vdmCopyPreferenceRoot"/></p>
<p><dmf:radio name="vdmCopyPreferenceCopy" group="vdmCopyPreferenceCopy"/></p>
<p><dmf:radio name="vdmCopyPreferenceReference" group="vdmCopyPreferenceReference"/></p>
<p><dmf:radio name="vdmCopyPreferencePrompt" group="vdmCopyPreferencePrompt"/></p>
<p><dmf:radio name="checkoutCheckedoutWarningPreferenceReadOnly" group="checkoutCheckedoutWarningPreferenceReadOnly"/></p>
<p><dmf:radio name="checkoutCheckedoutWarningPreferencePrompt" group="checkoutCheckedoutWarningPreferencePrompt"/></p>
</dmf:form>
</body>
</html>
