package com.seldevia.web.preset;

import com.seldevia.web.formext.config.ConfigService;
import com.seldevia.web.formext.config.Context;
import com.seldevia.web.formext.config.IConfigElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Element;

/**
 * A selector of the repository-level navigation nodes of a browser tree (the
 * <code>nodes.docbasenodes.node</code> elements of the tree's config). Besides
 * the selected nodes, the config data of a navigation preset holds the entry
 * node: the node the tree opens on.
 */
public class NodeSelector extends Selector
{
	/** Element of the config data that holds the entry node. */
	private static final String ENTRY_NODE_ELEMENT = "entrynode";

	public NodeSelector(String configBasePath, String presetId, Context context)
	{
		// Node selectors have no preset base path, so null is passed for it.
		super(configBasePath, null, presetId, context);
	}

	/**
	 * Lists the repository-level nodes configured for the tree: the component
	 * id of each node, described by its label.
	 */
	public List<Entry> getSystemDefaultList()
	{
		List<Entry> entries = new ArrayList<Entry>();
		Context context = getContext();
		// A null context is replaced by an empty one for the lookup.
		if (context == null)
		{
			context = new Context();
		}
		IConfigElement nodesElement = ConfigService.getConfigLookup().lookupElement(getConfigBasePath() + ".nodes.docbasenodes", context);
		if (nodesElement != null)
		{
			for (Iterator it = nodesElement.getChildElements("node"); it.hasNext();)
			{
				IConfigElement nodeElement = (IConfigElement) it.next();
				String componentId = nodeElement.getAttributeValue("componentid");
				// Nodes without a componentid are skipped. The label may be null.
				if (componentId != null && componentId.length() > 0)
				{
					entries.add(new Entry(componentId, nodeElement.getChildValue("label")));
				}
			}
		}
		return entries;
	}

	/**
	 * Reads the selected nodes from config data written by entriesToConfigData.
	 */
	public static List<Entry> configDataToEntries(String configData)
	{
		SelectionConfigDataParser parser = new SelectionConfigDataParser(configData);
		return parser.getSelectionEntries();
	}

	/**
	 * Reads the entry node from config data written by entriesToConfigData.
	 *
	 * @return the entry node; null when there is no config data or it names none
	 */
	public static String configDataToEntryNode(String configData)
	{
		// Empty config data returns null without parsing, unlike configDataToEntries.
		if (configData == null || configData.length() == 0)
		{
			return null;
		}
		SelectionConfigDataParser parser = new SelectionConfigDataParser(configData);
		Element entryNode = SelectionConfigDataParser.getElementByTagName(parser.getPresetItemElement(), ENTRY_NODE_ELEMENT);
		if (entryNode == null)
		{
			return null;
		}
		String value = entryNode.getTextContent();
		// The value is trimmed, so whitespace around the stored node is dropped.
		return value != null ? value.trim() : null;
	}

	/**
	 * Creates the config data of the selected nodes and the entry node.
	 *
	 * @param id the id of the preset item
	 * @param entries the selected nodes
	 * @param entryNode the entry node; null or empty for none
	 */
	public static String entriesToConfigData(String id, List<Entry> entries, String entryNode)
	{
		String entryNodeData = null;
		// A null or empty entry node writes no entrynode element, and null is passed on as the
		// extra data.
		if (entryNode != null && entryNode.length() > 0)
		{
			StringBuilder sb = new StringBuilder();
			// This wraps the node in an entrynode element that configDataToEntryNode reads back.
			sb.append(OPEN_BRACKET).append(ENTRY_NODE_ELEMENT).append(CLOSE_BRACKET);
			sb.append(entryNode);
			sb.append(OPEN_END_BRACKET).append(ENTRY_NODE_ELEMENT).append(CLOSE_BRACKET);
			entryNodeData = sb.toString();
		}
		return Selector.entriesToConfigData(id, entries, entryNodeData);
	}
}
