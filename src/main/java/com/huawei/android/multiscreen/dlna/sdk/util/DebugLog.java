package com.huawei.android.multiscreen.dlna.sdk.util;

import android.util.Log;

/**
 * <p>log类定义</p>
 *
 */
public final class DebugLog
{
    /**
     * Prepended to every tag, so a tag "Dmc" is logged as "DLNA_SDK_Dmc".
     */
    private static final String DLNA_TAG = "DLNA_SDK_";
    /**DLOG日志打印开关*/
    private static boolean isPrintLog = true;
    /**DLOG日志打印等级*/
    private static int level = DebugLog.VERBOSE;

    /**
     * 获取日志开关是否开启
     * @return true=开启，false=未开启
     */
    public static boolean isPrintLog()
    {
        // The switch is checked before the level, so false suppresses output at every level.
        return isPrintLog;
    }
    /**
     * 设置日志打印开关
     * @param isPrintLog
     */
    public static void setPrintLog(boolean isPrintLog)
    {
        DebugLog.isPrintLog = isPrintLog;
    }
    /**
     * 获取日志打印等级
     * @return int 日志打印等级
     */
    public static int getLogLevel()
    {
        return level;
    }
    /**
     * 设置日志打印等级，等级为2=VERBOSE,3=DEBUG,4=INFO,5=WARN,6=ERROR,以及各级的实现
     * @param logLevel
     */
    public static void setLogLevel(int logLevel)
    {
        // No range check is made; a value above 6 silences every method, and one at or below 2
        // lets all of them print.
        level = logLevel;
    }

    /**
     * 打印级别控制。
     * <p>详细的</p>
     */
    public static final int VERBOSE = 2;

    /**
     * 打印级别控制。
     * <p>调试的</p>
     */
    public static final int DEBUG = 3;

    /**
     * 打印级别控制。
     * <p>信息的</p>
     */
    public static final int INFO = 4;

    /**
     * 打印级别控制。
     * <p>警告</p>
     */
    public static final int WARN = 5;

    /**
     * 打印级别控制。
     * <p>错误</p>
     */
    public static final int ERROR = 6;

    /**
     * <p>打印详细日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @return 写入的字节数，-1表示未打印
     */
    public static int v(String tag, String mesage)
    {
        // A message prints only when its level is at or above the configured level; with level 4
        // (INFO), VERBOSE 2 and DEBUG 3 are dropped while INFO, WARN and ERROR print.
        if (isPrintLog && VERBOSE >= level)
        {
            return Log.v(DLNA_TAG + tag, mesage);
        }
        // -1 separates a suppressed message from the byte count that android.util.Log returns.
        return -1;
    }

    /**
     * <p>打印详细日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @param exception 异常对象
     * @return 写入的字节数，-1表示未打印
     */
    public static int v(String tag, String mesage, Throwable exception)
    {
        if (isPrintLog && VERBOSE >= level)
        {
            return Log.v(DLNA_TAG + tag, mesage, exception);
        }
        return -1;
    }

    /**
     * <p>打印调试日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @return 写入的字节数，-1表示未打印
     */
    public static int d(String tag, String mesage)
    {
        if (isPrintLog && DEBUG >= level)
        {
            return Log.d(DLNA_TAG + tag, mesage);
        }
        return -1;
    }

    /**
     * <p>打印调试日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @param exception 异常对象
     * @return 写入的字节数，-1表示未打印
     */
    public static int d(String tag, String mesage, Throwable exception)
    {
        if (isPrintLog && DEBUG >= level)
        {
            return Log.d(DLNA_TAG + tag, mesage, exception);
        }
        return -1;
    }

    /**
     * <p>打印信息日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @return 写入的字节数，-1表示未打印
     */
    public static int i(String tag, String mesage)
    {
        if (isPrintLog && INFO >= level)
        {
            return Log.i(DLNA_TAG + tag, mesage);
        }
        return -1;
    }

    /**
     * <p>打印信息日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @param exception 异常对象
     * @return 写入的字节数，-1表示未打印
     */
    public static int i(String tag, String mesage, Throwable exception)
    {
        if (isPrintLog && INFO >= level)
        {
            return Log.i(DLNA_TAG + tag, mesage, exception);
        }
        return -1;
    }

    /**
     * <p>打印警告日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @return 写入的字节数，-1表示未打印
     */
    public static int w(String tag, String mesage)
    {
        if (isPrintLog && WARN >= level)
        {
            return Log.w(DLNA_TAG + tag, mesage);
        }
        return -1;
    }

    /**
     * <p>打印警告日志</p>
     * @param tag 日志标签
     * @param exception 异常对象
     * @return 写入的字节数，-1表示未打印
     */
    public static int w(String tag, Throwable exception)
    {
        if (isPrintLog && WARN >= level)
        {
            return Log.w(DLNA_TAG + tag, exception);
        }
        return -1;
    }

    /**
     * <p>打印警告日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @param exception 异常对象
     * @return 写入的字节数，-1表示未打印
     */
    public static int w(String tag, String mesage, Throwable exception)
    {
        if (isPrintLog && WARN >= level)
        {
            return Log.w(DLNA_TAG + tag, mesage, exception);
        }
        return -1;
    }

    /**
     * <p>打印错误日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @return 写入的字节数，-1表示未打印
     */
    public static int e(String tag, String mesage)
    {
        // ERROR is the highest constant, so errors still print under any level from 2 to 6 while
        // the switch is on.
        if (isPrintLog && ERROR >= level)
        {
            return Log.e(DLNA_TAG + tag, mesage);
        }
        return -1;
    }

    /**
     * <p>打印错误日志</p>
     * @param tag 日志标签
     * @param mesage 日志消息
     * @param exception 异常对象
     * @return 写入的字节数，-1表示未打印
     */
    public static int e(String tag, String mesage, Throwable exception)
    {
        if (isPrintLog && ERROR >= level)
        {
            return Log.e(DLNA_TAG + tag, mesage, exception);

        }
        return -1;
    }

}
