/*
 * Makes blocking GET requests to the app's server and returns each body as UTF-8 text. Each public
 * call names an endpoint path and passes its arguments as alternating name/value strings to get.
 * get appends that path to the base URL, encodes the pairs as a query, waits up to 15 seconds each
 * to connect and to read, and turns a status other than 200 or an I/O error into HttpException.
 * The calling thread blocks until the body is read or the request fails.
 */
package com.fendabex.nbalivestream.util.network;

import android.content.Context;
import android.net.Uri;

import com.fendabex.nbalivestream.R;
import com.fendabex.nbalivestream.util.SharedPreferencesSettings;
import com.fendabex.nbalivestream.util.network.http.HttpException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's calls to its server. Each returns the answer's body; a failed request throws
 * HttpException. The server's base URL is the setting "server_url" (default R.string.server_url).
 */
public class Action {

    private final String baseUrl;

    public Action(Context context) {
        baseUrl = new SharedPreferencesSettings(context).getPreferenceValue("server_url", context.getString(R.string.server_url));
    }

    public String getIpApi() {
        return get("ip");
    }

    public String getSysData(String ipInfo) {
        return get("sys", "ip", ipInfo);
    }

    public String syncInstaller(String referrerUrl, long clickTime, long installTime, boolean instant, String uuid, String ipInfo) {
        // Numbers and the flag go out as decimal or "true"/"false" text.
        return get("installer", "referrer", referrerUrl, "clickTime", String.valueOf(clickTime),
                "installTime", String.valueOf(installTime), "instant", String.valueOf(instant), "uuid", uuid, "ip", ipInfo);
    }

    public String getGame(String type, int page, int pagesize) throws HttpException {
        return get("games", "type", type, "page", String.valueOf(page), "pagesize", String.valueOf(pagesize));
    }

    public String getNewsList(String type, int start) throws HttpException {
        return get("news", "type", type, "start", String.valueOf(start));
    }

    public String getReplayList(String type, int start, String day) throws HttpException {
        return get("replays", "type", type, "start", String.valueOf(start), "day", day);
    }

    public String getHighlightsList(String type, int start) throws HttpException {
        return get("highlights", "type", type, "start", String.valueOf(start));
    }

    public String getReplayRankingList(String type, int year, int month) throws HttpException {
        return get("replayDays", "type", type, "year", String.valueOf(year), "month", String.valueOf(month));
    }

    /** GET base + path with the given name/value pairs as query. */
    private String get(String path, String... params) throws HttpException {
        // params must hold an even count: pairs are read at i and i + 1, so an odd count throws
        // ArrayIndexOutOfBoundsException.
        Uri.Builder builder = Uri.parse(baseUrl + path).buildUpon();
        for (int i = 0; i < params.length; i += 2) {
            // Each name and value is percent-encoded, e.g. getGame("NBA", 2, 10) gives
            // "games?type=NBA&page=2&pagesize=10".
            builder.appendQueryParameter(params[i], params[i + 1]);
        }
        String url = builder.build().toString();
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // getResponseCode sends the request, so failures to connect surface here as
            // IOException.
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                // The HttpException thrown here is a RuntimeException, so the catch below does not
                // wrap it and the caller gets the real status as its state.
                throw new HttpException(status, url + " answered " + status, null);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the server declares.
            return out.toString("UTF-8");
        } catch (IOException e) {
            // Timeouts are IOExceptions too (SocketTimeoutException), so they also end with state
            // -1.
            throw new HttpException(-1, url + ": " + e, e);
        } finally {
            if (connection != null) {
                // Disconnecting in finally covers success, a bad status and an error alike.
                connection.disconnect();
            }
        }
    }
}
