package com.privenex.uitasks;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.TextView;

import com.privenex.taflib.Gtaf;
import com.privenex.taflib.helpers.LocaleContextWrapper;
import com.privenex.taflib.helpers.LocaleHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.List;
import java.util.Locale;

public class UiTaskUtil {

    public static String PACKAGE_SETTINGS = "com.android.settings";
    public static String PACKAGE_SYSTEM = "com.android";






    /**
     * Collects clickable, enabled nodes whose class name is in buttonClasses. Children are walked
     * even when the parent matched.
     */
    public static void searchAllButtons(AccessibilityNodeInfo node, List<AccessibilityNodeInfo> list,
                                        List<String> buttonClasses) {
        if (node == null) return;

        if (node.isClickable() && node.isEnabled() ) {
            if( buttonClasses.contains(node.getClassName()))
                list.add(node);
        }

        if (node.getChildCount() > 0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                searchAllButtons(node.getChild(i), list, buttonClasses);
            }
        }

    }

    /**
     * Returns the first clickable, enabled node, depth first, whose text is non-null and not in
     * excludedTexts. Nodes without text never match.
     */
    public static AccessibilityNodeInfo searchButtonNotHavingText(AccessibilityNodeInfo node, List<String> excludedTexts) {
        if (node == null) return null;

        if (node.isClickable() && node.isEnabled() ) {
            if ( node.getText() != null) {
                if (! excludedTexts.contains( node.getText().toString()))
                    return node;
            }

        }

        if (node.getChildCount() > 0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo item = searchButtonNotHavingText(node.getChild(i), excludedTexts);
                if( item != null) return item;
            }
        }

        return null;
    }

    /**
     * Keeps the first clickable match and recycles every other returned node; the caller owns the
     * result. Returns null when nothing is clickable.
     */
    public static AccessibilityNodeInfo findButtonById(AccessibilityNodeInfo mainNode, String id){
        AccessibilityNodeInfo button = null;

        List<AccessibilityNodeInfo> list = mainNode.findAccessibilityNodeInfosByViewId(id);

        for( AccessibilityNodeInfo node: list){
            if( button != null ||  ! node.isClickable())
                node.recycle();
            else
                button = node;
        }

        return button;
    }

    public static AccessibilityNodeInfo findButtonByText(AccessibilityNodeInfo mainNode, String text){
        AccessibilityNodeInfo button = null;

        List<AccessibilityNodeInfo> list = mainNode.findAccessibilityNodeInfosByText(text);

        for( AccessibilityNodeInfo node: list){
            if( button != null ||  ! node.isClickable())
                node.recycle();
            else
                button = node;
        }

        return button;
    }


    public static AccessibilityNodeInfo findTextViewByText(AccessibilityNodeInfo mainNode, String text){
        AccessibilityNodeInfo tv = null;

        List<AccessibilityNodeInfo> list = mainNode.findAccessibilityNodeInfosByText(text);

        for( AccessibilityNodeInfo node: list){
            // Exact class name comparison, so TextView subclasses are rejected.
            if( tv != null ||  ! node.getClassName().equals( TextView.class.getName()))
                node.recycle();
            else
                tv = node;
        }

        return tv;
    }

    /**
     * A clickable match returns its parent, not the node. Children are searched with
     * searchPanelByChildText, which ignores clickability.
     */
    public static AccessibilityNodeInfo searchButtonByText(AccessibilityNodeInfo node, String text){

        // Appending "" turns null text into "null", so a null getText never causes an exception
        // here.
        if( (text.equalsIgnoreCase(node.getText()+"") && node.isClickable()) )
            return  node.getParent();


        if (node.getChildCount() > 0) {
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo item = searchPanelByChildText(node.getChild(i), text) ;
                if( item != null)
                    return  item;
            }
        }
        
        return null;
    }


    /**
     * Depth-first; the first node whose text equals text ignoring case yields its parent, which
     * may be null at the root.
     */
    public static AccessibilityNodeInfo searchPanelByChildText(AccessibilityNodeInfo node, String text){
            if (node == null) return null;

            if( text.equalsIgnoreCase(node.getText()+"") ){
                return  node.getParent();
            }


        if (node.getChildCount() > 0) {
            for (int i = 0; i < node.getChildCount(); i++) {

                AccessibilityNodeInfo item = searchPanelByChildText(node.getChild(i), text) ;

                if( item != null)
                    return  item;
            }
        }

        return null;
    }

    public static AccessibilityNodeInfo findClickablePanelByChildTextAndResourceName(AccessibilityNodeInfo mainNode, String text, String idName){
        AccessibilityNodeInfo panel = null;
        AccessibilityNodeInfo textView = null;
        List<AccessibilityNodeInfo> list = mainNode.findAccessibilityNodeInfosByText(text);

        for( AccessibilityNodeInfo node: list){
            // Only a node whose resource id name matches idName, ignoring case, is kept; the
            // others are recycled.
            if( textView != null ||  ! idName.equalsIgnoreCase(node.getViewIdResourceName()))
                node.recycle();
            else
                textView = node;
        }

        if( textView != null ){
            AccessibilityNodeInfo node =  textView.getParent();
            // The parent must be clickable to count as the panel. The text node itself is not
            // recycled.
            if( ! node.isClickable())
                node.recycle();
            else
                panel = node;
        }

        return panel;

    }

    public static AccessibilityNodeInfo findClickablePanelByChildText(AccessibilityNodeInfo mainNode, String text){
        AccessibilityNodeInfo panel = null;
        AccessibilityNodeInfo textView = null;
        List<AccessibilityNodeInfo> list = mainNode.findAccessibilityNodeInfosByText(text);

        for( AccessibilityNodeInfo node: list){
            // The first text match is used whatever its id, unlike the resource-name variant.
            if( textView != null )
                node.recycle();
            else
                textView = node;
        }

        if( textView != null ){
            AccessibilityNodeInfo node =  textView.getParent();
            if( ! node.isClickable())
                node.recycle();
            else
                panel = node;
        }

        return panel;

    }



    /**
     * Reads a string resource from another installed package in the app's chosen locale. Returns
     * "" when the package is not found; other resource errors are not caught.
     */
    public static String getString(int id, String packageName){
        String result = "";
        try {
            Context context = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
            PackageManager packageManager = context.getPackageManager();
            Resources otherAppRes = packageManager.getResourcesForApplication(packageName);
            result = otherAppRes.getString(id);

        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
        }

        return result;
    }

    public static String getString(String id, String packageName){
        String result = "";
        try {
            Context context = LocaleContextWrapper.wrap(UiTaskLib.getContext(), LocaleHelper.getLocale());
            PackageManager packageManager = context.getPackageManager();
            Resources otherAppRes = packageManager.getResourcesForApplication(packageName);

            // getIdentifier returns 0 for an unknown name, and getString(0) throws
            // Resources.NotFoundException, which is not caught here.
            int resId = otherAppRes.getIdentifier(id, "string", packageName);
            result = otherAppRes.getString(resId);
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.logx(e);
        }

        return result;
    }


    public static AccessibilityNodeInfo traverseNode(AccessibilityNodeInfo node) {

        return traverseNode(0, node);
    }

    /**
     * Logs the whole subtree depth first. It returns null unless a recursive call returns a node,
     * which never happens here, so the result is always null.
     */
    public static AccessibilityNodeInfo traverseNode(int level, AccessibilityNodeInfo node) {
        if (node == null) return null;

        describeNode(level, node);

        if (node.getChildCount() > 0) {
            int childLevel = level + 1;
            for (int i = 0; i < node.getChildCount(); i++) {
                AccessibilityNodeInfo item = traverseNode(childLevel, node.getChild(i));

                if( item != null)
                    return  item;
            }
        }

        return null;
    }

    public static void describeNode(int level, AccessibilityNodeInfo node){
        if( Gtaf.isDebug()) LogHelper.log("describeNode level  " + level);
        if( Gtaf.isDebug()) LogHelper.log("child getClassName " + node.getClassName());
        if( Gtaf.isDebug()) LogHelper.log("child getViewIdResourceName " +   node.getViewIdResourceName());
        if( Gtaf.isDebug()) LogHelper.log("child getText " + node.getText());
        if( Gtaf.isDebug()) LogHelper.log("isClickable " +  node.isClickable());
        if( Gtaf.isDebug()) LogHelper.log("isEnabled " +  node.isEnabled());

    }


    public static Resources getLocalizedResources(Context context, Locale desiredLocale) {
        Configuration conf = context.getResources().getConfiguration();
        // Copied so changing the locale does not change the context's shared configuration.
        conf = new Configuration(conf);
        conf.setLocale(desiredLocale);
        Context localizedContext = context.createConfigurationContext(conf);
        return localizedContext.getResources();
    }
}
