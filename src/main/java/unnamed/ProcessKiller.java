/*
 * Finds and kills two of this app's processes by running the ps command and parsing its output.
 * Each finder scans the output for the first line that contains the package name and its marker
 * ("app_bin" or ":daemon"), takes the second whitespace-separated column as the pid, and returns 0
 * when nothing can be parsed or any step throws. killAppProcesses runs both finders in turn and
 * kills each nonzero pid; the two steps have separate try blocks, so a failure in the first does
 * not stop the second.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

public class ProcessKiller {

    /**
     * For a matching line such as "u0_a12 1234 ...", the result is 1234. When no line matches, tmp
     * is null after the loop, the StringTokenizer constructor throws, and the catch leaves the
     * result at 0. A line with a single column leaves pid holding that one token.
     */
    private static int findMainProcessPid(Context context) {
        int result = 0;
        BufferedReader in = null;
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("ps");
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String tmp = null;
            while ((tmp = in.readLine()) != null) {
                if (tmp.contains(context.getPackageName())) {
                    if (tmp.contains("app_bin")) {
                        break;
                    }
                }
            }
            StringTokenizer tokenizer = new StringTokenizer(tmp);
            int tokenCount = 0;
            String pid = "";
            // 第二列为进程号
            while (tokenizer.hasMoreTokens()) {
                tokenCount++;
                pid = tokenizer.nextToken();
                if (tokenCount == 2) {
                    break;
                }
            }
            if (!TextUtils.isEmpty(pid)) {
                result = Integer.parseInt(pid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The reader is closed and the ps process destroyed in every case, including after a
            // parse failure.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Same parsing as findMainProcessPid, but the line must contain ":daemon"; no match or a
     * non-numeric second column gives 0.
     */
    private static int findDaemonPid(Context context) {
        int result = 0;
        BufferedReader in = null;
        java.lang.Process process = null;
        try {
            process = Runtime.getRuntime().exec("ps");
            in = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String tmp = null;
            while ((tmp = in.readLine()) != null) {
                if (tmp.contains(context.getPackageName())) {
                    if (tmp.contains(":daemon")) {
                        break;
                    }
                }
            }
            StringTokenizer tokenizer = new StringTokenizer(tmp);
            int tokenCount = 0;
            String pid = "";
            // 第二列为进程号
            while (tokenizer.hasMoreTokens()) {
                tokenCount++;
                pid = tokenizer.nextToken();
                if (tokenCount == 2) {
                    break;
                }
            }
            if (!TextUtils.isEmpty(pid)) {
                result = Integer.parseInt(pid);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    // 结束本应用的 app_bin 进程与 daemon 进程
    public static void killAppProcesses(Context context) {
        // Each kill has its own try block, so an error while finding or killing the main process
        // still lets the daemon step run.
        try {
            int mainPid = findMainProcessPid(context);
            if (0 != mainPid) {
                android.os.Process.killProcess(mainPid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int daemonPid = findDaemonPid(context);
            if (0 != daemonPid) {
                android.os.Process.killProcess(daemonPid);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
