/*
 * Keeps the selection state of a two-level picker of contact groups and their members.
 * buildTeamNode reads the groups from the database and turns each one into a group TeamNode, plus
 * one child TeamNode per member. Each child is marked chosen or locked using the lists given
 * earlier through addAlreadyChosenUsers, so that call must come first. Chosen accounts live in
 * chosenUser, and fully chosen group IDs live in chosenGroup. The check, uncheck and add/remove
 * methods change chosenUser, and checkGroupNode then recomputes each group's state from it. Read
 * methods such as getChosenUser, getChosenUserName and getChosenContact report the selection by
 * scanning allNodes.
 */
package com.ixvivik.qihua.choose.manager;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.ComGroup;
import com.ixvivik.qihua.enty.CommonContact;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;

public class ChooseTeamManager {


    private ArrayList<ComGroup> teams;


    /**
     * Accounts currently chosen, with no duplicates because every add checks contains first; group
     * state and isUserNodeChecked are read from this list.
     */
    private ArrayList<String> chosenUser = new ArrayList<>();
    /**
     * IDs of groups whose every child account is in chosenUser, stored as decimal strings such as
     * "12"; only checkGroupNode updates it.
     */
    private ArrayList<String> chosenGroup = new ArrayList<>();
    /**
     * Keys preselected from outside; a child node whose key is listed here starts out chosen.
     */
    private ArrayList<String> alreadyChosenUsers = new ArrayList<>();
    /**
     * Keys of preselected entries that must stay chosen: their child nodes get enable false, and
     * the uncheck paths skip disabled nodes.
     */
    private ArrayList<String> disableChosenUsers = new ArrayList<>();

    //一级结点
    private ArrayList<TeamNode> nodes = new ArrayList<>();
    //二级节点
    private ArrayList<TeamNode> groupNodes = new ArrayList<>();
    //所有结点（组结点和组下的用户结点）
    private ArrayList<TeamNode> allNodes = new ArrayList<>();

    private DBSevice mdbSevice;

    public ChooseTeamManager() {
        mdbSevice = QIhuaAPP.getInstance().dbSevice();
    }

    /**
     * 添加不能选择的列表
     *
     * @param alreadyChosenUser
     * @param type              账号类型
     */
    public void addAlreadyChosenUsers(ArrayList<String> alreadyChosenUser, int type) {
        // Null input is ignored; a type of 0 also locks these entries so they cannot be unchecked
        // later, while any other type only preselects them.
        if (alreadyChosenUser != null) {
            alreadyChosenUsers.addAll(alreadyChosenUser);
            //说明是普通账号
            if (type == 0) {
                disableChosenUsers.addAll(alreadyChosenUser);
            }
        }
    }

    /**
     * Must run after addAlreadyChosenUsers; calling it again appends a second copy of every node,
     * because the node lists are never cleared. Returns the groups as read from the database.
     */
    public ArrayList<ComGroup> buildTeamNode(boolean showNoLoginUser) {

        //构造组
        ArrayList<ComGroup> comGroups = mdbSevice.getComGroups();
        for (ComGroup group : comGroups) {
            TeamNode node = new TeamNode();
            node.expand = false;
            node.isChoosed = false;
            // Group nodes are top level, marked by parentId -1; their children point back with
            // parentId equal to the group ID.
            node.parentId = -1;
            node.nodeId = group.GroupID;
            node.name = group.Groupname;
            node.account = "";
            //设置为组
            node.isgroup = true;
            nodes.add(node);
            groupNodes.add(node);
            allNodes.add(node);

            //构造组的用户
            for (CommonContact contact : group.GroupMembers) {

                /**为非公司内部联系人*/
                String checkMsg = contact.Account;
                // For these contacts the preselect and lock lists are matched on the user ID as
                // text (UserID 305 gives "305"), while other contacts are matched on their
                // account; members with no local user record get no node.
                if (contact.isInCompany == 0) {
                    UserInfor user = mdbSevice.getUserInfor(contact.Account);
                    if (user == null) {
                        continue;
                    }
                    checkMsg = user.UserID + "";
                    //如果不显示未注册用户直接continue
                    if (!showNoLoginUser && user != null && user.userstate != null && user.userstate.intValue() == 1) {
                        continue;
                    }

                }

                //构造下级结点
                TeamNode childnode = new TeamNode();
                childnode.expand = false;
                //已经选择的要显示成选择状态
                childnode.isChoosed = checkNodeChosen(checkMsg);
                childnode.parentId = node.nodeId;
                // Every child shares nodeId -2, so children are found by parentId and account,
                // never by nodeId.
                childnode.nodeId = -2;
                childnode.name = contact.Name;
                childnode.account = contact.Account;
                childnode.isgroup = false;
                childnode.isInCompany = contact.isInCompany;
                childnode.enable = checkNodeEnable(checkMsg);
                allNodes.add(childnode);
                // Preselected children are recorded by account even when they were matched on the
                // user ID, so chosenUser stays keyed on accounts.
                if (childnode.isChoosed && !chosenUser.contains(contact.Account)) {
                    chosenUser.add(contact.Account);
                }
            }

        }
        // Group enable and chosen states are derived from the children added above, so these calls
        // must come after the loop.
        setGroupNodeEnable();
        checkGroupNode();
        return comGroups;
    }

