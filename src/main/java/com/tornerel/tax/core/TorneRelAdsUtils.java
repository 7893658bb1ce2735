/*
 * Turns an int code and optional message into a TorneRelAdError by testing the codes in a fixed
 * order. SDK codes 1 to 7 come first, then HTTP status codes. SDK codes keep the caller's message.
 * HTTP-based errors build their own text around the code.
 */
package com.tornerel.tax.core;

import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAdError;

import java.net.HttpURLConnection;

/**
 * Maps SDK error codes 1 to 7 and HTTP status codes to TorneRelAdError instances.
 */
public class TorneRelAdsUtils {

    /**
     * For codes 1 to 7 a null or empty message is replaced by a fixed default. The HTTP branches
     * append message through StringBuilder, so a null message becomes the text "null".
     */
    public static TorneRelAdError getAdError(int code, String message) {
        if (code == 1) {
            if (TextUtils.isEmpty(message))
                message = StringCipher.INSTANCE.decrypt(new byte[]{100, 103, 123, 104, 97, 96, 105, 91, 104, 120, 120, 108, 126, 125}, new byte[]{13, 9});
            return TorneRelAdError.invalidRequest(message);
        } else if (code == 2) {
            if (TextUtils.isEmpty(message))
                message = StringCipher.INSTANCE.decrypt(new byte[]{-16, 99, -22, 113, -15, 116, -11, 67, -20, 116, -15, 116}, new byte[]{-98, 6});
            return TorneRelAdError.networkError(message);
        } else if (code == 3) {
            if (TextUtils.isEmpty(message))
                message = StringCipher.INSTANCE.decrypt(new byte[]{-21, 82, -123, 123, -52, 81, -55}, new byte[]{-91, 61});
            return TorneRelAdError.noFill(message);
        } else if (code == 4) {
            if (TextUtils.isEmpty(message))
                message = StringCipher.INSTANCE.decrypt(new byte[]{21, 7, 12, 11, 46, 27, 21}, new byte[]{97, 110});
            return TorneRelAdError.timeOut(message);
        } else if (code == 5) {
            if (TextUtils.isEmpty(message))
                message = StringCipher.INSTANCE.decrypt(new byte[]{73, -9, 85, -24, 124, -2, 83, -13, 95, -5, 127, -19, 72, -16, 72}, new byte[]{58, -97});
            return TorneRelAdError.showFailedError(message);
        } else if (code == 6) {
            if (TextUtils.isEmpty(message))
                message = StringCipher.INSTANCE.decrypt(new byte[]{48, 97, 29, 97, 48, 122, 59, 96, 42}, new byte[]{94, 14});
            return TorneRelAdError.noContent(message);
        } else if (code == 7) {
            if (TextUtils.isEmpty(message))
                message = StringCipher.INSTANCE.decrypt(new byte[]{48, -76, 45, -65, 43, -76, 56, -74, 28, -88, 43, -75, 43}, new byte[]{89, -38});
            return TorneRelAdError.internalError(message);
        } else if (code == HttpURLConnection.HTTP_NO_CONTENT) {
            return TorneRelAdError.noFill(StringCipher.INSTANCE.decrypt(new byte[]{37, -77, 75, -102, 2, -80, 7}, new byte[]{107, -36}));
        } else if (code == HttpURLConnection.HTTP_CLIENT_TIMEOUT || code == HttpURLConnection.HTTP_GATEWAY_TIMEOUT) {
            return TorneRelAdError.timeOut(
                    new StringBuilder().append(StringCipher.INSTANCE.decrypt(new byte[]{-115, 69, -79, 65, -27, 98, -79, 80, -79, 68, -74, 17, -122, 94, -95, 84, -27, 88, -74, 17}, new byte[]{-59, 49})).append(code).append(StringCipher.INSTANCE.decrypt(new byte[]{93, -33, 2, -43, 81, -37, 2, -110}, new byte[]{113, -78})).append(message).toString());
        } else if (code >= 500)
            return TorneRelAdError.internalError(
                    new StringBuilder().append(StringCipher.INSTANCE.decrypt(new byte[]{54, -128, 10, -124, 94, -89, 10, -107, 10, -127, 13, -44, 61, -101, 26, -111, 94, -99, 13, -44}, new byte[]{126, -12})).append(code).append(StringCipher.INSTANCE.decrypt(new byte[]{76, -56, 19, -62, 64, -52, 19, -123}, new byte[]{96, -91})).append(message).toString());
        else {
            // Catches every code not matched above: 8 to 203, 205 to 407, 409 to 499, zero and
            // negatives. Example: 404 lands here as an internal error. It differs from the >= 500
            // branch only in its prefix text.
            return TorneRelAdError.internalError(
                    new StringBuilder().append(StringCipher.INSTANCE.decrypt(new byte[]{-32, -32, -36, -28, -120, -57, -36, -11, -36, -31, -37, -76, -21, -5, -52, -15, -120, -3, -37, -76}, new byte[]{-88, -108})).append(code).append(StringCipher.INSTANCE.decrypt(new byte[]{-108, -52, -53, -58, -104, -56, -53, -127}, new byte[]{-72, -95})).append(message).toString());
        }
    }

}
