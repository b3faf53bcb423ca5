package com.seldevia.web.formext.component;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.IReturnListener;
import com.seldevia.web.formext.config.Context;

import java.io.Serializable;

/**
 * This interface <code>IComponentNavigationHook</code> provides component hook methods to enable
 * navigation changes.  By using these hook methods, one intercepts the component navigation at the
 * components setComponent methods and make appropriate navigation changes.
 * <br>
 *
 */
public interface IComponentNavigationHook extends Serializable{

	/**
	 * Callback method to intercept setCurrentComponent.
	 * <br>
	 * @param component - current component
	 * @param strComponentName - component name
	 * @param strComponentId - new component Id
	 * @param componentArgs - new component's arguments
	 * @param componentContext - new component's context
	 * @return boolean
	 */
	public boolean onSetComponentJump(Component component, String strComponentName, String strComponentId, ArgumentList componentArgs, Context componentContext);

	/**
	 * Callback method to intercept setNestedComponent.
	 * <br>
	 * @param component current component
	 * @param strComponentName - component name
	 * @param strComponentId - new component id
	 * @param componentArgs - new component's arguments
	 * @param componentContext - new component's context
	 * @param returnListener - nested component return listener
	 * @return boolean
	 */
	public boolean onSetComponentNested(final Component component,
											final String strComponentName, String strComponentId, ArgumentList componentArgs, Context componentContext, IReturnListener returnListener);

	/**
	 * Callback method to intercept setCurrentPage.
	 * @param component current component
	 * @param strPage the new page in current component
	 * <br>
	 * @return boolean
	 */
	public boolean onSetComponentPage(Component component, String strPage);

	/**
	 * Return navigation.
	 * @param component current component
	 * <br>
	 * @return boolean
	 */
	public boolean onSetComponentReturn(Component component);

	/**
	 * Public component return
	 * @param component current component
	 * @param strJumpComponentId - id of the component to jump to
	 * @param strNestedComponentId - id of the nested component
	 * @param componentArgs - component arguments
	 * @param componentContext - component context
	 * <br>
	 * @return boolean
	 */
	public boolean onSetComponentReturnJump(Component component, String strJumpComponentId, String strNestedComponentId, ArgumentList componentArgs, Context componentContext);
	
}
