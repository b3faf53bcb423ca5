/*
 * Starter of the resident UCF invoker (ResidentUcfInvoker writes this script into its page when
 * resident UCF is on). The UCF client runtime is a Java applet: a browser without Java cannot keep
 * it resident, so the page tells its component to switch resident UCF off
 * (ResidentUcfInvoker.onUnloadResidentInvoker) and the content transfer screens start UCF themselves.
 */
function startResidentUcfInvoker()
{
    if (navigator.javaEnabled && navigator.javaEnabled())
        return;
    for (var f = 0; f < document.forms.length; f++)
    {
        var form = document.forms[f];
        var formClass = form.elements['__dmfFormclass'];
        if (formClass != null && formClass.value == 'com.seldevia.web.contentxfer.ucf.ResidentUcfInvoker')
        {
            postServerEvent2(form.name, null, null, form.name, 'onUnloadResidentInvoker');
            return;
        }
    }
}

if (window.addEventListener)
    window.addEventListener('load', startResidentUcfInvoker, false);
