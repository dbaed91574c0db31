/*
 * Static helpers that decode little-endian integers from zip records, apply a zip entry's DOS
 * timestamp and read-only bit to an extracted file, and check paths and folders, throwing
 * ZipException on bad input; the same class also decodes, scales and encodes Android bitmaps,
 * reads telephony identifiers, encrypts strings with password-based AES, and posts signed form
 * data. The only shared state is the HEX constant, so methods can be called in any order.
 * setFileProperties checks the file with fileExists, then passes its flags to applyFileAttributes,
 * which may call setReadOnly. aesEncrypt and aesDecrypt rebuild the same key through deriveAesKey
 * from a salt stored in the hex text. getDeviceId and getSubscriberId fall back to
 * generateRandomId, which builds its bytes with intToBytes and hex-encodes them with toHexString,
 * and postData gets its form fields from buildPostParams and its client from createHttpClient.
 */
package app.zip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;

import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import net.lingala.zip4j.model.UnzipParameters;
import com.landelia.fundqualification.util.AppUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

public class ZipUtil {

    /**
     * Reads exactly four bytes into buff, which must hold at least four, and combines them with
     * buff[0] as the lowest byte; an IOException, including end of input, is rethrown as
     * ZipException.
     */
    public static int readIntLe(DataInput in, byte buff[]) throws ZipException {
        try {
            in.readFully(buff, 0, 4);
        } catch (IOException e) {
            throw new ZipException(e);
        }

        return (((buff[0] & 0xFF) << 0) |
                ((buff[1] & 0xFF) << 8) |
                ((buff[2] & 0xFF) << 16) |
                ((buff[3] & 0xFF) << 24));
    }

    /* always reads the first 8 bytes of the array */
    public static long readLongLe(byte[] array, int index) {
        // Little-endian: array[0] is the lowest byte, so {1,0,0,0,0,0,0,0} gives 1 and a set top
        // bit in array[7] gives a negative long.
        return (((long) array[7] & 0xFF) << 56) |
                (((long) array[6] & 0xFF) << 48) |
                (((long) array[5] & 0xFF) << 40) |
                (((long) array[4] & 0xFF) << 32) |
                (((long) array[3] & 0xFF) << 24) |
                (((long) array[2] & 0xFF) << 16) |
                (((long) array[1] & 0xFF) << 8) |
                (((long) array[0] & 0xFF) << 0);
    }

