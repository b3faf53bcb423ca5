/*
 * Adds no members; it only narrows IClientRegistryObject to a separate type.
 */
package com.seldevia.web.contentxfer_5_2_5.applet.registry;

public interface IViewedObject extends IClientRegistryObject
{
}
