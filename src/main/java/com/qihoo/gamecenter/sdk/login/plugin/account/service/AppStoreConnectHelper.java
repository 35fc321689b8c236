/*
 * Binds to an app-store account service only after checking that the installed package declares a
 * high enough service version and that one of its signing certificates carries an expected public
 * key. bindAccountService tries BindParam.emQikuAppStoreBindParam first when isQikuDevice() is
 * true, then BindParam.emNormalAppStoreBindParam, and each attempt goes through tryBind, which
 * calls checkPackage before bindService. checkPackage reads the ACCOUNT_SERVICE_VERSION_CODE
 * metadata, records it in the BindResult and in lastVersion, and compares it with a configured
 * minimum. verifyPublicKey then resolves the service intent, finds the owning package through the
 * service's uid, and compares MD5 hex digests of each signing certificate's encoded public key
 * with the expected key, ignoring case.
 */
package com.qihoo.gamecenter.sdk.login.plugin.account.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.login.plugin.core.LoginPluginHelper;
import com.qihoo.gamecenter.sdk.login.plugin.helper.ConfigUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * AppStore连接
 */
public class AppStoreConnectHelper {

    /**
     * Uppercase digits, so toHex output is uppercase; the comparison in verifyPublicKey ignores
     * case, so lowercase expected keys still match.
     */
    private static final char[] HEX_DIGITS;
    /**
     * Version code from the latest checkPackage run on the normal parameter set; -1 when the
     * metadata or package could not be read.
     */
    public static int lastVersion;

    static {
        HEX_DIGITS = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'};
    }

    public AppStoreConnectHelper() {
    }

    /**
     * Clears result first, so it reports failure when neither attempt binds. The same connection
     * is offered to both attempts, and bindParam records which parameter set succeeded.
     */
    public static void bindAccountService(Context context, ServiceConnection connection, BindResult result) {
        result.bound = false;
        result.bindParam = null;
        if ((LoginPluginHelper.getInstance().isQikuDevice()) && (AppStoreConnectHelper.tryBind(context, BindParam.emQikuAppStoreBindParam, connection, result))) {
            result.bound = true;
            result.bindParam = BindParam.emQikuAppStoreBindParam;
        }

        if ((!result.bound) && (AppStoreConnectHelper.tryBind(context, BindParam.emNormalAppStoreBindParam, connection, result))) {
            result.bound = true;
            result.bindParam = BindParam.emNormalAppStoreBindParam;
        }

        return;
    }

    /**
     * Returns true only when checkPackage passes and bindService returns true. Any Throwable, such
     * as a SecurityException from bindService, is logged and treated as a failed bind. The
     * explicit component restricts the bind to that exact service class.
     */
    private static boolean tryBind(Context context, BindParam param, ServiceConnection connection, BindResult result) {
        LoginLog.logInfo("AppStoreServiceConnectHelper", "bindAcountService in ", param.getPackageName());
        try {
            if (!AppStoreConnectHelper.checkPackage(context, param, result)) {
                return false;
            }

            Intent intent = new Intent(param.getAction());
            intent.setComponent(new ComponentName(param.getPackageName(), param.getClassName()));
            if (context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
                LoginLog.logInfo("AppStoreServiceConnectHelper", "bind ", param.getPackageName(), " service success!");
                return true;
            }

        } catch (Throwable e) {
            e.printStackTrace();
            LoginLog.logInfo("AppStoreServiceConnectHelper", "bindAcountService error!", e);
        }

        LoginLog.logInfo("AppStoreServiceConnectHelper", "bind service in ", param.getPackageName(), " failed!");
        return false;
    }

    /**
     * 检测包
     */
    private static boolean checkPackage(Context context, BindParam param, BindResult result) {
        // A null result means the package is not installed, which skips both the version and key
        // checks and returns false.
        PackageInfo packageInfo = CryptoUtils.getPackageInfo(context, param.getPackageName());
        if (BindParam.emQikuAppStoreBindParam == param) {
            return false;
        }

        boolean versionOk = false;
        if ((BindParam.emNormalAppStoreBindParam == param) && (packageInfo != null)) {
            int verCode = AppStoreConnectHelper.readVersionCode(context, param.getPackageName());
            result.serviceVersion = verCode;
            lastVersion = verCode;
            // The threshold of 70 is separate from minver: for example version 50 with a minimum
            // of 30 passes the check but sets newVersion to false.
            result.newVersion = verCode >= 70;
            LoginLog.logInfo("AppStoreServiceConnectHelper", param.getPackageName(), " account service version: ", Integer.valueOf
                    (verCode));
            // Any value of 0 or below falls back to 30. Example: a package without the metadata
            // reads as -1, which is below 30, so it is rejected.
            int minver = ConfigUtils.getInt(context, "appstore_service_min_ver");
            if (minver <= 0) {
                minver = 30;
            }

            LoginLog.logInfo("AppStoreServiceConnectHelper", "min AppStore ver: " + minver);
            if (verCode >= minver) {
                versionOk = true;
            }
        }

        if (versionOk) {
            // Same intent that tryBind builds, used here only to resolve the service for the key
            // check.
            Intent intent = new Intent(param.getAction());
            intent.setComponent(new ComponentName(param.getPackageName(), param.getClassName()));
            boolean passVerifyPublicKey = AppStoreConnectHelper.verifyPublicKey(context, intent, param.getPackageName(),
                    param.getPublicKey());
            LoginLog.logInfo("AppStoreServiceConnectHelper", param.getPackageName(), " publickey ok: ", Boolean.valueOf
                    (passVerifyPublicKey));
            if (passVerifyPublicKey) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the metadata from getPackageInfo and falls back to getApplicationInfo when that
     * carries no metadata. Returns -1 when the key is absent, the package is not found, or any
     * other exception occurs.
     */
    public static int readVersionCode(Context ctx, String packageName) {
        int accountServiceVersionCode;
        PackageManager packageManager = ctx.getPackageManager();
        int pVer = -1;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            if ((packageInfo == null) || (packageInfo.applicationInfo == null) || (packageInfo.applicationInfo
                    .metaData == null)) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager
                        .GET_META_DATA);
                if ((applicationInfo != null) && (applicationInfo.metaData != null)) {
                    pVer = applicationInfo.metaData.getInt("ACCOUNT_SERVICE_VERSION_CODE", -1);
                }
                accountServiceVersionCode = pVer;
            }
            else {
                accountServiceVersionCode = packageInfo.applicationInfo.metaData.getInt
                        ("ACCOUNT_SERVICE_VERSION_CODE", -1);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LoginLog.logInfo("AppStoreServiceConnectHelper", packageName, "包名找不到");
            accountServiceVersionCode = pVer;
        } catch (Exception e1) {
            LoginLog.logInfo("AppStoreServiceConnectHelper", e1);
            accountServiceVersionCode = pVer;
        }
        return accountServiceVersionCode;
    }

