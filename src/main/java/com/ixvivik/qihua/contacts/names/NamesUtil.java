/*
 * Builds the contact list for the address book: buildNameNodes loads every contact from DBSevice
 * and wraps each one in a NameNode. Each node gets a department path cut to two levels, an index
 * letter and a flag for a one-letter surname. The nodes are then sorted with NamesComparator, and
 * the first node of each letter section is marked. The same pass fills letters, the index bar's
 * entries in display order. getFirstNamePosition searches the list from the latest build, so it
 * only gives useful results after buildNameNodes has run.
 */
package com.ixvivik.qihua.contacts.names;

import com.ixvivik.qihua.db.DBSevice;
import com.ixvivik.qihua.enty.UserInfor;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * 构造排序后的数据
 */
public class NamesUtil {

    /**
     * 通讯录右侧的索引栏，依次为 A-Z #
     */
    private ArrayList<String> letters = new ArrayList<>();
    /**
     * 生成的有序列表
     */
    private ArrayList<NameNode> nameNodes = new ArrayList<>();
    private DBSevice dbSevice;

    public NamesUtil(DBSevice dbSevice) {
        this.dbSevice = dbSevice;
    }

    /**
     * Synchronized because it clears and refills the shared nameNodes and letters fields; the
     * returned list is that field itself, so the next call empties and rebuilds what earlier
     * callers hold.
     */
    public synchronized ArrayList<NameNode> buildNameNodes() {

        nameNodes.clear();
        letters.clear();

        //得到所有联系人
        ArrayList<UserInfor> userInfors = dbSevice.getAllUserInfor();
        // With no contacts, the cleared list is returned empty and letters also stays empty.
        if (userInfors == null)
            return nameNodes;
        for (UserInfor item : userInfors) {

            NameNode node = new NameNode();
            node.userInfor = item;
            String deptstr = dbSevice.getUserDeptStrAll(item.UserID);
            node.deptStr = getDeptStr(deptstr);
            node.letter = getAlpha(item.firstspell);
            node.isSurNameChar = isChar(item.surname);
            nameNodes.add(node);
        }



        //排序
        Collections.sort(nameNodes, new NamesComparator());


        //组合lettres和标志好是否为第一个字母
        for (NameNode nameNode : nameNodes) {

            // After sorting, nodes with the same letter sit next to each other, so the first node
            // seen for a letter starts its section, and letters ends up in display order: A to Z,
            // then #.
            if (!letters.contains(nameNode.letter)) {
                nameNode.isFirstSection = true;
                letters.add(nameNode.letter);
            }

        }

        return nameNodes;

    }


    public ArrayList<String> getSideBarCharacters() {
        return letters;
    }

    /**
     * Only a firstspell that is a single character A to Z after trimming and upper-casing gives
     * its own letter, e.g. " b " gives "B", while "ab", a digit or an empty string give "#".
     */
    private String getAlpha(String str) {
        String sortStr = str.trim().toUpperCase();
        if (sortStr.matches("[A-Z]")) {
            return sortStr;
        } else {
            return "#";
        }
    }

    /**
     * 构造部门信息（重庆研发中心->产品组->前端项目组，取第两项）
     */
    public String getDeptStr(String deptstr) {
        // Keeps at most the first two levels of an arrow-joined path: "A->B->C" becomes "A->B",
        // while "A" or "A->B" come back unchanged.
        String str = deptstr;
        String[] arr = deptstr.split("->");
        if (arr.length >= 2) {
            str = arr[0] + "->" + arr[1];
        }
        return str;
    }

    public ArrayList<String> getFirstNameByLetter(String str) {

        ArrayList<String> firstnames = dbSevice.getFirstNameByLetter(str);
        // Sorts the list returned by the database in place and returns that same list.
        Collections.sort(firstnames, new FirstNameComparator());
        return firstnames;
    }

    /**
     * 得到第一次出现该姓氏的位置，没有则返回 -1
     */
    public int getFirstNamePosition(String firstname) {
        // Returns the index of the first node whose surname equals the argument; because the list
        // is sorted, that is where that surname's run begins.
        int result = -1;
        int len = nameNodes.size();
        for (int i = 0; i < len; i++) {
            if (nameNodes.get(i).userInfor.surname.equals(firstname)) {
                result = i;
                break;
            }
        }
        return result;
    }


    public class NamesComparator implements Comparator<NameNode> {

        @Override
        public int compare(NameNode lhs, NameNode rhs) {

            // Order is letter sections A to Z, then #. Inside #, nodes sort by FullSpell. Inside a
            // letter, one-letter surnames come first by FullSpell, then other surnames by the
            // Chinese collator, with equal surnames broken by FullSpell.
            if (lhs.letter.equals("#") && rhs.letter.equals("#")) {

                return lhs.userInfor.FullSpell.compareTo(rhs.userInfor.FullSpell);

            } else if (lhs.letter.equals("#") || rhs.letter.equals("#")) {

                // Exactly one side is #; reversing the comparison puts # last because '#' sorts
                // below 'A'. For lhs "#" and rhs "A", "A".compareTo("#") is 65 - 35 = 30, so lhs
                // goes after.
                return rhs.letter.compareTo(lhs.letter);

            } else {

                if (!lhs.letter.equals(rhs.letter)) {

                    return lhs.letter.compareTo(rhs.letter);

                } else {

                    if (!lhs.isSurNameChar && !rhs.isSurNameChar) {
                        if (!lhs.userInfor.surname.equals(rhs.userInfor.surname)) {
                            Collator ca = Collator.getInstance(Locale.CHINA);
                            return ca.compare(lhs.userInfor.surname, rhs.userInfor.surname);
                        } else {
                            return lhs.userInfor.FullSpell.compareTo(rhs.userInfor.FullSpell);
                        }

                    } else {

                        if (lhs.isSurNameChar && rhs.isSurNameChar) return lhs.userInfor.FullSpell.compareTo(rhs.userInfor.FullSpell);
                        else if (lhs.isSurNameChar && !rhs.isSurNameChar) {
                            return -1;
                        } else return 1;

                    }
                }

            }

        }
    }

    /**
     * 首字母比较
     */
    public class FirstNameComparator implements Comparator<String> {
        @Override
        public int compare(String str1, String str2) {
            // Single-letter strings come before all others and keep ordinal order, with uppercase
            // before lowercase; the rest are ordered by the collator for Locale.CHINA.
            if ( isChar(str1) && isChar(str2)) {
                return str1.compareTo(str2);
            } else if (isChar(str1) && !isChar(str2)) {
                return -1;
            } else if (!isChar(str1) && isChar(str2)) {
                return 1;
            } else {
                Collator ca = Collator.getInstance(Locale.CHINA);
                return  ca.compare(str1, str2);
            }
        }
    }

    private boolean isChar(String firstLetter) {
        // matches needs the whole string to match, so this is true only for exactly one ASCII
        // letter; "Li" or a Chinese surname give false.
        boolean isChar = firstLetter.matches("[a-zA-Z]");
        return isChar;
    }

}
