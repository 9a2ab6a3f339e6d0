/*
 * Holds process-wide activation state in static fields and sends the host app to one of several
 * activation activities. The host calls getInstance().init(context, mode) once from the UI thread,
 * then start() to launch the activity chosen by mode and package name, and later isActivated() to
 * read the stored outcome. init must come first: it creates the error list, the Handler used by
 * checkDebugApp and the navigator, and it sets hostContext, which nearly every method
 * dereferences. A separately installed debug package whose signature checks out can switch off the
 * check for the current mode. reset() clears most of this state so that init can run again.
 */
package jp.syronor.activation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

import jp.co.weltalin.android.ymarket.secretdeliver.YSecretDeliver;

public final class ActivationManager
{
  public static boolean debugEnabled = false;
  /**
   * Written by LicenseCallback from the success result and not read in this class.
   */
  static long checkResult;
  /**
   * Mode passed to init; reset() leaves it set, so getMode still returns the old value until init
   * runs again.
   */
  private static ActivationMode mode;
  /**
   * Both contexts hold the same init argument; ActivityNavigator relaunches the caller by
   * activityContext's class.
   */
  static Context hostContext;
  static Context activityContext;
  private static boolean initDone;
  /**
   * Set true only when start() takes the Google route, and false on the Syronor route, in init and
   * in reset; isActivated in Android and Auto modes trusts the stored Google result only while it
   * is true.
   */
  private static boolean googleFallback;
  /**
   * Null until init or resetErrors runs; addError needs it non-null, while getErrors substitutes
   * an empty list.
   */
  private static ArrayList<ActivationNotice> pendingErrors;
  /**
   * Limits DebugStatusToast to one toast; ActivityNavigator clears it when it leaves an activation
   * activity.
   */
  static boolean toastShown = false;
  public static ActivityNavigator navigator = null;
  private static ActivationManager instance = null;
  /**
   * Created in init on the UI thread, so checkDebugApp can post its toast to that thread whatever
   * thread it runs on.
   */
  private static Handler handler = null;
  /**
   * Only read in this class; isActivated in Yahoo mode treats null as not activated.
   */
  YSecretDeliver deliverer = null;
  /**
   * Returned unchanged by isActivated in Tstore mode.
   */
  public boolean tstoreActivated = false;
  /**
   * Last result of checkDebugApp; DebugStatusToast also reads it to build its message.
   */
  boolean debugAuthDisabled = false;

  private ActivationManager() {}
  
  public static String getActivationState(Context context)
  {
    return CActivation.getSyronorId(context);
  }
  
  /**
   * Lazy singleton; synchronized so that concurrent first calls share one instance.
   */
  public static synchronized ActivationManager getInstance()
  {
    if (instance == null) {
      instance = new ActivationManager();
    }
    return instance;
  }
  
  /**
   * Needs the list created by init or resetErrors; before either, pendingErrors is null.
   */
  public static void addError(ActivationNotice error)
  {
    pendingErrors.add(error);
  }
  
