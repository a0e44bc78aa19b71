/*
 * Delivers an activity result from the hybrid agent client to the host Activity's own
 * onActivityResult. It posts the work to the UI thread with runOnUiThread, finds the method by
 * reflection and calls it. The calling thread then waits on a shared lock until the posted task
 * signals completion from its finally block. So the caller returns only after the Activity has
 * handled the result or the attempt has failed.
 */
package com.garrobex.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garrobex.hybridagentclient.ActivityResultListener;

import java.lang.reflect.Method;

class ActivityResultCallback implements ActivityResultListener
{
  /**
   * Must be an Activity: onActivityResult casts it and throws ClassCastException for any other
   * context.
   */
  private Context mContext;

  public ActivityResultCallback(Context context)
  {
    mContext = context;
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
  {
    // Instead of invoking onActivityResult directly, run it on the UI thread and block until
    // it has completed.
    final Object lock = new Object();
    // A one-element array lets the anonymous Runnable set the flag. It is only touched while
    // holding lock, so a notify sent before wait starts is not lost.
    final boolean[] completed = {
      false
    };

    Activity activity = (Activity) mContext;
    final Activity _activity = activity;
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run()
      {
        try
        {
          Log.d("ProfileManager", "invoking onActivityResult callback method ...");
          Class<?> clazz = _activity.getClass();
          Class<?>[] args = new Class<?>[] {
              int.class, int.class, Intent.class
          };
          Method onActivityResultMethod = null;

          // getDeclaredMethod only sees methods declared on that exact class, so the search climbs
          // superclasses until a declaration is found or the hierarchy ends.
          while (clazz != null && onActivityResultMethod == null)
          {
            try
            {
              onActivityResultMethod = clazz.getDeclaredMethod("onActivityResult", args);
            }
            catch (NoSuchMethodException e)
            {
              // The method is not declared in this class, try the super class
            }

            clazz = clazz.getSuperclass();
          }

          if (onActivityResultMethod != null)
          {
            // onActivityResult is protected on Activity, so reflection must make it accessible
            // before invoke.
            onActivityResultMethod.setAccessible(true);
            onActivityResultMethod.invoke(_activity, requestCode, resultCode, data);
            Log.d("ProfileManager", "onActivityResult method invoked");
          }
          else
          {
            Log.e("ProfileManager", "Error invoking onActivityResult: No such method");
          }
        }
        catch (Exception e)
        {
          Log.e("ProfileManager", "Error invoking onActivityResult" + e.toString());
        }
        finally
        {
          // This runs after success and after any failure, so the waiting caller is released in
          // both cases.
          synchronized (lock)
          {
            completed[0] = true;
            lock.notify();
          }
        }
      }
    });

    synchronized (lock)
    {
      // The flag is re-checked after each wakeup. An interrupt is logged and waiting continues.
      while (!completed[0])
      {
        try
        {
          lock.wait();
        }
        catch (InterruptedException e)
        {
          // Log the error
          Log.e("ProfileManager", "onActivityResult has been interrupted");
        }
      }
    }

  }
}
