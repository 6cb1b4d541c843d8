/*
 * String helpers. They scan for the first character that is or is not in a set, cut the opening
 * DIDL-Lite tag out of a browse result, escape single characters for SQL fragments, and parse
 * yyyy-MM-dd text into a Date.
 */
package com.huawei.android.multiscreen.dlna.sdk.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 字符串处理类。
 */
public final class StringUtil
{

    /**
     * 获取str中从start位开始按offset步长查找的第一个在查找字符串中的chars的位置，即返回第一个在查找字符串中的chars的其中任意一个的第一次出现的位置
     * <p>如果isEqual=true，则是获取第一个在查找字符串中的chars的其中任意一个的位置，而不是所有字符的位置</p>
     * @param str 数据源字符串
     * @param chars 作为索引源的字符串
     * @param start 搜索的起始位置
     * @param end 搜索的结束位置
     * @param offset 查找步长
     * @param isEqual true查找属于chars的字符，false查找不属于chars的字符
     * @return 字符在查找字符串的位置，-1表示未查找到
     */
    public static final int findOf(String str, String chars, int start, int end, int offset, boolean isEqual)
    {
        int result = -1;
        // A zero step would never move the index and would loop forever, so it returns -1 at once.
        if (0 == offset)
        {
            return result;
        }
        if (null != chars && null != str)
        {
            int count = chars.length();

            // Positive steps walk forward while result <= end, and negative steps walk backward
            // while result >= end, so end is inclusive. The range is not checked against str, so
            // charAt throws if it goes outside. For example, findOf("abc","c",0,2,1,true) checks
            // 0, 1, 2 and returns 2.
            for (result = start; offset > 0 ? end >= result : result >= end; result += offset)
            {
                char ch = str.charAt(result);
                // Counts how many set characters differ from ch; when all count differ, ch is
                // outside the set. With an empty set the inner loop never runs, so -1 is returned
                // in both modes.
                int temp = 0;
                for (int i = 0; i < count; i++)
                {
                    char item = chars.charAt(i);

                    if (isEqual)
                    {
                        if (ch == item)
                        {
                            return result;
                        }
                    }
                    else
                    {
                        if (ch != item)
                        {
                            temp++;
                        }

                        if (temp == count)
                        {
                            return result;
                        }
                    }
                }

            }
            // The loop variable has run past end, so it is reset to mark "not found".
            result = -1;
        }
        return result;
    }

    public static final int findFirstNotOf(String str, String chars)
    {
        // For example, findFirstNotOf("  ab", " ") returns 2. An empty str gives end -1, so the
        // loop never runs and -1 comes back.
        return null == str ? -1 : findOf(str, chars, 0, str.length() - 1, 1, false);
    }

    /**
     * 获取DIDLITE标签头
     * 
     * @param browseRes 查询内容
     * @return DIDL-Lite起始标签，未找到时为null
     */
    public static final String getDIDLITEHeader(String browseRes)
    {
        String linkStr = null;
        if (!TextUtils.isEmpty(browseRes))
        {
            // For example, "<r><DIDL-Lite xmlns=\"x\"><item/>" yields <DIDL-Lite xmlns="x">,
            // ending at the first '>' after the tag name.
            int start = browseRes.indexOf("<DIDL-Lite");
            if (-1 != start)
            {
                String DIDLiteStr = browseRes.substring(start, browseRes.length());
                if (null != DIDLiteStr)
                {
                    int index = DIDLiteStr.indexOf(">");
                    if (-1 != index)
                    {
                        linkStr = DIDLiteStr.substring(0, index + 1);
                    }
                }
            }
        }
        return linkStr;
    }

    /**
     * 过滤字符串中部分特殊字符生成含转义意义的字符串,用于拼接sql语句
     * 如果除了单引号以外的其它特殊字符是构成一处的返回，该方法请做相应修改
     * 
     * @access public
     */
    public static String filterChar(char s)
    {
        String temp;
        switch (s)
        {
            case '[':
            case ']':
            case '%':
            case '&':
            case '_':
            case '(':
            case ')':
            case '/':
            {
                // The listed characters get a '/' prefix, for example '%' becomes "/%". Since '/'
                // marks the escape, '/' itself becomes "//".
                temp = "/" + s;
                break;
            }
            case '\'':
            {
                // A single quote is doubled, as SQL string literals need.
                temp = "''";
                break;
            }
            default:
            {
                temp = "" + s;
            }
        }
        return temp;
    }

    /**
     * 功能描述：将yyyy-MM-dd格式的字符串转化为Date类型
     * 
     * @param arg 输入的String参数，表示将String转化为Date后的时间
     * @return Date 返回String转化后的Date值
     */
    public static Date convertStringToDate(String arg) throws ParseException
    {
        Date d = null;
        // A new formatter is made on each call. parse throws ParseException when the text does not
        // start with the yyyy-MM-dd pattern, and with default lenient parsing out-of-range fields
        // roll over.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        d = format.parse(arg);

        return d;

    }
}