  /**
   * Builds a support mail body from a resource header, device facts and every pending error as
   * code:"message" lines, then opens a mail app through a SENDTO intent. An exception while
   * collecting facts is appended to the body instead of aborting, so the mail is still offered.
   */
  protected static void sendErrorMail()
  {
    StringBuffer info = new StringBuffer();
    try
    {
      info.append(hostContext.getString(pay.syronor.togabito.R.string.ka_mailbody));
      if (hostContext != null)
      {
        info.append("App:" + hostContext.getPackageName() + "\n");
      }
      info.append("Brand:" + Build.BRAND + "\n");
      info.append("Device:" + Build.MODEL + "\n");
      info.append("OS:" + Build.VERSION.RELEASE + "\n");
      info.append(new StringBuilder("Time:").append(ActivationUtils.formatTime(hostContext, System.currentTimeMillis())).append("\n")
                                                                                                                 .toString());
      info.append("Language:" + Locale.getDefault() + "\n");
      info.append("Init:" + mode + "\n");
      if (hostContext != null)
      {
        PackageManager pkgm = hostContext.getPackageManager();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
        {
          info.append(new StringBuilder("Market:").append(pkgm.getInstallerPackageName(hostContext
                                                                                                  .getPackageName()))
                                                                                .append("\n").toString());
        }
      }
      // The SuperUser line appears only when isRooted returns true, and the Signature line only
      // when isSignatureValid returns true; both carry the fixed text Unknown.
      if (hostContext != null)
        if (ActivationUtils.isRooted(hostContext))
        {
          info.append("SuperUser:" + "Unknown" + "\n");
        }
      if (hostContext != null)
        if (ActivationUtils.isSignatureValid(hostContext))
        {
          info.append("Signature:" + "Unknown" + "\n");
        }
      info.append("\n");
      info.append("3G:" + ActivationUtils.get3gInfo(hostContext) + "\n");
      info.append(new StringBuilder("wifi:").append(ActivationUtils.getWifiInfo(hostContext)).append("\n").toString());
      Iterator iterator = pendingErrors.iterator();
      while (iterator.hasNext()) {
        ActivationNotice n = (ActivationNotice)iterator.next();
        info.append(new StringBuilder(String.valueOf(n.code)).append(":\"").append(n.message).append("\"\n")
                                                                           .toString());
      }
    }
    catch (Exception e)
    {
      info.append(e.toString());
    }
    Intent mailIntent = new Intent();
    mailIntent.setAction("android.intent.action.SENDTO");
    Uri mailtoUri = Uri.parse("mailto:support@publisher.example");
    mailIntent.setData(mailtoUri);
    mailIntent.putExtra("android.intent.extra.SUBJECT", hostContext.getString(pay.syronor.togabito.R.string.ka_mailtitle));
    mailIntent.putExtra("android.intent.extra.TEXT", info.toString());
    // NEW_TASK is needed because the activity is started from the application context rather than
    // from an activity.
    mailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    hostContext.getApplicationContext().startActivity(mailIntent);
  }
  
  /**
   * Returns the live list, so callers see later additions; before init a fresh empty list is
   * returned and anything added to it is lost.
   */
  public static final ArrayList<ActivationNotice> getErrors()
  {
    if (pendingErrors == null)
    {
      return new ArrayList<ActivationNotice>();
    }
    return pendingErrors;
  }
  
  public static void resetErrors()
  {
    pendingErrors = new ArrayList<ActivationNotice>();
  }
  
  /**
   * Leaves mode, checkResult and the fields of any instance already handed out untouched; a later
   * init sets up the rest again.
   */
  public static synchronized void reset()
  {
    instance = null;
    hostContext = null;
    activityContext = null;
    initDone = false;
    googleFallback = false;
    pendingErrors = null;
    navigator = null;
    handler = null;
    toastShown = false;
  }
  
  /**
   * Needs init first; it throws while hostContext is null.
   */
  public static Context getHostContext()
  {
    return hostContext.getApplicationContext();
  }
  
  public static ActivationMode getMode()
  {
    return mode;
  }
  
  public static boolean isInitialized()
  {
    return initDone;
  }
  
