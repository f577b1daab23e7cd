package com.welrivex.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Time strings for the process, software and HA tables.
 */
public final class ProcUtils
{
    /** The moment of the last record key, in milliseconds; each key takes a later one. */
    private static final AtomicLong lastKeyTime = new AtomicLong();

    private ProcUtils()
    {
    }

    /**
     * 获取当前时间，格式为yyyy-MM-dd HH:mm:ss
     */
    public static String getCurrentTime()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * 获取记录键值：调用时刻，格式为yyyyMMddHHmmssSSS，每次调用都不同
     */
    public static String getRecordKeyStr()
    {
        long now = System.currentTimeMillis();
        long last;
        long key;
        do
        {
            last = lastKeyTime.get();
            key = Math.max(now, last + 1);
        }
        while (!lastKeyTime.compareAndSet(last, key));
        return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date(key));
    }
}
