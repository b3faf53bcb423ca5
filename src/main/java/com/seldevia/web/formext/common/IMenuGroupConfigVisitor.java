package com.seldevia.web.formext.common;

import com.seldevia.web.formext.config.IConfigElement;

/**
 * This interface is for visitors which visit configuration nodes of a menu group.
 */
public interface IMenuGroupConfigVisitor 
{
	/**
	 * Calls are expected in nesting order: the group begin, then menus, items and separators, with
	 * each begin matched by an end.
	 */
	public void visitMenuGroupBegin( IConfigElement elemMenuGroup );
	
	public void visitMenuBegin( IConfigElement elemMenu );
	public void visitMenuEnd( IConfigElement elemMenu );

	public void visitActionMenuItem( IConfigElement elemMenuItem );

	public void visitMenuItem( IConfigElement elemMenuItem );
	
	public void visitMenuSeparator( IConfigElement elemSeparator );
	
	/**
	 * Unknown and generically visited configuration nodes.
	 */
	public void visitUnknownBegin( IConfigElement elem );
	
	public void visitUnknownEnd( IConfigElement elem );

	public void visitMenuGroupEnd( IConfigElement elemMenuGroup );
}
