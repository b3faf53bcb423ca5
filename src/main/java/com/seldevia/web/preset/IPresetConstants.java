package com.seldevia.web.preset;

/**
 * Common type of the classes of the preset framework (selectors and the
 * config data parser); it declares no values of its own.
 */
public interface IPresetConstants
{
}
