/*
 * Rich text editor (RichTextEditorTag): the text is edited in the frame RTE_<control> (design mode)
 * and kept in the control's hidden field, which the form posts. The tag's script builds the toolbar
 * with RTEControlDefaultImpl (buttons, drop-down menus of fonts, sizes, alignment, colours and
 * clipboard commands) and registers an init handler (g_initializeIFrame: the frame gets the field's
 * text) and a submit handler (g_copyContent: the field gets the frame's text); the client event
 * RteFormInitialize runs the init handlers, the pre-submit client event RteFormSubmit the submit
 * handlers.
 */

var gInitHandlers = [];
var gSubmitHandlers = [];
var iDefaultSwatchForecolor = '#000000';
var iDefaultSwatchBackcolor = '#ffff00';
var g_rteControls = {};

registerClientEventHandler(null, 'RteFormInitialize', function()
{
    for (var i = 0; i < gInitHandlers.length; i++)
        gInitHandlers[i]();
});

registerPreSubmitClientEventHandler(null, 'RteFormSubmit', function()
{
    for (var i = 0; i < gSubmitHandlers.length; i++)
        gSubmitHandlers[i]();
});

/** The document of the editor's frame. */
function getRteDocument(strFrameName)
{
    var frame = document.getElementById(strFrameName);
    if (frame == null)
        return null;
    return frame.contentDocument ? frame.contentDocument : frame.contentWindow.document;
}

/** The frame of the control gets the text of the hidden field, editable unless the control is read-only. */
function g_initializeIFrame(strControlName, bEnabled)
{
    var doc = getRteDocument('RTE_' + strControlName);
    var field = document.getElementById(strControlName) || document.getElementsByName(strControlName)[0];
    if (doc == null || doc.body == null)
    {
        // the frame's page is not loaded yet
        setTimeout(function() { g_initializeIFrame(strControlName, bEnabled); }, 100);
        return;
    }
    doc.body.innerHTML = field != null ? field.value : '';
    doc.designMode = bEnabled ? 'on' : 'off';
}

/** The hidden field gets the frame's text (before the form is posted). */
function g_copyContent(strControlName)
{
    var doc = getRteDocument('RTE_' + strControlName);
    var field = document.getElementById(strControlName) || document.getElementsByName(strControlName)[0];
    if (doc != null && doc.body != null && field != null)
        field.value = doc.body.innerHTML;
}

/** Runs an editing command on the frame's selection. */
function rteCommand(strFrameName, strCommand, value)
{
    var frame = document.getElementById(strFrameName);
    var doc = getRteDocument(strFrameName);
    if (doc == null)
        return;
    if (frame.contentWindow)
        frame.contentWindow.focus();
    if (strCommand == 'createlink' && value == null)
        value = prompt('URL', 'http://');
    else if (strCommand == 'insertimage' && value == null)
        value = prompt('URL', 'http://');
    if ((strCommand == 'createlink' || strCommand == 'insertimage') && !value)
        return;
    doc.execCommand(strCommand, false, value == null ? null : value);
}

/** Closes the open menus of the toolbars. */
function clearToolbar()
{
    for (var name in g_rteControls)
        g_rteControls[name].menus.closeAll();
}

/* ---- actions of the buttons and menu items ---- */

/** A formatting command on the frame; arg is a script giving its value (evaluated on the button). */
function FmtActionObject(strFrameName, strCommand, events, strArg)
{
    this.frameName = strFrameName;
    this.command = strCommand;
    this.arg = strArg;
}

FmtActionObject.prototype.run = function(element)
{
    var value = null;
    if (this.arg)
        value = new Function('return ' + this.arg).call(element);
    rteCommand(this.frameName, this.command, value);
};

/** Opens the drop-down menu of a button. */
function ClientEventObject(strMenuId, strFrameName)
{
    this.menuId = strMenuId;
    this.frameName = strFrameName;
}

ClientEventObject.prototype.run = function(element)
{
    var control = g_rteControls[this.frameName.substring(4)];
    if (control != null)
        control.menus.toggle(this.menuId, element);
};

/** Shows on the toolbar button what a menu item chose (its image or the colour swatch). */
function ToolbarActionObject(strButtonId, strKind)
{
    this.buttonId = strButtonId;
    this.kind = strKind;
}

ToolbarActionObject.prototype.run = function(element)
{
    var button = document.getElementById(this.buttonId);
    if (button != null && this.kind == 'imagetext' && element != null)
    {
        var image = element.getElementsByTagName('img')[0];
        var target = button.getElementsByTagName('img')[0];
        if (image != null && target != null)
            target.src = image.src;
    }
};

