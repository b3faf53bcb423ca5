/*
 * Inspection mode of the test recorder (WebformTag writes this script into each page while
 * inspection mode is on): a click on a control of the page shows its name and test id instead of
 * running it, so that a tester can pick the control a test step names.
 */

getTopLevelWnd().inspector = true;

function inspectElement(evt)
{
    var e = evt ? evt : window.event;
    if (!getTopLevelWnd().inspector)
        return true;
    var target = e.target ? e.target : e.srcElement;
    var name = target.getAttribute('name') || target.id || target.tagName;
    var testId = target.getAttribute('testid');
    alert(name + (testId ? ' (' + testId + ')' : ''));
    if (e.preventDefault)
        e.preventDefault();
    if (e.stopPropagation)
        e.stopPropagation();
    return false;
}

if (document.addEventListener)
    document.addEventListener('click', inspectElement, true);
