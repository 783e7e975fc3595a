/*
 * Node of a tree of titled entries. Each node holds a title, a child list created empty with the
 * node, and its own launch info. It overrides getLaunchBaseInfo and setLaunchBaseInfo to keep that
 * launch info in a private field of this class.
 */
package unnamed;

import com.priravan.market.model.LaunchBaseInfo;

import java.util.ArrayList;
import java.util.List;

public class TreeNode extends AppBaseInfo2 {
    private String title;
    private LaunchBaseInfo launchInfo;

    private List<TreeNode> children = new ArrayList<TreeNode>();

    public TreeNode() {
    }

    @Override
    public LaunchBaseInfo getLaunchBaseInfo() {
        return launchInfo;
    }

    public String getNodeTitle() {
        return title;
    }

    public List<TreeNode> getChildren() {
        return children;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Replaces the list by reference and accepts null, after which getChildren returns null.
     */
    public void setChildren(List<TreeNode> children) {
        this.children = children;
    }

    @Override
    public void setLaunchBaseInfo(LaunchBaseInfo launchInfo) {
        this.launchInfo = launchInfo;
    }

}
