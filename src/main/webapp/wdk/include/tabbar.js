/*
 * Tab bars with chevrons (TabbarTag): the tabs sit in a container box inside a clipping box; when
 * they do not fit, the chevrons scroll them by one tab. The first tab shown is kept in the hidden
 * state field that the form posts (Tabbar.getFirstVisibleTab on the server).
 */

/** A chevron image: its id and the images (and alt texts) of its disabled and enabled states. */
function Chevron(strId, strDisabledSrc, strEnabledSrc, strDisabledAlt, strEnabledAlt)
{
    this.id = strId;
    this.disabledSrc = strDisabledSrc;
    this.enabledSrc = strEnabledSrc;
    this.disabledAlt = strDisabledAlt;
    this.enabledAlt = strEnabledAlt;
}

Chevron.prototype.setEnabled = function(bEnabled, bShown)
{
    var image = document.getElementById(this.id);
    if (image == null)
        return;
    image.src = bEnabled ? this.enabledSrc : this.disabledSrc;
    image.title = bEnabled ? this.enabledAlt : this.disabledAlt;
    image.style.display = bShown ? '' : 'none';
    if (image.parentNode != null && image.parentNode.tagName == 'A')
        image.parentNode.style.display = bShown ? '' : 'none';
};

function Chevrons(forward, backward)
{
    this.forward = forward;
    this.backward = backward;
}

/** Tabbar(form, hidden state field id, chevrons, clipping box id, tab container id, tab ids) */
function Tabbar(strFormName, strHiddenStateId, chevrons, strClippingBoxId, strContainerId, tabIds)
{
    this.formName = strFormName;
    this.hiddenStateId = strHiddenStateId;
    this.chevrons = chevrons;
    this.clippingBoxId = strClippingBoxId;
    this.containerId = strContainerId;
    this.tabIds = tabIds;
    this.first = 0;
}

Tabbar.prototype.getTab = function(i)
{
    return document.getElementById(this.tabIds[i]);
};

/** Shows the tabs from the given one (tab id, or the element name the server keeps) on. */
Tabbar.prototype.scrollToTab = function(strTab)
{
    for (var i = 0; i < this.tabIds.length; i++)
    {
        var id = this.tabIds[i];
        if (id == strTab || id.substring(id.length - strTab.length) == strTab)
        {
            this.showFrom(i);
            return;
        }
    }
    this.showFrom(0);
};

Tabbar.prototype.showFrom = function(nFirst)
{
    this.first = Math.max(0, Math.min(nFirst, this.tabIds.length - 1));
    for (var i = 0; i < this.tabIds.length; i++)
    {
        var tab = this.getTab(i);
        if (tab != null)
            tab.style.display = i < this.first ? 'none' : '';
    }
    var state = document.getElementById(this.hiddenStateId);
    if (state != null && this.tabIds.length > 0)
        state.value = this.tabIds[this.first];
    this.setChevronState();
};

Tabbar.prototype.scrollForward = function()
{
    if (this.isClipped())
        this.showFrom(this.first + 1);
};

Tabbar.prototype.scrollBackward = function()
{
    if (this.first > 0)
        this.showFrom(this.first - 1);
};

/** Whether the last tab reaches past the clipping box. */
Tabbar.prototype.isClipped = function()
{
    var box = document.getElementById(this.clippingBoxId);
    var last = this.getTab(this.tabIds.length - 1);
    if (box == null || last == null)
        return false;
    return last.offsetLeft + last.offsetWidth > box.scrollLeft + box.offsetWidth;
};

/** The chevrons show when the tabs do not fit; each is enabled when it can scroll. */
Tabbar.prototype.setChevronState = function()
{
    var clipped = this.isClipped();
    var shown = clipped || this.first > 0;
    if (this.chevrons != null)
    {
        this.chevrons.forward.setEnabled(clipped, shown);
        this.chevrons.backward.setEnabled(this.first > 0, shown);
    }
};
