/*
 * Logs a folder tree selection: the handler reads the tree's selected value, uses it as a node id
 * to find the matching TreeNode, and prints that node's label and unique id.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Form;
import com.seldevia.web.form.control.TreeNode;
import com.seldevia.web.formext.control.docbase.DocbaseFolderTree;

public class DocbaseFolderTreeTest extends Form
{
	   public static void onClickDocbaseFolderTree(DocbaseFolderTree sender, ArgumentList args)
	   	throws Exception
	   {
		    System.out.println("...called onClickDocbaseFolderTree in page");
	   
		    System.out.println("...selected name is " + sender.getValue());

		    TreeNode node = sender.getNodeWithId(sender.getValue());
		    
		    System.out.println("...selected label is " + node.getLabel());
		    System.out.println("...selected uniqueId is " + node.getUniqueId());
	   }
}
