package com.seldevia.web.dragdrop;

import java.io.Serializable;

/**
 * Marker interface with no methods; implementations need only be Serializable.
 */
public interface IDragDropData extends Serializable
{
}
