/*
 * Inline events of an XForms page (XFormsTag includes this script).
 *
 * xformsPostInlineServerEvent(source, form, control, handler, method) is the call the XForms tags
 * write for an event that is answered in place (an input's xforms-value-changed action,
 * XFormsInputControlTag; inline triggers, XFormsTriggerControlTag; ...): the form is posted in the
 * background with the event (as postServerEvent2 fills it, and __dmfInlineRequest=true). The
 * answer holds the controls the server drew again (XFormsTag.renderStart for an inline request):
 * each control is the delimiter between controls, the control's name (the id of its element in
 * the page), the delimiter after the name, and its markup; after them the form's status panel the
 * same way (without markup when the form has no status). The delimiters are the XForms
 * configuration's processorFactory attributes ctrl-ctrl-delimiter and id-ctrl-delimiter
 * (webcomponent/config/xforms/xformsconfig.xml), as CONTROLS_DELIMITER and ID_DELIMITER here. Each
 * control's element is replaced by its new markup and the markup's scripts run (an element without
 * new markup is emptied).
 *
 * While the answer is awaited, the form's wait panel (id-wait-background) shows after a moment;
 * hideProgress() hides it (a click on it with Ctrl held does too).
 */

var XFormsInlineRender = {
    CONTROLS_DELIMITER: "<!--xforms:control-->",
    ID_DELIMITER: "<!--xforms:id-->",
    WAIT_DELAY: 500,
    m_waitTimer: null,

    /** Replaces the controls of an inline answer in the page; the number of controls replaced. */
    render: function(answer)
    {
        var replaced = 0;
        var parts = answer.split(XFormsInlineRender.CONTROLS_DELIMITER);
        for (var i = 1; i < parts.length - 1; i++)
        {
            var at = parts[i].indexOf(XFormsInlineRender.ID_DELIMITER);
            if (at == -1)
                continue;
            var element = document.getElementById(parts[i].substring(0, at));
            if (element == null)
                continue;
            XFormsInlineRender.replace(element, parts[i].substring(at + XFormsInlineRender.ID_DELIMITER.length));
            replaced++;
        }
        return replaced;
    },

    /** Puts the markup in place of the element and runs its scripts (no markup: the element is emptied). */
    replace: function(element, markup)
    {
        if (markup.replace(/\s+/g, "").length == 0)
        {
            element.innerHTML = "";
            return;
        }
        var holder = document.createElement("div");
        holder.innerHTML = markup;
        var scripts = [];
        var found = holder.getElementsByTagName("script");
        for (var i = 0; i < found.length; i++)
            scripts.push(found[i].text);
        var parent = element.parentNode;
        while (holder.firstChild)
            parent.insertBefore(holder.firstChild, element);
        parent.removeChild(element);
        for (var j = 0; j < scripts.length; j++)
            (0, eval)(scripts[j]);
    }
};

function xformsPostInlineServerEvent(source, strFormId, strSrcCtrl, strHandlerCtrl, strHandlerMethod)
{
    var serverEvent = getServerEvent([strFormId, null, strSrcCtrl, strHandlerCtrl, strHandlerMethod]);
    if (serverEvent == null)
        return false;
    var form = serverEvent.form;
    var fields = serverEvent.fields;
    fields.__dmfInlineRequest = "true";
    var body = [];
    for (var e = 0; e < form.elements.length; e++)
    {
        var field = form.elements[e];
        if (field.name && fields[field.name] == null && !field.disabled
                && ((field.type != "checkbox" && field.type != "radio") || field.checked))
            body.push(encodeURIComponent(field.name) + "=" + encodeURIComponent(field.value));
    }
    for (var name in fields)
        body.push(name + "=" + encodeURIComponent(fields[name]));

    XFormsInlineRender.m_waitTimer = setTimeout(showProgress, XFormsInlineRender.WAIT_DELAY);
    var request = new XMLHttpRequest();
    request.open("POST", form.action, true);
    request.setRequestHeader("Content-Type", "application/x-www-form-urlencoded");
    request.onreadystatechange = function()
    {
        if (request.readyState != 4)
            return;
        hideProgress();
        if (request.status == 200)
            XFormsInlineRender.render(request.responseText);
    };
    request.send(body.join("&"));
    return false;
}

/** Shows the form's wait panel in the middle of the window. */
function showProgress()
{
    var wait = document.getElementById("id-wait-background");
    if (wait == null)
        return;
    wait.style.left = Math.max(0, ((window.innerWidth || 0) - 140) / 2 + (window.pageXOffset || 0)) + "px";
    wait.style.top = Math.max(0, ((window.innerHeight || 0) - 80) / 2 + (window.pageYOffset || 0)) + "px";
    wait.style.display = "block";
}

function hideProgress()
{
    if (XFormsInlineRender.m_waitTimer != null)
        clearTimeout(XFormsInlineRender.m_waitTimer);
    XFormsInlineRender.m_waitTimer = null;
    var wait = document.getElementById("id-wait-background");
    if (wait != null)
        wait.style.display = "none";
}
