/*
 * Gathers the selections held by three picker fragments (organization tree, contacts and team) and
 * turns them into counts, account arrays, a display label and a list of UserInfor records. Each
 * fragment contributes only when it is non-null and added. initChosenNodes must run before the
 * size getters, getAlreadyChosenUserCount or getChosenCountLabel, because those read fields it
 * fills. A static listener and a static selected-user list are also kept here, shared by every
 * instance.
 */
package com.ixvivik.qihua.choose.manager;

import com.ixvivik.qihua.QIhuaAPP;
import com.ixvivik.qihua.choose.OnChooseListener;
import com.ixvivik.qihua.choose.fragment.ChooseContactFragment;
import com.ixvivik.qihua.choose.fragment.ChooseOrganizeFragment;
import com.ixvivik.qihua.choose.fragment.ChooseTeamFragment;
import com.ixvivik.qihua.enty.UserInfor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChooseHelper {

	public static final int ALREADY_CHOSEN_TYPE_DISABLE = 0;
	public static final int ALREADY_CHOSEN_TYPE_ENABLE = 1;

	private ChooseOrganizeFragment organizeFragment;
	private ChooseContactFragment contactFragment;
	private ChooseTeamFragment teamFragment;
	/**
	 * These counts stay zero until initChosenNodes fills them, and they are not refreshed when a
	 * fragment's selection changes later.
	 */
	private int organizeSize;
	private int contactSize;
    private int count;
    /**
     * Static, so one list is shared process-wide; setAllSelectedUser swaps the reference and
     * clearAllSelectedUser empties whichever list is currently held.
     */
    public static ArrayList<UserInfor> allSelectedUser =new ArrayList<>();
    
    private static OnChooseListener listener;
    
    public ChooseHelper(ChooseOrganizeFragment organizeFragment,
            ChooseContactFragment contactFragment,
            ChooseTeamFragment teamFragment){
        this.organizeFragment = organizeFragment;
        this.contactFragment = contactFragment;
        this.teamFragment = teamFragment;
    }
    
    public int getOrganizeSize() {
        return organizeSize;
    }
    
    public int getContactSize() {
        return contactSize;
    }
    
    public int getAlreadyChosenUserCount(){
        return count;
    }

    /**
     * Copies each fragment's selection into local collections, then counts distinct users:
     * organize and contact entries are counted directly, and team entries only when neither of
     * those already holds the same account.
     */
    public void initChosenNodes(){
    	Set<String> organizeChosenNodes = new HashSet<String>();
        HashMap<String, UserInfor> contactChosenNodes = new HashMap<String, UserInfor>();
        ArrayList<String> teamChosenNodes = new ArrayList<String>(); 
        if(organizeFragment!=null && organizeFragment.isAdded()){
            organizeChosenNodes.addAll(organizeFragment.getOrganizeChosenUsers());
        }
        
        if(contactFragment!=null && contactFragment.isAdded()){
            contactChosenNodes.putAll(contactFragment.getChosenContacts());
        }
        if(teamFragment!=null && teamFragment.isAdded()){
            teamChosenNodes.addAll(teamFragment.getTeamChosenNodes());
        }
        
        // The locals were just created, so the sizes come straight from them.
        organizeSize = organizeChosenNodes==null ? 0 : organizeChosenNodes.size();
        contactSize = contactChosenNodes==null ? 0 : contactChosenNodes.size();

        count = organizeSize + contactSize;
        
        // Example: organize {a, b}, contacts {c}, team [b, d] gives 2 + 1, then b is skipped and d
        // adds 1, so the count is 4.
        if(teamChosenNodes!=null){
        	for (String account : teamChosenNodes) {
        		if((organizeChosenNodes!=null && organizeChosenNodes.contains(account))
            		|| (contactChosenNodes!=null && contactChosenNodes.containsKey(account))){
        			continue;
        		}
        		count++;
			}
        }
    }
    
    /**
     * Returns null rather than an empty array when the fragment is missing or not added; callers
     * must check for null.
     */
    public String[] getOrganizeAccount() {
        String[] organizeAccount = null;
        if(organizeFragment!=null && organizeFragment.isAdded()){
        	Set<String> users = organizeFragment.getOrganizeChosenUsers();
        	organizeAccount = users.toArray(new String[users.size()]);
        }
        return organizeAccount;
    }
    
    public String[] getContactAccount() {
        String[] contactAccount = null;
        if(contactFragment!=null && contactFragment.isAdded()){
        	HashMap<String, UserInfor> users = contactFragment.getChosenContacts();
        	contactAccount = users.keySet().toArray(new String[users.size()]);
        }
        return contactAccount;
    }
    
    public String[] getTeamAccount() {
        String[] teamAccount = null;
        if(teamFragment!=null && teamFragment.isAdded()){
        	teamAccount = teamFragment.getChosenContact();
        }
        return teamAccount;
    }
    
    /**
     * Organize accounts are resolved through the database user lookup and contact accounts through
     * the local-contact lookup, and accounts that resolve to null are dropped. Team entries are
     * built without a lookup.
     */
    public ArrayList<UserInfor>getSelectedUsers(){
        String[] organizeAccount = getOrganizeAccount();
        String[] contactAccount = getContactAccount();
        String[] teamAccount = getTeamAccount();
        ArrayList<UserInfor> result = new ArrayList<>();

        if(organizeAccount != null){
            for (String account : organizeAccount){
                UserInfor user = QIhuaAPP.getInstance().dbSevice().getUserInfor(account, false);
                if(user != null){
                    result.add(user);
                }
            }
        }
        // Despite its name, this holds the contact accounts and is used below to skip team entries
        // already added as contacts.
        List<String> organizeAccountList = null;
        if(contactAccount!=null){
        	organizeAccountList = Arrays.asList(contactAccount);
            for (String account : contactAccount){
                UserInfor user = QIhuaAPP.getInstance().dbSevice().getLocalContactFromQihua_LocalCall(account);
                if(user != null){
                    result.add(user);
                }
            }
        }
        if(teamAccount!=null){
        	// An empty list keeps the contains check below working when no contacts were chosen.
        	if(organizeAccountList==null)organizeAccountList = new ArrayList<>();
        	// team entries are "name-team-account"
        	for (String account : teamAccount) {
        		// Example: "Ann-team-42" splits into name "Ann" and account "42".
        		String userName = account.split("-team-")[0];
        		String userAccount = account.split("-team-")[1];
    			if(!organizeAccountList.contains(userAccount)){
    				// Team members get a placeholder record holding only name, account and
    				// isInCompany set to 1.
    				UserInfor tempUserinfo = new UserInfor();
    				tempUserinfo.Name = userName;
    				tempUserinfo.Account = userAccount;
    				tempUserinfo.isInCompany = 1;
    				result.add(tempUserinfo);
    			}
    		}
        }
        return result;
    }
    
    /**
     * With zero chosen users the label is just the prefix. With one user it is the prefix plus
     * that user's name. With more it is the prefix plus the count, for example 3 gives the prefix
     * followed by "3个同事".
     */
    public String getChosenCountLabel(){
        String label = "已选择： ";
        int count = getAlreadyChosenUserCount();
        if(count == 1){
        	String username = null;
            // The count is 1 here, so organizeSize and contactSize sum to at most 1. If neither
            // equals 1, both are 0 and the single user must come from the team fragment.
            if(organizeSize == 1){
                username = organizeFragment.getChosenUserName();
            }else if(contactSize == 1) {
                username = contactFragment.getChosenUserName();
            }else {
            	username = teamFragment.getChosenUserName();
            }
            label += username;
        }else if(count > 1){
            label += count + "个同事";
        }
        return label;
    }

    /**
     * Only one listener is held at a time; registering replaces the previous one, and
     * getOnChooseListener returns null after unregistering.
     */
    public static void registerOnChooseListener(OnChooseListener onChooseListener){
    	listener = onChooseListener;
    }
    
    public static void unregisterOnChooseListener(){
    	listener = null;
    }
    
    public static OnChooseListener getOnChooseListener(){
    	return ChooseHelper.listener;
    }

	public static void setAllSelectedUser(ArrayList<UserInfor> allSelectedUser) {
		ChooseHelper.allSelectedUser = allSelectedUser;
	}
	
	/**
	 * The list is cleared in place, so a list handed to setAllSelectedUser is emptied for its
	 * other holders too.
	 */
	public static void clearAllSelectedUser(){
	    allSelectedUser.clear();
	}
    
}