  // Reads the auth switches of the installed debug app; true when the current mode's auth is turned off
  private boolean checkDebugApp()
  {
    // Every path that cannot read the debug switches returns false, which keeps the normal check
    // in place.
    boolean disabled = false;
    if (hostContext == null)
    {
      Log.d("SyronorContainer", "デバッグアプリのチェック中targetがnullです");
      disabled = false;
    }
    else
    {
      Context preferenceHost = null;
      try
      {
        String str1 = "jp.syronor.activation.debug";
        // CONTEXT_IGNORE_SECURITY lets this process create a context for another package;
        // NameNotFoundException means the debug app is not installed.
        preferenceHost = hostContext.createPackageContext(str1, Context.CONTEXT_IGNORE_SECURITY);
      }
      catch (android.content.pm.PackageManager.NameNotFoundException e)
      {
        if (ActivationUtils.isDebugBuild(hostContext))
        {
          Log.d("SyronorContainer", "デバッグ用アプリがインストールされていません");
        }
        return disabled;
      }
      // The switches are honoured only when the debug package passes the same signature check as
      // the host.
      boolean valid = ActivationUtils.isSignatureValid(preferenceHost);
      if(valid == false)
      {
        if (ActivationUtils.isDebugBuild(hostContext))
        {
          Log.d("SyronorContiner", "デバッグアプリの署名が違います");
        }
        disabled = false;
      }
      else
      {
        if (ActivationUtils.isDebugBuild(hostContext))
        {
          Log.d("SyronorContiner", "デバッグアプリの署名は正しいです");
        }
        SharedPreferences preferences = preferenceHost.getSharedPreferences("SyronorDebug", 1);
        // A missing key reads as true, so an unset switch keeps that auth enabled.
        boolean syronorEnabled = preferences.getBoolean("SYRONOR_AUTH_ENABLED", true);
        boolean googleEnabled = preferences.getBoolean("GOOGLE_AUTH_ENABLED", true);
        boolean yahooEnabled = preferences.getBoolean("YAHOO_AUTH_ENABLED", true);
        boolean kddiEnabled = preferences.getBoolean("KDDI_AUTH_ENABLED", true);
        boolean otherEnabled = preferences.getBoolean("OTHER_AUTH_ENABLED", true);
        ActivationMode goMode = ActivationMode.Android;
        // Modes are compared after resolveMode, so Auto lands in the Android or the Syronor branch
        // depending on the package name. Disabled matches no branch, and debugAuthDisabled then
        // keeps whatever value it had before.
        ActivationMode currentMode = resolveMode();
        if (goMode == currentMode)
        {
          if(false == googleEnabled)
          {
            debugAuthDisabled = true;
          }
          else
          {
            debugAuthDisabled = false;
          }
        }
        else
        {
          goMode = ActivationMode.Syronor;
          currentMode = resolveMode();
          if (goMode == currentMode)
          {
            if(false == syronorEnabled)
            {
              debugAuthDisabled = true;
            }
            else
            {
              debugAuthDisabled = false;
            }
          }
          else
          {
            goMode = ActivationMode.Both;
            currentMode = resolveMode();
            if (goMode == currentMode)
            {
              // Both counts as switched off only when the Syronor and Google switches are both
              // false; for example, Syronor off with Google on keeps it enabled.
              if(false == (syronorEnabled | googleEnabled))
              {
                debugAuthDisabled = true;
              }
              else
              {
                debugAuthDisabled = false;
              }
            }
            else
            {
              goMode = ActivationMode.Yahoo;
              currentMode = resolveMode();
              if (goMode == currentMode)
              {
                if(false == yahooEnabled)
                {
                  debugAuthDisabled = true;
                }
                else
                {
                  debugAuthDisabled = false;
                }
              }
              else
              {
                goMode = ActivationMode.Ausp;
                currentMode = resolveMode();
                if (goMode == currentMode)
                {
                  if(false == kddiEnabled)
                  {
                    debugAuthDisabled = true;
                  }
                  else
                  {
                    debugAuthDisabled = false;
                  }
                }
                else
                {
                  goMode = ActivationMode.Tstore;
                  currentMode = resolveMode();
                  if (goMode == currentMode)
                  {
                    if(false == otherEnabled)
                    {
                      debugAuthDisabled = true;
                    }
                    else
                    {
                      debugAuthDisabled = false;
                    }
                  }
                }
              }
            }
          }
        }
        // Posted through the Handler created in init, so the toast shows on the UI thread; handler
        // is null before init.
        handler.post(new DebugStatusToast(this));
        disabled = debugAuthDisabled;
      }
    }
    return disabled;
  }
  
