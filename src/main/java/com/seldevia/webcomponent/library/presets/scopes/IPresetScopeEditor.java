package com.seldevia.webcomponent.library.presets.scopes;

import java.util.List;

/**
 * Implemented by a scope editor component. The returned list should be empty rather than null when
 * there is nothing selected.
 */
public interface IPresetScopeEditor
{
    //-------------------------------------------------------------------------
    // P U B L I C  M E T H O D S
    //-------------------------------------------------------------------------

    /*
     * Return the preset instance scope definition(s) in the editors scope,
     * based on the current selection.  Return an empty list if no current
     * selection.
     */
    List<IPresetScopeProvider.PresetScope> getPresetScopes();
}