    /**
     * publicKeys is null when no resolved service belongs to packageName or when the signature
     * lookup fails, and the result is then false. Any Throwable during the check also yields
     * false.
     */
    private static boolean verifyPublicKey(Context context, Intent intent, String packageName, String param) {
        try {
            PackageManager packageManager = context.getPackageManager();
            String[] publicKeys = AppStoreConnectHelper.getPublicKeys(packageManager, packageManager
                            .queryIntentServices(intent, 0), packageName);

            if (publicKeys != null) {
                int i = publicKeys.length - 1;
                while (i >= 0) {
                    if (param.equalsIgnoreCase(publicKeys[i])) {
                        LoginLog.logInfo("AppStoreServiceConnectHelper", "foundLegalPublicKey=", param);
                        return true;
                    }
                    --i;
                }
            }
        } catch (Throwable e) {
            LoginLog.logInfo("AppStoreServiceConnectHelper", "foundLegalPublicKey error", e);
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Walks the resolved services from last to first. For each one it lists every package sharing
     * the service's uid and stops at the first name equal to packageName, ignoring case.
     * Signatures are loaded only after a match. Returns one hash per signature, or null when there
     * is no match or the package lookup fails.
     */
    private static String[] getPublicKeys(PackageManager packageManger, List serviceInfo, String packageName) {
        String matchedPackage = null;
        String publicKeyDig[] = null;
        if (serviceInfo != null) {
            for (int i = serviceInfo.size() - 1; i >= 0; i--) {

                String packageNames[] = packageManger.getPackagesForUid(
                        ((ResolveInfo) serviceInfo.get(i)).serviceInfo.applicationInfo.uid);

                // 找到包匹配名称
                if (packageNames != null) {
                    for (int i2 = packageNames.length - 1; i2 >= 0; i2--) {
                        LoginLog.logInfo("AppStoreServiceConnectHelper", "package", Integer.valueOf(i), "|", Integer
                                .valueOf(i2), "=", packageNames[i2]);
                        if (packageName.equalsIgnoreCase(packageNames[i2])) {
                            LoginLog.logInfo("AppStoreServiceConnectHelper", "包名匹配:", packageName);
                            matchedPackage = packageName;
                            break;
                        }
                    }
                }

                if (matchedPackage != null) {
                    break;
                }
            }
        }

        // The array is sized before the loop, so a CertificateException partway through returns it
        // with null entries at the end. verifyPublicKey's equalsIgnoreCase is false for those
        // entries.
        if (!TextUtils.isEmpty(matchedPackage)) {
            try {

                PackageInfo packageInfo = packageManger.getPackageInfo(matchedPackage, PackageManager.GET_SIGNATURES);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                publicKeyDig = new String[packageInfo.signatures.length];

                for (int i = 0; i < publicKeyDig.length; i++) {
                    // Each signature blob is parsed as an X.509 certificate, and the hash covers
                    // its public key's standard encoding rather than the whole certificate.
                    publicKeyDig[i] = AppStoreConnectHelper.computeKeyHash(((X509Certificate)
                            cf.generateCertificate(new ByteArrayInputStream(packageInfo.signatures[i]
                                    .toByteArray())))
                            .getPublicKey().getEncoded());

                    LoginLog.logInfo("AppStoreServiceConnectHelper", "get public key for ", matchedPackage, " : ",
                            publicKeyDig[i]);
                }

            } catch (PackageManager.NameNotFoundException nameEx) {
                LoginLog.logInfo("AppStoreServiceConnectHelper", matchedPackage, "包名找不到");
            } catch (CertificateException certiEx) {
                LoginLog.logError("AppStoreServiceConnectHelper", certiEx.toString());
            }
        }

        return publicKeyDig;
    }

    /**
     * Returns the MD5 digest as 32 uppercase hex characters, or null if the MD5 algorithm is
     * unavailable.
     */
    private static String computeKeyHash(byte[] data) {
        String hash = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(data);
            hash = AppStoreConnectHelper.toHex(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            LoginLog.logError("AppStoreServiceConnectHelper", e.toString());
        }

        return hash;
    }

    /**
     * Each byte becomes two characters, high nibble first. The masks keep negative bytes in range:
     * (byte) 0xF0 gives index 15 then 0, producing "F0", and 0x3C produces "3C".
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 0x2);

        for (int i = 0; i < bytes.length; i++) {
            builder.append(AppStoreConnectHelper.HEX_DIGITS[(bytes[i] & 0xF0) >>> 0x4]);
            builder.append(AppStoreConnectHelper.HEX_DIGITS[bytes[i] & 0xF]);
        }

        return builder.toString();
    }
}