  /**
   * Maps mode to the route actually taken. Auto becomes Syronor when the package name contains
   * teikoku and Android otherwise, so a package named com.example.teikoku.app resolves to Syronor.
   * Any mode not listed, including null, falls through to Disabled. Needs hostContext.
   */
  static ActivationMode resolveMode()
  {
    String packageName = hostContext.getPackageName();
    ActivationMode goMode = ActivationMode.Android;
    if (mode == goMode) {
      return ActivationMode.Android;
    }
    ActivationMode localActivationMode3 = ActivationMode.Auto;
    if ((mode == localActivationMode3) && (!packageName.contains("teikoku")))
    {
      return ActivationMode.Android;
    }
    
    goMode = ActivationMode.Syronor;
    if (mode == goMode) {
      return ActivationMode.Syronor;
    }
    if ((mode == ActivationMode.Auto) && (packageName.contains("teikoku")))
    {
      return ActivationMode.Syronor;
    }

    goMode = ActivationMode.Disabled;
    if (mode == goMode) {
      return ActivationMode.Disabled;
    }
    goMode = ActivationMode.Both;
    if (mode == goMode) {
      return ActivationMode.Both;
    }
    goMode = ActivationMode.Yahoo;
    if (mode == goMode) {
      return ActivationMode.Yahoo;
    }
    goMode = ActivationMode.Ausp;
    if (mode == goMode) {
      return ActivationMode.Ausp;
    }
    goMode = ActivationMode.Tstore;
    if (mode == goMode) {
      return ActivationMode.Tstore;
    }
    return ActivationMode.Disabled;
  }
  
  /**
   * Only the first call per process, or the first after reset, takes effect; later calls return
   * the existing instance and ignore both arguments.
   */
  public final synchronized ActivationManager init(Context context, ActivationMode mode)
  {
    ActivationManager activationManager = null;
    if (initDone == true)
    {
      activationManager = instance;
    }
    else if (!(Thread.currentThread().equals(context.getMainLooper().getThread())))
    {
      // new Handler() binds to the calling thread's looper, so init must run on the main thread
      // for the posted toasts to reach the UI.
      throw new RuntimeException("initメソッドはUIThreadからしか呼べません！onCreateなどUIのスレッドから呼ぶようにして、AsyncTaskやOpenGLのスレッドからは呼ばないでください！called from wrong thread exception.");
    }
    else
    {
      hostContext = context;
      activityContext = context;
      initDone = true;
      ActivationManager.mode = mode;
      pendingErrors = new ArrayList<ActivationNotice>();
      googleFallback = false;
      // Keeps a navigator that was assigned from outside before init.
      if (navigator == null)
      {
        navigator = new ActivityNavigator(this);
      }
      handler = new Handler();
      activationManager = getInstance();
    }
    return activationManager;
  }
  
