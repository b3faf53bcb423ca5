<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%--
  Starting document of the rich text editor's frame (RichTextEditorTag: iframe RTE_<control>): an
  empty document whose body the editor's script makes editable and fills with the control's value.
--%><html><head><title></title></head><body></body></html>
