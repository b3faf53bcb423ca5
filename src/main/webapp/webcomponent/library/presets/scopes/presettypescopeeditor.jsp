<%-- presettypescopeeditor (com.seldevia.webcomponent.library.presets.scopes.PresetTypeScopeEditor): the page of the user, group and role scope editor (the same controls). --%>
<%@ include file="presetusergrouprolescopeeditor.jsp" %>
