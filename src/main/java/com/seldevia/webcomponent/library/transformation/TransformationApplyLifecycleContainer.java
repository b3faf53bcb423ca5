package com.seldevia.webcomponent.library.transformation;

import com.seldevia.web.formext.component.Component;
import com.seldevia.webcomponent.library.applylifecycle.ApplyLifecycleContainer;

import java.util.ArrayList;

public class TransformationApplyLifecycleContainer extends ApplyLifecycleContainer {

	public TransformationApplyLifecycleContainer() {
	}

	/**
	 * Commits the contained components; stops committing after the first one
	 * that fails.
	 */
	public boolean onCommitChanges() {
		boolean allCommitted = true;

		ArrayList arraylist = getContainedComponents();
		for (int i = 0; i < arraylist.size(); i++) {
			Component component = (Component) arraylist.get(i);
			// Because && short-circuits, once allCommitted is false the loop keeps running but
			// onCommitChanges is no longer called on the remaining components.
			allCommitted = allCommitted && component.onCommitChanges();
		}

		return allCommitted;
	}
}
