/*
 * Ends the process when the app looks tampered with or inspected. startGuard runs one-off checks
 * in order: the debuggable flag, a comparison of the string from getAppSignature against a fixed
 * literal, and the TracerPid entry in the process status file. Any hit calls killApp. It then
 * starts a daemon thread running monitorRuntime, which repeats the debugger and tracer checks
 * every 5 seconds and scans the process memory map for named libraries on every sixth pass.
 * getAppSignature reads App.instance, so that must be set before startGuard is called.
 */
package app.guard;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Debug;

import com.fenvorix.spk.App;
import com.fenvorix.spk.utils.LogUtils;
import com.fenvorix.spk.utils.SignUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

public class SecurityGuard {


    public static void startGuard(Context context) {
        if (isDebuggable(context)) {
            killApp();
        }
        // Any mismatch, including the empty string that getAppSignature returns on failure or when
        // no signers are found, kills the process.
        if (!"40c9754f26904d24db6f014cf58d997d3082035d30820245a00302010202047e9b0bcf300d06092a864886f70d01010b0500305f310b300906035504061302636e3110300e060355040813076775697a686f753110300e0603550407130767756979616e67310c300a060355040a1303686379310c300a060355040b13036863793110300e06035504031307686379736f6674301e170d3138303133303038313333365a170d3433303132343038313333365a305f310b300906035504061302636e3110300e060355040813076775697a686f753110300e0603550407130767756979616e67310c300a060355040a1303686379310c300a060355040b13036863793110300e06035504031307686379736f667430820122300d06092a864886f70d01010105000382010f003082010a02820101009878f21dd3c872d1b950d2eb9e224796bdd62cff4774798e025a40926807736e2d2b93737ff366a99639c84a6c265815df8ef2309661cf08d2cf6951a490d098b52b66f48cb2b696872c8295fb2a686c620e3529c052709e35af252a5902ed7dde15d150414316bbcbf33ca22f9005a52f9ade7c4813a98c1933ffa1fb2e47d6e9c133043c37e18aee40484dc4a84ed0e5ba6fa0db2b2e98c507cd03fbfa52bc48fa1060f938bf06e2c85040f1e53718a425458c87db122d969ca3b6f5fbb39e3363db248f65bf2d3e87dd33fe154ac8b74cfdc7fb9c676d27482e769197140b678ea2185166facb51c6d5ce0d6764ab71db168235312bafe300536126ee22e30203010001a321301f301d0603551d0e04160414a31dbd9f086c3a1cf6635b83a7c5f53853b7f603300d06092a864886f70d01010b050003820101008930b31c12f2f5aac5fac04910d03d19dc722dad6716c691f6fc134e19b2fee862e60b2d7a6937f50e38dbebdf3340628adf11435855668d9ba1506eb47a73ec4b98b1a2bf1274200b8f9c4c8308f9fee1106b549857b34b2225e74092f2f85a05f19a41585a010e846491b4546e98b3892a48a01960711b0cfe12168fa32bb860cc431ba605d88ad278403c35ae37c824e329103455781f181f9049958d6ea47752ada75347c911a6114b361a9cff0ee1cfb66df618450a19cf7da37b25145bac3fc97c9a7211cffc3d91df838b363090903ed833cb6084b8c86bbfa00a40d1de6b00bc0c25305451efa2d1528fb84c3b63932130df5747a3e67b777474da07appsign="
                .equals(getAppSignature())) {
            killApp();
        }
        if (isBeingTraced()) {
            killApp();
        }

        // 守护线程：每 5 秒检测 debug/trace，Frida maps 每 30 秒检测一次
        Thread safeGuardThread = new Thread(SecurityGuard::monitorRuntime, "SafeGuardThread");
        // As a daemon, the monitor thread does not keep the process alive on its own.
        safeGuardThread.setDaemon(true);
        safeGuardThread.start();
    }

