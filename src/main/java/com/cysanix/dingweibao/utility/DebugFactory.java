/*
 * Writes debug and error lines to the Android log, tagging each with a module name and with file,
 * line or method names read from the call stack. The stack comes from a new Throwable, and frames
 * are picked by fixed index. So which frame counts as the caller depends on how many calls sit
 * between user code and the method that creates the Throwable. Most methods take the debug flag
 * per call; only debugMessage reads the instance's own flag and module name.
 */
package com.cysanix.dingweibao.utility;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

/**
 * 调试工具类
 *
 */

public class DebugFactory {
    /**
     * Module tags are plain strings put at the front of each message. Any string is accepted;
     * these constants keep the tags consistent.
     */
    public static final String MODULE_NAME_UI = "UI";

    public static final String MODULE_NAME_APP = "APP";

    public static final String MODULE_NAME_OS = "OS";

    public static final String MODULE_NAME_LOCATION = "LOCATION";

    public static final String MODULE_NAME_RECORD = "RECORD";

    public static final String MODULE_NAME_BOOT = "BOOT";

    public static final String MODULE_NAME_ACCOUNT = "ACCOUNT";

    /**
     * Generic tag used by the usage sample below.
     */
    public static final String MODULE_NAME = "MODULE_NAME";

    public static final String MODULE_NAME_MAINTAIN = "MAINTAIN";

    public static final String MODULE_NAME_BDLOCATION = "BDLOCATION";

    public static final String MODULE_NAME_DB = "DB";

    public static final String MODULE_NAME_TRACK = "TRACK";

    public static final String MODULE_NAME_FAMILY = "FAMILY";

    public static final String MODULE_NAME_MONITOR = "MONITOR";

    public static final String MODULE_NAME_CAMERA = "CAMERA";

    public static final String MODULE_NAME_UPDATE = "UPDATE";

    public static final String MODULE_NAME_XMPP = "XMPP";

    public static final String MODULE_NAME_TIMER = "TIMER";

    public static final String MODULE_NAME_SMS = "SMS";

    public static final String MODULE_NAME_MAP = "MAP";

    public static final String MODULE_NAME_BDMAP = "BDMAP";

    public static final String MODULE_NAME_CONTACT = "CONTACT";

    public static final String MODULE_NAME_PICTURE = "PICTURE";

    public static final String MODULE_NAME_PICAMERA = "PICAMERA";

    public static final String MODULE_NAME_CORRECTLOCATION = "CORRECTLOCATION";


    /**
     * Defaults read only by debugMessage. The no-argument constructor leaves debugging on, with
     * the module name set to unset.
     */
    boolean _isDebug = true;
    String _moduleName = "unset";

    public DebugFactory() {
    }

    public DebugFactory(boolean isDebug, String moduleName){
        _isDebug = isDebug;
        _moduleName = moduleName;
    }

    /*
     * 一个使用范例
     */
    private void example(int value, Object object, IOException e) {


        new DebugFactory().debug(true, DebugFactory.MODULE_NAME);

        new DebugFactory().debug(true, DebugFactory.MODULE_NAME, "开始时间是:" + new Date(System.currentTimeMillis()).toGMTString());

        new DebugFactory().debug(true, DebugFactory.MODULE_NAME, "结束时间是:" + new Date(System.currentTimeMillis()).toGMTString());

        new DebugFactory().debug(true, DebugFactory.MODULE_NAME, "value是:" + value);

        new DebugFactory().debug(true, DebugFactory.MODULE_NAME, "object为空：" + (object == null));

        // The int argument is boxed to Integer, so this call logs class java.lang.Integer.
        new DebugFactory().getObjectClassName(true, DebugFactory.MODULE_NAME, value);

        new DebugFactory().debugStack();

        new DebugFactory().error(DebugFactory.MODULE_NAME, "我是异常", e);

        new DebugFactory().error(DebugFactory.MODULE_NAME, "我是异常", new IOException());

    }

    /**
     * Frame 0 is this method, because the Throwable is created here. Output goes to standard
     * output, not the Android log, and cls only names the heading.
     */
    public void printStackTrace(Class<?> cls){
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        StringBuffer buf = new StringBuffer();
        buf.append("Stack for " + cls.getName() + ":");
        for (int i = 0; i < stacks.length; ++i)
            buf.append("\n    " + stacks[i].getClassName() + "."
                    + stacks[i].getMethodName() + "("
                    + stacks[i].getFileName() + ":"
                    + stacks[i].getLineNumber() + ")");
        System.out.println(buf.toString());
    }


    /**
     * 获取当前所在的方法的名称
     *
     * @param isDebug    是否调试标志
     * @param moduleName 要记录的模块名称，建议采用预设常量MODULE_NAME_XXX
     */
    public void debug(boolean isDebug, String moduleName) {
        if (isDebug) {
            // Frame 0 is this method, so frame 1 is the direct caller. For a caller
            // com.app.MainActivity.onCreate, the tag becomes MainActivity.onCreate. With no
            // package dot, lastIndexOf gives -1 and the whole class name is kept; nested classes
            // keep their $ suffix.
            StackTraceElement stacks[] = (new Throwable()).getStackTrace();
            int packLen = stacks[1].getClassName().lastIndexOf('.');

            //类名.方法名
            String cls_method = stacks[1].getClassName().substring(packLen
                    + 1)
                    + "."
                    + stacks[1].getMethodName();
            StringBuffer msg = new StringBuffer();
            msg.append(moduleName + " : " + stacks[1].getFileName() + " L"
                    + stacks[1].getLineNumber() + ":我在这里");
            Log.d(cls_method, msg.toString());
        }
    }


