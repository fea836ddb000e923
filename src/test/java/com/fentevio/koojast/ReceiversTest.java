/*
 * Runs the app's broadcast side in Robolectric after a full first run with notifications on:
 * intents for ringing, idle, outgoing calls and incoming SMS go through deliver(), and each test
 * reads the toast windows, notification 1331, the preferences and the started activities. Other
 * tests drive the shake listener, the purchase and map screens and NameVariants directly.
 */
package com.fentevio.koojast;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import ir.github.mylib.mytoast.SuperToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = Fixtures.prefs();
    private Sensor accelerometer;

    @Before
    public void importShippedData() throws Exception {
        Fixtures.freshDatabase();
        // ShakeSensor keeps whether the phone has an accelerometer from its first check.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered before firstRun, so the app's first check already finds an accelerometer.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer);
        Fixtures.firstRun();
        // The first run leaves "notification" at 11; 22 makes the receivers post notification 1331
        // as well as the toast.
        prefs.edit().putInt("notification", 22).commit();
    }

    @After
    public void closeToasts() {
        // Cancels any SuperToast this test left showing.
        SuperToast.cancelAllSuperToasts();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private void deliver(Intent intent) {
        // sendBroadcast only queues the intent; idling the main looper runs the receivers before
        // the test reads anything.
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    private void phoneState(String state, String number) {
        // "incoming_number" is the value of TelephonyManager.EXTRA_INCOMING_NUMBER; a null number
        // leaves the extra null.
        deliver(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra("incoming_number", number));
    }

    /** The text of the one toast an incoming call from this number shows. */
    private String ringAndRead(String number) {
        // The toasts are read while ringing, and the IDLE broadcast then removes them, so the next
        // call starts from an empty screen; exactly one toast has to be up.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number);
        List<String> texts = Fixtures.toastTexts();
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, number);
        assertEquals(1, texts.size());
        return texts.get(0);
    }

    private static int icon(TextView toast) {
        // Index 0 is the left compound drawable, where the operator icon sits; the id is the
        // resource it was loaded from.
        return shadowOf(toast.getCompoundDrawables()[0]).getCreatedFromResId();
    }

    private Notification notification() {
        // Null when nothing has been posted under this id.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1331);
    }

    /** A GSM SMS-DELIVER PDU from that number, its text in UCS-2. */
    private static byte[] smsDeliverPdu(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0);                // no service centre address
        pdu.write(0x04);             // SMS-DELIVER, no more messages
        // The address length counts digits, not octets.
        pdu.write(from.length());
        pdu.write(0x81);             // unknown number type, ISDN plan
        // Two digits per byte, the first in the low nibble; an odd count pads the last high nibble
        // with 0xf. For "09351234567" the first byte is 0x90, and the eleventh digit gives 0xf7.
        for (int i = 0; i < from.length(); i += 2) {
            int high = i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xf;
            pdu.write(high << 4 | (from.charAt(i) - '0'));
        }
        pdu.write(0);                // protocol id
        pdu.write(0x08);             // UCS-2
        pdu.write(new byte[]{0x62, 0x21, 0x61, 0x21, 0x00, 0x00, 0x00}, 0, 7);
        // The UCS-2 user data length is in bytes, so "salam" sends 10.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        pdu.write(body.length);
        pdu.write(body, 0, body.length);
        return pdu.toByteArray();
    }

    @Test
    public void incomingCallShowsPlaceAndOperatorUntilIdle() {
        // A 0912 number while ringing: toast and notification text are the operator string plus
        // the city, both with the same operator icon, and the notification title is the tamas
        // string plus the caller's number.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "09121234567");
        List<TextView> toasts = Fixtures.toasts();
        assertEquals(1, toasts.size());
        assertEquals(string(R.string.hamrah_aval) + " تهران", toasts.get(0).getText().toString());
        assertEquals(R.drawable.aval, icon(toasts.get(0)));
        Notification shown = notification();
        assertEquals(string(R.string.tamas) + " 09121234567", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(string(R.string.hamrah_aval) + " تهران", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.aval, shown.getSmallIcon().getResId());

        // IDLE without a number is enough to take the toast down.
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        assertTrue(Fixtures.toasts().isEmpty());
    }

    @Test
    public void outgoingCallShowsTheDialledPlace() {
        // A number starting 021: state and city read the same, the icon is the iran one, and this
        // one shown call raises "boyecunter" from 0 to 1.
        deliver(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "02188776655"));
        List<TextView> toasts = Fixtures.toasts();
        assertEquals(Arrays.asList("تهران تهران"), Fixtures.toastTexts());
        assertEquals(R.drawable.iran, icon(toasts.get(0)));
        assertEquals(1, prefs.getInt("boyecunter", 0));
    }

    @Test
    public void incomingSmsShowsTheSendersPlace() {
        // "pdus" carries one raw PDU per message part; here there is a single part.
        Intent sms = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsDeliverPdu("09351234567", "salam")});
        deliver(sms);
        List<TextView> toasts = Fixtures.toasts();
        // The toast shows the raw "state city" text, so a number with no city keeps the trailing
        // space, while the notification text comes out without it.
        assertEquals(string(R.string.irancell) + " ", toasts.get(0).getText().toString());
        assertEquals(R.drawable.irancell, icon(toasts.get(0)));
        Notification shown = notification();
        assertEquals(string(R.string.payam) + " 09351234567", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(string(R.string.irancell), shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // An SMS raises "boyecuntersms", not the call key.
        assertEquals(1, prefs.getInt("boyecuntersms", 0));
    }

    @Test
    public void unknownNumberShowsNoAddressWithoutIconAndNotifiesWithTheIranIcon() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "+14155550123");
        TextView toast = Fixtures.toasts().get(0);
        // A number outside the table gets the no_adress text and no left icon, though its
        // notification still takes the iran icon.
        assertEquals(string(R.string.no_adress), toast.getText().toString());
        assertNull(toast.getCompoundDrawables()[0]);
        assertEquals(R.drawable.iran, notification().getSmallIcon().getResId());
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);

        // An SMS from an unknown 0999 number gets the same iran icon.
        deliver(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsDeliverPdu("09991234567", "salam")}));
        assertEquals(string(R.string.payam) + " 09991234567", notification().extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(R.drawable.iran, notification().getSmallIcon().getResId());
    }

    @Test
    public void afterTheFreeUsesThePurchaseDialogOpensASecondLater() {
        // With the call value at 10, one more call still shows and takes it to 11; at 11 for calls
        // and at 7 for SMS nothing shows.
        prefs.edit().putInt("boyecunter", 10).putInt("boyecuntersms", 7).commit();
        ringAndRead("09121234567");
        assertEquals(11, prefs.getInt("boyecunter", 0));

        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "09121234567");
        assertTrue(Fixtures.toasts().isEmpty());
        // Nothing starts at once: the purchase dialog activity is posted one second later on the
        // main looper, so idling for one second starts it.
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activityDialogforBoy.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        deliver(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{smsDeliverPdu("09121234567", "salam")}));
        // The SMS path does the same: no toast, then the dialog a second later.
        assertTrue(Fixtures.toasts().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(activityDialogforBoy.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Opening the dialog buys nothing; "boyedapp" stays 0.
        assertEquals(0, prefs.getInt("boyedapp", 0));
    }

    @Test
    public void shakeWhileRingingVibratesAndAnswers() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "09121234567");
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        // Timestamps are in nanoseconds, 0.3 s apart: first a reading at rest, about 9.8 on z,
        // then a jolt of magnitude sqrt(15²+5²+12²) ≈ 19.8, which counts as a shake while the
        // phone rings.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1_000_000_000L).setValues(new float[]{0, 0, 9.8f}).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(1_300_000_000L).setValues(new float[]{15, 5, 12}).build());

        // One 40 ms vibration.
        assertEquals(40, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        Intent hook = null;
        // The last media-button broadcast is kept; its key event has to be a headset-hook release.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_BUTTON.equals(sent.getAction())) {
                hook = sent;
            }
        }
        KeyEvent key = hook.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        assertEquals(KeyEvent.KEYCODE_HEADSETHOOK, key.getKeyCode());
        assertEquals(KeyEvent.ACTION_UP, key.getAction());
    }

    @Test
    public void steadyShakingCountsAsOneShake() {
        int[] shakes = {0};
        // The static listener is replaced, so shakes can be counted without an activity or a call.
        ShakeSensor.listener = () -> shakes[0]++;
        ShakeEventListener listener = new ShakeEventListener();
        // Half a second still, then a second of shaking, an event every 20 ms (timestamps in ns).
        for (int i = 0; i <= 75; i++) {
            // Readings 0 to 25 are still (0 to 500 ms); from 26 on, each odd i is a jolt, so 25
            // jolts come 40 ms apart over one second.
            float[] values = i <= 25 || i % 2 == 0 ? new float[]{0, 0, 9.8f} : new float[]{15, 5, 12};
            listener.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setTimestamp(1_000_000_000L + i * 20_000_000L).setValues(values).build());
        }
        // A second of back-to-back jolts has to yield one shake, not 25.
        assertEquals(1, shakes[0]);
    }

    @Test
    public void purchaseScreensReachTheBillingStandInAndLeaveTheAppUnbought() {
        ActivityController<activityDialogforBoy> dialogScreen = Robolectric.buildActivity(activityDialogforBoy.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.bttitleboytext), ((TextView) dialog.findViewById(R.id.textView100)).getText().toString());
        // bthhh opens activityforBoy; btiiiiiiiiii finishes the dialog screen.
        dialog.findViewById(R.id.bthhh).performClick();
        assertEquals(activityforBoy.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        dialog.findViewById(R.id.btiiiiiiiiii).performClick();
        assertTrue(dialogScreen.get().isFinishing());

        activityforBoy purchase = Robolectric.buildActivity(activityforBoy.class).setup().get();
        purchase.findViewById(R.id.bthhh).performClick();
        assertEquals("Billing is not available: nothing was bought", ShadowToast.getTextOfLatestToast());
        // Clears the first toast, so the second button's toast is read on its own.
        ShadowToast.reset();
        purchase.findViewById(R.id.btiiiiiiiiii).performClick();
        assertEquals("Billing is not available: nothing was bought", ShadowToast.getTextOfLatestToast());
        // Neither button writes "boyedapp".
        assertEquals(0, prefs.getInt("boyedapp", 0));
    }

    @Test
    public void purchaseScreenOfABoughtAppSaysSoAndHidesTheBuyButton() {
        // With "boyedapp" at 4 the screen shows boy_message3 and hides bthhh.
        prefs.edit().putInt("boyedapp", 4).commit();
        activityforBoy purchase = Robolectric.buildActivity(activityforBoy.class).setup().get();
        assertEquals(string(R.string.boy_message3), ((TextView) purchase.findViewById(R.id.textView100)).getText().toString());
        assertEquals(android.view.View.GONE, purchase.findViewById(R.id.bthhh).getVisibility());
    }

    @Test
    public void mapStepOpensTheStoreAndIsMarkedDoneOnReturn() {
        ActivityController<mapActivity> map = Robolectric.buildActivity(mapActivity.class).setup();
        // Starting mapActivity opens a store page with ACTION_VIEW at once; "map" stays 0 until
        // the user comes back.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("http://cafebazaar.ir/app/ir.fensavex.mapcreator"), store.getData());
        assertEquals(0, prefs.getInt("map", 0));
        // pause().resume() plays the return from the store: only then is "map" set to 22 and the
        // screen finished.
        map.pause().resume();
        assertEquals(22, prefs.getInt("map", 0));
        assertTrue(map.get().isFinishing());

        mapActivity again = Robolectric.buildActivity(mapActivity.class).setup().get();
        // Clears the store intent this second start queued, so the next one read is what the back
        // key starts.
        shadowOf(app).clearNextStartedActivities();
        again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nameVariantsCutFourThreeThenSevenCharacters() {
        // Expected prefixes by input length: 13 characters give ones of 9, 10 and 6 characters, in
        // that order; 9 characters give only the 6-character one; 8 give none.
        assertEquals(Arrays.asList("+98912123", "+989121234", "+98912"), NameVariants.buildVariants("+989121234567"));
        assertEquals(Arrays.asList("+98912"), NameVariants.buildVariants("+98912123"));
        assertTrue(NameVariants.buildVariants("+9891212").isEmpty());
    }

    @Test
    public void numbersAreNormalisedBeforeTheLookup() {
        String tehranMobile = string(R.string.hamrah_aval) + " تهران";
        // A leading 0 and the +98 form reach the same row.
        assertEquals(tehranMobile, ringAndRead("09121234567"));
        assertEquals(tehranMobile, ringAndRead("+989121234567"));
        // Neither "0" nor "+": no variants, so every row is read and the first row's state shows.
        assertEquals(string(R.string.hamrah_aval) + " ", ringAndRead("9121234567"));
    }

    @Test
    public void toastPlaceFollowsTheSetting() {
        // Indexed by the "jayeaddress" value: 1 top, 2 centre, 3 bottom; index 0 is unused.
        int[] expected = {0, Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        for (int place = 1; place <= 3; place++) {
            prefs.edit().putInt("jayeaddress", place).commit();
            phoneState(TelephonyManager.EXTRA_STATE_RINGING, "09121234567");
            WindowManager.LayoutParams params = (WindowManager.LayoutParams) Fixtures.toasts().get(0).getLayoutParams();
            // The mask keeps only the vertical part of the toast window's gravity.
            assertEquals(expected[place], params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
            phoneState(TelephonyManager.EXTRA_STATE_IDLE, null);
        }
    }

    @Test
    public void disabledAppIgnoresTheBroadcasts() {
        // 11 turns the receivers off: no toast, no notification 1331, and "boyecunter" is not
        // raised.
        prefs.edit().putInt("app_enable", 11).commit();
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "09121234567");
        deliver(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "09121234567"));
        assertTrue(Fixtures.toasts().isEmpty());
        assertNull(notification());
        assertEquals(0, prefs.getInt("boyecunter", 0));
    }
}
