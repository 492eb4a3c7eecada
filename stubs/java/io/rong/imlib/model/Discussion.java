// Stand-in for the RongCloud IM SDK (io.rong.imlib.model.Discussion), which no registry serves here.
// Written from the app's calls; discussions live in memory only.
package io.rong.imlib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A group chat ("discussion"): its id, name and member user ids.
 */
public class Discussion {
    private final String id;
    private final String name;
    private final List<String> memberIdList;

    public Discussion(String id, String name, List<String> memberIdList) {
        this.id = id;
        this.name = name;
        this.memberIdList = new ArrayList<>(memberIdList);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /** The live list: adding members appends to it. */
    public List<String> getMemberIdList() {
        return memberIdList;
    }
}
