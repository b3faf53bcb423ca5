/*
 * Progress bars (ProgressBarTag, ProgressBarUpdaterTag): while a job runs, the updater writes
 * wdk.control.ProgressBar.setValue / setLabel calls into the page as the job goes on. A bar is the
 * DIV with the control's id; inside it the DIV named "progress" has the filled width and the DIV
 * named "percent" the text.
 */

if (typeof wdk == 'undefined')
    var wdk = {};
if (typeof wdk.control == 'undefined')
    wdk.control = {};

wdk.control.ProgressBar = {
    /** setValue(bar id, percent, id of the bar's label or undefined) */
    setValue: function(strId, nPercent, strLabelId)
    {
        var bar = document.getElementById(strId);
        if (bar == null)
            return;
        var parts = bar.getElementsByTagName('div');
        for (var i = 0; i < parts.length; i++)
        {
            var name = parts[i].getAttribute('name');
            if (name == 'progress')
                parts[i].style.width = nPercent + '%';
            else if (name == 'percent')
                parts[i].innerHTML = nPercent + '%';
        }
        if (strLabelId)
            wdk.control.ProgressBar.setLabel(strLabelId, nPercent + '%');
    },

    /** setLabel(label id, text) */
    setLabel: function(strLabelId, strText)
    {
        var label = document.getElementById(strLabelId);
        if (label != null)
            label.innerHTML = '';
        if (label != null)
            label.appendChild(document.createTextNode(strText));
    }
};