function ActionObjectArray()
{
    this.actions = [];
    for (var i = 0; i < arguments.length; i++)
        this.actions.push(arguments[i]);
}

ActionObjectArray.prototype.run = function(element)
{
    for (var i = 0; i < this.actions.length; i++)
        this.actions[i].run(element);
};

/** Spell checking needs a spell checking server; there is none here: the command tells so. */
function SpellCheckObject(strFrameName)
{
    this.frameName = strFrameName;
}

SpellCheckObject.prototype.run = function()
{
    alert('Spell checking is not available.');
};

/** A colour palette menu: a chosen colour runs the colour command and colours the button's swatch. */
function ColorPalette(strFrameName, strCommand, strButtonId)
{
    this.frameName = strFrameName;
    this.command = strCommand;
    this.buttonId = strButtonId;
}

ColorPalette.prototype.generateHTML = function(doc, cell)
{
    var colors = ['#000000', '#808080', '#ffffff', '#ff0000', '#ffff00', '#00ff00', '#00ffff', '#0000ff', '#ff00ff',
        '#800000', '#808000', '#008000', '#008080', '#000080', '#800080'];
    var palette = this;
    for (var i = 0; i < colors.length; i++)
    {
        var swatch = doc.createElement('span');
        swatch.style.display = 'inline-block';
        swatch.style.width = '14px';
        swatch.style.height = '14px';
        swatch.style.margin = '1px';
        swatch.style.cursor = 'pointer';
        swatch.style.backgroundColor = colors[i];
        swatch.title = colors[i];
        swatch.onclick = (function(color)
        {
            return function()
            {
                rteCommand(palette.frameName, palette.command, color);
                var button = doc.getElementById(palette.buttonId);
                if (button != null && button.firstChild != null && button.firstChild.style)
                    button.firstChild.style.backgroundColor = color;
                clearToolbar();
            };
        })(colors[i]);
        cell.appendChild(swatch);
    }
};

/* ---- buttons ---- */

function ToolbarButton(strId, strText, strStyle, action, strImage, strNext)
{
    this.id = strId;
    this.text = strText;
    this.action = action;
    this.image = strImage;
    this.next = strNext;
}

ToolbarButton.prototype.generateHTML = function(doc, baseDir)
{
    var cell = doc.createElement('td');
    cell.id = this.id;
    cell.title = this.text;
    cell.className = 'rte_button';
    cell.style.cursor = 'pointer';
    if (this.image)
    {
        var image = doc.createElement('img');
        image.src = baseDir + '/' + this.image;
        image.alt = this.text;
        cell.appendChild(image);
    }
    else
    {
        cell.appendChild(doc.createTextNode(this.text));
    }
    var button = this;
    cell.onclick = function()
    {
        if (button.action != null)
            button.action.run(cell);
        return false;
    };
    return cell;
};

function ImageButton(strId, strText, strStyle, action, strImage, strNext)
{
    ToolbarButton.call(this, strId, strText, strStyle, action, strImage, strNext);
}
ImageButton.prototype = new ToolbarButton();

function TextButton(strId, strText, strStyle, action, strNext)
{
    ToolbarButton.call(this, strId, strText, strStyle, action, null, strNext);
}
TextButton.prototype = new ToolbarButton();

/** The arrow beside a button that opens its menu. */
function ImageButtonArrow(strId, strText, strStyle, action)
{
    ToolbarButton.call(this, strId + '_arrow', strText, strStyle, action, null, null);
    this.text = '\u25BE';
    this.title = strText;
}
ImageButtonArrow.prototype = new ToolbarButton();

/** A menu item's button: image and text. */
function ImageTextButton(strId, strText, strStyle, action, strImage)
{
    ToolbarButton.call(this, strId, strText, strStyle, action, strImage, null);
}
ImageTextButton.prototype = new ToolbarButton();

ImageTextButton.prototype.generateHTML = function(doc, baseDir)
{
    var cell = ToolbarButton.prototype.generateHTML.call(this, doc, baseDir);
    if (this.image)
        cell.appendChild(doc.createTextNode(' ' + this.text));
    return cell;
};

/* ---- menus ---- */

function MenuItem(strMenuId, content)
{
    this.menuId = strMenuId;
    this.content = content;
}

function Menu(strId, children)
{
    this.id = strId;
    this.children = children;
    this.element = null;
}

function fontEntry(strText, strFont, bSymbol)
{
    this.text = strText;
    this.font = strFont;
    this.symbol = bSymbol;
}

function fontsizeEntry(nParam, strValue, strText)
{
    this.param = nParam;
    this.value = strValue;
    this.text = strText;
}

