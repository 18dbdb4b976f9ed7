/*
 * Builds a display tree of parameter groups in which each node links to its parent, its children
 * and the node before it in depth-first order. The constructor recurses only into visible groups
 * with content, and keeps a child only if it ends up with parameters or kept children.
 * FillVisibleTable flattens the expanded part of the tree into rows keyed by index.
 */
package ru.rennevia.moduleconfigurator;

import java.util.ArrayList;
import java.util.Map;

import ru.rennevia.moduleconfigurator.viewmodel.ParameterGroupViewModel;

public class XNodeInfo {
	// глубина узла
	final private int level;
	final private ParameterGroupViewModel group;

	final private ArrayList<XNodeInfo> child_nodes = new ArrayList<XNodeInfo>();

	// развернутый/свернутый узел
	private boolean expanded;

	private XNodeInfo _previousNode;
	private XNodeInfo _nextNode;
	final private XNodeInfo _parent;

	public XNodeInfo(XNodeInfo parent_node, XNodeInfo lastVisibleNode, ParameterGroupViewModel group, boolean isExpanded,
			int level_) {
		this.group = group;
		expanded = isExpanded;
		level = level_;
		// last_node is the deepest node added so far, so each new child's previous link points to
		// what precedes it in depth-first order; with children A (holding A1) and B, B's previous
		// node is A1.
		XNodeInfo last_node = this;
		_parent = parent_node;
		_previousNode = lastVisibleNode;
		ArrayList<ParameterGroupViewModel> temp_child_groups = group.ChildGroups();

		for (int i = 0; i < temp_child_groups.size(); i++) {
			ParameterGroupViewModel child_group = temp_child_groups.get(i);
			if (child_group.IsVisible() && child_group.hasGroupsOrParametersItems()) {
				XNodeInfo sub_node = new XNodeInfo(this, last_node, child_group, false, level + 1);
				if (sub_node.hasParameters() || sub_node.ChildNodes().size() > 0) {
					child_nodes.add(sub_node);
					last_node = sub_node.GetLastChildOrSelf();
				}
			}
		}

	}

	public int Level() {
		return level;
	}

	public ParameterGroupViewModel Group() {
		return group;
	}

	public ArrayList<XNodeInfo> ChildNodes() {
		return child_nodes;
	}

	public boolean hasParameters() {
		return group.Parameters.size() > 0;
	}

	public boolean hasChildren() {
		return child_nodes.size() > 0;
	}

	public boolean isExpanded() {
		return expanded;
	}

	public void FillVisibleTable(Map<Integer, XNodeInfo> treeMap) {
		// Keys start at the map's current size, so calling this on the root with an empty map
		// numbers the visible rows 0, 1, 2 in depth-first order; children of collapsed nodes are
		// skipped.
		treeMap.put(treeMap.size(), this);
		if (expanded && child_nodes.size() > 0) {
			for (XNodeInfo child_node : child_nodes) {
				child_node.FillVisibleTable(treeMap);
			}
		}
	}

	public void Collapse() {
		expanded = false;
	}

	public void Expand() {
		expanded = true;
	}

	public XNodeInfo GetPreviousNode() {
		return _previousNode;
	}

	public XNodeInfo GetNextNode() {
		return _nextNode;
	}

	public void setNextNode(XNodeInfo node) {
		_nextNode = node;
	}

	public void setPrevNode(XNodeInfo node) {
		_previousNode = node;
	}

	public XNodeInfo GetLastChildOrSelf() {
		if (hasChildren()) {
			return child_nodes.get(child_nodes.size() - 1).GetLastChildOrSelf();
		} else {
			return this;
		}
	}

	public XNodeInfo getParent() {
		return _parent;
	}
}
