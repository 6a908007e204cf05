/*
 * Builds a plain-text crash report and can append it to a file. produce is the only way to create
 * one. It writes, in order, the current time, the SysInfo text for the context, the thread name
 * and id, the throwable's message and its stack trace into an in-memory stream. That text is then
 * fixed in an instance whose only uses are writeToFile and toString.
 */
package com.lorretia.cash;

import android.content.Context;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <crash 错误收集信息>
 */
public class CrashReportData {

    // 错误信息
    private final String info;

    private CrashReportData(String crashInfo) {
        this.info = crashInfo;
    }
    
    /** 获取系统现在时间 */
    public static String getCurrentTime() {
        long time = System.currentTimeMillis();
        // Formats the time in the default locale and time zone, with Chinese unit characters
        // between the fields.
        SimpleDateFormat formatter = new SimpleDateFormat(
                "yyyy年-MM月dd日-HH时mm分ss秒");
        Date curDate = new Date(time);
        String str = formatter.format(curDate);
        return str;
    }

    public static CrashReportData produce(Thread thread, Throwable throwable,
            Context context) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        PrintStream print = new PrintStream(bos);

        bos.toString();

        print.append("crahtime:" + getCurrentTime()).append("\n");
        print.append(SysInfo.getSysInfo(context)).append("\n");
        print.append(thread.getName()).append(
                "(threadID=" + thread.getId() + ")").append("\n");
        // A null message is written as the text "null".
        print.append(throwable.getMessage()).append("\n");
        // The stack trace goes into the same stream, so it follows the header lines in the report.
        throwable.printStackTrace(print);

        return new CrashReportData(bos.toString());
    }

    /**
     * 将错误信息保存到文件中
     * 
     * @param file
     *            错误文件
     */
    public void writeToFile(File file) {
        PrintWriter pw = null;
        try {
            // The true flag opens the file in append mode, so each crash adds to the file instead
            // of overwriting it.
            pw = new PrintWriter(new BufferedOutputStream(new FileOutputStream(
                    file, true)));
            pw.println(info);
            pw.flush();
        } catch (final IOException e) {

            // Errors opening the file are printed and swallowed, so the caller cannot tell that
            // the write failed.
            e.printStackTrace();
        } finally {
            // pw is still null here if opening the stream threw.
            if (pw != null) {
                pw.close();
            }
        }
    }

    @Override
    public String toString() {
        return info;
    }

}
