/*
 * Drives TyPatchSDK's patch-check, patch-update and card-lock calls through the app's transmitter.
 * MainActivity carries each APDU to a Dart handler on background_channel that the test installs,
 * and the test checks both the commands sent and what the callbacks receive. Each test clears
 * TransportManager's instance and launches a fresh activity. After that, the answer field decides
 * the reply to every later transmitApdu call. One test gives the SDK a synchronous transmitter of
 * its own and then none. The last two tests check ConvertUtil's conversions and SpUtil's
 * preference file.
 */
package net.yt.app.wear;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cylalix.api.CheckResultCallback;
import com.cylalix.api.CmdTransmitImp;
import com.cylalix.api.TyPatchSDK;
import com.cylalix.api.UpdateResultCallback;
import com.cylalix.entity.CardLockResp;
import com.cylalix.util.ConvertUtil;
import com.cylalix.util.SpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 12 and 13: the eSIM patch SDK over the app's transmitter, ConvertUtil and SpUtil. */
@RunWith(RobolectricTestRunner.class)
public class EsimTest {
    /**
     * Passed to every patch and card-lock call; the first check command must contain its
     * upper-case hex encoding.
     */
    private static final String EID = "89049032000001000000012345678901";
    private ActivityController<MainActivity> controller;
    /**
     * Every APDU that reaches the handler of the activity launched in start, in order; tests pick
     * commands out by index.
     */
    private final List<String> apdus = new ArrayList<>();
    /**
     * Outcomes from both callbacks as one list, so a single assertion checks the order of mixed
     * successes and errors.
     */
    private final List<String> results = new ArrayList<>();
    /** Dart's answer to transmitApdu: a reply, or null for a channel error. */
    private String answer = "9000";
    private final TyPatchSDK sdk = TyPatchSDK.getInstance();

    @Before
    public void start() {
        // The shared TransportManager instance is cleared before launching, so each test begins
        // without one left by an earlier test.
        TransportManager.Companion.setInstance(null);
        controller = launch(apdus);
    }

    /** Starts MainActivity, whose Dart records each APDU in received and answers it. */
    private ActivityController<MainActivity> launch(List<String> received) {
        // setup() runs the activity through create, start and resume, so its Flutter engine exists
        // before the handler is attached.
        ActivityController<MainActivity> launched = Robolectric.buildActivity(MainActivity.class).setup();
        launched.get().getFlutterEngine().getDartExecutor().getBinaryMessenger()
                .setDartHandler("background_channel", (call, result) -> {
                    // Any other method gets notImplemented, so only transmitApdu is recorded and
                    // answered.
                    if (!call.method.equals("transmitApdu")) {
                        result.notImplemented();
                        return;
                    }
                    // The APDU is recorded before the reply is chosen, so a call answered with an
                    // error still counts in received.
                    received.add((String) call.arguments);
                    // The answer field is read at call time, so a test changes the reply by
                    // assigning it between SDK calls. A null answer becomes a channel error with
                    // code IO.
                    if (answer == null) {
                        result.error("IO", "watch gone", null);
                    } else {
                        result.success(answer);
                    }
                });
        return launched;
    }

    @After
    public void stop() {
        controller.pause().stop().destroy();
    }

    /**
     * Records a check as "check updateVer destVer needUpdate"; for the reply 01039000 the first
     * test expects "check 1 3 1".
     */
    private final CheckResultCallback check = new CheckResultCallback() {
        public void onSuccess(String updateVer, String destVer, String needUpdate) {
            results.add("check " + updateVer + " " + destVer + " " + needUpdate);
        }

        public void onError(String code, String msg) {
            results.add("error " + code + " " + msg);
        }
    };

    private final UpdateResultCallback update = new UpdateResultCallback() {
        public void onSuccess() {
            results.add("updated");
        }

        public void onError(String code, String msg) {
            results.add("error " + code + " " + msg);
        }
    };