  /**
   * Launches one activation activity, or none when a debug switch turns auth off, when mode is
   * Disabled, or when mode matches no route. checkDebugApp runs before the initDone test, so
   * calling start before init logs the null context and then throws IllegalStateException unless
   * mode is Disabled.
   */
  public final void start()
  {
    boolean debugHook = checkDebugApp();
    if(debugHook == false)
    {
      ActivationMode localActivationMode1 = ActivationMode.Disabled;
      if (mode != localActivationMode1)
      {
        if (initDone == false) {
          throw new IllegalStateException("Initialize this class with init method.");
        }
        String packageName = hostContext.getPackageName();
        // In Both mode the Syronor check runs first, the Google check after it
        boolean syronorRoute = (mode == ActivationMode.Syronor)
            || ((mode == ActivationMode.Auto) && (packageName.contains("teikoku")))
            || ((mode == ActivationMode.Both) && (googleFallback == false));
        if (syronorRoute == false)
        {
          boolean googleRoute = (mode == ActivationMode.Android)
              || ((mode == ActivationMode.Auto) && (!(packageName.contains("teikoku"))))
              || ((mode == ActivationMode.Both) && (googleFallback == true));
          if(googleRoute != false)
          {
            // A fresh attempt clears errors from earlier runs; setting googleFallback is what lets
            // isActivated in Android and Auto modes consult the stored Google result.
            resetErrors();
            googleFallback = true;
            Intent intent = new Intent(hostContext, GActivation.class);
            // setFlags replaces the value instead of adding to it, so only the second value is in
            // effect when the activity starts; the same pattern repeats on every route.
            int flags = 1073741824;
            intent.setFlags(flags);
            int newTask = 0x10000000;
            intent.setFlags(newTask);
            hostContext.startActivity(intent);
          }
          else
          {
            ActivationMode localActivationMode2 = ActivationMode.Yahoo;
            if(mode == localActivationMode2)
            {
              Intent intent = new Intent(hostContext, YActivation.class);
              int flags = 1073741824;
              intent.setFlags(flags);
              int newTask = 0x10000000;
              intent.setFlags(newTask);
              hostContext.startActivity(intent);
            }
            else
            {
              localActivationMode2 = ActivationMode.Ausp;
              if(mode == localActivationMode2)
              {
                Intent intent = new Intent(hostContext, AuspActivation.class);
                int flags = 1073741824;
                intent.setFlags(flags);
                int newTask = 0x10000000;
                intent.setFlags(newTask);
                hostContext.startActivity(intent);
              }
              else
              {
                localActivationMode2 = ActivationMode.Tstore;
                if(mode == localActivationMode2)
                {
                  Intent intent = new Intent(hostContext, TstoreActivation.class);
                  int flags = 1073741824;
                  intent.setFlags(flags);
                  int newTask = 0x10000000;
                  intent.setFlags(newTask);
                  hostContext.startActivity(intent);
                }
              }
            }
          }
        }
        else
        {
          resetErrors();
          googleFallback = false;
          
          Intent intent = new Intent(hostContext, CActivation.class);
          // CActivation receives the GO extra; this route also clears googleFallback, so the
          // Google result is ignored until the Google route runs again.
          intent.putExtra("ACTIVATION", "GO");
          int flags = 1073741824;
          intent.setFlags(flags);
          int newTask = 0x10000000;
          intent.setFlags(newTask);
          hostContext.startActivity(intent);
        }
      }
    }
  }
  
  /**
   * Reports the outcome for the current mode from stored state, without starting any check.
   * Disabled mode, or a debug switch that turns auth off, counts as activated. Any exception, such
   * as a null hostContext before init, yields false.
   */
  public final boolean isActivated()
  {
    try
    {
      boolean activated = true;
      String packageName = hostContext.getPackageName();
      if ((mode == ActivationMode.Disabled) || checkDebugApp())
      {
        return activated;
      }
      if ((mode == ActivationMode.Android) || ((mode == ActivationMode.Auto) && (!(packageName.contains("teikoku")))))
      {
        // The stored Google flag counts only after start() took the Google route in this process;
        // isLicensed reads true when nothing has been stored yet.
        return googleFallback ? GActivation.isLicensed(hostContext) : false;
      }
      if ((mode == ActivationMode.Syronor) || ((mode == ActivationMode.Auto) && (packageName.contains("teikoku"))))
      {
        return CActivation.isActivated(hostContext);
      }
      if (mode == ActivationMode.Both)
      {
        // The non-short-circuit | reads both stores; Google together with googleFallback, or
        // Syronor alone, is enough. When neither holds, control drops to the final return false.
        if ((GActivation.isLicensed(hostContext) && googleFallback) | CActivation.isActivated(hostContext))
        {
          return activated;
        }
      }
      else
      {
        if (mode == ActivationMode.Yahoo)
        {
          if (deliverer == null)
          {
            return false;
          }
          // Only ACTIVATED and SECRET_GETTED count as activated; every other deliverer status
          // gives false.
          switch (deliverer.getStatus())
          {
          case ACTIVATED:
          case SECRET_GETTED:
            return activated;
          default:
            return false;
          }
        }
        if (mode == ActivationMode.Ausp)
        {
          return AuspActivation.isAuthenticated(hostContext);
        }
        if (mode == ActivationMode.Tstore)
        {
          return tstoreActivated;
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return false;
  }
}
