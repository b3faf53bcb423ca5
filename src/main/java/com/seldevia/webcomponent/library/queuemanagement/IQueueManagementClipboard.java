package com.seldevia.webcomponent.library.queuemanagement;

import com.seldevia.web.formext.clipboard.IClipboard;

/*
 * Queue Management clipboard
 */
public interface IQueueManagementClipboard extends IClipboard  {
}
