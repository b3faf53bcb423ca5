/*
 * Printing of an XForms form (XFormsTag includes this script). A print trigger (runtime event
 * onClickPrint, XFormsTriggerControlTag) calls printXforms(button, contentId, topdocking): contentId
 * is the id of the form's full group ("false") or docking group ("true"), whose content is printed
 * in a window of its own with the page's style sheets.
 */

function printXforms(source, contentId, topdocking)
{
    var content = document.getElementById(contentId);
    if (content == null)
        return false;
    var styles = "";
    var links = document.getElementsByTagName("link");
    for (var i = 0; i < links.length; i++)
    {
        if (links[i].rel == "stylesheet")
            styles += "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + links[i].href + "\">";
    }
    var wnd = window.open("", "_blank");
    if (wnd == null)
        return false;
    wnd.document.open();
    wnd.document.write("<html><head><title>" + document.title + "</title>" + styles + "</head><body>"
        + content.outerHTML + "</body></html>");
    wnd.document.close();
    wnd.focus();
    wnd.print();
    wnd.close();
    return false;
}