    //设置组节点是否可用
    private void setGroupNodeEnable() {
        for (TeamNode groupNode : groupNodes) {
            groupNode.enable = false;
            for (TeamNode n : allNodes) {
                if (n.parentId == groupNode.nodeId) {
                    if (n.enable) {
                        groupNode.enable = true;
                        break;
                    }
                }
            }
        }
    }

    public boolean checkNodeChosen(String account) {
        return alreadyChosenUsers.contains(account);
    }

    public boolean checkNodeEnable(String account) {
        return !disableChosenUsers.contains(account);
    }


    public ArrayList<ComGroup> getTeams() {
        return teams;
    }


    public ArrayList<TeamNode> getNodes() {
        return nodes;
    }

    public ArrayList<TeamNode> getAllNodes() {
        return allNodes;
    }

    /**
     * Adds the node's account at most once; setting the node's isChoosed flag is left to the
     * caller.
     */
    public void addToAlreadyChosenUser(TeamNode teamNode) {
        if (!chosenUser.contains(teamNode.account)) {
            chosenUser.add(teamNode.account);
        }
    }

    /**
     * Removes a single occurrence, which clears the account because adds never duplicate it.
     */
    public void removeFromAlreadyChosenUser(TeamNode teamNode) {
        chosenUser.remove(teamNode.account);
    }


    /**
     * True when every child account of the group is in chosenUser, e.g. children a and b with only
     * a chosen gives false; a group with no children counts as selected.
     */
    private boolean isGroupSelected(int nodeId) {
        boolean isSelected = true;
        for (TeamNode n : allNodes) {
            if (n.parentId == nodeId) {
                if (!chosenUser.contains(n.account)) {
                    isSelected = false;
                    break;
                }
            }
        }
        return isSelected;
    }

    /**
     * Recomputes each group's isChoosed flag and its chosenGroup entry from chosenUser; call this
     * after any change to chosenUser.
     */
    public void checkGroupNode() {
        for (TeamNode groupNode : groupNodes) {
            if (isGroupSelected(groupNode.nodeId)) {
                groupNode.isChoosed = true;
                if (!chosenGroup.contains("" + groupNode.nodeId)) {
                    chosenGroup.add("" + groupNode.nodeId);
                }
            } else {
                groupNode.isChoosed = false;
                chosenGroup.remove("" + groupNode.nodeId);
            }
        }
    }

    /**
     * Pushes the group's state down to its children: choosing selects all of them, disabled ones
     * included, while unchoosing clears only enabled children, so locked entries stay in
     * chosenUser. Group states are not recomputed here.
     */
    public void checkChildNode(TeamNode groupNode) {
        for (TeamNode n : allNodes) {
            if (n.parentId == groupNode.nodeId) {
                if (groupNode.isChoosed) {
                    n.isChoosed = groupNode.isChoosed;
                    addToAlreadyChosenUser(n);
                } else {
                    if (n.enable) {
                        n.isChoosed = groupNode.isChoosed;
                        removeFromAlreadyChosenUser(n);
                    }
                }
            }
        }
    }


