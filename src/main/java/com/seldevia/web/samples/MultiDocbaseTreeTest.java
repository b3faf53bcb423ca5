/*
 * Fills up to six multi-repository tree controls with the same list of available repositories and
 * logs the paths chosen in any of them. getAvailableSearchSources turns each visible repository
 * into a RepositoryPath with only its repository set. A node click finds the tree that raised it
 * by name and prints each selected repository and path.
 */
package com.seldevia.web.samples;

import com.seldevia.web.common.ArgumentList;
import com.seldevia.web.form.Control;
import com.seldevia.web.formext.component.Component;
import com.seldevia.web.formext.control.docbase.MultiDocbaseTree;
import com.seldevia.web.formext.repository.Repository;
import com.seldevia.web.formext.repository.RepositoryPath;
import com.seldevia.web.formext.repository.VisibleRepositoryService;

import java.util.ArrayList;
import java.util.List;

public class MultiDocbaseTreeTest extends Component
{
	public static final String CONTROL_MULTIPLE_TREE1 = "multiTree1";
	public static final String CONTROL_MULTIPLE_TREE2 = "multiTree2";
	public static final String CONTROL_MULTIPLE_TREE3 = "multiTree3";
	public static final String CONTROL_MULTIPLE_TREE4 = "multiTree4";
	public static final String CONTROL_MULTIPLE_TREE5 = "multiTree5";
	public static final String CONTROL_MULTIPLE_TREE6 = "multiTree6";
	
	public MultiDocbaseTreeTest()
	{
	}

	public void onInit(ArgumentList args)
	{
		// One list is built and shared by all six trees.
		List docBaseList = getAvailableSearchSources();

		MultiDocbaseTree tree = (MultiDocbaseTree)getControl(CONTROL_MULTIPLE_TREE1, MultiDocbaseTree.class);
		// A tree that the lookup does not return is skipped.
		if (tree != null)
		{
			tree.setDocbaseList(docBaseList);
		}
		tree = (MultiDocbaseTree)getControl(CONTROL_MULTIPLE_TREE2, MultiDocbaseTree.class);
		if (tree != null)
		{
			tree.setDocbaseList(docBaseList);
		}
		tree = (MultiDocbaseTree)getControl(CONTROL_MULTIPLE_TREE3, MultiDocbaseTree.class);
		if (tree != null)
		{
			tree.setDocbaseList(docBaseList);
		}
		tree = (MultiDocbaseTree)getControl(CONTROL_MULTIPLE_TREE4, MultiDocbaseTree.class);
		if (tree != null)
		{
			tree.setDocbaseList(docBaseList);
		}
		tree = (MultiDocbaseTree)getControl(CONTROL_MULTIPLE_TREE5, MultiDocbaseTree.class);
		if (tree != null)
		{
			tree.setDocbaseList(docBaseList);
		}
		tree = (MultiDocbaseTree)getControl(CONTROL_MULTIPLE_TREE6, MultiDocbaseTree.class);
		if (tree != null)
		{
			tree.setDocbaseList(docBaseList);
		}
		// The trees receive their lists before super.onInit runs.
		super.onInit(args);
	}

	public void onClickMultiDocbaseTreeNode(Control treeNode, ArgumentList args) 
	throws Exception	
	{ 
		System.out.println("...called onClickMultiDocbaseTreeNode in page");
	    // The event's control name identifies which of the six trees was clicked.
	    MultiDocbaseTree tree = (MultiDocbaseTree) getControl(treeNode.getName(), MultiDocbaseTree.class);
	    List repositories  = tree.getSelectedPaths();
		// A null selection prints nothing.
		if (repositories != null)
		{
			for (int index = 0; index < repositories.size(); index++)
			{
				RepositoryPath path = (RepositoryPath)repositories.get(index);
				System.out.println("...selected node is " + path.getRepositoryName() + ":" + path.getPath());
			}
		}
	}
	
	public static List getAvailableSearchSources()
	{
		VisibleRepositoryService service = VisibleRepositoryService.getInstance();
		List repositories = service.getAvailableRepositories();

		// 20 is only the starting capacity; the list grows to hold every repository.
		List docbaseList = new ArrayList(20);

		for (int index = 0; index < repositories.size(); index++)
		{
			// Only the repository is set, with no path inside it.
			RepositoryPath path = new RepositoryPath();
			path.setRepository((Repository)repositories.get(index));
			docbaseList.add(path);
		}

		return docbaseList;
	}		
}
