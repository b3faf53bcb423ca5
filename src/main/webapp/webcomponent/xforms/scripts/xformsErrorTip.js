/*
 * The message of a refused XForms field, shown beside its alert icon (XFormsControlTag.renderAlertIcon:
 * the icon <elementId>___E_ICON calls XFormsErrorTip.show('<elementId>') when the mouse is on it and
 * XFormsErrorTip.hide() when it leaves; the message is the hidden <elementId>___E). XFormsValidator
 * shows it when a typed value is refused.
 */

var XFormsErrorTip = {
    TIP_ID: "xformsErrorTip",

    show: function(elementId)
    {
        var message = document.getElementById(elementId + "___E");
        if (message == null)
            return;
        var tip = document.getElementById(XFormsErrorTip.TIP_ID);
        if (tip == null)
        {
            tip = document.createElement("div");
            tip.id = XFormsErrorTip.TIP_ID;
            tip.className = "validatorMessageStyle";
            tip.style.position = "absolute";
            tip.style.zIndex = "101";
            tip.style.background = "#FFFFE1";
            tip.style.border = "1px solid #DD7870";
            tip.style.padding = "2px 6px";
            document.body.appendChild(tip);
        }
        tip.innerHTML = message.innerHTML;
        var anchor = document.getElementById(elementId + "___E_ICON");
        if (anchor != null && anchor.getBoundingClientRect)
        {
            var rect = anchor.getBoundingClientRect();
            tip.style.left = (rect.right + (window.pageXOffset || 0) + 4) + "px";
            tip.style.top = (rect.top + (window.pageYOffset || 0)) + "px";
        }
        tip.style.display = "block";
    },

    hide: function()
    {
        var tip = document.getElementById(XFormsErrorTip.TIP_ID);
        if (tip != null)
            tip.style.display = "none";
    }
};