    @Test
    public void patchCheckAndUpdateAnswerFromTheReply() throws Exception {
        // Five calls in sequence. The check with 01039000 succeeds, 6A82 becomes an error carrying
        // that status word, and the channel error becomes FAIL no reply. The update then succeeds
        // on 9000 and fails on 6985.
        answer = "01039000";
        Dart.onWorker(() -> { sdk.FirmwarePatchCheck(EID, check); return null; });
        answer = "6A82";
        Dart.onWorker(() -> { sdk.FirmwarePatchCheck(EID, check); return null; });
        answer = null;
        Dart.onWorker(() -> { sdk.FirmwarePatchCheck(EID, check); return null; });
        answer = "9000";
        Dart.onWorker(() -> { sdk.FirmwarePatchUpadte(EID, update); return null; });
        answer = "6985";
        Dart.onWorker(() -> { sdk.FirmwarePatchUpadte(EID, update); return null; });
        assertEquals(List.of("check 1 3 1", "error 6A82 status word 6A82", "error FAIL no reply",
                "updated", "error 6985 status word 6985"), results);
        // Each of the three checks sent one APDU, the one answered with an error included. So
        // index 0 is the first check command and index 3 the first update command.
        assertTrue(apdus.get(0).startsWith("80E20000") && apdus.get(0).contains(ConvertUtil.encodeHexString(EID).toUpperCase()));
        assertTrue(apdus.get(3).startsWith("80E40000"));
    }

    @Test
    public void cardLockCallsSucceedOn9000AndAnEmptyEidSendsNothing() throws Exception {
        // All five card-lock calls run in one Dart.onWorker block and each is answered 9000. Every
        // one is expected to return code 0, with one APDU per call.
        List<Integer> codes = Dart.onWorker(() -> Arrays.asList(sdk.isNeedDownloadSecureApp(EID).getCode(),
                sdk.downloadAndInstallSecureApp(EID).getCode(), sdk.isSecureKeyExist().getCode(),
                sdk.downloadSecureKey(EID).getCode(), sdk.deleteSecureKey().getCode()));
        assertEquals(List.of(0, 0, 0, 0, 0), codes);
        assertEquals(5, apdus.size());

        // Called directly rather than through Dart.onWorker. An empty EID yields code -2 and the
        // APDU count stays at five, so nothing was transmitted.
        CardLockResp empty = sdk.downloadSecureKey("");
        assertEquals(-2, empty.getCode());
        assertEquals(5, apdus.size());
    }

    @Test
    public void aRelaunchedActivityCarriesTheApdusOnItsOwnEngine() throws Exception {
        // The activity from start is destroyed and a second one records into relaunched. The call
        // must reach only the new engine, leaving apdus empty.
        controller.pause().stop().destroy();
        List<String> relaunched = new ArrayList<>();
        controller = launch(relaunched);
        assertEquals(0, (int) Dart.onWorker(() -> sdk.isSecureKeyExist().getCode()));
        assertEquals(List.of(), apdus);
        assertEquals(1, relaunched.size());
    }

    @Test
    public void aSynchronousTransmitterWorksAndNoneFails() {
        // Answers synchronously: every patch APDU gets 05059000, reported as "check 5 5 0", and
        // card-lock APDUs starting 80EA get 6A88.
        sdk.init(new CmdTransmitImp() {
            public String transmitUpdatePatchApdu(String apdu) {
                return "0505" + "9000";
            }

            public String transmitCardLockApdu(String apdu) {
                return apdu.startsWith("80EA") ? "6A88" : "9000";
            }
        });
        sdk.FirmwarePatchCheck(EID, check);
        CardLockResp missing = sdk.isSecureKeyExist();
        // A status word other than 9000 comes back as its numeric value, 0x6A88 here.
        assertEquals(0x6A88, missing.getCode());
        assertEquals(0, sdk.deleteSecureKey().getCode());

        // With no transmitter, the check reports FAIL no reply and a card-lock call returns -1.
        sdk.init(null);
        sdk.FirmwarePatchCheck(EID, check);
        assertEquals(-1, sdk.deleteSecureKey().getCode());
        assertEquals(List.of("check 5 5 0", "error FAIL no reply"), results);
    }

