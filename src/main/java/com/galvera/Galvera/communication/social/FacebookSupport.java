/*
 * Runs a title-less activity that drives com.facebook session login and permission requests
 * entirely through reflection, and isSdkAvailable reports whether those classes can be loaded. The
 * static startLogin and requestPermissions launch this activity with a "type" extra and turn its
 * result code and extras into callbacks, while onCreate picks the login or the permissions path. A
 * dynamic proxy that implements Session.StatusCallback watches state changes; on an opened session
 * it either returns the token, expiry and permissions or starts one further permissions request.
 * The built session and the proxy are kept in fields so that onDestroy can remove the callback.
 * fetchSdkEnabled separately asks the API whether the feature is enabled for the current game.
 */
package com.galvera.Galvera.communication.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;

import com.galvera.Galvera.communication.ActivityResultCallback;
import com.galvera.Galvera.communication.ActivityTracker;
import com.galvera.Galvera.communication.http.ApiCallback;
import com.galvera.Galvera.communication.http.ApiClient;
import com.galvera.Galvera.config.EnvironmentConfig;
import com.galvera.Galvera.view.BaseActivity;
import com.galvera.Galvera.view.ViewLauncher;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookSupport extends BaseActivity
{
    /**
     * accessToken, expiresAt and scopes are filled by deliverSession just before the result is
     * returned; expiresAt is epoch milliseconds from Date.getTime.
     */
    private String accessToken;
    private long expiresAt;
    private String scopes;
    /**
     * Holds the session built by createSession or openSession; getActiveSession returns it in
     * preference to the SDK's global active session.
     */
    private Object session;
    /**
     * The registered proxy; while it is non-null, registerStatusCallback returns early, and
     * unregisterStatusCallback uses it to remove the callback.
     */
    private Object statusCallback;
    /**
     * Set once login or a permission request has been started.
     */
    boolean loginStarted = false;
    /**
     * Cleared in onDestroy; session status changes are ignored afterwards.
     */
    boolean active = true;

    private static int getStaticIntField(Class<?> cls, String fieldName)
    {
        int value = -1;
        try
        {
            Field field = cls.getField(fieldName);
            if (field != null)
            {
                value = field.getInt(null);
            }
        }
        catch (Exception e)
        {
            // Missing or inaccessible field: keep -1
        }
        return value;
    }
    
    /**
     * Returns null instead of throwing when the class cannot be loaded, catching both the link
     * error and the checked exception, so callers test for null.
     */
    private static Class<?> findClass(String className)
    {
        try
        {
            return Class.forName(className);
        }
        catch (NoClassDefFoundError e) {}catch (ClassNotFoundException e) {}
        return null;
    }
    
    /**
     * Finds a public static method by name and by the runtime class of args[0], then invokes it
     * with all args; any failure, including a null first argument or an empty args array, is
     * printed and yields null.
     */
    private static Object invokeStatic(Class<?> cls, String methodName, Object... args)
    {
        try
        {
            // Only the first argument's type is used to look up the method
            Class<?>[] argTypes = new Class[1];
            for (int i = 0; i <= 0; i++)
            {
                argTypes[i] = args[i].getClass();
            }
            // Example: enumValue passes a String, so this resolves valueOf(String) on the enum
            // class.
            Method method = cls.getMethod(methodName, argTypes);
            return method.invoke(null, args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Resolves an enum constant through its class's static valueOf(String); a missing class or an
     * unknown constant name gives null, because the wrapped IllegalArgumentException is caught in
     * invokeStatic.
     */
    private static Object enumValue(String className, String name)
    {
        try
        {
            Class<?> cls = Class.forName(className);
            return invokeStatic(cls, "valueOf", name);
        }
        catch (NoClassDefFoundError e) {}catch (ClassNotFoundException e) {}
        return null;
    }
    
    /**
     * Builds a Session.NewPermissionsRequest bound to this activity for the given permission
     * names, or returns null if the class or its (Activity, List) constructor is unavailable.
     */
    private Object newPermissionsRequest(String[] permissions)
    {
        Class<?> requestClass = findClass("com.facebook.Session$NewPermissionsRequest");
        if (requestClass == null) {
            return null;
        }
        List<String> permissionList = Arrays.asList(permissions);
        Class[] argTypes = new Class[2];
        argTypes[0] = Activity.class;
        argTypes[1] = List.class;
        Object request;
        try
        {
            Constructor<?> constructor = requestClass.getConstructor(argTypes);
            Object[] args = new Object[2];
            args[0] = this;
            args[1] = permissionList;
            request = constructor.newInstance(args);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            request = null;
        }
        return request;
    }
    
    /**
     * Asks the API for the current game's facebook_sdk_enabled flag; the callback receives false
     * when the request fails, the field is absent, or the value cannot be read as a boolean.
     */
    public static void fetchSdkEnabled(final SdkCheckCallback callback)
    {
        ApiClient.request(ApiClient.HttpMethod.GET, "/games/current?fields=facebook_sdk_enabled", (HttpEntity)null, new ApiCallback()
        {
            @Override
            public final void onSuccess(Object response)
            {
                final JSONObject json = (JSONObject)response;
                json.toString();
                try
                {
                    // has() short-circuits, so a missing field yields false directly instead of
                    // going through a JSONException.
                    callback.onResult((json.has("facebook_sdk_enabled")) && (json.getBoolean("facebook_sdk_enabled")));
                    return;
                }
                catch (JSONException e)
                {
                    callback.onResult(false);
                }
            }
            
            @Override
            public final void onError(Exception error)
            {
                callback.onResult(false);
            }
            
            // Progress updates are ignored.
            @Override
            public final void onProgress(long progress) {}
        });
    }
    
    /**
     * Launches this activity with type "login" from the current activity and maps its result: 0
     * (RESULT_CANCELED) becomes onError with the "error" extra, -1 (RESULT_OK) becomes onSuccess
     * with the keys that deliverSession writes, and any other code is dropped with no callback.
     */
    public static void startLogin(final FacebookLoginCallback callback)
    {
        Intent intent = new Intent(ActivityTracker.getCurrentActivity(), FacebookSupport.class);
        intent.putExtra("type", "login");
        ViewLauncher.launchForResult(intent, new ActivityResultCallback()
        {
            @Override
            public final void onResult(int resultCode, Intent data, Bundle extras)
            {
                // default is listed first but only catches codes other than 0 and -1; case -1
                // breaks out to the success call below the switch.
                switch (resultCode)
                {
                    default: 
                        return;
                    case 0: 
                        callback.onError(FacebookLoginCallback.LoginProvider.FACEBOOK, new Exception(extras.getString("error")));
                        return;
                    case -1:
                        break;
                    }
                callback.onSuccess(FacebookLoginCallback.LoginProvider.FACEBOOK, extras.getString("access_token"), extras.getLong("expires_at"), extras.getString("scopes"));
            }
        });
    }
    
    /**
     * Same launch-and-map pattern with type "permissions", passing the existing token and the
     * requested names as extras.
     */
    public static void requestPermissions(String accessToken, String[] permissions, final PermissionsCallback callback)
    {
        Intent intent = new Intent(ActivityTracker.getCurrentActivity(), FacebookSupport.class);
        intent.putExtra("type", "permissions");
        intent.putExtra("access_token", accessToken);
        intent.putExtra("permissions", permissions);
        for (String str : permissions) {}
        ViewLauncher.launchForResult(intent, new ActivityResultCallback()
        {
            @Override
            public final void onResult(int resultCode, Intent data, Bundle extras)
            {
                switch (resultCode)
                {
                default: 
                    return;
                case 0: 
                    callback.onError(new Exception(extras.getString("error")));
                    return;
                case -1:
                    break;
                }
                // The list holds every permission the session has after the request, not only the
                // ones asked for, because deliverSession copies the session's full list.
                callback.onSuccess(Arrays.asList(extras.getStringArray("permissions")));
            }
        });
    }
    
    /**
     * Checks only that the Session class loads; it consults neither fetchSdkEnabled nor whether an
     * app id resolves.
     */
    public static boolean isSdkAvailable()
    {
        return findClass("com.facebook.Session") != null;
    }
    /**
     * If bundled Facebook SDK supports it, add public_profile to request permissions
     */
    private static boolean applyPublicProfile(final Object openRequest)
    {
        String[] permissions = { "public_profile" };
        Class<?> openRequestClass = openRequest.getClass();
        try
        {
            Method method = openRequestClass.getMethod("setPermissions", new Class[] { List.class });
            Object[] args = new Object[1];
            args[0] = Arrays.asList(permissions);
            method.invoke(openRequest, args);
            return true;
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }
    
    /**
     * Wraps a raw token string in an AccessToken through the static createFromExistingAccessToken,
     * with null expiry and last-refresh dates, source WEB_VIEW and null permissions; any failure,
     * including a missing class, gives null.
     */
    private static Object createSimpleAccessToken(String accessToken)
    {
        Object token;
        try
        {
            Class<?> cls = findClass("com.facebook.AccessToken");
            Class<?> tokenSourceClass = findClass("com.facebook.AccessTokenSource");
            java.lang.reflect.Method createMethod = cls.getMethod("createFromExistingAccessToken", new Class[]
            {
              String.class,
              Date.class,
              Date.class,
              tokenSourceClass,
              List.class
            });
            Object tokenSource = enumValue("com.facebook.AccessTokenSource", "WEB_VIEW");
            Object[] args = new Object[5];
            args[0] = accessToken;
            args[1] = null;
            args[2] = null;
            args[3] = tokenSource;
            args[4] = null;
            token = createMethod.invoke(null, args);
        }
        catch (Exception e)
        {
            token = null;
            e.printStackTrace();
        }
        return token;
    }
    
    /**
     * Invokes a public instance method matched by name and the runtime class of args[0], returning
     * true on success and false on any failure, including an exception thrown by the target.
     * Example: setApplicationId with a null app id makes args[0].getClass() throw, so the call
     * returns false.
     */
    private static boolean callMethod(Object object, String methodName, Object... args)
    {
        try
        {
            // Only the first argument's type is used to look up the method
            Class<?>[] argTypes = new Class[1];
            for (int i = 0; i <= 0; i++)
            {
                argTypes[i] = args[i].getClass();
            }
            // getMethod matches parameter types exactly, so the argument's runtime class must be
            // the declared parameter class, not a subtype of it.
            object.getClass().getMethod(methodName, argTypes).invoke(object, args);
            return true;
        }
        catch (Exception exception)
        {
            object.getClass();
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Like callMethod, but it matches the types of every argument and returns the method's result;
     * with no args it finds no-arg methods such as build or getPermissions. Failures print the
     * underlying exception and return null.
     */
    private static Object invokeMethod(Object object, String methodName, Object... args)
    {
        try
        {
            Class<?>[] argTypes = new Class[args.length];
            int i = 0;
            for (Object arg : args)
            {
                argTypes[i] = arg.getClass();
                i++;
            }
            return object.getClass().getMethod(methodName, argTypes).invoke(object, args);
        }
        catch (InvocationTargetException invocationTargetException)
        {
            object.getClass();
            invocationTargetException.getTargetException().printStackTrace();
        }
        catch (Exception exception)
        {
            object.getClass();
            exception.printStackTrace();
        }
        return null;
    }
    
    /**
     * Builds a fresh session with the resolved app id, stores it, registers the status proxy, then
     * opens it directly with an AccessToken made from the given string; it returns the session, or
     * null when a step fails.
     */
    private Object openSession(String accessToken)
    {
        try
        {
            Class<?> cls = findClass("com.facebook.Session$Builder");
            Object builder;
            try
            {
                builder = cls.getConstructor(Context.class).newInstance(this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                builder = null;
            }
            if (builder == null)
            {
                return null;
            }
            Object[] builderArgs = new Object[1];
            builderArgs[0] = resolveAppId();
            if (!callMethod(builder, "setApplicationId", builderArgs))
            {
                return null;
            }
            Object session = invokeMethod(builder, "build");
            // The session is stored before registerStatusCallback, which reads it through
            // getActiveSession and would otherwise attach to the SDK's global active session.
            this.session = session;
            registerStatusCallback();
            Class<?> sessionClass = findClass("com.facebook.Session");
            Class<?>[] openArgTypes = new Class[2];
            openArgTypes[0] = findClass("com.facebook.AccessToken");
            openArgTypes[1] = findClass("com.facebook.Session$StatusCallback");
            Method openSession = sessionClass.getMethod("open", openArgTypes);
            Object[] openArgs = new Object[2];
            openArgs[0] = createSimpleAccessToken(accessToken);
            // No StatusCallback is passed to open; state changes reach this activity through the
            // proxy added above.
            openArgs[1] = null;
            openSession.invoke(session, openArgs);
            return session;
        }
        catch (InvocationTargetException e)
        {
            e.getTargetException().printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Reads com.facebook.sdk.ApplicationId from the manifest meta-data; when the app has no
     * meta-data bundle, metaData is null, and the resulting NullPointerException is caught and
     * gives null.
     */
    private String readAppId()
    {
        try
        {
            return getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.facebook.sdk.ApplicationId");
        }
        catch (PackageManager.NameNotFoundException nnfe) {  }
        catch (NullPointerException npe)
        {
            npe.printStackTrace();
        }
        return null;
    }

    /**
     * Precedence is the config value first, then the app's app_id string resource, then manifest
     * meta-data. The result may still be null.
     */
    private String resolveAppId()
    {
        String appId = EnvironmentConfig.getConfigValue("kGalveraFacebookAppId");
        if (appId == null)
        {
            // getIdentifier returns 0 when no string resource named app_id exists, and that case
            // falls through to the manifest lookup.
            int appIdRes = getResources().getIdentifier("app_id", "string", getPackageName());
            if (appIdRes == 0)
            {
                appId = null;
            }
            else
            {
                appId = getResources().getString(appIdRes);
            }
        }
        if (appId == null)
        {
            appId = readAppId();
        }
        return appId;
    }

    /**
     * Prefers the session built here; otherwise it calls the static Session.getActiveSession(),
     * and gives null when the class is missing, the call fails or no session is active.
     */
    private Object getActiveSession()
    {
        if (session != null)
        {
            return session;
        }
        Class<?> sessionClass = findClass("com.facebook.Session");
        if (sessionClass == null)
        {
            return null;
        }
        try
        {
            // getMethod treats a null parameter array as an empty one, which selects the no-arg
            // method.
            return sessionClass
                .getMethod("getActiveSession", (Class[])null)
                    .invoke(null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when there is no session or its state reports isClosed; if the state cannot be read, it
     * returns false, so a reflection failure counts as not closed.
     */
    private boolean isSessionClosed()
    {
        Object session = getActiveSession();
        if (session == null)
        {
            return true;
        }
        try
        {
            Object state = session.getClass().getMethod("getState",
                    new Class[0]).invoke(session, new Object[0]);
            Object isClosed = state.getClass().getMethod("isClosed", new Class[0]).invoke(state, new Object[0]);
            if ((isClosed != null) && ((isClosed instanceof Boolean)))
            {
                return ((Boolean)isClosed).booleanValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True only when Session.isOpened returns Boolean true; no session or any failure gives false.
     */
    private boolean isSessionOpened()
    {
        Object session = getActiveSession();
        if (session == null)
        {
            return false;
        }
        try
        {
            Object isOpened = session.getClass().getMethod("isOpened", new Class[0]).invoke(session, new Object[0]);
            if ((isOpened != null) && ((isOpened instanceof Boolean)))
            {
                return ((Boolean)isOpened).booleanValue();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Creates a Session.OpenRequest tied to this activity, or returns null if the class or its
     * Activity constructor is unavailable.
     */
    private Object newOpenRequest()
    {
        Class<?> request = findClass("com.facebook.Session$OpenRequest");
        if (request == null)
        {
            return null;
        }
        try
        {
            return request
                    .getConstructor(new Class[] { Activity.class })
                        .newInstance(new Object[] { this });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Handle intent to get permissions
     */
    final void handleIntent()
    {
        // Permissions path: the token and requested names come from the launch intent; if the
        // request cannot be built, the method returns without producing a result.
        String accessToken = getIntent().getStringExtra("access_token");
        Object newPermissions = newPermissionsRequest(
            getIntent().getStringArrayExtra("permissions"));
        if (newPermissions == null)
        {
            return;
        }
        // With no active session, one is opened from the passed token; its OPENED state reaches
        // the proxy, which checks the requested permissions. If they are missing and loginStarted
        // is unset, the proxy sets it and calls back into this method, which now finds a session.
        Object session = getActiveSession();
        if (session == null)
        {
            openSession(accessToken);
            return;
        }
        registerStatusCallback();
        // The requested names are sent as publish permissions; the outcome arrives as a new state
        // in the proxy, which delivers the session once the permissions are granted or
        // loginStarted is set.
        callMethod(session, "requestNewPublishPermissions", new Object[] { newPermissions });
    }

    /**
     * Reads the token, the expiration and the permission list from the active session, packs them
     * under the keys that startLogin and requestPermissions read, and finishes with -1. scopes is
     * the list joined with commas, so [public_profile, email] gives "public_profile,email".
     */
    final void deliverSession()
    {
        Object session = getActiveSession();
        accessToken = (String)invokeMethod(session, "getAccessToken");
        expiresAt = ((Date)invokeMethod(session, "getExpirationDate")).getTime();
        Bundle results = new Bundle();
        results.putString("access_token", accessToken);
        results.putLong("expires_at", expiresAt);
        scopes = android.text.TextUtils.join(",", (List<String>)invokeMethod(session, "getPermissions"));
        results.putString("scopes", scopes);
        results.putStringArray("permissions", ((List<String>)invokeMethod(session, "getPermissions"))
                .toArray(new String[0]));
        finishWithResult(-1, results);
    }
    /**
     * Create new active session
     */
    private Object createSession()
    {
        // Same builder steps as openSession but it stops after build: the session is stored
        // without registering the proxy or opening it, which onCreate then does. A missing builder
        // class or a null app id gives null.
        Class<?> builderClass = findClass("com.facebook.Session$Builder");
        Object builder;
        try
        {
            builder = builderClass.getConstructor(new Class[] { Context.class }).newInstance(new Object[] { this });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            builder = null;
        }
        if (builder == null)
        {
            return null;
        }
        if (!callMethod(builder, "setApplicationId", new Object[] { resolveAppId() }))
        {
            return null;
        }
        Object session = invokeMethod(builder, "build");
        if (session == null)
        {
            return null;
        }
        this.session = session;
        return session;
    }

    /**
     * Registers at most one proxy: it returns true at once when statusCallback is set. Otherwise
     * it builds a Proxy for Session.StatusCallback, stores it and passes it to the session's
     * addCallback, returning false when there is no session or addCallback fails.
     */
    private boolean registerStatusCallback()
    {
        Object session = getActiveSession();
        if (statusCallback != null)
        {
            return true;
        }
        Class<?> statusClass = findClass("com.facebook.Session$StatusCallback");
        InvocationHandler handler = new InvocationHandler()
        {
            @Override
            public final Object invoke(Object proxy, Method method, Object[] args)
            {
                // Only call(session, state, exception) is acted on; every other method routed to
                // the proxy returns null.
                if (method.getName().equalsIgnoreCase("call"))
                {
                    Object session = args[0];
                    Object state = args[1];
                    Exception exception = (Exception)args[2];
                    if (active)
                    {
                        Class<?> cancelledClass = findClass("com.facebook.FacebookOperationCanceledException");
                        // Cancellation is tested before the generic exception, so it yields the
                        // fixed message "User cancelled" instead of the exception text.
                        if ((cancelledClass != null) && cancelledClass.isInstance(exception))
                        {
                            Bundle error1 = new Bundle();
                            error1.putString("error", "User cancelled");
                            finishWithResult(0, error1);
                        }
                        else if (exception != null)
                        {
                            Bundle error2 = new Bundle();
                            error2.putString("error", exception.toString());
                            finishWithResult(0, error2);
                        }
                        else
                        {
                            // name() on the state enum gives the constant name, for example
                            // "OPENED"; states other than OPENED and OPENED_TOKEN_UPDATED fall
                            // through with no action and the activity keeps waiting.
                            String stateString = (String)invokeMethod(state, "name", new Object[0]);
                            if (stateString != null)
                            {
                                if ((stateString.equalsIgnoreCase("OPENED")) || (stateString.equalsIgnoreCase("OPENED_TOKEN_UPDATED")))
                                {
                                    boolean permissionsGranted = false;
                                    // On the login path there is no permissions extra, so
                                    // permissionsGranted stays false and delivery relies on
                                    // loginStarted, which onCreate sets. Example: requested
                                    // {"email"} and granted [public_profile] gives indexOf -1, so
                                    // permissionsGranted is false.
                                    String[] permissionsRequested = getIntent().getStringArrayExtra("permissions");
                                    if (permissionsRequested != null)
                                    {
                                        permissionsGranted = true;
                                        List<String> permissions = (List<String>)invokeMethod(session, "getPermissions");
                                        for(String permission : permissionsRequested)
                                        {
                                            if(permissions.indexOf(permission) == -1)
                                            {
                                                permissionsGranted = false;
                                                break;
                                            }
                                        }
                                    }
                                    // The first opened state without the requested permissions
                                    // sets loginStarted and starts one request through
                                    // handleIntent; the next opened-type state delivers whatever
                                    // was granted, so a second refusal still finishes with -1.
                                    if((permissionsGranted) || (loginStarted))
                                    {
                                        deliverSession();
                                    }
                                    else
                                    {
                                        loginStarted = true;
                                        handleIntent();
                                    }
                                }
                            }
                            else
                            {
                                // A null state name is reported as an error result.
                                Bundle error3 = new Bundle();
                                error3.putString("error", "Could not read session state");
                                finishWithResult(0, error3);
                            }
                        }
                    }
                }
                return null;
            }
        };
        Object proxy;
        if (statusClass == null)
        {
            proxy = null;
        }
        else
        {
            // The proxy is defined in the SDK class's own loader, so it implements the same
            // interface type that addCallback expects.
            proxy = Proxy.newProxyInstance(statusClass.getClassLoader(),
                new Class<?>[]{statusClass}, handler);
            statusCallback = proxy;
        }
        try
        {
            Method callbackMethod = session.getClass().getMethod("addCallback",
                    new Class[] { statusClass });
            Object[] callbackArgs = new Object[1];
            callbackArgs[0] = proxy;
            callbackMethod.invoke(session, callbackArgs);
            return true;
        }
        catch (InvocationTargetException invocationTargetException)
        {
            invocationTargetException.getTargetException().printStackTrace();
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return false;
    }
    
    /**
     * Remove status calback from active session
     */
    private boolean unregisterStatusCallback()
    {
        Object session = getActiveSession();
        try
        {
            Method removeCallback = session.getClass().getMethod("removeCallback",
                    new Class[] { findClass("com.facebook.Session$StatusCallback") });
            Class<?> statusCb = findClass("com.facebook.Session$StatusCallback");
            Object[] callbackArgs = new Object[1];
            Boolean isInstance = statusCb.isInstance(statusCallback);
            callbackArgs[0] = statusCallback;
            Object removed = removeCallback.invoke(session, callbackArgs);
            statusCallback = null;
            return true;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    
    /**
     * @see Activity#onActivityResult
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Forwards resultCode and data to Session.onActivityResult(Activity, int, int, Intent) on
        // the active session.
        try
        {
            Method method = findClass("com.facebook.Session").getMethod("onActivityResult",
                    new Class[] { Activity.class,
                    Integer.TYPE, Integer.TYPE, Intent.class });
            // The request code passed is the fixed constant 64206, not the requestCode this method
            // received.
            method.invoke(getActiveSession(), new Object[] { this,
                64206, resultCode, data });
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.getTargetException().printStackTrace();
        }
    }
    
    @Override
    protected void onCreate(Bundle bundle)
    {
        // openRequested is a flag: it starts at 1 and drops to 0 at any failed step of building or
        // opening the read request, so only a successful openForRead leaves the activity waiting
        // for the proxy.
        int openRequested = 1;
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        String type = getIntent().getStringExtra("type");
        if (type.equals("login"))
        {
            // Set before the proxy can fire, so the first opened state delivers the session
            // instead of requesting permissions.
            loginStarted = true;
            // Proceeds when the session is not closed, or when createSession replaces a closed or
            // missing one; an already opened session is delivered at once.
            if ((!isSessionClosed()) || (createSession() != null)) {
                if (isSessionOpened())
                {
                    deliverSession();
                    return;
                }
                registerStatusCallback();
                Object openRequest = newOpenRequest();
                if (openRequest != null)
                {
                    // The request is configured in a fixed order, FRIENDS audience,
                    // SSO_WITH_FALLBACK login behavior, public_profile permission, and then opened
                    // for read; a failure at any stage sets openRequested to 0.
                    Object sessionDefaultAudience = enumValue("com.facebook.SessionDefaultAudience", "FRIENDS");
                    if ((sessionDefaultAudience != null) && (callMethod(openRequest, "setDefaultAudience",
                            new Object[] { sessionDefaultAudience })))
                    {
                        Object sessionLoginBehavior = enumValue("com.facebook.SessionLoginBehavior", "SSO_WITH_FALLBACK");
                        if ((sessionLoginBehavior != null) && (callMethod(openRequest,
                                "setLoginBehavior", new Object[] { sessionLoginBehavior })))
                        {
                            if (applyPublicProfile(openRequest))
                            {
                                Object activeSession = getActiveSession();
                                // getActiveSession returns this.session if createSession set it,
                                // and otherwise the SDK's global session.
                                if ((activeSession == null) || (!callMethod(activeSession, "openForRead",
                                        new Object[] { openRequest }))) {
                                    openRequested = 0;
                                }
                            }
                            else
                            {
                                openRequested = 0;
                            }
                        }
                        else
                        {
                            openRequested = 0;
                        }
                    }
                    else
                    {
                        openRequested = 0;
                    }
                }
                else
                {
                    openRequested = 0;
                }
                if (openRequested != 0)
                {
                    // On success the activity stays open, and the result comes later from the
                    // status proxy.
                    return;
                }
                Bundle error = new Bundle();
                error.putString("error", "Could not open active session");
                finishWithResult(0, error);
                return;
            }
            // Reached when the session is closed and createSession returns null, for example
            // because no app id resolved.
            Bundle error = new Bundle();
            error.putString("error", "Could not construct new active session");
            finishWithResult(0, error);
            return;
        }
        // Any type other than "login", including "permissions", takes the permissions path.
        handleIntent();
    }
    
    @Override
    protected void onDestroy()
    {
        // Removal runs while the proxy is still stored in statusCallback; clearing active
        // afterwards makes the proxy ignore any call that still arrives.
        unregisterStatusCallback();
        active = false;
        super.onDestroy();
    }

    /**
     * Result of fetchSdkEnabled.
     */
    public static interface SdkCheckCallback
    {
        /**
         * enabled is false both when the flag is off and on any request or parse failure.
         */
        public abstract void onResult(boolean enabled);
    }

    /**
     * Receives the outcome of requestPermissions; onError carries the "error" message, and
     * onSuccess gets every permission the session holds.
     */
    public static interface PermissionsCallback
    {
        public abstract void onError(Exception error);
        
        public abstract void onSuccess(List<String> permissions);
    }
}
