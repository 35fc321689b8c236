/*
 * Checks that an external account app is installed at or above a minimum version code and is
 * signed with a key whose MD5 fingerprint matches a fixed value, and only then binds to its SSO
 * service to read or write shared login info. requestGetQT binds, calls fetchLoginInfo, parses the
 * JSON reply on the handler thread and reports a result code plus user name and qt through
 * ResultCallback. requestSetQT posts a JSON login record and ignores the reply. The live binding
 * is kept in the connection field, and closeServiceConnection releases it after each reply or
 * failure. Both request methods create a Handler on the calling thread, so they need a thread with
 * a Looper.
 */
package com.qihoo.gamecenter.sdk.login.plugin.request;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.qihoo360.mobilesafe.accounts.IAccountSSOCallback;
import com.qihoo360.mobilesafe.accounts.IAccountSSOService;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;

import org.json.JSONObject;

import com.qihoo.gamecenter.sdk.login.plugin.helper.LoginLog;

public class SafeSsoTask {

    /**
     * Uppercase digits, so the fingerprints built by toHex are uppercase hex; the match in
     * hasLegalPublicKey ignores case anyway.
     */
    private final static char[] HEX_DIGITS = new char[] {'0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private Context context = null;
    /**
     * Holds the one binding currently in use; a newer request overwrites it, and
     * closeServiceConnection unbinds whatever it holds at the time.
     */
    private ServiceConnection connection = null;

    public SafeSsoTask(Context ctx) {
        context = ctx;
    }

    /**
     * Result codes passed to the callback are 0 on success, -1 when the service is unavailable, -2
     * when binding fails, -3 when the binder gives no interface, -4 when the reply cannot be
     * parsed, -6 when the reply's ret is not 1, and -7 when the remote call throws.
     */
    public boolean requestGetQT(final ResultCallback callback) {
    	if (!isSsoAvailable(context)) {
    		if (callback != null) {
    			callback.onResult(-1, null, null);
    		}
    		// The failure is reported through the callback with -1, while the return value stays
    		// true.
    		return true;
    	}

    	LoginLog.logInfo("SafeSsoTask", "[requestGetQTFromService] enter");
    	final Handler handler = new Handler();
    	ServiceConnection serviceConnection = new ServiceConnection() {

    		@Override
    		public void onServiceConnected(ComponentName name, IBinder service) {
    			LoginLog.logInfo("SafeSsoTask", "[requestGetQTFromService] onServiceConnected enter");
    			IAccountSSOService accountSSOService;
    			accountSSOService = IAccountSSOService.Stub.asInterface(service);
    			if (accountSSOService == null) {
    				LoginLog.logInfo("SafeSsoTask", "[requestGetQTFromService] accountSSOService = null");
    				closeServiceConnection();
    				// 调取接口回调参数功能
    			    if (callback != null) callback.onResult(-3, null, null);
    				return;
    			}
    			try {
    				LoginLog.logInfo("SafeSsoTask", "[requestGetQTFromService] fetchLoginInfo enter");
    				accountSSOService.fetchLoginInfo("", new IAccountSSOCallback.Stub() {

    					@Override
    					public void onFinish(final String result) {
    						LoginLog.logInfo("SafeSsoTask", "[requestGetQTFromService] fetchLoginInfo onFinish");
    						// onFinish runs on a binder thread, so parsing, unbinding and the
    						// callback are moved onto the thread that called requestGetQT.
    						handler.post(new Runnable() {

    							@Override
    							public void run() {
    								int ret = -4;
    								String userName = null;
    								String qt = null;
    								try {
    									JSONObject json = new JSONObject(result);
    									ret = json.optInt("ret", 0);
    									qt = json.optString("qt", "");
    									userName = json.optString("userName", "");
    									// Only ret 1 counts as success: {"ret":1} gives 0, and a
    									// reply without "ret" falls back to 0 through optInt and
    									// then maps to -6.
    									ret = ret == 1 ? 0 : -6;
    									closeServiceConnection();
    								}
    								catch (Throwable e) {
    									e.printStackTrace();
    									ret = -4;
    									closeServiceConnection();
    								}

    								// 调取接口回调参数功能
    						        if (callback != null) callback.onResult(ret, userName, qt);
    							}
    						});
    					}
    				});
    			}
    			catch (Throwable e) {
    				e.printStackTrace();
    				// 调取接口回调参数功能
    		        closeServiceConnection();
    		        if (callback != null) callback.onResult(-7, null, null);
    			}
    		}

    		@Override
    		public void onServiceDisconnected(ComponentName name) {
    		}
    	};

		// The field is set only after a successful bind; on failure the callback gets -2 and
		// nothing is stored.
		if (bindSsoService(serviceConnection)) {
			this.connection = serviceConnection;
	        return true;
		} else {
			// 调取接口回调参数功能
	        if (callback != null) callback.onResult(-2, null, null);
        	return false;
        }
    }

    /**
     * Returns false when the service is unavailable or the bind fails; the outcome of
     * postLoginInfo is never reported to the caller.
     */
    public boolean requestSetQT(final String userName, final String nickName, final String qid, final String qt) {
    	if (!isSsoAvailable(context)) {
            return false;
        }

    	LoginLog.logInfo("SafeSsoTask", "[requestSetQTFromService] enter");
    	final Handler handler = new Handler();
    	ServiceConnection serviceConnection = new ServiceConnection() {

    		@Override
    		public void onServiceConnected(ComponentName name, IBinder service) {
    			LoginLog.logInfo("SafeSsoTask", "[requestSetQTFromService] onServiceConnected enter");
    			IAccountSSOService accountSSOService;
    			accountSSOService = IAccountSSOService.Stub.asInterface(service);
    			if (accountSSOService == null) {
    				LoginLog.logInfo("SafeSsoTask", "[requestSetQTFromService] accountSSOService = null");
    				closeServiceConnection();
    				return;
    			}
    			JSONObject json = new JSONObject();
    			try {
					json.put("userName", userName);
					json.put("nickName", nickName);
					json.put("qid", qid);
					json.put("qt", qt);
					json.put("timestamp", "0");
					LoginLog.logInfo("SafeSsoTask", "[requestSetQTFromService] postLoginInfo enter");
    				accountSSOService.postLoginInfo(json.toString(), new IAccountSSOCallback.Stub() {

    					@Override
    					public void onFinish(String result) {
    						LoginLog.logInfo("SafeSsoTask", "[requestSetQTFromService] postLoginInfo onFinish = "+result);
    						handler.post(new Runnable() {

    							@Override
    							public void run() {
    								try {
										closeServiceConnection();
									} catch (Throwable e) {
										e.printStackTrace();
									}
    							}
    						});
    					}
    				});
    			} catch (Throwable e) {
					e.printStackTrace();
					closeServiceConnection();
				}
    		}

    		@Override
    		public void onServiceDisconnected(ComponentName name) {
    		}
    	};
    	// The connection is stored before binding so the unbind posted after onFinish can find it.
    	return bindSsoService(this.connection = serviceConnection);
    }

    /**
     * Returns false for a null context or connection, or when bindService throws; otherwise it
     * returns the platform's answer. BIND_AUTO_CREATE starts the service if it is not running.
     */
    protected boolean bindSsoService(ServiceConnection serviceConnection) {
		if (context != null && serviceConnection != null) {
			Intent intent = new Intent();
			intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.accounts.s.AccountSSOService");

			try {
				if (context != null) {
					LoginLog.logInfo("SafeSsoTask", "bindService");
					boolean bindServiceResult = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
					LoginLog.logInfo("SafeSsoTask", "bindService result = "+bindServiceResult);
					return bindServiceResult;
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	    return false;
    }

	/**
	 * After the first call clears the field, further calls do nothing. If unbindService throws,
	 * the field keeps its value.
	 */
	protected void closeServiceConnection() {
		LoginLog.logInfo("SafeSsoTask", "[closeServiceConnection] enter");
		if (connection != null) {
			try {
				if (context != null) {
					LoginLog.logInfo("SafeSsoTask", "unbindService");
					context.unbindService(connection);
				}
                connection = null;
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

    /**
     * The && lets the signature check run only after the version check passes.
     */
    public static boolean isSsoAvailable(Context ctx) {
        if (ctx == null) {
            return false;
        }
        return checkVersion(ctx) && checkPublicKey(ctx);
    }

    protected static boolean checkVersion(Context ctx) {
    	if (ctx == null) {
    		return false;
    	}
    	
    	PackageManager pm = ctx.getPackageManager();
        if (pm == null) {
            return false;
        }

        try {
            PackageInfo pi = pm.getPackageInfo("com.qihoo360.mobilesafe", 0);
            LoginLog.logInfo("SafeSsoTask", "versionCode:" + pi.versionCode + ", versionName:" + pi.versionName);

            if (pi != null) {
                // The package must report a version code of at least 246 to pass.
                if (pi.versionCode >= 246) {
                    LoginLog.logInfo("SafeSsoTask", "check version ok");
                    return true;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        LoginLog.logInfo("SafeSsoTask", "check version failed");
        return false;
    }

    protected static boolean checkPublicKey(Context ctx) {
    	if (ctx == null) {
    		return false;
    	}
    	
        Intent intent = new Intent();
        intent.setClassName("com.qihoo360.mobilesafe", "com.qihoo360.mobilesafe.accounts.s.AccountSSOService");
        // The trusted package name and the expected fingerprint are compared against the packages
        // that actually serve the intent.
        boolean ret = hasLegalPublicKey(ctx, intent, "com.qihoo360.mobilesafe", "908464CCACB31F74A94CC2EE36418C3C");
        LoginLog.logInfo("SafeSsoTask", "publickey ok: " + ret);
        return ret;
    }

    /**
     * 检测是合法应用
     */
    private static boolean hasLegalPublicKey(Context context, Intent intent, String packageNameTrusted,
            String publicKey) {
        try {
            PackageManager pm = context.getPackageManager();
            // Lists every installed service that resolves for the explicit component in the
            // intent, so an empty list means the service is absent.
            List intentList = pm.queryIntentServices(intent, 0);
            String[] publicKeys = getPublicKeys(pm, intentList, packageNameTrusted);// 获得存在此Service包签名对应的公钥列表

            if (publicKeys != null) {
                // Any of the package's signing keys may match, so a package with several signers
                // passes if one of them fits.
                for (int i = publicKeys.length - 1; i >= 0; i--) {
                    if (publicKey.equalsIgnoreCase(publicKeys[i])) {
                        LoginLog.logInfo("SafeSsoTask", "foundLegalPublicKey=" + publicKey);
                        return true;
                    }
                }
            }
            return false;
        } catch (Throwable e) {
            LoginLog.logInfo("SafeSsoTask", "foundLegalPublicKey error" + e);
            e.printStackTrace();
        }
        return false;
    }

    // 获得存在此Service包签名对应的公钥列表
    private static String[] getPublicKeys(PackageManager pm, List intentList, String packageNameTrusted) {
        String[] publicKeys = null;
        String packageName = null;
        if (intentList != null) {
            // Walks the resolved services from last to first and gets every package sharing each
            // service's uid. It stops at the first uid that includes the trusted package name, so
            // keys are only ever read from that package.
            for (int i = intentList.size() - 1; i >= 0; i--) {
                ResolveInfo info = (ResolveInfo) intentList.get(i);
                String[] listPkg = pm.getPackagesForUid(info.serviceInfo.applicationInfo.uid);
                if (listPkg == null) {
                    continue;
                }
                for (int j = listPkg.length - 1; j >= 0; j--) {
                    LoginLog.logInfo("SafeSsoTask", "package" + i + "|" + j + "=" + listPkg[j]);
                    if (packageNameTrusted.equalsIgnoreCase(listPkg[j])) {
                        LoginLog.logInfo("SafeSsoTask", "包名匹配:" + packageNameTrusted);
                        packageName = packageNameTrusted;
                        break;
                    }
                }
                if (packageName != null) {
                    break;
                }
            }
        }

        // If no match was found, packageName stays null and the method returns null, which
        // hasLegalPublicKey treats as not legal.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                publicKeys = new String[packageInfo.signatures.length];

                // Each signature is parsed as an X.509 certificate, and the MD5 of its encoded
                // public key becomes a 32-character hex string. If one certificate fails, the
                // array still comes back with null entries.
                for (int i = 0; i < publicKeys.length; i++) {
                    publicKeys[i] = md5Hex(((X509Certificate) cf
                            .generateCertificate(new ByteArrayInputStream(packageInfo.signatures[i].toByteArray())))
                            .getPublicKey().getEncoded());
                    LoginLog.logInfo("SafeSsoTask", "get public key for " + packageName + " : " + publicKeys[i]);
                }
            } catch (PackageManager.NameNotFoundException e) {
                LoginLog.logInfo("SafeSsoTask", packageName + "包名找不到");
            } catch (CertificateException e) {
                LoginLog.logError("SafeSsoTask", e.toString());
            }
        }

        return publicKeys;
    }

    private static String md5Hex(byte[] s) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(s);
            return toHex(md.digest());
        } catch (NoSuchAlgorithmException e) {
            LoginLog.logError("SafeSsoTask", e.toString());
        }
        return null;
    }

    private static String toHex(byte[] data) {
        StringBuilder r = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            // The mask drops the sign extension of the byte. For 0xA7 (-89 as a byte), (0xA7 &
            // 0xF0) >>> 4 is 10 and gives 'A', and the low nibble 7 gives '7'.
            r.append(HEX_DIGITS[(data[i] & 0xF0) >>> 4]);
            r.append(HEX_DIGITS[data[i] & 0x0F]);
        }
        return r.toString();
    }

    public interface ResultCallback {
        void onResult(int resultCode, String userName, String qt);
    }
}
