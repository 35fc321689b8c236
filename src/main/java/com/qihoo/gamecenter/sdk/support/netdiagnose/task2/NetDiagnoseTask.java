/*
 * Base for a diagnosis step that runs on a background thread and reports progress and a final
 * result. start3 stores the context and listener, then calls the subclass's runDiagnosis on a new
 * thread and hands its TaskResult to notifyListener, which posts onResult through the main-thread
 * handler. While running, subclasses call publish to send text to the listener's onMessage, to the
 * optional output stream, or to both, and can use runCommand, isNetAvailable and isWifiNetwork as
 * helpers. Stream output is dropped while no output stream is set, and release coordinates with
 * the background thread through the shared ThreadSync.
 */
package com.qihoo.gamecenter.sdk.support.netdiagnose.task2;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.IoUtils;
import com.qihoo.gamecenter.sdk.common.util.ThreadSync;
import com.qihoo.gamecenter.sdk.support.utils.Log2;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;

/**
 * 网络诊断任务基类。
 * <p/>
 * 负责发送网络调试消息、命令行调试，网络调试相关信息获取等。
 * 实现类需要重写 {@link #runDiagnosis()} 方法并在该方法中实现具体的网络诊断逻辑。
 */
public abstract class NetDiagnoseTask {

    /**
     * Bit flags for publish's type argument: FLAG_CALLBACK (1) targets the listener, FLAG_STREAM
     * (2) targets the output stream, and FLAG_ALL (3) targets both.
     */
    protected static int FLAG_CALLBACK = 0x01;
    protected static int FLAG_STREAM = 0x02;
    protected static int FLAG_ALL = FLAG_CALLBACK | FLAG_STREAM;

    private Context context;
    private Handler handler;
    private TaskListener listener;
    private OutputStream outputStream;
    private ThreadSync limiter;

    public NetDiagnoseTask() {
        // Bound to the main looper, so every onMessage and onResult callback runs on the main
        // thread whichever thread published it.
        handler = new Handler(Looper.getMainLooper());
        limiter = new ThreadSync();
    }

    /**
     * 设置输出流，用于获取调试信息输出。
     *
     * @param os 输出流
     * @return 返回自身实例以方便链式调用
     */
    public final NetDiagnoseTask setOutputStream(OutputStream os) {
        outputStream = os;
        return this;
    }

