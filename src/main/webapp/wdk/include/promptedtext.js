/*
 * Prompted text boxes (PromptedTextTag): bindPromptedText shows the prompt in the empty text box and
 * takes it away while the user types. A posted value equal to the prompt is read as empty on the
 * server (PromptedText.updateStateFromRequest). The tag's Clear function puts the prompt back and
 * posts only when the value differs from the box's iniValue, the value the page came with.
 */

/** bindPromptedText(form, text box id, Enter button id, Clear button id, prompt) */
function bindPromptedText(strFormName, strTextId, strEnterId, strClearId, strPrompt)
{
    var text = document.getElementById(strTextId);
    if (text == null)
        return;
    if (strPrompt && text.value == '')
        text.value = strPrompt;
    text.iniValue = text.value;
    if (!strPrompt)
        return;
    text.onfocus = function()
    {
        if (text.value == strPrompt)
            text.value = '';
    };
    text.onblur = function()
    {
        if (text.value == '')
            text.value = strPrompt;
    };
}
