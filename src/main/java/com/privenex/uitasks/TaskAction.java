/*
 * Base class for one step within a task stage. The stage calls execute with the current
 * accessibility root, which is held in mRoot only while the subclass's onExecute runs. The
 * protected finders all search that root through UiTaskUtil, so they are meaningful only inside
 * onExecute. The string helpers resolve platform and settings-app text, several of them through a
 * locale-wrapped context.
 */
package com.privenex.uitasks;

import android.content.Context;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LocaleHelper;

import java.util.List;

public class TaskAction
{
	TaskStage mStage;
        protected Context mContext ;	
	protected UiTaskManager mManager;
        boolean mRunning ;
	public static String TAG = "TaskAction";

	protected AccessibilityNodeInfo mRoot;

	public TaskAction( TaskStage stage )
	{
            mContext = UiTaskLib.getContext();
            mStage = stage;
            // The manager is captured here, but getManager() reads through the stage instead. Once
            // release() nulls the stage, that call throws a NullPointerException.
            mManager = stage.getManager();
            mRunning = true;
	}

	protected AccessibilityNodeInfo getRoot()
	{
            return mRoot;
	}

	/**
	 * release and isRunning share the instance lock, so a thread polling isRunning sees the
	 * cleared flag once release returns.
	 */
	public synchronized void release()
	{
            mRunning=false;
            mManager=null;
            mStage=null;
	}

	public synchronized boolean isRunning()
	{
            return mRunning;
	}	
	public Context getContext()
	{
            return mContext;
	}	
	
	public void initialize(){}

	public TResult execute( AccessibilityNodeInfo root)
	{
            mRoot = root;
            
            TResult result = onExecute();
            
            // Clearing the root after onExecute keeps the node from being reachable between
            // executions.
            mRoot = null;
            return result;
	}

	/**
	 * Subclasses override this. The stage loop reads the result's status directly, so a null
	 * result ends in an exception there and the stage returns its error result.
	 */
	protected TResult onExecute()	
	{
            return null;
	}

	public UiTaskManager getManager()
	{
            return getStage().getManager();
	}	
	
	public TaskStage getStage()
	{
            return mStage;
	}

	protected void performClick(AccessibilityNodeInfo node)
	{
            node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
	}	
	
        protected String getSettingsString(String key)
        {
            return UiTaskUtil.getString(key, UiTaskUtil.PACKAGE_SETTINGS);
        }

        protected String getSystemString(String key)
        {
            Context wrap = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
            Resources resources = wrap.getResources();
            // getIdentifier returns 0 when the name is absent in that package, and getString(0)
            // then throws Resources.NotFoundException.
            int id = resources.getIdentifier(key, "string", UiTaskUtil.PACKAGE_SYSTEM);
            return resources.getString(id);
        }

        protected String getSystemString(int id)
        {
            Context wrap = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
            // The id is resolved through the locale-wrapped context, so the text follows the
            // locale from LocaleHelper.
            return wrap.getResources().getString(id);
        }

	public static int getSystemStringId(Context context, String key)
	{
            Resources resources = context.getResources();
	    // Uses the given context without the locale wrap; a result of 0 means not found.
	    return resources.getIdentifier(key, "string", UiTaskUtil.PACKAGE_SYSTEM);
	}	
	
	protected String getString(int id)
	{
            Context wrap = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
            return wrap.getResources().getString(id);
	}

	protected void describeView(){
            UiTaskUtil.traverseNode(mRoot);
	}	

        protected AccessibilityNodeInfo searchPanelByChildText(String text){
            return UiTaskUtil.searchPanelByChildText(mRoot, text);
        }

        protected AccessibilityNodeInfo findClickablePanelByChildText(String text, String resourceId){
            return UiTaskUtil.findClickablePanelByChildTextAndResourceName(mRoot, text, resourceId);
        }

        protected AccessibilityNodeInfo findClickablePanelByChildText(String text){
            return UiTaskUtil.findClickablePanelByChildText(mRoot, text);
        }

        protected AccessibilityNodeInfo findButtonByText(String text){
            return UiTaskUtil.findButtonByText(mRoot, text);
        }

	protected AccessibilityNodeInfo searchButtonByText(String text){
	    return UiTaskUtil.searchButtonByText(mRoot, text);
	}		
	
	protected AccessibilityNodeInfo findTextViewByText(String text){
	    return UiTaskUtil.findTextViewByText(mRoot, text);
	}		
                
        protected AccessibilityNodeInfo findButtonById(String resourceId){
            return UiTaskUtil.findButtonById(mRoot, resourceId);
        }		

	protected void searchAllButtons(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> resultList,  List<String> buttonClasses){
            UiTaskUtil.searchAllButtons(node, resultList, buttonClasses);
        }		

	protected List<AccessibilityNodeInfo> findSettingsNodesById(String id)
	{
            return findSettingsNodesById(mRoot, id);
	}	
	
	protected AccessibilityNodeInfo searchButtonNotHavingText(List<String> excludedTexts){
            return UiTaskUtil.searchButtonNotHavingText(mRoot, excludedTexts);
	}	
	
	protected List<AccessibilityNodeInfo> findSettingsNodesById(AccessibilityNodeInfo root,String id)
	{
            
            // Looks in the settings app's id namespace first and falls back to the framework one.
            // For example, id button1 tries com.android.settings:id/button1 and then
            // android:id/button1; the second list may be empty.
            List<AccessibilityNodeInfo>  result = root.findAccessibilityNodeInfosByViewId("com.android.settings:id/"+id);
            if(!result.isEmpty())
                return result;
            return root.findAccessibilityNodeInfosByViewId("android:id/"+id);
	}	

	protected AccessibilityNodeInfo findSettingsButtonById(String id){
            AccessibilityNodeInfo result = UiTaskUtil.findButtonById(mRoot, "com.android.settings:id/"+id );
            // Uses the same two-namespace fallback as findSettingsNodesById; null from both
            // lookups is returned as null.
            if(result==null)
                result = UiTaskUtil.findButtonById(mRoot, "android:id/"+id );

            return result;
	}	
	
}
