package com.privenex.taskkiller.utils;

import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.taskkiller.App;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Util {

    /**
     * A new list of the packages ordered by their apps' labels, as the lists show them.
     */
    public static List<String> sortAppsAlpha(List<String> packages) {
        final Map<String, String> labels = new HashMap<>();
        for (String packageName : packages) {
            labels.put(packageName, PackageHelper.getAppLabel(App.getContext(), packageName));
        }
        final Collator collator = Collator.getInstance();
        List<String> sorted = new ArrayList<>(packages);
        Collections.sort(sorted, new Comparator<String>() {
            @Override
            public int compare(String first, String second) {
                return collator.compare(labels.get(first), labels.get(second));
            }
        });
        return sorted;
    }
}
