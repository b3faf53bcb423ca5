/*
 * The progress of a content transfer service on the pages of the applet containers (export, import,
 * check-in, check-out, cancel check-out, import rendition, user import). While the service runs, the
 * page's serviceprogressfeedback tag (ServiceProgressFeedbackTag) writes setMessage('<step>: <n> %')
 * and setProgress(<n>) into the page: they show the step and a bar filled to n percent, where the
 * tag stands (the first call puts them there).
 */

var g_serviceProgressFeedback = null;

/** The message and bar, made where the current script stands (else at the end of the page). */
function getServiceProgressFeedback()
{
    if (g_serviceProgressFeedback != null)
        return g_serviceProgressFeedback;
    var panel = document.createElement("div");
    panel.id = "serviceProgressFeedback";
    var message = document.createElement("div");
    var bar = document.createElement("div");
    bar.style.border = "1px solid black";
    bar.style.width = "200px";
    bar.style.height = "12px";
    bar.style.overflow = "hidden";
    var filled = document.createElement("div");
    filled.style.height = "100%";
    filled.style.width = "0%";
    filled.style.background = "#5C5E6D";
    bar.appendChild(filled);
    panel.appendChild(message);
    panel.appendChild(bar);
    var script = document.currentScript;
    if (script != null && script.parentNode != null)
        script.parentNode.insertBefore(panel, script);
    else
        document.body.appendChild(panel);
    g_serviceProgressFeedback = { panel: panel, message: message, filled: filled };
    return g_serviceProgressFeedback;
}

function setMessage(strMessage)
{
    var message = getServiceProgressFeedback().message;
    message.innerHTML = "";
    message.appendChild(document.createTextNode(strMessage));
}

function setProgress(nPercent)
{
    getServiceProgressFeedback().filled.style.width = Math.max(0, Math.min(100, nPercent)) + "%";
}
