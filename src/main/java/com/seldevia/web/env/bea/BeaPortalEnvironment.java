/*
 * Portal environment that keeps all the inherited JSR 168 behaviour unchanged.
 */
package com.seldevia.web.env.bea;

import com.seldevia.web.env.jsr168.Jsr168Environment;

public class BeaPortalEnvironment
  extends Jsr168Environment
{

  public BeaPortalEnvironment()
  {
  }
}