function ButtonList()
{
    this.buttons = [];
}

/** Writes the toolbar's cells into the toolbar's row (being drawn: its script runs inside it). */
ButtonList.prototype.generateHTML = function(doc)
{
    var row = doc.getElementById(this.rowId);
    if (row == null)
        return;
    for (var i = 0; i < this.buttons.length; i++)
        row.appendChild(this.buttons[i].generateHTML(doc, this.baseDir));
};

function MenuList()
{
    this.menus = [];
}

/** Draws the menus (hidden) at the end of the page. */
MenuList.prototype.generateHTML = function(doc)
{
    for (var i = 0; i < this.menus.length; i++)
    {
        var menu = this.menus[i];
        var table = doc.createElement('table');
        table.className = 'rte_menu';
        table.style.position = 'absolute';
        table.style.display = 'none';
        table.style.zIndex = 1000;
        table.style.backgroundColor = '#ffffff';
        table.border = 1;
        for (var c = 0; c < menu.children.length; c++)
        {
            var row = table.insertRow(-1);
            var content = menu.children[c].content;
            if (content instanceof ColorPalette)
                content.generateHTML(doc, row.insertCell(-1));
            else
                row.appendChild(content.generateHTML(doc, this.baseDir));
        }
        doc.body.appendChild(table);
        menu.element = table;
    }
};

MenuList.prototype.toggle = function(strId, anchor)
{
    for (var i = 0; i < this.menus.length; i++)
    {
        var menu = this.menus[i];
        if (menu.id != strId || menu.element == null)
            continue;
        var show = menu.element.style.display == 'none';
        this.closeAll();
        if (!show)
            return;
        var x = 0, y = anchor.offsetHeight;
        for (var e = anchor; e != null; e = e.offsetParent)
        {
            x += e.offsetLeft;
            y += e.offsetTop;
        }
        menu.element.style.left = x + 'px';
        menu.element.style.top = y + 'px';
        menu.element.style.display = '';
    }
};

MenuList.prototype.closeAll = function()
{
    for (var i = 0; i < this.menus.length; i++)
    {
        if (this.menus[i].element != null)
            this.menus[i].element.style.display = 'none';
    }
};

/* ---- the editor control ---- */

/** RTEControlDefaultImpl(control name, folder of the toolbar images) */
function RTEControlDefaultImpl(strName, strBaseDir)
{
    this.name = strName;
    this.baseDir = strBaseDir;
    this.controlIFrame = { name: 'RTE_' + strName };
    this.actionButtons = new ButtonList();
    this.actionButtons.baseDir = strBaseDir;
    this.actionButtons.rowId = 'toolbar__toolbarTable__' + strName;
    this.menus = new MenuList();
    this.menus.baseDir = strBaseDir;
    this.menuChildren = [];
    g_rteControls[strName] = this;
}

RTEControlDefaultImpl.prototype.addToolbarSpacer = function()
{
    this.actionButtons.buttons.push({ generateHTML: function(doc)
    {
        var cell = doc.createElement('td');
        cell.className = 'rte_spacer';
        cell.innerHTML = '&nbsp;';
        return cell;
    } });
};

RTEControlDefaultImpl.prototype.addActionButton = function(button)
{
    this.actionButtons.buttons.push(button);
};

RTEControlDefaultImpl.prototype.addMenuChild = function(menuItem)
{
    this.menuChildren.push(menuItem);
};

/** The menu gets the children added since the last menu. */
RTEControlDefaultImpl.prototype.addMenu = function(menu)
{
    menu.children = this.menuChildren;
    this.menus.menus.push(menu);
    this.menuChildren = [];
};

RTEControlDefaultImpl.prototype.buildFontMenu = function(fonts)
{
    var frameName = this.controlIFrame.name;
    for (var i = 0; i < fonts.length; i++)
    {
        this.addMenuChild(new MenuItem('fontname' + frameName,
            new TextButton('font' + i + frameName, fonts[i].text, '', new ActionObjectArray(
                new FmtActionObject(frameName, 'fontname', '', "'" + fonts[i].font.replace(/'/g, "\\'") + "'"),
                { run: clearToolbar }), null)));
    }
};

RTEControlDefaultImpl.prototype.buildFontsizeMenu = function(sizes)
{
    var frameName = this.controlIFrame.name;
    for (var i = 0; i < sizes.length; i++)
    {
        this.addMenuChild(new MenuItem('fontsize' + frameName,
            new TextButton('size' + i + frameName, String(sizes[i].text), '', new ActionObjectArray(
                new FmtActionObject(frameName, 'fontsize', '', String(sizes[i].param)), { run: clearToolbar }), null)));
    }
};
