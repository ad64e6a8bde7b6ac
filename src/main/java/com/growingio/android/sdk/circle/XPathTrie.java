/*
 * Stores recorded xpaths in a trie and finds which stored path a concrete xpath matches, with "*"
 * as a wildcard. Each "/" segment becomes two levels: a tag node keyed by the text before the
 * first "[", then an index node keyed by the text in the first brackets. A segment without
 * brackets is keyed "*" at both levels. searchTrie walks greedily, preferring an exact key, and
 * switches to the backtracking searchFrom when both an exact and a "*" child exist.
 */
package com.growingio.android.sdk.circle;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class XPathTrie {

    /**
     * Shared entry point for both adding and searching; it holds no key of its own.
     */
    XPathTrieNode root;

    public XPathTrie() {
        root = new XPathTrieNode();
    }


    public XPathTrieNode getRootNode() {
        return root;
    }

    /***
     * add a XPathTrieNode
     *
     * @param path full xpath string such as /FrameLayout[0][0]/LinearLayout[0]/
     */
    public void addXPathTrieNode(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        XPathTrieNode current = root;
        //use "/" as delimiter
        String[] paths = path.split("/");
        // Builds the prefix stored as each node's fullPath, so a match returns text from the added
        // path.
        StringBuilder iterPath = new StringBuilder();
        for (String p : paths) {
            //path correct xpath such as  "/FrameLayout[0][0]/LinearLayout[0]/"
            int nodePosition = -1;
            String node = "*";
            String index = "*";
            iterPath.append("/").append(p);
            // Only the first bracket pair is read, so "FrameLayout[0][0]" keys as tag
            // "FrameLayout" and index "0". A "[" needs a "]" after it, or substring throws
            // StringIndexOutOfBoundsException.
            if ((nodePosition = p.indexOf("[")) >= 0) {
                node = p.substring(0, nodePosition);
                index = p.substring(nodePosition + 1, p.indexOf("]"));
            }

            //get or create current node child
            XPathTrieNode child = current.children.get(node);
            if (child == null) {
                child = new XPathTrieNode();
                child.setNodePath(node);
                child.setFullPath(iterPath.toString());
                current.children.put(node, child);
            }

            //update last node to current node
            current = child;

            child = ((XPathTrieNode) current).children.get(index);
            if (child == null) {
                child = new XPathTrieNode();
                child.setNodePath(index);
                child.setFullPath(iterPath.toString());
                current.children.put(index, child);
            }
            //update last node to current node
            current = child;
        }
        // Only the last segment's index node is marked, so a prefix of an added path does not
        // match on its own.
        current.setEnd(true);
    }

    /***
     * search node
     *
     * @param path xpath to match, "*" nodes match anything
     * @return full path
     */
    public String searchTrie(String path) {
        // There is no empty check here: null throws, and "" is read as one bracketless segment.
        String[] paths = path.split("/");
        XPathTrieNode current = root;
        for (int i = 0; i < paths.length; i++) {
            // get XPathTrieNode tag
            String p = paths[i];
            int nodePosition = -1;
            String node = "*";
            String index = "*";
            if ((nodePosition = p.indexOf("[")) >= 0) {
                node = p.substring(0, nodePosition);
                index = p.substring(nodePosition + 1, p.indexOf("]"));
            }
            //1.match tag node
            XPathTrieNode child = current.getChildrenXPathTrieNodes().get(node);
            //fixed match exactly or skip
            if (child != null && !"*".equals(node) && current.getChildrenXPathTrieNodes().get("*") != null) {
                // Both the exact tag and "*" exist, so searchFrom tries both with backtracking.
                // Example: with "/A[0]/B[1]" and "/X/C[2]" added, "/A[0]/C[2]" fails under A, then
                // succeeds through the "*" tag stored for X.
                return searchFrom(current, paths, i, false);
            }
            if (child == null) {
                child = current.getChildrenXPathTrieNodes().get("*");
            }

            if (child == null) {
                return "";
            } else {
                //2.match index node
                current = child;
                child = current.getChildrenXPathTrieNodes().get(index);
                //fixed match exactly or skip
                if (child != null && !"*".equals(index) && current.getChildrenXPathTrieNodes().get("*") != null) {
                    // Same hand-off at the index level; searchFrom resumes with this segment's tag
                    // already consumed.
                    return searchFrom(current, paths, i, true);
                }
                if (child == null) {
                    child = current.getChildrenXPathTrieNodes().get("*");
                }
                if (child == null) {
                    return "";
                }
                else {

                    current = child;
                    //end  return
                    if (i == paths.length - 1 && current.isEnd()) {

                        // A match is returned only at the last segment. An end node reached
                        // earlier is passed over, and the walk continues.
                        return child.getFullPath();
                    }
                }


            }
        }
        //no matching end node
        return "";
    }

    /**
     * Searches depth-first from current, where indexLevel selects whether segment i's index or its
     * tag is matched. The first non-empty fullPath wins, and "" means there is no match below.
     */
    private String searchFrom(XPathTrieNode current, String[] paths, int i, boolean indexLevel) {
        String p = paths[i];
        String key = "*";
        int nodePosition = p.indexOf("[");
        if (nodePosition >= 0) {
            key = indexLevel ? p.substring(nodePosition + 1, p.indexOf("]")) : p.substring(0, nodePosition);
        }
        // The exact key is tried before "*", so a literal match is preferred. A "*" key has only
        // the wildcard to try.
        String[] keys = "*".equals(key) ? new String[]{"*"} : new String[]{key, "*"};
        for (String k : keys) {
            XPathTrieNode child = current.getChildrenXPathTrieNodes().get(k);
            if (child == null) {
                continue;
            }
            String result;
            if (!indexLevel) {
                result = searchFrom(child, paths, i, true);
            } else if (i == paths.length - 1) {
                result = child.isEnd() ? child.getFullPath() : "";
            } else {
                result = searchFrom(child, paths, i + 1, false);
            }
            if (!TextUtils.isEmpty(result)) {
                return result;
            }
        }
        return "";
    }

    /**
     * Represents one trie level, with children keyed by tag or index text. fullPath holds the
     * added-path prefix up to this segment.
     */
    class XPathTrieNode {
        Map<String, XPathTrieNode> children;
        boolean end;
        String nodePath;
        String fullPath;

        public XPathTrieNode() {
            this.children = new HashMap<String, XPathTrieNode>();
        }

        public Map<String, XPathTrieNode> getChildrenXPathTrieNodes() {
            return children;
        }

        public void setChildrenXPathTrieNodes(Map<String, XPathTrieNode> childrenXPathTrieNodes) {
            this.children = childrenXPathTrieNodes;
        }

        public boolean isEnd() {
            return end;
        }

        public void setEnd(boolean end) {
            this.end = end;
        }

        public String getNodePath() {
            return nodePath;
        }

        public void setNodePath(String nodePath) {
            this.nodePath = nodePath;
        }

        public String getFullPath() {
            return fullPath;
        }

        public void setFullPath(String fullPath) {
            this.fullPath = fullPath;
        }
    }
}
