/*
 * Runs one network diagnostic step: start2 stores the context and listener, runs the subclass's
 * execute on a new thread, and hands the TaskResult to notifyResult. While execute runs, a
 * subclass reports progress through publishMessage. A bit mask decides whether each message goes
 * to the listener on the main thread, to the optional output stream, or to both. Helpers run shell
 * commands and check connectivity or wifi; the connectivity helpers read the context set by
 * start2, so they belong inside execute. startTimer starts the timer and delivering the result
 * stops it.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.core.tools.task;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.StopWatch;
import com.qihoo.gamecenter.sdk.common.util.StreamUtils;
import com.qihoo.gamecenter.sdk.support.utils.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

public abstract class NetDiagnoseTask {

  /**
   * 任务执行结果。
   */
  public static class TaskResult {
    public boolean success = false;
    public String message = "";
  }

  /**
   * Bit flags for publishMessage; ALL_FLAGS is 3, sending a message to both the listener and the
   * stream.
   */
  protected static int CALLBACK_FLAG = 1;
  protected static int STREAM_FLAG = 2;
  protected static int ALL_FLAGS = CALLBACK_FLAG | STREAM_FLAG;

    /**
     * 任务回调。
     */
    public static interface ResultListener {
    void onMessage(String message);

    void onResult(boolean success, String resultString);
  }

  private Context context;
  private ResultListener listener;
  /**
   * Bound to the main looper, so every listener call runs on the main thread, not on the worker
   * thread that runs execute.
   */
  private Handler handler = new Handler(Looper.getMainLooper());
  private OutputStream outputStream;
  /**
   * Restarted only by startTimer and stopped in notifyResult.
   */
  private StopWatch timer = new StopWatch();

  /**
   * 设置Message输出流。
   */
  public final NetDiagnoseTask setOutputStream(OutputStream stream) {
    // Messages published while no stream is set are not written anywhere.
    this.outputStream = stream;
    return this;
  }

  /**
   * 开启任务。
   */
  public final NetDiagnoseTask start2(Context context, ResultListener listener) {
    this.context = context;
    this.listener = listener;
    // execute runs off the calling thread, so subclasses may block on network or shell calls; the
    // result reaches the listener later through the main-thread handler, while start2 returns at
    // once.
    new Thread(new Runnable() {
      @Override
      public void run() {
        NetDiagnoseTask.TaskResult result = execute();
        notifyResult(result.success, result.message);
      }
    }).start();
    return this;
  }

    /**
     * 启动定时器。
     */
    public final void startTimer() {
        // A running timer is left untouched, so a second call keeps the first start time;
        // otherwise the timer is zeroed and restarted.
        if (!timer.isRunning()) {
            timer.reset();
            timer.start();
        }
    }

  /**
   * 执行。
   * 由各具体的任务实现。
   */
  protected abstract NetDiagnoseTask.TaskResult execute();

  /**
   * 输出执行结果。
   */
  private void notifyResult(final boolean success, final Object ...message) {
    // The result text travels as one varargs element. Without a listener the result is dropped,
    // but the timer is still stopped.
    if(listener != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          listener.onResult(success, buildMessage(true, message));
        }
      });
    }

    /*
     * 关闭定时器。
     */
    timer.stop();
  }


  /**
   * 输出消息。
   * @param flags 输出目标
   * @param tagPrefix 标签前缀
   * @param message message
   */
  protected final void publishMessage(int flags, final String tagPrefix, final Object ...message) {
    // A zero mask publishes nothing. Example: ALL_FLAGS, prefix "dns", message ("failed: ", e)
    // sends "[dns]failed: " plus e's localized message to the listener and "[dns]failed: " plus
    // e's full stack trace to the stream.
    if(flags != 0) {
      String tag = "";
      // A null or empty prefix adds no tag at all, not empty brackets.
      if(!TextUtils.isEmpty(tagPrefix)) {
        tag = "[" + tagPrefix + "]";
      }

      if((flags & CALLBACK_FLAG) == CALLBACK_FLAG) {
        // The text is built on the caller's thread, so the posted runnable shows each part as it
        // was when published.
        final String finalMessage = tag + buildMessage(true, message);
        Logger.debug("NetDiagnosicTask", "pubMessage to CALLBACK: ", finalMessage);
        if(listener != null) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              listener.onMessage(finalMessage);
            }
          });
        }
      }

      if((flags & STREAM_FLAG) == STREAM_FLAG) {
        String streamMessage = tag + buildMessage(false, message);
        Logger.debug("NetDiagnosicTask", "pubMessage to STREAM: ", streamMessage);
        writeToStream(streamMessage);
      }
    }
  }

  /**
   * 取得上下文环境。
   */
  protected final Context getContext() {
    return context;
  }

    /**
     * 执行Shell命令。
     * @param commandString Shell命令。
     * @return 命令输出、退出码和错误信息。
     */
  protected final String runCommand(String commandString) {
    // Never throws: any failure in starting or reading the process becomes the result text as a
    // stack trace.
    Logger.debug("NetDiagnosicTask", "runCommand: ", commandString);
    String result;
    Process process = null;
    try {
      // exec splits the string on whitespace and runs it without a shell, so pipes, redirects and
      // quotes reach the program as literal arguments.
      process = Runtime.getRuntime().exec(commandString);
      // 先读完输出再等待退出，否则输出多于管道缓冲时命令会一直阻塞
      String output = readStreamToString(process.getInputStream());
      String error = readStreamToString(process.getErrorStream());
      int exitcode = process.waitFor();
      Logger.debug("NetDiagnosicTask", "exit code: ", exitcode);

      StringBuilder stringBuilder = new StringBuilder();
      // Example: a command that prints "ok" and exits with 0 yields "输出：\nok\n退出码: 0\n错误信息：\n\n".
      stringBuilder.append("输出：\n").append(output).append("\n");
      stringBuilder.append("退出码: ").append(exitcode).append("\n");
      stringBuilder.append("错误信息：\n").append(error).append("\n");

      result = stringBuilder.toString();
    } catch (Throwable e) {
      e.printStackTrace();
      result = stackTraceOf(e);
    } finally {
      try {
        if(process != null) {
          // destroy runs on every path, including after a normal exit, and its own failure is
          // ignored so it cannot replace the result.
          process.destroy();
        }
      } catch (Throwable e2) {
      }
    }

    // Covers a null from stackTraceOf, which returns null when printing the trace fails.
    if(TextUtils.isEmpty(result)) {
      result = "未能获取到命令输出结果。";
    }
    return result;
  }


  //读取流内容为字符串。
  private String readStreamToString(InputStream inputStream) {
    // A null stream gives an empty string. Lines are joined with "\n", and the final trim strips
    // surrounding whitespace from the whole text; on a read failure the stack trace replaces any
    // text already read.
    String string = "";
    if(inputStream != null) {
      try {
        StringBuilder stringBuilder = new StringBuilder();
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line;
        while((line = bufferedReader.readLine()) != null) {
          stringBuilder.append(line).append("\n");
        }
        string = stringBuilder.toString();
      } catch (Throwable t) {
        Logger.error("NetDiagnosicTask", "inputStream2String error: ", t);
        string = stackTraceOf(t);
      }
    }

    return string.trim();
  }

    /**
     * 判断网络是否可用。
     * @return 是否有网络。正常连接，且可用为true，其他为false
     */
  protected final boolean isNetAvailable() {
    // True as soon as any network reports connected or connecting, not only the active one. A
    // missing service, a null list or any exception gives false, including a null context before
    // start2.
    boolean availble = false;
    try {
      ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      if(connectivityManager == null) {
        return false;
      }
      NetworkInfo[] networkInfoList = connectivityManager.getAllNetworkInfo();
      if(networkInfoList == null) {
        return false;
      }

      for(NetworkInfo info : networkInfoList) {
        if(info.isConnectedOrConnecting()){
          return true;
        }
      }
    } catch (Throwable t) {
      t.printStackTrace();
      Logger.error("NetDiagnosicTask", "isNetAvailable error: ", t);
    }

    return availble;
  }

  /**
   * 判断当前网络是否wifi。
   * @return    当前活动网络是wifi为true，其他为false
   */
  protected final boolean isWifiNetwork() {
    try {
      // Only the active network is checked; no active network, a missing service or any exception
      // gives false.
      ConnectivityManager connectivityManager = (ConnectivityManager) this.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
      if(connectivityManager == null) {
        return false;
      }

      NetworkInfo info = connectivityManager.getActiveNetworkInfo();
      if(info !=null && ConnectivityManager.TYPE_WIFI == info.getType()) {
        return true;
      }
    } catch (Throwable t) {
      t.printStackTrace();
      Logger.error("NetDiagnosicTask", "isWifiNetwork error: ", t);
    }

    return false;
  }

  /**
   * 写消息到输出流。
   */
  private final void writeToStream(String message) {
    // Locking on the stream object makes tasks that share one stream write whole messages one at a
    // time; write errors are printed and otherwise ignored.
    if(outputStream != null) {
      synchronized (outputStream) {
        try {
          StreamUtils.writeString(message, outputStream);
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    }
  }


  private String buildMessage(boolean fromFailure, Object[] messages){
    // Joins the parts with no separator. With the flag true a Throwable contributes
    // getLocalizedMessage, otherwise its full stack trace; null parts, including a null localized
    // message, become "null".
    StringBuilder messageBuilder = new StringBuilder();
    for(Object msg : messages) {
      if(msg instanceof Throwable) {
        if(fromFailure) {
          msg = ((Throwable)msg).getLocalizedMessage();
        } else {
          msg = stackTraceOf((Throwable)msg);
        }
      }

      if(msg == null) {
        messageBuilder.append("null");
      } else {
        messageBuilder.append(msg.toString());
      }
    }

    return messageBuilder.toString();
  }

  //取得异常的堆栈信息。
  private String stackTraceOf(Throwable t){
    // Returns null for a null throwable or if printing fails; otherwise it returns the text
    // printStackTrace would print, captured in memory with the default charset.
    String string = null;
    if(t != null) {
      try {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        t.printStackTrace(new PrintStream(baos));
        string = baos.toString();
      } catch (Throwable t2) {
      }
    }

    return string;
  }
}
