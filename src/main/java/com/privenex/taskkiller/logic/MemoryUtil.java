/*
 * Estimates device memory use for display. getMemoryInfo combines ActivityManager's memory figures
 * with this process's Java heap use. When the reported available memory is not below the reported
 * total, it uses the total read from /proc/meminfo instead, which is read once and cached in a
 * static field.
 */
package com.privenex.taskkiller.logic;

import android.app.ActivityManager;
import android.content.Context;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taskkiller.App;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryUtil {

    public static String TAG =  MemoryUtil.class.getSimpleName();


    public static class MemoryInfo{
        public long totalMem = 0;
        public long availableMem = 0;
        public long usedMem = 0;

        /**
         * Truncates toward zero: 1,500 used of 4,000 gives 37.5, returned as 37; a total of 0
         * returns 0 instead of dividing.
         */
        public int getUsedMemoryPercent(){
            int percentage = 0;

            if(totalMem != 0) {
               percentage = (int) (((float) usedMem / (float) totalMem) * 100f);
            }

            return percentage;
        }

    }




    /**
     * -1 means not yet read; a failed read caches 0, so it is never retried.
     */
    static long procTotalMemory = -1;


    static public MemoryInfo getMemoryInfo(){
        MemoryInfo memoryInfo = new MemoryInfo();

        ActivityManager manager = (ActivityManager)App.getContext().getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(mi);

        long heapUsedMemory = 0;

        Runtime r = Runtime.getRuntime();

        // The heap in use is measured only when the runtime reports a real total; otherwise the
        // heap adjustment stays 0.
        if(r.totalMemory() != Long.MAX_VALUE){
            heapUsedMemory = r.totalMemory() - r.freeMemory();
        }


        // A total that is not greater than the available memory cannot be right, so the
        // /proc/meminfo total is used instead.
        if(mi.availMem >= mi.totalMem) {
            memoryInfo.totalMem = getProcTotalMemory();
        }else{
            memoryInfo.totalMem = mi.totalMem;
        }

        // This process's heap counts as available, not used: with a 4 GB total, 1 GB available and
        // 50 MB of heap, available is 1.05 GB and used is 2.95 GB.
        memoryInfo.availableMem = mi.availMem + heapUsedMemory;

        memoryInfo.usedMem = memoryInfo.totalMem - mi.availMem - heapUsedMemory;



        return memoryInfo;
    }

    /**
     * Reads the total memory from the first line of /proc/meminfo.
     * The value is cached after the first call.
     * @return total memory in bytes, or 0 if it could not be read.
     */
    static public long getProcTotalMemory() {
        if(procTotalMemory !=   -1){
            return procTotalMemory;
        }

        long result = 0L;
        try {
            FileReader fstream = new FileReader("/proc/meminfo");
            BufferedReader in = new BufferedReader(fstream);
            // The first line normally reads like "MemTotal: 3900000 kB"; its second
            // whitespace-separated field, 3,900,000 kB, becomes 3,993,600,000 bytes below.
            String line = in.readLine();
            // Extract integers from line.
            String totalStr = line.split("\\s+")[1];
            result = Long.valueOf(totalStr);
            // The line was in kilobytes, convert it.
            result = result * 1024L;

            in.close();
            fstream.close();
        } catch (Exception ex) {
            LogHelper.logx(ex);
        }
        procTotalMemory = result;

        return procTotalMemory;
    }


}
