/*
 * A node in the tree of list entries: either a header made with the title-only constructor or an
 * item with an id. addEntry links a child to its parent through a weak reference, and
 * DefaultListDialog follows that link for back navigation. data() gives callers a Bundle for their
 * own extras.
 */
package com.privenex.taskkiller.ui.listDialog;

import android.os.Bundle;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class Entry {
    private String mId;
    private String mTitle;
    private boolean mIsHeader;
    private boolean mSelected;
    private Bundle mData;

    private List<Entry> mEntries;

    /**
     * Weak, so a child does not keep its parent alive; null for a root entry.
     */
    private WeakReference<Entry> mParentPtr;

    public Entry(String id, String title) {
        init();
        mId = id;
        mTitle = title;
    }

    /**
     * Header constructor: the id stays null.
     */
    public Entry(String title) {
        init();
        mIsHeader = true;
        mTitle = title;

    }

    private void init(){
        mEntries = new ArrayList<>();
        mData = new Bundle();
        mIsHeader = false;
    }

    /**
     * Sets the child's parent before adding it; adding one entry to two parents leaves its parent
     * set to the last one.
     */
    public void addEntry(Entry entry){
        entry.setParent(this);
        mEntries.add(entry);
    }

    public boolean hasEntries(){
        return (mEntries.size() > 0);
    }

    /**
     * Returns the live child list, so changes to it change this entry's children.
     */
    public List<Entry> getRootEntries(){

        return mEntries;
    }

    public void setParent(Entry parent){
        mParentPtr = new WeakReference<>(parent);
    }


    public Entry getParent(){
        if (mParentPtr == null) return null;
        return mParentPtr.get();
    }

    public boolean hasParent(){
        // False both for a root entry and for one whose parent was collected.
        return (mParentPtr != null && mParentPtr.get() != null);
    }

    public String getId(){
        return mId;
    }
    public String getTitle() {
        return mTitle;
    }

    public Bundle data(){
        return mData;
    }

    public void setIsHeader(boolean b){
        mIsHeader = b;
    }

    public boolean getIsHeader(){
        return mIsHeader;
    }

    public void setSelected(boolean b) { mSelected = b; }
    public boolean getSelected() { return mSelected; }

}
