/*
 * Static helpers that read the running app's identity from the Android PackageManager: a digest of
 * its signing certificate, its package name, the package that installed it, and whether it is
 * signed with a non-debug key. isReleaseBuild needs no Context; it finds the current Application
 * by reflection on android.app.ActivityThread and then defers to isReleaseSigned. Lookup failures
 * are logged or swallowed and become null or a default boolean rather than exceptions.
 */
package com.galvera.Galvera.data;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.galvera.Galvera.device.GalveraLogger;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.GregorianCalendar;

import javax.security.auth.x500.X500Principal;

public final class AppInfo {

    /**
     * Each signing certificate's subject is compared with this principal, the subject the Android
     * SDK gives its generated debug key.
     */
    private static final X500Principal debugCertPrincipal = new X500Principal("CN=Android Debug,O=Android,C=US");

    /**
     * GregorianCalendar months are zero-based, so the month argument 8 is the ninth month.
     */
    public static final GregorianCalendar buildDate = new GregorianCalendar(2018, 8, 12, 16, 0); // 2018-09-12 T16:00:00

    public static String getSignatureHash(Context context) {
        String retVal = null;
        try {
            String packageName = context.getApplicationContext().getPackageName();
            PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Each signature overwrites retVal, so with several signers only the last one's digest
            // is returned; with none the result is null.
            for (Signature signature : info.signatures) {
                MessageDigest md;
                // "SHA" resolves to SHA-1, so the 20-byte digest Base64-encodes without line
                // breaks to 28 characters.
                md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                retVal = Base64.encodeToString(md.digest(), Base64.NO_WRAP);
            }
        } catch (PackageManager.NameNotFoundException e) {
            GalveraLogger.warning(e.getMessage());
        } catch (NoSuchAlgorithmException e) {
            GalveraLogger.warning(e.getMessage());
        }
        return retVal;
    }

    public static String getPackageName(Context context) {
        String retVal = null;
        try {
            retVal = context.getApplicationContext().getPackageName();
        } catch (Exception e) {
        }
        return retVal;
    }

    public static String getInstallerPackage(Context context) {
        String retVal = null;
        String packageName = getPackageName(context);
        try {
            // Yields null both when the platform records no installer and when the lookup throws.
            retVal = context.getApplicationContext().getPackageManager().getInstallerPackageName(packageName);
        } catch (Exception e) {
        }
        return retVal;
    }

    public static boolean isReleaseSigned(Context context) {
        // Starts true, so a failed package or certificate lookup reports the app as release
        // signed.
        boolean retVal = true;
        try {
            final String packageName = context.getApplicationContext().getPackageName();
            final PackageInfo info = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            final Signature[] signatures = info.signatures;
            // Stops at the first certificate whose subject matches the debug principal; any one
            // debug certificate makes the result false.
            for (int i = 0; i < signatures.length; i++) {
                final CertificateFactory factory = CertificateFactory.getInstance("X.509");
                final ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                final X509Certificate cert = (X509Certificate) factory.generateCertificate(stream);
                if (cert.getSubjectX500Principal().equals(debugCertPrincipal)) {
                    retVal = false;
                }
                if (!retVal) {
                    break;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            GalveraLogger.warning("Error resolving signature");
        } catch (CertificateException e) {
            GalveraLogger.warning("Error resolving signature");
        }
        return retVal;
    }

    /**
     * Returns false when the reflective lookup fails or no Application exists yet, and otherwise
     * the result of isReleaseSigned.
     */
    public static boolean isReleaseBuild() {
        boolean retVal = false;
        Application app = null;

        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method method = activityThreadClass.getMethod("currentApplication");
            // currentApplication is static, so it is invoked with a null receiver and no
            // arguments.
            app = (Application) method.invoke(null, (Object[]) null);
        } catch (Exception e) {
            GalveraLogger.warning("Weird error");
        }
        if (app != null) {
            retVal = isReleaseSigned(app.getApplicationContext());
        }
        return retVal;
    }


}