    public static void killApp() {
        // killProcess normally ends the process at once; System.exit is the fallback if execution
        // continues past it.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(1);
    }
    public static String getAppSignature() {
        Context context = App.instance.getApplicationContext();
        try {
            String myPkg = context.getPackageName();
            PackageManager pm = context.getPackageManager();
            android.content.pm.Signature[] signatures = null;

            // From API 28 the signers come from signingInfo through GET_SIGNING_CERTIFICATES;
            // older releases use the signatures field.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(myPkg, PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo.signingInfo != null) {
                    signatures = packageInfo.signingInfo.getApkContentsSigners();
                }
            } else {
                android.content.pm.PackageInfo packageInfo = pm.getPackageInfo(myPkg, PackageManager.GET_SIGNATURES);
                signatures = packageInfo.signatures;
            }

            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder sb = new StringBuilder();
            // Each signer's hex form from toCharsString is appended in array order, so the order
            // and number of signers change the result.
            for (android.content.pm.Signature sig : signatures) {
                sb.append(sig.toCharsString());
            }
            // The result is a hash of a fixed prefix plus the package name, followed by the
            // concatenated signer hex, followed by the suffix "appsign=".
            return SignUtils.hash("www.vendor.example/" + myPkg) + sb + "appsign=";

        } catch (Exception e) {
            // Any lookup failure is logged and falls through to the empty-string return below.
            LogUtils.logInfo("SPK_ERROR", "getSignature err:" + e.getMessage());
        }

        return ""; // 默认返回空字符串

    }

    /**
     * 判断当前应用是否处于调试模式
     */
    public static boolean isDebuggable(Context context) {
        try {
            // FLAG_DEBUGGABLE is set when the installed package is marked debuggable. A failure
            // reading the flags counts as not debuggable.
            final int flags = context.getApplicationInfo().flags;
            return (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 检测 Frida 通过 /proc/<pid>/maps 注入的特征库
     */
    public static boolean hasFridaMaps() {
        // Reading /proc/<pid>/maps for this process's pid gives one line per mapped region,
        // including loaded shared libraries.
        final String mapsName = String.format(Locale.US, "/proc/%d/maps", android.os.Process.myPid());
        BufferedReader bufr = null;
        try {
            bufr = new BufferedReader(new FileReader(mapsName));
            String line;
            while ((line = bufr.readLine()) != null) {
                // Each line gets a plain substring match. The first hit returns true, and the
                // finally block still closes the reader.
                if (line.contains("frida-gadget")
                        || line.contains("frida-agent")
                        || line.contains("frida-server")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // An unreadable maps file is logged and counted as no hit.
            LogUtils.logInfo("SPK_ERROR","frida maps check err:"+e.getMessage());
        } finally {
            if (bufr != null) {
                try {
                    bufr.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    /**
     * 检测进程是否联接到调试器
     */
    public static boolean isBeingTraced() {
        // 调试器的 TracerPid 可能不是 0
        final String procfile = String.format(Locale.US, "/proc/%d/status", android.os.Process.myPid());
        File file = new File(procfile);
        try {
            final BufferedReader reader = new BufferedReader(new FileReader(file));
            String line;
            while ((line = reader.readLine()) != null) {
                // The status line has the form "TracerPid:\t<pid>", so splitting on the colon
                // gives two parts, and a nonzero pid means a tracer is attached. For example,
                // "TracerPid:\t0" parses to 0 and is ignored.
                if (line.contains("TracerPid")) {
                    String[] splits = line.split(":");
                    if(splits.length == 2 && Integer.parseInt(splits[1].trim()) != 0){
                        return true;
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            // Read or parse errors are logged and reported as not traced.
            LogUtils.logInfo("SPK_ERROR","Error msg:"+e.getMessage());
        }
        return false;
    }

    /**
     * 运行时监控：每 5 秒检测 debug/trace，Frida maps 每 30 秒检测一次
     */
    public static void monitorRuntime() {
        int fridaCheckCounter = 0;
        while (true) {
            try {
                Thread.sleep(5000);
                // Debug.isDebuggerConnected covers a Java debugger attached over JDWP.
                // isBeingTraced covers a ptrace tracer, which that call does not report.
                if (Debug.isDebuggerConnected()) {
                    killApp();
                }
                if (isBeingTraced()) {
                    killApp();
                }
                // The counter reaches 6 on every sixth 5-second pass, so the maps scan runs about
                // every 30 seconds. Resetting it to 0 starts the next cycle.
                if (++fridaCheckCounter >= 6) { // 每 30 秒检查一次 Frida maps
                    fridaCheckCounter = 0;
                    if (hasFridaMaps()) {
                        LogUtils.logDebug("SPK_ERROR","检测到 Frida 注入，退出应用");
                        killApp();
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt is only logged and the loop keeps running, so this thread ends only
                // with the process.
                LogUtils.logInfo("SPK_ERROR","Error msg:"+e.getMessage());
            }
        }
    }




}