    public boolean isGroupNodeChecked(TeamNode node) {
        return chosenGroup.contains("" + node.nodeId);
    }

    public boolean isUserNodeChecked(TeamNode node) {
        return chosenUser.contains(node.account);
    }

    /**
     * Counts the group's children whose accounts are not in chosenUser; with three children and
     * one of them chosen it returns 2.
     */
    public int getTempChosenSize(TeamNode groupNode) {
        int count = 0;
        for (TeamNode n : allNodes) {
            if (n.parentId == groupNode.nodeId) {
                if (!chosenUser.contains(n.account)) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * @param calculateDisableUser 是否计算被禁用的用户
     * @return
     */
    public ArrayList<String> getChosenUser(boolean calculateDisableUser) {
        ArrayList<String> list;
        if (calculateDisableUser) {
            list = chosenUser;
        } else {
            list = new ArrayList<String>();
            for (String s : chosenUser) {
                if (checkNodeEnableByAccount(s)) {
                    list.add(s);
                }
            }
        }
        return list;
    }

    /**
     * Takes the first chosen account (or the first enabled one when calculateDisableUser is false)
     * and returns the name of the last user node with that account; returns an empty string when
     * nothing qualifies.
     */
    public String getChosenUserName(boolean calculateDisableUser) {
        String chosenUserName = "";
        if (chosenUser != null && chosenUser.size() > 0) {
            String account = "";
            if (calculateDisableUser) {
                account = chosenUser.get(0);
            } else {
                for (String s : chosenUser) {
                    if (checkNodeEnableByAccount(s)) {
                        account = s;
                        break;
                    }
                }
            }
            for (TeamNode n : allNodes) {
                if (!n.isgroup && n.account.equals(account)) {
                    chosenUserName = n.name;
                }
            }
        }
        return chosenUserName;
    }

    /**
     * Uses the first node in allNodes with this account; group nodes carry account "", and an
     * account with no node counts as disabled.
     */
    private boolean checkNodeEnableByAccount(String account) {
        for (TeamNode n : allNodes) {
            if (n.account.equals(account)) {
                return n.enable;
            }
        }
        return false;
    }

    /**
     * Applies a check or uncheck made elsewhere to each user node whose account is listed and
     * whose isInCompany equals type. Unchecking skips disabled nodes, as checkChildNode does, and
     * group states are then recomputed.
     */
    public void notifyTeamChosenChange(ArrayList<String> accounts, boolean isChecked, int type) {
        for (TeamNode n : allNodes) {
            if (!n.isgroup) {
                if (n.isInCompany == type && accounts.contains(n.account)) {
                    if (isChecked) {
                        n.isChoosed = isChecked;
                        addToAlreadyChosenUser(n);
                    } else {
                        if (n.enable) {
                            n.isChoosed = isChecked;
                            removeFromAlreadyChosenUser(n);
                        }
                    }
                }
            }
        }
        checkGroupNode();
    }

    /**
     * Only nodes with isInCompany 0 are looked up in the database; returns 0 when no node matches
     * or no user record exists.
     */
    public int getUserIdByAccount(String account) {

        for (TeamNode n : allNodes) {
            if (n.account.equals(account) && n.isInCompany == 0) {
                UserInfor user = mdbSevice.getUserInfor(account);
                if (user != null) {
                    return user.UserID;
                }
            }
        }
        return 0;
    }

    /**
     * Builds one entry per chosen account that has a node with isInCompany 1, as name-team-account
     * (name N and account a1 give "N-team-a1"); other chosen accounts are left out.
     */
    public String[] getChosenContact() {
        ArrayList<String> contact = new ArrayList<>();
        for (String account : chosenUser) {
            for (TeamNode n : allNodes) {
                if (n.account.equals(account)) {
                    if (n.isInCompany == 1) {
                        contact.add(n.name + "-team-" + account);
                        break;
                    }
                }
            }
        }
        return contact.toArray(new String[contact.size()]);
    }

}