    @Test
    public void convertsAsTheCommentsState() throws Exception {
        // strToBytes needs an even number of hex digits and returns null for the three-digit 0AF.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, ConvertUtil.strToBytes("0AFF"));
        assertNull(ConvertUtil.strToBytes("0AF"));
        assertEquals("0AFF", ConvertUtil.toHexString(new byte[]{0x0A, (byte) 0xFF}, 0, 2));
        assertEquals("4142", ConvertUtil.encodeHexString("AB"));
        assertEquals("AB", ConvertUtil.hexToAscii("4142"));
        // toIntR reads 01 02 as 0x0201, low byte first, while toInt reads the same bytes high byte
        // first as 258.
        assertEquals(0x0201, ConvertUtil.toIntR(new byte[]{0x01, 0x02}, 1, 2));
        assertEquals(258, ConvertUtil.toInt(new byte[]{0x01, 0x02}));
        // intToBytesBig(0x1234, 2) gives 34 12 and intToBytes gives 12 34; int2byte always gives
        // four bytes, high first.
        assertArrayEquals(new byte[]{0x34, 0x12}, ConvertUtil.intToBytesBig(0x1234, 2));
        assertArrayEquals(new byte[]{0x12, 0x34}, ConvertUtil.intToBytes(0x1234, 2));
        assertArrayEquals(new byte[]{1, 2, 3, 4}, ConvertUtil.int2byte(0x01020304));
        // intToHex keeps only the last two digits, so 0x1A3 gives A3, and pads 5 to 05.
        assertEquals("A3", ConvertUtil.intToHex(0x1A3, 2));
        assertEquals("05", ConvertUtil.intToHex(5, 2));
        // The sixteen binary digits 0000000111111111 become 01FF; the four-digit 0101 gives null.
        assertEquals("01FF", ConvertUtil.get2to16("0000000111111111"));
        assertNull(ConvertUtil.get2to16("0101"));
        // byteXor works over the first array's length, so the surplus 9 is ignored and 1 xor 2
        // gives 3. A second array shorter than the first gives null.
        assertArrayEquals(new byte[]{3}, ConvertUtil.byteXor(new byte[]{1}, new byte[]{2, 9}));
        assertNull(ConvertUtil.byteXor(new byte[]{1, 2}, new byte[]{2}));
        // calcMac picks bytes 1, 2, 5 and 7 of the input's SHA-1 digest.
        byte[] sha = MessageDigest.getInstance("SHA-1").digest(new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{sha[1], sha[2], sha[5], sha[7]}, ConvertUtil.calcMac(new byte[]{1, 2, 3}));
    }

    @Test
    public void preferencesAreKeptInTheirFile() {
        SpUtil.setString("iccid", "8986");
        assertEquals("8986", SpUtil.getString("iccid"));
        // SpUtil writes to the shared preferences file ty_data_conf, read back here through the
        // activity.
        assertEquals("8986", controller.get().getSharedPreferences("ty_data_conf", Context.MODE_PRIVATE).getString("iccid", null));
        // Missing keys give "", false, 0 and 0L unless a default such as "x" is passed.
        assertEquals("", SpUtil.getString("missing"));
        assertEquals("x", SpUtil.getString("missing", "x"));
        assertEquals(false, SpUtil.getBoolean("missing"));
        SpUtil.setBoolean("locked", true);
        SpUtil.setIntValue("count", 7);
        // 1L << 40 is beyond int range, so the long must be stored and read back whole.
        SpUtil.setLongValue("time", 1L << 40);
        assertEquals(List.of(true, 7, 1L << 40, 0, 0L), List.of(SpUtil.getBoolean("locked"),
                SpUtil.getIntValue("count"), SpUtil.getLongValue("time"), SpUtil.getIntValue("missing"),
                SpUtil.getLongValue("missing")));
    }
}
