<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ taglib uri="/WEB-INF/tlds/form.tld" prefix="dmf" %>
<%@ taglib uri="/WEB-INF/tlds/formext.tld" prefix="dmfx" %>
<%-- commitchanges (com.seldevia.webcomponent.library.vdm.commitchanges.CommitChanges). --%>
<html>
<head>
<dmf:webform/>
<title><dmf:label nlsid="MSG_TITLE"/></title>
</head>
<body>
<dmf:form>
<h1><dmf:label nlsid="MSG_TITLE"/></h1>
<dmfx:docbaseobject name="object"/>
<dmf:panel name="appletoptions"></dmf:panel>
<dmfx:docbaseattributevalue name="attr_value_description" object="object" attribute="log_entry"/>
<dmf:radio name="branchrevision"/>
<dmf:label name="branchrevisionnum"/>
<dmf:panel name="branchversion"></dmf:panel>
<dmf:checkbox name="checkindescendents"/>
<dmf:checkbox name="checkinfromfile"/>
<dmf:label name="checkinfromfilelabelerrormessage"/>
<dmf:radio name="donotcheckin"/>
<dmf:panel name="existingobjversion"></dmf:panel>
<dmf:filebrowse name="filebrowse"/>
<dmf:label name="filebrowselabel"/>
<dmf:filebrowse name="filenotfoundfilebrowse"/>
<dmf:datadropdownlist name="formatlist"/>
<dmf:panel name="fulltext"></dmf:panel>
<dmf:panel name="httpoptions"></dmf:panel>
<dmf:checkbox name="keeplocalfile"/>
<dmf:panel name="keeplocalfilepanel"></dmf:panel>
<dmf:radio name="majorversion"/>
<dmf:label name="majorversionnum"/>
<dmf:checkbox name="makecurrent"/>
<dmf:radio name="minorversion"/>
<dmf:label name="minorversionnum"/>
<dmf:panel name="newobjversion"></dmf:panel>
<dmf:radio name="newversion"/>
<dmf:label name="newversionnum"/>
<dmfx:docbaseicon name="obj_icon"/>
<dmf:panel name="optionspanel"></dmf:panel>
<dmf:checkbox name="retainlock"/>
<dmf:radio name="sameversion"/>
<dmf:label name="sameversionnum"/>
<dmf:link name="showhideoptions" nlsid="MSG_SHOWHIDEOPTIONS"/>
<dmf:checkbox name="subscribe"/>
<dmf:label name="unknown_format_info_label"/>
<dmf:panel name="vdmoptions"></dmf:panel>
<dmf:text name="versionlabel"/>
<dmf:label name="versionlabelerrormessage"/>
<dmf:button name="onDiscard" nlsid="MSG_DISCARD" onclick="onDiscard"/>
</dmf:form>
</body>
</html>
