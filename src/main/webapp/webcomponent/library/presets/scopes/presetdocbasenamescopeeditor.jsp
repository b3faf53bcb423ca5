<%-- presetdocbasenamescopeeditor (com.seldevia.webcomponent.library.presets.scopes.PresetDocbaseNameScopeEditor): the page of the user, group and role scope editor (the same controls). --%>
<%@ include file="presetusergrouprolescopeeditor.jsp" %>
