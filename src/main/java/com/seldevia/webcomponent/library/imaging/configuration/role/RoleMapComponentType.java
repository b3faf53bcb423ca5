/*
 * Kinds of role mapping component; the folder-view component uses FOLDER.
 */
package com.seldevia.webcomponent.library.imaging.configuration.role;

public enum RoleMapComponentType {

	FOLDER, DOCUMENT, INBOX, WORK_QUEUE, PROCESS_INSTANCE_LIST, SEARCH;
	
}
