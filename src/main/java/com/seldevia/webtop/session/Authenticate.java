/*
 * Inherits all session authentication behaviour unchanged and adds no members.
 */
package com.seldevia.webtop.session;

public class Authenticate extends com.seldevia.web.formext.session.Authenticate
{
}
