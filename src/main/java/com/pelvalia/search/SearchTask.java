package com.pelvalia.search;

import android.os.AsyncTask;

import com.pelvalia.events.SearchResultEvent;
import com.pelvalia.player.AppConfig;
import com.pelvalia.util.StreamUtils;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import oauth.signpost.OAuthConsumer;
import oauth.signpost.basic.DefaultOAuthConsumer;
import oauth.signpost.exception.OAuthException;

/**
 * One API request in the background: a GET, or a POST of the given entity, carrying the app's
 * user agent and headers and signed OAuth 1.0a with the consumer key and secret. The JSON answer
 * is read into the given result, which goes to the listener on the main thread. A request that
 * reaches no server fails with -1; an answer that is not HTTP 200 with JSON fails with -2.
 */
public class SearchTask extends AsyncTask<Void, Void, SearchResultEvent> {

    private final String url;
    private final HttpEntity entity;
    private final SearchResultEvent result;
    private final SearchListener listener;

    public SearchTask(String url, HttpEntity entity, SearchResultEvent result, SearchListener listener) {
        this.url = url;
        this.entity = entity;
        this.result = result;
        this.listener = listener;
    }

    public SearchTask start() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return this;
    }

    @Override
    protected SearchResultEvent doInBackground(Void... params) {
        try {
            AppConfig config = AppConfig.getInstance();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestProperty("User-Agent", config.getUserAgent());
            for (Object header : config.getHeaders().entrySet()) {
                Map.Entry e = (Map.Entry) header;
                connection.setRequestProperty((String) e.getKey(), (String) e.getValue());
            }
            if (entity != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", entity.getContentType().getValue());
            }
            OAuthConsumer consumer = new DefaultOAuthConsumer(config.getOauthKey(), config.getOauthSecret());
            consumer.sign(connection);
            if (entity != null) {
                OutputStream out = connection.getOutputStream();
                entity.writeTo(out);
                out.close();
            }
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                result.fail(-2, "HTTP " + status);
                return result;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            StreamUtils.copy(in, body);
            in.close();
            result.read(new JSONObject(body.toString("UTF-8")));
        } catch (IOException e) {
            result.fail(-1, e.toString());
        } catch (JSONException e) {
            result.fail(-2, e.toString());
        } catch (OAuthException e) {
            result.fail(-2, e.toString());
        }
        return result;
    }

    @Override
    protected void onPostExecute(SearchResultEvent result) {
        listener.onSearchResult(result);
    }
}