    /**
     * Returns null if the data cannot be decoded or both attempts run out of memory; the retry
     * uses fresh Options, so only the sample size carries over from the caller's options.
     */
    public static Bitmap decodeBitmapSafely(byte[] data, int offset, int length, BitmapFactory.Options options) {
        Bitmap bitmap = null;
        try {
            bitmap = BitmapFactory.decodeByteArray(
                    data, offset, length, options);
        } catch (OutOfMemoryError oome) {
            BitmapFactory.Options retryOptions = new BitmapFactory.Options();
            if (options != null && options.inSampleSize > 0) {
                // Doubling halves each dimension again, for example a sample size of 4 becomes 8,
                // cutting decoded pixels to a quarter.
                retryOptions.inSampleSize = options.inSampleSize << 1;
            } else {
                // With no usable caller sample size, the retry starts at half width and half
                // height.
                retryOptions.inSampleSize = 2;
            }
            try {
                bitmap = BitmapFactory.decodeByteArray(
                        data, offset, length, retryOptions);
            } catch (OutOfMemoryError oome2) {
                oome2.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Any exception from the telephony lookup, such as a missing permission, is swallowed, so the
     * caller gets a random fallback instead of an error.
     */
    public static String getDeviceId(Context ctx) {

        String deviceid = null;

        if (ctx != null) {
            try {
                final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    deviceid = tm.getDeviceId();
                }
            } catch (Exception e) {

            }
        }

        // The fallback is not stored, so each call without a telephony id returns a different
        // 32-character hex value.
        return ZipUtil.isEmptyString(deviceid) ? generateRandomId() : deviceid;
    }

    /* The hex text holds the key's salt and the IV, 16 random bytes each, then the ciphertext. */
    public static String aesEncrypt(String seed, String text) {

        byte[] bytes = null;
        byte[] head = new byte[32];

        try {
            // The same 32 random bytes serve as the key salt (first half) and the CBC IV (second
            // half), so a fresh call gives different output even for the same seed and text.
            new SecureRandom().nextBytes(head);

            byte[] rawKey = deriveAesKey(seed, head);

            // getBytes uses the platform default charset, and aesDecrypt rebuilds the string with
            // the same default, so both sides must run with matching defaults.
            byte[] textBytes = text.getBytes();

            Key skeySpec = new SecretKeySpec(rawKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(head, 16, 16);

            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);

            // PKCS5 padding rounds up to whole 16-byte blocks, so five bytes of text become 16
            // bytes of ciphertext and the returned hex string is 2 * (32 + 16) = 96 characters.
            bytes = cipher.doFinal(textBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bytes != null) {
            return toHexString(head) + toHexString(bytes);
        }
        // Null means key derivation or encryption threw; the exception is only printed.
        return null;
    }

    /**
     * Two uppercase hex characters per byte, high nibble first, for example byte 0xA5 becomes
     * "A5"; masking with 0x0f after the shift keeps negative bytes in range, so -1 gives "FF".
     */
    public static String toHexString(byte[] buf) {
        if (buf == null) {
            return "";
        }
        StringBuffer result = new StringBuffer(2 * buf.length);
        for (int i = 0; i < buf.length; i++) {

            result.append(HEX.charAt((buf[i] >> 4) & 0x0f)).append(HEX.charAt(buf[i] & 0x0f));

        }
        return result.toString();
    }

    /**
     * Indexed by a nibble value from 0 to 15 to get its hex digit.
     */
    private final static String HEX = "0123456789ABCDEF";

    /**
     * The flag only chooses the charset: true decodes as UTF-8, false as Cp850; if the charset is
     * unsupported the bytes are decoded with the platform default.
     */
    public static String bytesToString(byte[] data, boolean discardPath) {
        String fileName;
        if (discardPath) {
            try {
                fileName = new String(data, "UTF8");
            } catch (UnsupportedEncodingException e) {
                fileName = new String(data); // system default encoding
            }
        } else {
            fileName = decodeCp850(data);
        }

        return fileName;
    }

    public static String decodeCp850(byte[] textToDecode) {
        String fileName;
        try {
            fileName = new String(textToDecode, "Cp850");
        } catch (UnsupportedEncodingException e) {
            fileName = new String(textToDecode); // system default encoding
        }
        return fileName;
    }

    /**
     * A null file is an error, but a missing file is silently left alone, and the result of
     * setReadOnly is not checked.
     */
    public static void setReadOnly(File file) throws ZipException {
        if (file == null) {
            throw new ZipException("input file is null. cannot set read only file attribute");
        }

        if (file.exists()) {
            file.setReadOnly();
        }
    }

    /**
     * Returns null when data is null, the encoded data is blank, or any step throws; otherwise it
     * returns the form fields in the same order they were added to the signed string.
     */
    private static List buildPostParams(String serviceId, String data, String version, boolean sign) {

        if (data != null) {
            try {

                String encodedData = null;

                if (!sign) {
                    // Without signing, the payload is sent as URL-safe Base64 of its
                    // default-charset bytes.
                    encodedData = android.util.Base64.encodeToString(data.getBytes(), Base64.URL_SAFE);
                } else {
                    encodedData = com.alipay.mobilesecuritysdk.util.CommonUtils.textCompress(data);
                }

                if (!com.alipay.mobilesecuritysdk.util.CommonUtils.isBlank(encodedData)) {

                    List nameValuePairs = new ArrayList();

                    // raw repeats the form fields as "serviceId=...&version=...&data=..." with the
                    // same values and order, so the MD5 added as the sign field is taken over
                    // exactly what is posted, plus the appended constant.
                    StringBuilder raw = new StringBuilder();

                    // Blank serviceId or version values are left out of both the form fields and
                    // the signed string.
                    if (!com.alipay.mobilesecuritysdk.util.CommonUtils.isBlank(serviceId)) {
                        nameValuePairs.add(new BasicNameValuePair("serviceId", serviceId));
                        raw.append("serviceId=").append(serviceId).append("&");
                    }

                    if (!com.alipay.mobilesecuritysdk.util.CommonUtils.isBlank(version)) {
                        nameValuePairs.add(new BasicNameValuePair("version", version));
                        raw.append("version=").append(version).append("&");
                    }

                    nameValuePairs.add(new BasicNameValuePair("data", encodedData));
                    raw.append("data=").append(encodedData);

                    // signing secret appended before hashing
                    raw.append("SIGN_SECRET_PLACEHOLDER");

                    // The sign field is added after the hash is computed, so it is not part of its
                    // own input.
                    nameValuePairs.add(new BasicNameValuePair("sign", com.alipay.mobilesecuritysdk.util.CommonUtils.MD5(raw.toString())));

                    Log.i("ALP", nameValuePairs.toString());

                    return nameValuePairs;
                }
            } catch (Exception ee) {
                Log.i("ALP", ee.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns null when data is null, buildPostParams gives null, or the request throws; callers
     * must check for null before reading the response.
     */
    public final HttpResponse postData(String url, final String serviceId, final String data, final String version, final boolean sign) {

        HttpResponse response = null;

        if (data != null) {
            try {
                final HttpPost httpPost = new HttpPost(url);

                List nameValuePairs = buildPostParams(serviceId, data, version, sign);

                if (nameValuePairs != null) {

                    // The fields are sent as a UTF-8 url-encoded form body.
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                    // A new client is created for every post, so no connections or settings are
                    // shared between calls.
                    HttpClient httpclient = createHttpClient();

                    response = httpclient.execute(httpPost);
                }
            } catch (Exception ee) {
                Log.i("ALP", "post failed", ee);
            }
        }
        return response;
    }

    public static HttpClient createHttpClient() {

        HttpParams httpParams = new BasicHttpParams();

        // Both the connect timeout and the socket read timeout are 5000 milliseconds.
        HttpConnectionParams.setConnectionTimeout(httpParams, 5000);

        HttpConnectionParams.setSoTimeout(httpParams, 5000);

        HttpClient httpClient = new DefaultHttpClient(httpParams);

        return httpClient;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        // The isRecycled check makes repeated calls on the same bitmap harmless.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Sets the last modification time and the read-only attribute of the given file from its header.
     *
     * @param srcFileHdr  the FileHeader header to read the attributes from
     * @param dest        the file to set the attributes to
     * @param fileSetting which attributes to ignore, or null to apply all of them
     * @throws ZipException if the header is null or the file does not exist
     */
    public static void setFileProperties(FileHeader srcFileHdr, File dest, UnzipParameters fileSetting) throws ZipException {

        if (srcFileHdr == null) {
            throw new ZipException("cannot set file properties: file header is null");
        }

        if (!fileExists(dest)) {
            throw new ZipException("cannot set file properties: file doesnot exist");
        }

        // The date is applied when there are no settings or the settings do not ask to ignore date
        // and time.
        if (fileSetting == null || !fileSetting.isIgnoreDateTimeAttributes()) {
            // A zero stamp is skipped, and so is a negative one; a year field of 64 or more sets
            // the sign bit and makes the value negative.
            if (srcFileHdr.getLastModFileTime() > 0) {
                if (dest.exists()) {
                    /* dostime */
                    int date32Value = srcFileHdr.getLastModFileTime();

                    // The DOS stamp packs, from high bit to low, 7 bits of years after 1980, 4
                    // bits of month, 5 of day, 5 of hour, 6 of minute and 5 of seconds divided by
                    // two.
                    int year = ((date32Value >> 25) & 0x7f) + 1980;
                    int month = ((date32Value >> 21) & 0xf) - 1; /*Java Calendar month starts from 0 */
                    int day = (date32Value >> 16) & 0x1f;
                    int hour = (date32Value >> 11) & 0x1f;
                    int minute = (date32Value >> 5) & 0x3f;
                    // Seconds are stored halved, so a field of 29 gives 58 seconds and odd seconds
                    // never appear.
                    int second = (date32Value & 0x1f) * 2;

                    // Calendar.getInstance uses the default time zone, so the stamp is read as
                    // local time.
                    final Calendar cal = Calendar.getInstance();
                    cal.set(year, month, day, hour, minute, second);
                    cal.set(Calendar.MILLISECOND, 0);
                    dest.setLastModified(cal.getTime().getTime());
                }
            }
        }

        // Every attribute is applied by default, and a non-null setting can turn them off all at
        // once or one by one.
        boolean handleReadOnly = true;
        boolean handleHiddenAttrib = true;
        boolean handleSystemtAttrib = true;
        boolean handleArchiveAttrib = true;

        if (fileSetting != null) {
            if (fileSetting.isIgnoreAllFileAttributes()) {
                handleReadOnly = false;
                handleHiddenAttrib = false;
                handleSystemtAttrib = false;
                handleArchiveAttrib = false;
            } else {
                if (fileSetting.isIgnoreReadOnlyFileAttribute()) {
                    handleReadOnly = false;
                }

                if (fileSetting.isIgnoreHiddenFileAttribute()) {
                    handleHiddenAttrib = false;
                }

                if (fileSetting.isIgnoreSystemFileAttribute()) {
                    handleSystemtAttrib = false;
                }

                if (fileSetting.isIgnoreArchiveFileAttribute()) {
                    handleArchiveAttrib = false;
                }
            }
        }
        applyFileAttributes(srcFileHdr, dest, handleReadOnly, handleHiddenAttrib, handleSystemtAttrib, handleArchiveAttrib);
    }

    /**
     * Only the lowest byte of the external attributes is checked, and only the read-only case
     * changes the file; a null attribute array leaves the file unchanged.
     */
    private static void applyFileAttributes(FileHeader fileHeader, File dest, boolean handleReadOnly, boolean handleHiddenAttrib,
                                            boolean handleSystemAttrib, boolean handleArchiveAttrib) throws ZipException {
        if (fileHeader == null) {
            throw new ZipException("invalid file header. cannot set file attributes");
        }

        byte[] externalAttributes = fileHeader.getExternalFileAttr();

        if (externalAttributes == null) {
            return;
        }

        // Each case below has the read-only bit 0x01 set, for example 35 is 0x23 = read-only 0x01
        // + hidden 0x02 + archive 0x20.
        switch (externalAttributes[0]) {
            case 1:
                // FILE_ATTRIBUTE_READONLY
                if (handleReadOnly)
                    setReadOnly(dest);
                break;
            case 3:
                // FILE_ATTRIBUTE_READONLY, FILE_ATTRIBUTE_HIDDEN

                if (handleReadOnly)
                    setReadOnly(dest);
                break;
            case 33:
                // FILE_ATTRIBUTE_READONLY, FILE_ATTRIBUTE_ARCHIVE

                if (handleReadOnly)
                    setReadOnly(dest);
                break;
            case 35:
                // FILE_ATTRIBUTE_READONLY, FILE_ATTRIBUTE_HIDDEN,
                // FILE_ATTRIBUTE_ARCHIVE
                if (handleReadOnly)
                    setReadOnly(dest);
                break;
            case 38:
                /*
                 * FILE_ATTRIBUTE_HIDDEN, FILE_ATTRIBUTE_SYSTEM, FILE_ATTRIBUTE_ARCHIVE: no read-only bit
                 */
                break;
            default:
                break;
        }
    }

    /**
     * Checks if the specified file exists or not
     *
     * @param file the file
     * @return true if file exists, false otherwise
     * @throws ZipException if the file is null
     */
    public static boolean fileExists(File file) throws ZipException {
        if (file == null) {
            throw new ZipException("cannot check if file exists: input file is null");
        }

        return file.exists();
    }

    /**
     * Whitespace-only text counts as not empty here, unlike isNotBlank.
     */
    public static boolean isEmptyString(String str) {
        return str == null || str.length() <= 0;
    }

    /**
     * Returns the four bytes big-endian, most significant first, for example 0x01020304 gives {1,
     * 2, 3, 4}.
     */
    public static byte[] intToBytes(int value) {

        int firstQuotient, secondQuotient, thirdQuotient, firstRemainder, secondRemainder, thirdRemainder;

        byte[] bytes = new byte[4];

        // For a negative value the remainder is negative but has the same low eight bits, so the
        // byte cast still gives the right byte, for example -1 gives 0xFF in every position.
        thirdQuotient = value % 256;

        bytes[3] = (byte) (thirdQuotient);

        thirdRemainder = value >> 8;

        secondQuotient = thirdRemainder % 256;

        bytes[2] = (byte) (secondQuotient);

        secondRemainder = thirdRemainder >> 8;

        firstQuotient = secondRemainder % 256;

        bytes[1] = (byte) (firstQuotient);

        firstRemainder = secondRemainder >> 8;

        bytes[0] = (byte) (firstRemainder % 256);

        return bytes;
    }

    /**
     * Encodes as JPEG at quality 100; a null bitmap throws, and with autoRecycle the caller must
     * not use the bitmap afterwards, which is why recycling only happens after compress.
     */
    public static byte[] bitmapToJpegBytes(Bitmap bitmap, boolean autoRecycle) {
        OutputStream os = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        if (autoRecycle) {
            bitmap.recycle();
        }
        byte[] imageData = ((ByteArrayOutputStream) os).toByteArray();
        try {
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return imageData;
    }

    public static byte[] charsToBytes(char[] chars) {
        if (chars == null)
            throw new NullPointerException();
        byte buffer[] = new byte[chars.length];
        for (int i = 0; i < chars.length; i++)
            buffer[i] = (byte) chars[i];
        return buffer;
    }

    /**
     * Uses the same 31-based recurrence as String.hashCode, wrapping on overflow, for example "ab"
     * gives 31 * 97 + 98 = 3105; empty text gives 0 and null throws.
     */
    public static int stringHash(String str) {
        int result = 0;
        if (str.length() > 0) {
            char[] chars = str.toCharArray();
            for (int i = 0; i < chars.length; i++)
                result = 31 * result + chars[i];
        }
        return result;
    }

    /**
     * array[index] is the low byte, so {0x34, 0x12} gives 0x1234 = 4660; the result is always
     * between 0 and 65535.
     */
    public static int readUnsignedShortLe(byte[] array, int index) {
        return (((array[index + 1] & 0xFF) << 8) |
                ((array[index + 0] & 0xFF) << 0));
    }

    /**
     * Builds 16 bytes from four ints written big-endian in this order: seconds since the epoch,
     * the low 32 bits of nanoTime, and two random ints; the hex result is 32 characters and
     * differs on each call.
     */
    public static String generateRandomId() {

        int iTime = (int) (System.currentTimeMillis() / 1000);
        int processIdentifier = (int) System.nanoTime();
        int counter = new Random().nextInt();
        int randomNumber = new Random().nextInt();

        byte[] timestampBytes = ZipUtil.intToBytes(iTime);
        byte[] newCounterBytes = ZipUtil.intToBytes(processIdentifier);
        byte[] counterAndRandomBytes0 = ZipUtil.intToBytes(counter);
        byte[] counterAndRandomBytes1 = ZipUtil.intToBytes(randomNumber);
        byte[] objIdBytes = new byte[16];

        System.arraycopy(timestampBytes, 0, objIdBytes, 0, 4);

        System.arraycopy(newCounterBytes, 0, objIdBytes, 4, 4);

        System.arraycopy(counterAndRandomBytes0, 0, objIdBytes, 8, 4);

        System.arraycopy(counterAndRandomBytes1, 0, objIdBytes, 12, 4);

        String uniqueId = toHexString(objIdBytes);

        return uniqueId;
    }

    /**
     * Works like getDeviceId but reads the subscriber id, with the same swallowed exceptions and
     * random fallback.
     */
    public static String getSubscriberId(Context ctx) {

        String subscriberId = null;

        if (ctx != null) {
            try {
                final TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    subscriberId = tm.getSubscriberId();
                }
            } catch (Exception e) {

            }
        }

        return ZipUtil.isEmptyString(subscriberId) ? generateRandomId() : subscriberId;
    }

    public static String aesDecrypt(String seed, String encrypted) {

        String decryptedText = null;

        try {
            // Each byte takes two hex characters; an odd last character is dropped by the integer
            // division, and a non-hex pair throws, giving null.
            int len = encrypted.length() / 2;

            byte[] encodedText = new byte[len];

            for (int i = 0; i < len; i++) {
                encodedText[i] = Integer.valueOf(encrypted.substring(i * 2, (i * 2) + 2), 16).byteValue();
            }

            // The key comes from the first 16 bytes, which aesEncrypt stored as the salt, so the
            // same seed reproduces the same key.
            byte[] rawKey = deriveAesKey(seed, encodedText);

            Key skeySpec = new SecretKeySpec(rawKey, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec ivParameterSpec = new IvParameterSpec(encodedText, 16, 16);

            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);

            // Ciphertext starts after the 32-byte head; text shorter than 32 bytes, a wrong seed
            // or a wrong padding all end in an exception and a null result.
            byte[] decryptedBytes = cipher.doFinal(encodedText, 32, len - 32);

            decryptedText = new String(decryptedBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return decryptedText;
    }

    /* PBKDF2 over the seed, salted with the first 16 bytes of head */
    private static byte[] deriveAesKey(String seed, byte[] head) throws GeneralSecurityException {

        // 10000 iterations produce 128 bits, an AES-128 key; the same seed and salt always give
        // the same key, which is what lets decryption work.
        PBEKeySpec keySpec = new PBEKeySpec(seed.toCharArray(), Arrays.copyOf(head, 16), 10000, 128);

        /* 128 bits key */
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(keySpec).getEncoded();

    }

    /* always reads the first 4 bytes of the array */
    public static int readFirstIntLe(byte[] array, int index) {
        // Little-endian, so {0x78, 0x56, 0x34, 0x12} gives 0x12345678, and a set top bit in
        // array[3] gives a negative int.
        return (((array[0] & 0xFF) << 0) |
                ((array[1] & 0xFF) << 8) |
                ((array[2] & 0xFF) << 16) |
                ((array[3] & 0xFF) << 24));
    }

    public static boolean isNotBlank(String str) {
        // Trims first, so "  " counts as blank.
        return str != null && str.trim().length() > 0;
    }

    /**
     * Writes the int little-endian into bytes 0 to 3 and zeroes bytes 4 to 15, for example 1 gives
     * {1, 0, 0, ...}; the array must hold at least 16 bytes or an ArrayIndexOutOfBoundsException
     * is thrown.
     */
    public static void encodeIntBlock(byte byteArray[], int value) {
        byteArray[0] = (byte) value;
        byteArray[1] = (byte) (value >> 8);
        byteArray[2] = (byte) (value >> 16);
        byteArray[3] = (byte) (value >> 24);
        byteArray[4] = 0;
        byteArray[5] = 0;
        byteArray[6] = 0;
        byteArray[7] = 0;
        byteArray[8] = 0;
        byteArray[9] = 0;
        byteArray[10] = 0;
        byteArray[11] = 0;
        byteArray[12] = 0;
        byteArray[13] = 0;
        byteArray[14] = 0;
        byteArray[15] = 0;
    }

    /**
     * Ensures destination folder exists: creates it if not and ensures it is a valid folder and
     * not a file.
     *
     * @param outputPath output path
     * @return true if the folder exists or was created and is writable
     * @throws ZipException if the path is blank or the folder is not usable
     */
    public static boolean ensureOutputDir(String outputPath) throws ZipException {
        // Returns true or throws; it never returns false.
        if (!isNotBlank(outputPath)) {
            throw new ZipException(new NullPointerException("output path is null"));
        }

        File outputDir = new File(outputPath);

        if (outputDir.exists()) {

            if (!outputDir.isDirectory()) {
                throw new ZipException("output folder is not valid");
            }

            if (!outputDir.canWrite()) {
                throw new ZipException("no write access to output folder");
            }

        } else {

            try {

                // The result of mkdirs is not checked here; the isDirectory test that follows
                // catches a failed create.
                outputDir.mkdirs();

                if (!outputDir.isDirectory()) {
                    throw new ZipException("output folder is not valid");
                }

                if (!outputDir.canWrite()) {
                    throw new ZipException("no write access to destination folder");
                }

            } catch (Exception e) {

                // Any exception in the create branch, including the two ZipExceptions just above,
                // ends up as this one message.
                throw new ZipException("Cannot create destination folder");

            }
        }
        return true;
    }

    /**
     * A blank path or a missing file throws, but an existing unreadable file returns false instead
     * of throwing.
     */
    public static boolean checkZipReadable(String zipPath) throws ZipException {
        if (!isNotBlank(zipPath)) {
            throw new ZipException("path is null");
        }
        if (!checkPathExists(zipPath)) {
            throw new ZipException("file does not exist: " + zipPath);
        }
        try {
            return new File(zipPath).canRead();
        } catch (Exception e) {
            throw new ZipException("cannot read zip file");
        }
    }

    /**
     * A blank path throws; otherwise the result is whether the file exists.
     */
    public static boolean checkPathExists(String path) throws ZipException {
        if (!isNotBlank(path)) {
            throw new ZipException("path is null");
        } else {
            return fileExists(new File(path));
        }
    }

    public static Bitmap decodeScaledBitmap(String path) {

        // Initialize a new BitmapFactory.Options object
        BitmapFactory.Options options = new BitmapFactory.Options();

        // Decode image size
        options.inJustDecodeBounds = true;

        // With inJustDecodeBounds set, no pixels are decoded; this call returns null and only
        // fills outWidth and outHeight.
        Bitmap bitmapToScale = BitmapFactory.decodeFile(path, options);

        final long screenArea = AppUtils.getInstance().getScreenMin() * AppUtils.getInstance().getScreenMax();

        final long textureArea = 680000;

        float maxScalingRatio;

        if (screenArea > 0) {
            long textureSize = Math.min(screenArea, textureArea);
            // The sample size is the square root of image pixels over the target area, for example
            // a 4000 x 3000 image on a 1080 x 1920 screen uses min(2073600, 680000) and gives
            // sqrt(17.6), about 4.2, so inSampleSize is 5.
            maxScalingRatio = (float) Math.sqrt((double) options.outHeight * options.outWidth / textureSize);
        } else {
            // If no screen size is known yet, the image is decoded at full size.
            maxScalingRatio = 1.0f;
        }

        options.inSampleSize = (maxScalingRatio <= 1.0f) ? 1 : (int) Math.ceil(maxScalingRatio);
        options.inJustDecodeBounds = false;

        // The fallback is the bounds-only result, so a failed decode returns null.
        Bitmap scaledBitmap = bitmapToScale;

        try {
            scaledBitmap = BitmapFactory.decodeFile(path, options);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return scaledBitmap;
    }

    /**
     * Despite the name, array[index] is the high byte and the result is signed, so {0x12, 0x34}
     * gives 0x1234 and {0xFF, 0xFE} gives -2.
     */
    public static short readShortLe(byte[] array, int index) {
        return (short) (((array[index + 0] & 0xFF) << 8) |
                (array[index + 1] & 0xFF));
    }

}
