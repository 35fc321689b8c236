/*
 * Checks whether an APK file on disk is signed with one expected certificate. checkSignature reads
 * the archive's signatures through PackageManager and hashes each one with computeMd5 into a
 * lowercase hex string. It compares these, last one first, against a fixed fingerprint. The result
 * is 1 for a match, 2 for bad arguments or no match, and 3 when no signatures could be read or an
 * exception occurred.
 */
package com.qihoo.sdkplugging.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.util.CommonLog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SignatureUtils {

    private final static String TAG = "PluggingSignUtils";//打印标识


    /**
     * 校验APK的签名
     * @param con
     * @param pApkPath
     * @return 1 签名匹配；2 参数无效或签名不匹配；3 无法获取签名或发生异常
     */
    public static int checkSignature(Context con, String pApkPath) {
        try {
            if (con == null || TextUtils.isEmpty(pApkPath)) {
                return 2;//参数无效
            }

            // getApkSignatures returns null on any failure, so an unreadable or missing file takes
            // the return-3 branch.
            Signature[] mSignatures = getApkSignatures(con, pApkPath);
            if (mSignatures != null && mSignatures.length > 0) {
                String[] publicKeys = new String[mSignatures.length];
                int length = publicKeys.length;

                for (int i = 0; i < length; i++) {
                    Signature lSignature = mSignatures[i];
                    String publicKey = computeMd5(lSignature.toByteArray());
                    publicKeys[i] = publicKey;
                }

                // The order cannot change the result, since any match returns 1. It only decides
                // which entries are logged before a match.
                int startIndex = publicKeys.length;    // 从最后一位开始检测

                for (int j = startIndex - 1; j >= 0; j--) {
                    String pubkey = publicKeys[j];
                    // A null hash from computeMd5, which happens when MD5 is unavailable, is
                    // skipped rather than compared.
                    if (TextUtils.isEmpty(pubkey)) {
                        continue;
                    }
                    CommonLog.debug(TAG, "get public key for[ "
                            + "a949a7d1f6c626a45f45dd73c9e55179"
                            + " ]: " + pubkey);
                    if ("a949a7d1f6c626a45f45dd73c9e55179".equalsIgnoreCase(pubkey)) {
                        return 1;//签名验证成功
                    }
                }
                return 2;//签名不匹配
            } else {
                return 3;//未能获取签名(文件不存在或者文件损坏)
            }
        } catch (Exception pE) {
            CommonLog.debug(TAG, "验证签名发生异常：" + pE.toString());
        }
        return 3;
    }

    /**
     * Returns the 32-character lowercase hex MD5 of the bytes, or null if the MD5 algorithm is
     * unavailable.
     */
    private static String computeMd5(byte[] signatureByteArray) {
        StringBuffer buffer = new StringBuffer();
        int i = 0;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(signatureByteArray);
            byte[] digest = md.digest();
            while (i < digest.length) {
                // Masking with 0xFF stops negative bytes from sign-extending, and single-digit
                // values get a leading zero. For example, byte 0x0A becomes "0a" and -1 becomes
                // "ff", keeping every byte at two characters.
                if (Integer.toHexString(digest[i] & 0xFF).length() == 1) {
                    buffer.append("0").append(Integer.toHexString(digest[i] & 0xFF));
                } else {
                    buffer.append(Integer.toHexString(digest[i] & 0xFF));
                }
                i++;
            }
            return buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            CommonLog.debug(TAG, "验证签名计算MD5发生异常："+ e.toString());
            return null;
        }
    }

    /**
     * 获取APK的签名信息
     *
     * @param pApkPath
     * @return
     */
    private static Signature[] getApkSignatures(Context con, String pApkPath) {
        try {
            // GET_SIGNATURES works on an archive that is not installed. info is null when the file
            // cannot be parsed, which turns into a null return here.
            PackageInfo info = con.getPackageManager().getPackageArchiveInfo(pApkPath, PackageManager.GET_SIGNATURES);
            // 从apk的证书中取出签名
            return info == null ? null : info.signatures;
        } catch (Exception e) {
            CommonLog.debug(TAG, "showUninstallAPKSignatures 发生异常：" + e.toString());
        }

        return null;
    }
}