    /**
     * 开始执行诊断任务。
     * <p/>
     * 该方法会在新的线程中去执行诊断任务，并通过 {@link com.qihoo.gamecenter.sdk.support.netdiagnose.task2.NetDiagnoseTask.TaskListener} 接口回调结果。
     *
     * @param c        上下文
     * @param listener 接口回调
     * @return 返回自身实例以方便链式调用
     */
    public final NetDiagnoseTask start3(final Context c, final TaskListener listener) {
        // Both fields are set before the thread starts, so runDiagnosis and publish see the
        // context and listener.
        this.context = c;
        this.listener = listener;

        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskResult result = runDiagnosis();
                notifyListener(result.success, result.message);
            }
        }).start();

        return this;
    }

    /**
     * Only acts when the limiter is not yet released, signalling it and then waiting on it.
     */
    public final void release() {
        if (!limiter.isReleased()) {
            limiter.signal();
            limiter.await();
        }
    }

    public static class TaskResult {
        public boolean success = false;
        public String message = "";
    }

    public interface TaskListener {
        void onMessage(String message);
        void onResult(boolean success, String message);
    }

    /**
     * 执行网络诊断任务。
     * <p/>
     * 注意，该方法会在子线程中执行。
     *
     * @return 返回诊断结果
     */
    protected abstract TaskResult runDiagnosis();

    /**
     * Called once per start3 with the TaskResult message; the text is built in callback mode, so
     * Throwable arguments turn into their localized message.
     */
    private void notifyListener(final boolean success, final Object...args) {
        if (null == listener) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(success, buildMessage(true, args));
            }
        });
        // Reached only after the result has been posted; with a null listener the early return
        // above skips this release.
        limiter.release();
    }

    /**
     * A type of 0 sends nothing. The tag is wrapped in brackets and prefixed, e.g. tag DNS with
     * argument ok and type FLAG_ALL gives [DNS]ok on both channels. A Throwable argument yields
     * its localized message for the callback but its full stack trace for the stream.
     */
    protected final void publish(int type, String headTag, Object... args) {
        if (0 == type) {
            return;
        }

        final String headString[] = {""};
        if (!TextUtils.isEmpty(headTag)) {
            headString[0] = "[" + headTag + "]";
        }

        if ((FLAG_CALLBACK & type) == FLAG_CALLBACK) {
            final String message = headString[0] + buildMessage(true, args);
            Log2.info("NetDiagnosicTask", "pubMessage to CALLBACK: ", message);
            // Without a listener the callback text is only logged.
            if (null != listener) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMessage(message);
                    }
                });
            }
        }

        if ((FLAG_STREAM & type) == FLAG_STREAM) {
            String message = headString[0] + buildMessage(false, args);
            Log2.info("NetDiagnosicTask", "pubMessage to STREAM: ", message);
            writeToStream(message);
        }
    }

    protected final Context getContext() {
        return context;
    }

    /**
     * 执行命令行命令。
     * <p/>
     * 该方法会返回详尽的命令输出结果（包括错误输出和退出码）。
     *
     * @param cmd 要执行的命令
     * @return 命令执行结果信息
     */
    protected final String runCommand(String cmd) {
        Log2.info("NetDiagnosicTask", "runCommand: ", cmd);
        Process proc = null;
        String result = null;
        try {
            proc = Runtime.getRuntime().exec(cmd);
            final InputStream errStream = proc.getErrorStream();
            final String[] errOutput = {""};
            // Standard error is drained on its own thread while standard output is read here, so
            // the process cannot stall on a full error pipe while output is still being read.
            Thread errReader = new Thread(new Runnable() {
                @Override
                public void run() {
                    errOutput[0] = readStream(errStream);
                }
            });
            errReader.start();
            String output = readStream(proc.getInputStream());
            // Joining first ensures errOutput holds the complete error text before the result is
            // assembled; waitFor then supplies the exit code.
            errReader.join();
            int ret = proc.waitFor();
            Log2.info("NetDiagnosicTask", "exit code: ", ret);
            // Combines output, exit code and error text into labelled sections, e.g. output abc,
            // exit code 0 and no error text give the abc block, the line with 0, and an empty
            // error block.
            result = "输出：\n"
                    + output + "\n"
                    + "退出码: " + ret + "\n"
                    + "错误信息：\n"
                    + errOutput[0] + "\n";
        } catch (Throwable ex) {
            ex.printStackTrace();
            // On failure the stack trace text becomes the result; if that is null or empty, the
            // fallback message below is returned instead.
            result = stackTraceOf(ex);
        } finally {
            if (null != proc) {
                try {
                    // The process is destroyed in every case, including after a normal exit.
                    proc.destroy();
                } catch (Throwable ex) {
                }
            }
        }
        return TextUtils.isEmpty(result) ? "未能获取到命令输出结果。" : result;
    }

    /**
     * Reads line by line, joining with newlines and trimming the final text. A null stream gives
     * an empty string, and a read error gives the trimmed stack trace text instead.
     */
    private String readStream(InputStream is) {
        String string = "";
        if (null != is) {
            try {
                StringBuilder builder = new StringBuilder();
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                String line;
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    builder.append("\n");
                }
                string = builder.toString();
            } catch (Throwable ex) {
                Log2.error("NetDiagnosicTask", "inputStream2String error: ", ex);
                string = stackTraceOf(ex);
            }
        }
        return string.trim();
    }

    /**
     * 判断当前是否已连接网络。
     *
     * @return 已连接网络时返回 true，否则返回 false
     */
    protected final boolean isNetAvailable() {
        // Returns true as soon as any network reports connected or connecting. A null service, a
        // null info array or any exception, such as a null context before start3, gives false.
        try {
            ConnectivityManager manager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                return false;
            } else {
                NetworkInfo[] info = manager.getAllNetworkInfo();
                if (info == null) {
                    return false;
                }

                for (NetworkInfo anInfo : info) {
                    if (anInfo.isConnectedOrConnecting()) {
                        return true;
                    }
                }
            }
        } catch (Throwable tx) {
            tx.printStackTrace();
            Log2.error("NetDiagnosicTask", "isNetAvailable error: ", tx);
        }

        return false;
    }

    /**
     * 判断是否使用 WIFI 网络。
     *
     * @return 使用 WIFI 网络返回 true，否则返回 false
     */
    protected final boolean isWifiNetwork() {
        // Checks only the active network: false when there is none, when its type is not
        // TYPE_WIFI, or on any exception.
        boolean isWifiNet = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (null != cm) {
                NetworkInfo netInfo = cm.getActiveNetworkInfo();
                if (null != netInfo) {
                    isWifiNet = ConnectivityManager.TYPE_WIFI == netInfo
                            .getType();
                }
            }
        } catch (Throwable ex) {
            ex.printStackTrace();
            Log2.error("NetDiagnosicTask", "isWifiNetwork error: ", ex);
        }
        return isWifiNet;
    }

    private void writeToStream(String message) {
        if (null == outputStream) {
            return;
        }
        // Locking on the stream serialises writes from publish calls made on different threads;
        // write errors are printed and otherwise ignored.
        synchronized (outputStream) {
            try {
                IoUtils.write(message, outputStream);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Concatenates the arguments with no separator and prints a null argument as the text null,
     * e.g. code=, 5 and null give code=5null.
     */
    private String buildMessage(boolean isCallback, Object[] objects) {
        StringBuilder builder = new StringBuilder();
        for (Object obj : objects) {
            if (obj instanceof Throwable) {
                if (isCallback) {
                    obj = ((Throwable) obj).getLocalizedMessage();
                } else {
                    obj = stackTraceOf(((Throwable) obj));
                }
            }
            if (null == obj) {
                builder.append("null");
            } else {
                builder.append(obj.toString());
            }
        }
        return builder.toString();
    }

    /**
     * Returns null for a null throwable or when capturing the trace fails; otherwise returns the
     * trace as printed into a byte buffer and decoded with the default charset.
     */
    private String stackTraceOf(Throwable ex) {
        if (null == ex) {
            return null;
        } else {
            try {
                ByteArrayOutputStream baoStream = new ByteArrayOutputStream();
                ex.printStackTrace(new PrintStream(baoStream));
                return baoStream.toString();
            } catch (Throwable tx) {}
        }
        return null;
    }

}
