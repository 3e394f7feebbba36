package com.tallator.tbm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.tallator.tbm.intro.IntroActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** J68 push messages and J69 the push token, through GCMIntentService as GCM starts it. */
@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @Rule
    public TestServer server = new TestServer();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushShowsANotificationThatOpensTheLoginScreen() {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("titulo", "Mercado")
                .putExtra("mensaje", "Han aceptado tu oferta").putExtra("tipo", "1");
        Robolectric.buildService(GCMIntentService.class, push).create().startCommand(0, 1);

        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        Ui.until(() -> notifications.size() == 1);
        Notification notification = notifications.getAllNotifications().get(0);
        assertEquals("Mercado", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Han aceptado tu oferta", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(IntroActivity.class.getName(), open.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(flags, open.getFlags() & flags);
    }

    /** The id that GCM answers to the app's start-up registration is stored and sent with the login. */
    @Test
    public void theRegistrationIdIsStoredAndSentToTheServer() {
        Intent registration = shadowOf(app).getNextStartedService();
        Journey.register("avisada", "secreto");

        Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);

        String id = registration.getStringExtra("registration_id");
        Ui.until(() -> id.equals(server.get().pushToken("avisada")));
        assertEquals(id, PreferenceManager.getDefaultSharedPreferences(app).getString("PREFERENCES_DEVICE_REGISTER_ID", ""));
    }
}