    /**
     * Handler调试函数
     *
     * @param isDebug 是否调试状态
     * @param key     Handler的键名
     * @param what    Handler的what参数
     */
    public void debug(boolean isDebug, String key, int what) {
        if (isDebug) {
            // Skips one frame more than the other overloads: frame 2 is the caller of the method
            // that called this. The tag is only that frame's file and line.
            StackTraceElement stacks[] = (new Throwable()).getStackTrace();
            stacks[2].getClass().getPackage().toString().length();

            String cls_method = stacks[2].getFileName() + " L"
                    + stacks[2].getLineNumber();

            StringBuffer msg = new StringBuffer();
            msg.append(" Handler Key: " + key
                            + " What: " + what
            );
            Log.d(cls_method, msg.toString());
        }
    }


    /**
     * Logs regardless of any debug flag. The handler name is the text after the last dot and
     * before the first $, so com.app.MainActivity$1 prints MainActivity Handle, and a null handler
     * prints Null Handle.
     */
    public void debug(Handler handle, int what) {

        String strHandle = "";
        String strMethod = "";

        if (handle == null)
            strHandle = strHandle + " Null Handle";
        else {
            String fullName = handle.getClass().getName();
            String []pathParts = fullName.split("[.]");

            int count = pathParts.length;

            String simpleName = pathParts[count-1];

            String nameParts[] = simpleName.split("[$]");

            strHandle = strHandle + " " + nameParts[0] + " Handle";

        }

        StackTraceElement stacks[] = (new Throwable()).getStackTrace();

        // Frame 3 is three calls above this method, so the tag points at code that reached here
        // through two wrappers.
        String cls_method = stacks[3].getFileName() + " L"
                + stacks[3].getLineNumber();

        StringBuffer msg = new StringBuffer();

        // With five or more frames, both names come from frames 4 and 3; otherwise both stay NULL,
        // because the second name uses the same length check.
        if(stacks.length > 4)
            strMethod = stacks[4].getMethodName();
        else
            strMethod = "NULL";


        //被调用的方法名
        String strMethod2 = "NULL";

        if(stacks.length > 4)
            strMethod2 = stacks[3].getMethodName();

        msg.append(strMethod +  " -> "

                + strMethod2 +  " : "
                + strHandle
                + " What: " + what
        );
        Log.d(cls_method, msg.toString());


    }


    /**
     * 调试函数
     * @param moduleName
     * @param msg
     */
    public void debug(String moduleName, String msg){
        // Always logs, because the flag is forced to true.
        debug(true, moduleName, msg);
    }


    /**
     * 调试函数
     * @param msg
     */
    public void debugMessage(String msg){
        // Uses the instance's flag and module, so a default-built factory logs under the module
        // name unset.
        debug(_isDebug, _moduleName, msg);
    }


    /**
     * 调试函数<br>
     * 获取当前所在的方法的名称及调用方法
     *
     * @param isDebug    是否调试状态
     * @param moduleName 调试模块名称
     * @param msg        消息内容
     */
    public void debug(boolean isDebug, String moduleName, String msg) {
        if (isDebug) {
            // Frame 1 is whoever called this overload, and frame 2 is that caller's caller. If a()
            // calls this directly, the message reads caller-of-a -> a and the tag is a's file and
            // line. If a() goes through debugMessage, it reads a -> debugMessage and the tag
            // points into this file.
            StackTraceElement stacks[] = (new Throwable()).getStackTrace();

            String cls_method = stacks[1].getFileName() + " L"
                    + stacks[1].getLineNumber();

            StringBuffer message = new StringBuffer();

            String strMethod = "callerMethodName";   //调用者函数名

            if (stacks.length > 2)
                strMethod = stacks[2].getMethodName();


            String strMethod2 = "calledMethodName";    //被调用者函数名

            if (stacks.length > 1)
                strMethod2 = stacks[1].getMethodName();

            message.append(moduleName + " : "
                    + strMethod + " -> "
                    + strMethod2 + " : "
                            + msg
            );
            Log.d(cls_method, message.toString());
        }
    }

    /**
     * 获取对象的类名
     *
     * @param isDebug    是否调试状态
     * @param moduleName 调试模块名称
     * @param object     需获取类名的对象
     */
    public void getObjectClassName(boolean isDebug, String moduleName, Object object) {
        // The object must be non-null, since getClass runs before the flag is checked. Because
        // this method sits between the caller and debug, the message reads caller ->
        // getObjectClassName.
        String msg = object.getClass().toString();
        debug(isDebug, moduleName, msg);
    }


    /**
     * 用户打印错误信息
     *
     * @param moduleName 调试模块名称
     * @param msg        消息内容
     * @param tr         抛出的异常
     */
    public void error(String moduleName, String msg, Throwable tr) {
        // Not gated by any flag. The tag is the direct caller's simple class and method, as in
        // debug(boolean, String), and tr is passed to Log.e so its stack trace is appended.
        StackTraceElement stacks[] = (new Throwable()).getStackTrace();
        int packLen = stacks[1].getClassName().lastIndexOf('.');
        String cls_method = stacks[1].getClassName().substring(packLen + 1) + "." + stacks[1].getMethodName();
        StringBuffer message = new StringBuffer();
        message.append(moduleName + " : "
                        + stacks[1].getFileName()
                        + " L" + stacks[1].getLineNumber()
                        + " : " + msg
        );
        Log.e(cls_method, message.toString(), tr);
    }


    /**
     * 打印当前调用栈
     */
    public void debugStack()
    {
        // Logs every frame at error level under the tag debugStack, starting with this method
        // itself.
        StackTraceElement[] stacks = new Throwable().getStackTrace();
        for (StackTraceElement stack : stacks)
        {
            Log.e("debugStack", stack.getFileName() + " L" + stack.getLineNumber());
        }
    }

}
