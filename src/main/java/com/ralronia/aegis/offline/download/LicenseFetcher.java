/*
 * Turns AuthRequester's callback API into a blocking call. fetch posts the request onto a
 * dedicated HandlerThread, then blocks the caller on a ConditionVariable. onResult or onError
 * stores the outcome, quits the thread and opens the condition. Because the caller blocks, fetch
 * must not be called on the HandlerThread itself.
 */
package com.ralronia.aegis.offline.download;

import android.content.Context;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import com.ralronia.aegis.player.internal.PlayerError;
import com.ralronia.aegis.player.internal.auth.AuthRequester;
import com.ralronia.aegis.player.internal.auth.AuthResult;

public class LicenseFetcher implements AuthRequester.Callback {
  /**
   * Started immediately in the constructor; the request runs on its looper.
   */
  private final AuthRequester requestor;
  private final ConditionVariable done;
  private final HandlerThread thread;
  // return values
  private AuthResult response;
  private PlayerError error;

  public LicenseFetcher(Context context, String snvAk, String otp) {
    requestor = new AuthRequester(context, snvAk, otp);
    done = new ConditionVariable();
    thread = new HandlerThread("SNHC");
    thread.start();
  }

  private void sendRequest() {
    requestor.request(this);
  }

  public AuthResult fetch() throws FetchException {
    // Resets the condition so that block waits for this request's callback.
    done.close();
    new Handler(thread.getLooper()).post(this::sendRequest);
    // No timeout: this waits until one of the two callbacks fires.
    done.block();
    // An error takes precedence; after onError, response stays null.
    if (error != null) {
      throw new FetchException(error);
    }
    return response;
  }

  @Override
  public void onResult(AuthResult response) {
    this.response = response;
    thread.quit();
    done.open();
  }

  @Override
  public void onError(PlayerError error) {
    this.error = error;
    thread.quit();
    done.open();
  }

  public static final class FetchException extends Exception {
    public final PlayerError error;

    public FetchException(PlayerError error) {
      this.error = error;
    }
  }
}
