/*
 * Provides static entry points, marked @Keep, through which game code drives Google Play Games
 * sign-in, achievements and leaderboards; results go back to the Unity object GameServicesManager
 * through UnitySendMessage. initialize checks for Google Play services. If they are present, it
 * adds a GoogleSignInActor to Lifecycle.gActors on the main thread and blocks until that is done;
 * otherwise it shows the services error dialog. The actor connects GamesService to a
 * GoogleSignInClient, tries a silent sign-in on every resume and handles the interactive sign-in
 * result. The remaining methods map indexes to IDs from the static tables and hand the work to
 * GamesService.instance.
 */
package com.welletec.gametech;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;

import com.welletec.gametech.activity.Lifecycle;
import com.welletec.gametech.activity.lifecycle.DefaultLifecycleActor;
import com.welletec.gametech.activity.lifecycle.LifecycleActor;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.unity3d.player.UnityPlayer;

@Keep
public class GameServicesBridge
{
    /**
     * Owns the sign-in client for the life of the Unity activity. onCreate creates the client and
     * installs the sign-in controller and auth callback in GamesService; onDestroy removes all
     * three, which makes GamesService drop its clients.
     */
    private static class GoogleSignInActor extends DefaultLifecycleActor
    {
        GoogleSignInClient signInClient;

        /**
         * Hands the account to GamesService, which builds the games clients and loads the player,
         * then reports state 1 to Unity.
         */
        private void onSignInSucceeded(GoogleSignInAccount account) {
            GamesService.instance.onSignedIn(account);
            sendMessage("refreshSignInState", "1");
        }

        /**
         * Clears GamesService's signed-in state and reports state 0 and an authentication failure
         * to Unity; a completed sign-out also comes through here.
         */
        private void onSignInFailed() {
            GamesService.instance.onSignedOut();
            sendMessage("refreshSignInState", "0");
            sendMessage("onAuthenticationFailed", "");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Only the sign-in request started by the controller below is handled here; other
            // results, such as those from the achievements and leaderboard screens, are ignored.
            if (requestCode != signInRequestCode) {
                return;
            }

            Task<GoogleSignInAccount> signInTask =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                GoogleSignInAccount account = signInTask.getResult(ApiException.class);
                onSignInSucceeded(account);
            } catch (ApiException apiException) {
                int statusCode = apiException.getStatusCode();
                // The failure is reported to Unity even when the dialog below is skipped.
                onSignInFailed();
                if (statusCode == 12501
                        || statusCode == 12502) {
                    // Sign-in cancelled, or a sign-in already in progress.
                    return;
                }

                String errorMessage = apiException.getMessage();
                // A missing or empty exception message falls back to a string resource, so the
                // dialog has text to show.
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = Lifecycle.gActivity.getString(c3.a_2.a);
                }
                new AlertDialog.Builder(Lifecycle.gActivity)
                    .setMessage(errorMessage)
                    .setNeutralButton(android.R.string.ok, null)
                    .show();
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            // The client uses the default games sign-in options and is reused by signIn, signOut
            // and the silent sign-in on resume.
            signInClient = GoogleSignIn.getClient(
                Lifecycle.gActivity,
                new GoogleSignInOptions.Builder(
                    GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build());

            GamesService.instance.setSignInController(new GamesService.SignInController() {
                @Override
                public void signIn() {
                    if (GoogleSignIn.getLastSignedInAccount(Lifecycle.gActivity) != null) {
                        // Already signed in.
                        return;
                    }
                    Intent intent = signInClient.getSignInIntent();
                    Lifecycle.gActivity.startActivityForResult(intent, signInRequestCode);
                }

                @Override
                public void signOut() {
                    if (GoogleSignIn.getLastSignedInAccount(Lifecycle.gActivity) == null) {
                        // Already signed out.
                        return;
                    }
                    // The listener runs whether or not sign-out succeeds, and each completion
                    // clears the state and tells Unity it is signed out.
                    signInClient.signOut().addOnCompleteListener(
                            new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                    onSignInFailed();
                                }
                            });
                }
            });

