/*
 * Kinds of open item: a document, a task or a folder.
 */
package com.seldevia.imaging.processmanager.control;

public enum OpenItemType {
	OpenDocument,
	OpenTask,
	OpenFolder
}
