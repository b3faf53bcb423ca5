/*
 * Marker subtype of IClientRegistryObject that declares nothing of its own.
 */
package com.seldevia.web.contentxfer.applet.registry;

public abstract interface IViewedObject
      extends IClientRegistryObject
{
}