            GamesService.instance.setAuthCallback(new GamesService.AuthCallback() {
                @Override
                public void onAuthenticated(String message) {
                    // GamesService builds the message after the player and its icon are loaded, as
                    // the player ID, display name and encoded icon separated by commas.
                    sendMessage("onAuthenticationSuccess", message);
                }
            });
        }

        @Override
        public void onDestroy() {
            // Clearing the controller makes GamesService reset its clients and pending requests
            // and drop its image manager.
            signInClient = null;
            GamesService.instance.setAuthCallback(null);
            GamesService.instance.setSignInController(null);
        }

        @Override
        public void onResume() {
            // Runs on each resume, so returning to the game refreshes the signed-in state; the
            // listener is tied to the activity, so it is not called after the activity stops.
            signInClient.silentSignIn().addOnCompleteListener(Lifecycle.gActivity,
                                                              new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    if (task.isSuccessful()) {
                        onSignInSucceeded(task.getResult());
                    } else {
                        onSignInFailed();
                    }
                }
            });
        }
    }

    @Keep
    public static final String providerName = "GooglePlay";
    @Keep
    public static final boolean autoSignIn = true;
    @Keep
    public static final String loggedInBeforeKey = "GPGS_Logged_In_Before";
    /// Code assigned to the dialog for google play services errors.
    private static final int errorDialogRequestCode = 262146;
    /// Code assigned to the sign-in request.
    private static final int signInRequestCode = 262145;

    @Keep
    public static final String[] exportedLeaderboardIds = new String[0];
    @Keep
    public static final int[] exportedScores = new int[0];
    @Keep
    public static final int[] achievementIndices = new int[0];
    @Keep
    public static final int[] progressIndices = new int[0];

	private static final String[] leaderboardIds = new String[0];

	@Keep
	public static final String[] achievementNames = new String[]{
        "REACH_LEVEL_10",
        "REACH_LEVEL_25",
        "REACH_LEVEL_50",
        "UNLOCK_TIER_12",
        "UNLOCK_TIER_40",
        "VIP_SERVED",
        "SERVE_200_CUSTOMERS",
        "MERGE_1337_CAKES",
        "TAP_9001_TIMES",
        "GET_5000_LIKES"
    };
	/**
	 * The achievement index from game code selects an entry here, so an index outside 0 to 9
	 * throws ArrayIndexOutOfBoundsException; achievementNames has the same ten-entry length.
	 */
	private static final String[] achievementsIds = new String[]{
        "CgkI3_rPzpQJEAIQAQ",
        "CgkI3_rPzpQJEAIQAg",
        "CgkI3_rPzpQJEAIQAw",
        "CgkI3_rPzpQJEAIQBA",
        "CgkI3_rPzpQJEAIQBQ",
        "CgkI3_rPzpQJEAIQBg",
        "CgkI3_rPzpQJEAIQBw",
        "CgkI3_rPzpQJEAIQCA",
        "CgkI3_rPzpQJEAIQCQ",
        "CgkI3_rPzpQJEAIQCg"
    };

    /**
     * Must be called off the main thread: it posts to the main looper and then waits for that
     * post, so a call on the main thread would wait forever.
     */
    @Keep
    public static void initialize() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int availabilityResult = apiAvailability.isGooglePlayServicesAvailable(Lifecycle.gActivity);

        if (availabilityResult == ConnectionResult.SUCCESS) {
            final LifecycleActor actor = new GoogleSignInActor();

            // Wait until the actor has been added on the main thread.
            final Object lock = new Object();
            final boolean[] done = {false};

            Lifecycle.gHandler.post(new Runnable() {
                @Override
                public void run() {
                    Lifecycle.gActors.addActor(actor);
                    synchronized (lock) {
                        done[0] = true;
                        lock.notify();
                    }
                }
            });

            synchronized (lock) {
                // The wait loops on the flag, so a spurious wakeup or a notify that happens before
                // the wait cannot end it early; an interrupt is logged and the wait resumes.
                while (!done[0]) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            Dialog errorDialog = apiAvailability.getErrorDialog(Lifecycle.gActivity,
                                                                availabilityResult,
                                                                errorDialogRequestCode);
            errorDialog.show();
        }
    }

    @Keep
    public static void submitScore(int leaderboardIndex, int score, int scoreTag) {
        String leaderboardId = leaderboardIds[leaderboardIndex];
        String message = GamesService.instance.submitScore(leaderboardId,
                                                           leaderboardIndex,
                                                           score,
                                                           Integer.toString(scoreTag));
        // A null result means no sign-in controller, and nothing is sent. An empty result means
        // the player is not signed in and is sent as onSubmitScoreFailed. Otherwise the result is
        // index,score; for example, index 0 with score 500 sends "0,500" as onSubmitScoreSuccess.
        if (message != null) {
            if (message.length() > 0) {
                sendMessage("onSubmitScoreSuccess", message);
            } else {
                sendMessage("onSubmitScoreFailed", message);
            }
        }
    }

    @Keep
    public static void updateAchievement(int achievementIndex, double updatePercentage) {
        String achievementId = achievementsIds[achievementIndex];
        String message = GamesService.instance.unlockOrUpdateAchievement(achievementId,
                                                                         achievementIndex,
                                                                         updatePercentage);
        // GamesService returns null when nothing was submitted, for example 50 percent on a
        // non-incremental achievement, so Unity hears only about submitted changes.
        if (message != null) {
            sendMessage("onAchievementProgressChanged", message);
        }
    }

    @Keep
    public static void updateAchievements(int[] achievementIndices, double[] updatePercentages) {
        // Updates each pair in turn and sends at most one message, holding the last non-null
        // result; updatePercentages must have at least as many entries as achievementIndices.
        String lastMessage = null;
	    for (int j = 0, count = achievementIndices.length; j < count; ++j)
        {
            int achievementIndex = achievementIndices[j];
            String achievementId = achievementsIds[achievementIndex];
            String message = GamesService.instance.unlockOrUpdateAchievement(achievementId,
                                                                             achievementIndex,
                                                                             updatePercentages[j]);
            if (message != null) {
                lastMessage = message;
            }
        }
        if (lastMessage != null) {
            sendMessage("onAchievementProgressChanged", lastMessage);
        }
    }

    @Keep
    public static void signIn() {
        // Does nothing until a GoogleSignInActor has installed the sign-in controller.
        GamesService.instance.signIn();
    }

    @Keep
    public static void signOut() {
        GamesService.instance.signOut();
    }

    @Keep
    public static void showLeaderboard(int leaderboardIndex) {
        if (leaderboardIndex < 0) {
            leaderboardIndex = 0;
        }

        String leaderboardId = leaderboardIds[leaderboardIndex];

        GamesService.instance.showLeaderboardUi(leaderboardId);
    }

    @Keep
    public static void showAchievements() {
        GamesService.instance.showAchievementsUi();
    }

    /**
     * Sends a message to the GameServicesManager object in Unity.
     */
    private static void sendMessage(String key, String value) {
        UnityPlayer.UnitySendMessage("GameServicesManager", key, value);
    }
}
