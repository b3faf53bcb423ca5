/*
 * Colour picker (ColorPickerTag): popupColorPicker shows a palette below the picker's image; the
 * chosen colour goes into the control's hidden field (read back by ColorPicker) and colours the
 * preview swatch.
 */

var g_colorPalette = ['#000000', '#808080', '#c0c0c0', '#ffffff', '#800000', '#ff0000', '#808000', '#ffff00',
    '#008000', '#00ff00', '#008080', '#00ffff', '#000080', '#0000ff', '#800080', '#ff00ff'];

/** popupColorPicker(form, hidden field, picker image name, swatch id, rows) */
function popupColorPicker(strFormName, strHiddenName, strImageName, strSwatchId, nRows)
{
    var existing = document.getElementById(strSwatchId + '_palette');
    if (existing != null)
    {
        existing.parentNode.removeChild(existing);
        return;
    }
    var rows = parseInt(nRows, 10) > 0 ? parseInt(nRows, 10) : 2;
    var perRow = Math.ceil(g_colorPalette.length / rows);
    var image = document.getElementsByName(strImageName)[0];
    var palette = document.createElement('table');
    palette.id = strSwatchId + '_palette';
    palette.style.position = 'absolute';
    palette.style.zIndex = 1000;
    palette.style.backgroundColor = '#ffffff';
    palette.border = 1;
    var row = null;
    for (var i = 0; i < g_colorPalette.length; i++)
    {
        if (i % perRow == 0)
            row = palette.insertRow(-1);
        var cell = row.insertCell(-1);
        cell.style.backgroundColor = g_colorPalette[i];
        cell.style.width = '16px';
        cell.style.height = '16px';
        cell.style.cursor = 'pointer';
        cell.title = g_colorPalette[i];
        cell.onclick = chooseColorHandler(strFormName, strHiddenName, strSwatchId, g_colorPalette[i], palette);
    }
    if (image != null && image.parentNode != null)
        image.parentNode.appendChild(palette);
    else
        document.body.appendChild(palette);
}

function chooseColorHandler(strFormName, strHiddenName, strSwatchId, strColor, palette)
{
    return function()
    {
        var form = document.forms[strFormName];
        var hidden = form != null ? form.elements[strHiddenName] : null;
        if (hidden != null)
            hidden.value = strColor;
        var swatch = document.getElementById(strSwatchId);
        if (swatch != null)
            swatch.style.backgroundColor = strColor;
        palette.parentNode.removeChild(palette);
    };
}
